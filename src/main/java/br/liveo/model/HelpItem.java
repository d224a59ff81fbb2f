package br.liveo.model;

/**
 * One drawer row as the caller describes it. A counter of -1 means the row shows no counter.
 */
public class HelpItem {

    private String name;
    private int icon;
    private boolean header;
    private int counter;
    private boolean hide;

    public HelpItem(String name, int icon, boolean header, int counter, boolean hide) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.counter = counter;
        this.hide = hide;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return header;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isHide() {
        return hide;
    }
}
