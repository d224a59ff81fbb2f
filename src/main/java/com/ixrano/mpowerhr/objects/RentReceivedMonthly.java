/*
 * Stores a property label and an amount as strings, decoding them from a single JSON object or,
 * element by element, from a JSON array. There is no explicit constructor, so a new instance
 * starts with both fields null.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentReceivedMonthly implements Serializable {
    public String property, amount;

    /**
     * Returns null if a getString throws JSONException; a missing key just leaves its field null.
     */
    public static RentReceivedMonthly fromJson(JSONObject object) {
        RentReceivedMonthly obj = new RentReceivedMonthly();
        try {
            if (object.has("property")) obj.property = object.getString("property");
            if (object.has("amount")) obj.amount = object.getString("amount");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    public String getAmount() {
        return amount;
    }

    public String getProperty() {
        return property;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProperty(String property) {
        this.property = property;
    }


    /**
     * Returns an empty list for an empty array. Elements that aren't objects or that fail to
     * decode are left out, and the rest keep their order.
     */
    public static ArrayList<RentReceivedMonthly> fromJson(JSONArray jsonArray) {
        JSONObject regularizJson;
        ArrayList<RentReceivedMonthly> regularizationsList = new ArrayList<RentReceivedMonthly>(jsonArray.length());
        // Process each result in json array, decode and convert to monthly rent object
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                regularizJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            RentReceivedMonthly regularization = RentReceivedMonthly.fromJson(regularizJson);
            if (regularization != null) {
                regularizationsList.add(regularization);
            }
        }

        return regularizationsList;
    }
}
