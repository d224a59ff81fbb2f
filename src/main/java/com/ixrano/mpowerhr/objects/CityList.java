package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An id and a name, read from {"id", "name"} entries (cities, and a few fixed lists built in code).
 */
public class CityList implements Serializable {
    public String id, name;

    public CityList() {
    }

    /**
     * Present keys are copied. Any JSONException returns null for the whole object.
     */
    public static CityList fromJson(JSONObject object) {
        CityList obj = new CityList();
        try {
            if (object.has("id")) obj.id = object.getString("id");
            if (object.has("name")) obj.name = object.getString("name");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    /**
     * Skips non-object elements and null results and keeps source order.
     */
    public static ArrayList<CityList> fromJson(JSONArray jsonArray) {
        ArrayList<CityList> list = new ArrayList<CityList>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            CityList item = CityList.fromJson(json);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
