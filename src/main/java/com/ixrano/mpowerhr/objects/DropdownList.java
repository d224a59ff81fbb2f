package com.ixrano.mpowerhr.objects;

/**
 * One spinner entry: a running number, the text shown (toString gives it) and the code sent to the
 * server.
 */
public class DropdownList {
    /**
     * With the no-argument constructor, toString returns an empty string rather than null.
     */
    public int id = 0;
    public String name = "", code = "";

    public DropdownList() {
    }

    public DropdownList(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    @Override
    public String toString() {
        return name;
    }
}
