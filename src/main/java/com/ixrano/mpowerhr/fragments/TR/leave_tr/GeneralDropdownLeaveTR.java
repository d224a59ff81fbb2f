package com.ixrano.mpowerhr.fragments.TR.leave_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a leave type's "relationship_dropdown". Serializable, so the list can be passed
 * between fragments in a Bundle with putSerializable.
 */
public class GeneralDropdownLeaveTR implements Serializable {
    public String relationship_id;
    public String relationship_name;

    public GeneralDropdownLeaveTR() {}

    /**
     * Builds one entry from a JSON object. A missing key leaves its field null instead of failing.
     * Returns null if reading a present key throws JSONException.
     */
    public static GeneralDropdownLeaveTR fromJson(JSONObject jsonObject) {
        GeneralDropdownLeaveTR item = new GeneralDropdownLeaveTR();
        try {
            if (jsonObject.has("relationship_id")) {
                item.relationship_id = jsonObject.getString("relationship_id");
            }
            if (jsonObject.has("relationship_name")) {
                item.relationship_name = jsonObject.getString("relationship_name");
            }
        } catch (JSONException e) {
            return null;
        }
        return item;
    }

    public String getRelationship_id() {
        return relationship_id;
    }

    public String getRelationship_name() {
        return relationship_name;
    }

    /**
     * Converts every element of the array. Elements that are not JSON objects, or that fail to
     * parse, are skipped, so the list can be shorter than the input.
     */
    public static ArrayList<GeneralDropdownLeaveTR> fromJson(JSONArray jsonObjects) {
        ArrayList<GeneralDropdownLeaveTR> items = new ArrayList<GeneralDropdownLeaveTR>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject itemJson = null;
            try {
                itemJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            GeneralDropdownLeaveTR item = GeneralDropdownLeaveTR.fromJson(itemJson);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
