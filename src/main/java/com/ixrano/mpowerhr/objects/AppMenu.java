/*
 * Holds one application menu entry (a name, a code and two visibility flags, all kept as Strings)
 * and builds such entries from JSON. The array overload hands each element to the single-object
 * fromJson and keeps only the non-null results. That way one bad element drops only itself, not
 * the whole list.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMenu {
    /**
     * All four fields are public and also have getters and setters; each is null when the JSON
     * lacks its key.
     */
    public String MenuName;
    public String MenuCode;
    public String show_in_navigation_bar;
    public String show_in_dashboard_menu;

    public AppMenu() {
    }

    public String getMenuCode() {
        return MenuCode;
    }

    public String getMenuName() {
        return MenuName;
    }

    public String getShow_in_dashboard_menu() {
        return show_in_dashboard_menu;
    }

    public String getShow_in_navigation_bar() {
        return show_in_navigation_bar;
    }

    public void setMenuCode(String menuCode) {
        MenuCode = menuCode;
    }

    public void setMenuName(String menuName) {
        MenuName = menuName;
    }

    public void setShow_in_dashboard_menu(String show_in_dashboard_menu) {
        this.show_in_dashboard_menu = show_in_dashboard_menu;
    }

    public void setShow_in_navigation_bar(String show_in_navigation_bar) {
        this.show_in_navigation_bar = show_in_navigation_bar;
    }

    public AppMenu(String menuId, String menuTitle) {
        this.MenuName = menuId;
        this.MenuCode = menuTitle;
    }

    /**
     * Each key is read only when has() reports it, so an absent key leaves its field null. A
     * JSONException from any read makes the method return null instead of a half-filled menu.
     */
    public static AppMenu fromJson(JSONObject jsonObject) {
        AppMenu appMenu = new AppMenu();

        // Deserialize json into object fields
        try {
            if (jsonObject.has("name")) {
                appMenu.MenuName = jsonObject.getString("name");
            }
            if (jsonObject.has("code")) {
                appMenu.MenuCode = jsonObject.getString("code");
            }
            if (jsonObject.has("show_in_navigation_bar")) {
                appMenu.show_in_navigation_bar = jsonObject.getString("show_in_navigation_bar");
            }
            if (jsonObject.has("show_in_dashboard_menu")) {
                appMenu.show_in_dashboard_menu = jsonObject.getString("show_in_dashboard_menu");
            }
        } catch (JSONException e) {
            appMenu = null;
        }
        return appMenu;
    }

    /**
     * jsonObjects must not be null, because length() is called on it outside any try. Elements
     * that are not objects are skipped. For three entries where the second is a number, the result
     * holds two menus, though its initial capacity is three.
     */
    public static ArrayList<AppMenu> fromJson(JSONArray jsonObjects) {
        ArrayList<AppMenu> appMenus = new ArrayList<AppMenu>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            AppMenu appMenu = AppMenu.fromJson(jsonObject);
            if (appMenu != null) {
                appMenus.add(appMenu);
            }
        }
        return appMenus;
    }
}
