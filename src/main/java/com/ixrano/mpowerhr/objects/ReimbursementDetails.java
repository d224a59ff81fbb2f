/*
 * Holds one key/value pair of reimbursement details and decodes such pairs from a single JSON
 * object or from an array of them, skipping the elements that fail.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementDetails implements Serializable {
    public String keyName, keyValue;

    public ReimbursementDetails(){

    }

    /**
     * Maps the JSON key "key" to keyName and "value" to keyValue. Returns null if either getString
     * throws JSONException; an absent key leaves its field null.
     */
    public static ReimbursementDetails fromJson(JSONObject object) {
        ReimbursementDetails obj = new ReimbursementDetails();
        try {
            if (object.has("key")) obj.keyName = object.getString("key");
            if (object.has("value")) obj.keyValue = object.getString("value");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyNamee(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }


    public ReimbursementDetails(String keyName, String keyValue) {
        this.keyName = keyName;
        this.keyValue = keyValue;
    }


    /**
     * The result keeps the array order, so the pairs appear in the order the server sent them;
     * elements that are not objects or that fail to decode are left out.
     */
    public static ArrayList<ReimbursementDetails> fromJson(JSONArray jsonArray) {
        JSONObject regularizJson;
        ArrayList<ReimbursementDetails> regularizationsList = new ArrayList<ReimbursementDetails>(jsonArray.length());
        // Process each result in json array, decode and convert to details object
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                regularizJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            ReimbursementDetails regularization = ReimbursementDetails.fromJson(regularizJson);
            if (regularization != null) {
                regularizationsList.add(regularization);
            }
        }

        return regularizationsList;
    }

}
