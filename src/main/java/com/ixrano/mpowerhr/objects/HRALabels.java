/*
 * Parses a JSON object, or each object of a JSON array, into a holder of five optional strings
 * whose field names match the JSON keys, with getters and setters over public fields. Parsing one
 * object is all or nothing: a single unreadable value yields null for that object. The array
 * parser leaves both such objects and non-object elements out of its list.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field stays null when its key is missing from the parsed object.
 */
public class HRALabels implements Serializable {
    public String landlord_address;
    public String landlord_metro;
    public String landlord_name;
    public String landlord_pan;
    public String landlord_rented_house_address;

    public HRALabels() {
    }


    public static HRALabels fromJson(JSONObject jsonObject) {
        HRALabels labels = new HRALabels();
        // A JSONException from any getString returns null and loses the fields already read.
        // Absent keys are simply skipped, so an empty object gives labels with all five fields
        // null.
        try {
            // Deserialize json into object fields
            if (jsonObject.has("landlord_name"))
                labels.landlord_name = jsonObject.getString("landlord_name");
            if (jsonObject.has("landlord_pan"))
                labels.landlord_pan = jsonObject.getString("landlord_pan");
            if (jsonObject.has("landlord_address"))
                labels.landlord_address = jsonObject.getString("landlord_address");
            if (jsonObject.has("landlord_rented_house_address"))
                labels.landlord_rented_house_address = jsonObject.getString("landlord_rented_house_address");
            if (jsonObject.has("landlord_metro"))
                labels.landlord_metro = jsonObject.getString("landlord_metro");
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return labels;
    }

    /**
     * Accessors only return or overwrite the public fields; nothing is validated.
     */
    public String getLandlord_address() {
        return landlord_address;
    }

    public String getLandlord_metro() {
        return landlord_metro;
    }

    public String getLandlord_name() {
        return landlord_name;
    }

    public String getLandlord_pan() {
        return landlord_pan;
    }

    public String getLandlord_rented_house_address() {
        return landlord_rented_house_address;
    }

    public void setLandlord_address(String landlord_address) {
        this.landlord_address = landlord_address;
    }

    public void setLandlord_metro(String landlord_metro) {
        this.landlord_metro = landlord_metro;
    }

    public void setLandlord_name(String landlord_name) {
        this.landlord_name = landlord_name;
    }

    public void setLandlord_pan(String landlord_pan) {
        this.landlord_pan = landlord_pan;
    }

    public void setLandlord_rented_house_address(String landlord_rented_house_address) {
        this.landlord_rented_house_address = landlord_rented_house_address;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<HRALabels> fromJson(JSONArray jsonObjects) {
        // The returned list is never null and keeps array order, but it may be shorter than the
        // array.
        ArrayList<HRALabels> users = new ArrayList<HRALabels>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // A non-object element is skipped so that one bad entry does not stop the rest.
                continue;
            }

            HRALabels user = HRALabels.fromJson(userJson);
            // Objects whose parsing returned null are dropped here.
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }
}
