/*
 * Builds lender records from parsed JSON. The array form feeds each object element through the
 * single-object form, and nothing is kept between calls. The fields stay public, so callers may
 * read or set them directly as well as through the getters.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lender of "financial_institution_details": its id, name and PAN.
 */
public class FinancialInstituteNames {
    public String id, name, pan;

    public FinancialInstituteNames() {
    }

    /**
     * Present keys are copied. Any JSONException returns null for the whole object.
     */
    public static FinancialInstituteNames fromJson(JSONObject object) {
        FinancialInstituteNames obj = new FinancialInstituteNames();
        try {
            // An absent key leaves its field null rather than empty, so each getter can return
            // null.
            if (object.has("id")) obj.id = object.getString("id");
            if (object.has("name")) obj.name = object.getString("name");
            if (object.has("pan")) obj.pan = object.getString("pan");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    /**
     * Skips non-object elements and null results and keeps source order.
     */
    public static ArrayList<FinancialInstituteNames> fromJson(JSONArray jsonArray) {
        // Sizing the list to the array length avoids regrowth, and an empty array gives an empty
        // list, never null.
        ArrayList<FinancialInstituteNames> list = new ArrayList<FinancialInstituteNames>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json;
            try {
                // A non-object element throws here and is skipped, so one bad element does not
                // drop the rest.
                json = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            FinancialInstituteNames item = FinancialInstituteNames.fromJson(json);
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

    public String getPan() {
        return pan;
    }
}
