/*
 * Holds one dropdown choice as an int id and three strings; nothing here parses JSON.
 */
package com.ixrano.mpowerhr.objects;

/**
 * Insurance Relationship Dropdown List object; toString gives the name.
 */

public class InsuranceRelationshipDropdownList {
    public int id = 0;
    /**
     * Because of the empty-string defaults, a default instance prints as empty text rather than
     * null.
     */
    public String code = "", name = "", value = "";

    public InsuranceRelationshipDropdownList() {
    }

    public InsuranceRelationshipDropdownList(int id, String code, String name, String value) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
