/*
 * Holds one shift request awaiting approval, built from the server's JSON. It is Serializable so
 * it can travel in fragment arguments, where MyShiftApprovalTR reads it under "shiftItem". The
 * object parser copies each known key that is present and leaves absent ones null; the array
 * parser applies it to each element and keeps only the items that parsed.
 */
package com.ixrano.mpowerhr.fragments.TR.shift_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftApproveItem implements Serializable {
    public String shift_name;
    public String powertime_shift_employee_register_id;
    public String ecode;
    public String employee_name;
    public String start_date;
    public String end_date;
    public String reason;

    /**
     * Every key is optional: a missing one leaves its field null. A JSONException on any getString
     * discards the whole item by returning null, even if earlier fields were already set.
     */
    public static ShiftApproveItem fromJson(JSONObject jsonObject) {
        ShiftApproveItem shiftApproveItem = new ShiftApproveItem();
        try {
            if (jsonObject.has("shift_name"))
                shiftApproveItem.shift_name = jsonObject.getString("shift_name");

            if (jsonObject.has("powertime_shift_employee_register_id"))
                shiftApproveItem.powertime_shift_employee_register_id = jsonObject.getString("powertime_shift_employee_register_id");

            if (jsonObject.has("ecode"))
                shiftApproveItem.ecode = jsonObject.getString("ecode");

            if (jsonObject.has("employee_name"))
                shiftApproveItem.employee_name = jsonObject.getString("employee_name");

            if (jsonObject.has("start_date"))
                shiftApproveItem.start_date = jsonObject.getString("start_date");

            if (jsonObject.has("end_date"))
                shiftApproveItem.end_date = jsonObject.getString("end_date");

            if (jsonObject.has("reason"))
                shiftApproveItem.reason = jsonObject.getString("reason");

        } catch (JSONException e) {
            return null;
        }
        return shiftApproveItem;
    }

    public String getEcode() {
        return ecode;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getPowertime_shift_employee_register_id() {
        return powertime_shift_employee_register_id;
    }

    public String getReason() {
        return reason;
    }

    public String getShift_name() {
        return shift_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setPowertime_shift_employee_register_id(String powertime_shift_employee_register_id) {
        this.powertime_shift_employee_register_id = powertime_shift_employee_register_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShift_name(String shift_name) {
        this.shift_name = shift_name;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public static ArrayList<ShiftApproveItem> fromJson(JSONArray jsonObjects) {
        // The list is pre-sized to the array length but may end up shorter. For example, an array
        // holding an object, a number and an object yields two items, in their original order.
        ArrayList<ShiftApproveItem> shifts = new ArrayList<ShiftApproveItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject shiftJson = null;
            try {
                // An element that is not a JSON object throws here and is skipped, so one bad
                // entry never stops the loop.
                shiftJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ShiftApproveItem shift = ShiftApproveItem.fromJson(shiftJson);
            // Items for which the object parser returned null are left out rather than added as
            // null entries.
            if (shift != null) {
                shifts.add(shift);
            }
        }
        return shifts;
    }
}
