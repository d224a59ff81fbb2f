package br.liveo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer rows in the order they were added; the index of a row is its position in the drawer.
 */
public class HelpLiveo {

    private List<HelpItem> mHelp = new ArrayList<>();

    /**
     * Adds a normal row: not a header, no counter, shown.
     */
    public void add(String name, int icon) {
        mHelp.add(new HelpItem(name, icon, false, -1, false));
    }

    public HelpItem get(int position) {
        return mHelp.get(position);
    }

    public List<HelpItem> getHelp() {
        return mHelp;
    }
}
