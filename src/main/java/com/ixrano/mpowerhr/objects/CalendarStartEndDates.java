/*
 * Parses date-range entries from JSON. The array form passes each element through the
 * single-object form and collects the results, so one bad element drops only itself.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first and last day a tax proof date may take, as yyyy-MM-dd ("calender_date" entries).
 */
public class CalendarStartEndDates implements Serializable {
    public String start_date, end_date;

    public CalendarStartEndDates() {
    }

    public static CalendarStartEndDates fromJson(JSONObject object) {
        CalendarStartEndDates obj = new CalendarStartEndDates();
        try {
            // A missing key leaves that field null instead of failing the whole parse.
            if (object.has("start_date")) obj.start_date = object.getString("start_date");
            if (object.has("end_date")) obj.end_date = object.getString("end_date");
        } catch (JSONException e) {
            // A JSONException discards the whole entry, even when start_date was already read, so
            // a failing parse never hands back a half-filled object.
            return null;
        }
        return obj;
    }

    /**
     * Skips non-object elements and null results and keeps source order.
     */
    public static ArrayList<CalendarStartEndDates> fromJson(JSONArray jsonArray) {
        // The capacity is the input length, an upper bound, since skipped elements make the list
        // shorter.
        ArrayList<CalendarStartEndDates> list = new ArrayList<CalendarStartEndDates>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            CalendarStartEndDates item = CalendarStartEndDates.fromJson(json);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }
}
