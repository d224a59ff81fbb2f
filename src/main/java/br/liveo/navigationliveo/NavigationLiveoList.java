/*
 * Turns navigation-drawer item data into a list of NavigationLiveoItemAdapter rows. The source is
 * either a Navigation object's parallel per-position collections or a list of HelpItem objects.
 * Both overloads apply the same rules: a null or empty source throws, a header may not carry an
 * icon above 0, and a non-header needs a non-blank name. A header's null or blank name becomes an
 * empty string. The returned list keeps the source order, one row per position.
 */
package br.liveo.navigationliveo;

import android.content.Context;
import android.util.SparseIntArray;

import br.liveo.adapter.NavigationLiveoItemAdapter;
import br.liveo.model.HelpItem;
import br.liveo.model.Navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationLiveoList {

    public static List<NavigationLiveoItemAdapter> getNavigationAdapter(Context context,
                                                                        Navigation navigation){

        List<NavigationLiveoItemAdapter> list = new ArrayList<>();


        // Positions are driven by nameItem, so it sets the row count, and the other collections
        // are looked up by the same index i.
        if(navigation.nameItem == null || navigation.nameItem.size() == 0)
            throw new RuntimeException (context.getString(R.string.list_null_or_empty));

        for (int i = 0; i < navigation.nameItem.size(); i++) {

            String name = navigation.nameItem.get(i);
            int icon = 0;

            if(navigation.iconItem != null)
                icon = navigation.iconItem.get(i);

            boolean isHeader = false;

            if(navigation.headerItem != null && navigation.headerItem.contains(i))
                isHeader = true;

            // A position missing from countItem reads as -1, the default passed to get. For
            // example, countItem holding only {2: 5} gives 5 at position 2 and -1 at every other
            // position.
            int count = -1;

            if(navigation.countItem != null)
                count = navigation.countItem.get(i, -1);

            boolean hide = false;

            if(navigation.hideItem != null)
                hide = navigation.hideItem.contains(i);

            // This check runs before the name rules, so a header with an icon fails even when its
            // name is valid.
            if(isHeader && icon > 0)
                throw new RuntimeException (context.getString(R.string.value_icon_should_be_0));

            // The null and blank cases throw the same message with the position appended. For
            // example, a blank non-header at index 3 reports position 3.
            if(!isHeader)
                if (name == null) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + i);
                } else if (name.trim().equals("")) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + i);
                }else
                    name = name;
            else
                if (name == null) {
                    name = "";
                } else if (name.trim().equals("")) {
                    name = "";
                }else
                    name = name;

            // The hide flag is passed negated, so a position listed in hideItem is built with
            // false in that argument.
            list.add(new NavigationLiveoItemAdapter(name, icon, isHeader, count,
                    navigation.colorSelected, navigation.removeSelector, !hide));

        }

        return list;
    }

    /**
     * Applies the same rules as the Navigation overload, reading each field from the HelpItem at
     * position i. colorSelected and removeSelector are applied to every row.
     */
    public static List<NavigationLiveoItemAdapter> getNavigationAdapter(Context context,
                                                                        List<HelpItem> itens,
                                                                        int colorSelected,
                                                                        boolean removeSelector){
        String name;
        int icon;
        boolean header, hide;
        int counter;


        List<NavigationLiveoItemAdapter> list = new ArrayList<>();

        if(itens == null || itens.size() == 0)
            throw new RuntimeException (context.getString(R.string.list_null_or_empty));

        for (int i = 0; i < itens.size(); i++) {

            name = itens.get(i).getName();
            icon = itens.get(i).getIcon();

            header = itens.get(i).isHeader();
            counter = itens.get(i).getCounter();
            hide = itens.get(i).isHide();

            if(header && icon > 0)
                throw new RuntimeException (context.getString(R.string.value_icon_should_be_0));

            if(!header)
                if (name == null) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + i);
                } else if (name.trim().equals("")) {
                    throw new RuntimeException(context.getString(R.string.enter_item_name_position) + i);
                }else
                    name = name;
            else
                if (name == null) {
                    name = "";
                } else if (name.trim().equals("")) {
                    name = "";
                }else
                    name = name;

            list.add(new NavigationLiveoItemAdapter(name, icon, header, counter,
                    colorSelected, removeSelector, !hide));

        }

        return list;
    }
}
