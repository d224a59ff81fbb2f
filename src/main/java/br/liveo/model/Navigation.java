package br.liveo.model;

import android.util.SparseIntArray;

import java.util.List;

/**
 * The drawer rows as parallel lists, read by NavigationLiveoList. nameItem gives the rows; every
 * other list is optional (null) and is read by the same index. headerItem and hideItem hold the
 * positions of header rows and hidden rows, countItem the counter of a position.
 */
public class Navigation {

    public List<String> nameItem;
    public List<Integer> iconItem;
    public List<Integer> headerItem;
    public SparseIntArray countItem;
    public List<Integer> hideItem;
    public int colorSelected;
    public boolean removeSelector;
}
