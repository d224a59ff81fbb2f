package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An id and a name, read from {"id", "name"} entries (drivers and bill periods of a reimbursement form).
 */
public class Driver {
    public String id, name;

    public Driver() {
    }

    /**
     * Present keys are copied. Any JSONException returns null for the whole object.
     */
    public static Driver fromJson(JSONObject object) {
        Driver obj = new Driver();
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
    public static ArrayList<Driver> fromJson(JSONArray jsonArray) {
        ArrayList<Driver> list = new ArrayList<Driver>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            Driver item = Driver.fromJson(json);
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
