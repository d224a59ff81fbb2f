package br.liveo.adapter;

/**
 * One built drawer row, as NavigationLiveoList makes it and NavigationLiveoAdapter shows it.
 * colorSelected is a color resource for the picked row (0 for the default); removeSelector turns
 * the picked-row highlight off.
 */
public class NavigationLiveoItemAdapter {

    public String title;
    public int icon;
    public boolean isHeader;
    public int counter;
    public int colorSelected;
    public boolean removeSelector;
    public boolean isVisible;

    public NavigationLiveoItemAdapter(String title, int icon, boolean isHeader, int counter,
                                      int colorSelected, boolean removeSelector, boolean isVisible) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
        this.counter = counter;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
        this.isVisible = isVisible;
    }
}
