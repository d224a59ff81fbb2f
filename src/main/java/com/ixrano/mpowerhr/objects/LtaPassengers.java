/*
 * Holds one traveller's name and relationship and builds them from org.json data. The array
 * overload converts each object element through the single-object overload and drops any element
 * that is not an object or fails to parse.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LtaPassengers implements Serializable {

    public String relation;
    public String name;

    public LtaPassengers() {
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * The JSON keys differ from the field names: "traveller_name" fills name and "relationship"
     * fills relation. A missing key leaves its field null, and a JSONException makes this method
     * return null.
     */
    public static LtaPassengers fromJson(JSONObject jsonObject) {
        LtaPassengers u = new LtaPassengers();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("traveller_name")) {
                u.name = jsonObject.getString("traveller_name");
            }
            if (jsonObject.has("relationship")) {
                u.relation = jsonObject.getString("relationship");
            }

        }
        catch (JSONException e) {
            return null;
        }
        // Return new object
        return u;
    }


    /**
     * The arguments come name first and relation second, the reverse of the order in which the
     * fields are declared.
     */
    public LtaPassengers(String name,
                      String relation) {
        this.relation = relation;
        this.name = name;

    }
    public static ArrayList<LtaPassengers> fromJson(JSONArray jsonObjects) {
        ArrayList<LtaPassengers> users = new ArrayList<LtaPassengers>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson;
            LtaPassengers user;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            user = LtaPassengers.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }

        }

        return users;
    }
}
