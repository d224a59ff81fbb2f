/*
 * Turns JSON objects into pairs of remarks_id and description, as used for dropdown entries. The
 * single-object fromJson copies each key only when it is present and returns null if reading a
 * value throws. The array overload calls it for each element and keeps only the non-null results.
 * Instances can also be built directly through the two-argument constructor or the setters, and
 * they are Serializable.
 */
package com.ixrano.mpowerhr.fragments.TR.attendance_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralDropdownAttendanceTR implements Serializable {

    public String remarks_id;
    public String description;


    public GeneralDropdownAttendanceTR() {}

    /**
     * A missing key leaves its field null rather than failing. A JSONException from getString
     * discards the whole object by returning null, so callers must check for null.
     */
    public static GeneralDropdownAttendanceTR fromJson(JSONObject jsonObject) {

        GeneralDropdownAttendanceTR generalDropdownAttendanceTR = new GeneralDropdownAttendanceTR();

        try {
            if (jsonObject.has("remarks_id")) {
                generalDropdownAttendanceTR.remarks_id = jsonObject.getString("remarks_id");
            }
            if (jsonObject.has("description")) {
                generalDropdownAttendanceTR.description = jsonObject.getString("description");
            }



            return generalDropdownAttendanceTR;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getRemarks_id() {
        return remarks_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRemarks_id(String remarks_id) {
        this.remarks_id = remarks_id;
    }


    public GeneralDropdownAttendanceTR(String remarks_id, String description) {
        this.remarks_id = remarks_id;
        this.description = description;
    }

    /**
     * The list is pre-sized to the array length, but it can end up shorter. An element that is not
     * an object makes getJSONObject throw and is skipped by continue, and an object whose parse
     * returned null is dropped. For example, [object, 5, object] yields two entries.
     */
    public static ArrayList<GeneralDropdownAttendanceTR> fromJson(JSONArray jsonObjects) {
        ArrayList<GeneralDropdownAttendanceTR> users = new ArrayList<GeneralDropdownAttendanceTR>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            GeneralDropdownAttendanceTR user = GeneralDropdownAttendanceTR.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
