/*
 * Carries one attendance record, with every value held as a String exactly as it comes from JSON,
 * and parses such records singly or from an array. fromJson(JSONObject) copies each known key into
 * the matching field. fromJson(JSONArray) runs it over every element and keeps only the records
 * that parsed. No date, time or hours arithmetic happens here; callers read the raw strings
 * through the getters.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attendance {
    public String attendance_date;
    /**
     * The in and out time and date pairs are filled from separate keys, so one value may be set
     * while its partner stays null.
     */
    public String in_time, in_date;
    public String out_time, out_date;
    /**
     * No relation between these seven fields is enforced; each is filled only from the key of the
     * same name.
     */
    public String att_date,att_time,first_half,second_half,work_hours,att_type,att_location;

    public Attendance() {
    }

    public String getAtt_date() {
        return att_date;
    }

    public String getAtt_location() {
        return att_location;
    }

    public String getAtt_time() {
        return att_time;
    }

    public String getAtt_type() {
        return att_type;
    }

    public String getAttendance_date() {
        return attendance_date;
    }

    public String getFirst_half() {
        return first_half;
    }

    public String getIn_date() {
        return in_date;
    }

    public String getIn_time() {
        return in_time;
    }

    public String getOut_date() {
        return out_date;
    }

    public String getOut_time() {
        return out_time;
    }

    public String getSecond_half() {
        return second_half;
    }

    public String getWork_hours() {
        return work_hours;
    }

    public void setAtt_date(String att_date) {
        this.att_date = att_date;
    }

    public void setAtt_location(String att_location) {
        this.att_location = att_location;
    }

    public void setAtt_time(String att_time) {
        this.att_time = att_time;
    }

    public void setAtt_type(String att_type) {
        this.att_type = att_type;
    }

    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }

    public void setFirst_half(String first_half) {
        this.first_half = first_half;
    }

    public void setIn_date(String in_date) {
        this.in_date = in_date;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public void setOut_date(String out_date) {
        this.out_date = out_date;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public void setSecond_half(String second_half) {
        this.second_half = second_half;
    }

    public void setWork_hours(String work_hours) {
        this.work_hours = work_hours;
    }

    /**
     * Twelve keys are checked one by one with has() before getString(), so a missing key leaves
     * its field null rather than failing. Any JSONException discards the partial record and
     * returns null, which the array overload treats as a record to leave out.
     */
    public static Attendance fromJson(JSONObject jsonObject) {
        Attendance eightyC = new Attendance();

        // Deserialize json into object fields
        try {

            if (jsonObject.has("attendance_date")) {
                eightyC.attendance_date = jsonObject.getString("attendance_date");
            }

            if (jsonObject.has("in_time")) {
                eightyC.in_time = jsonObject.getString("in_time");
            }
            if (jsonObject.has("out_time")) {
                eightyC.out_time = jsonObject.getString("out_time");
            }

            if (jsonObject.has("att_date")) {
                eightyC.att_date = jsonObject.getString("att_date");
            }

            if (jsonObject.has("att_time")) {
                eightyC.att_time = jsonObject.getString("att_time");
            }
            if (jsonObject.has("first_half")) {
                eightyC.first_half = jsonObject.getString("first_half");
            }

            if (jsonObject.has("second_half")) {
                eightyC.second_half = jsonObject.getString("second_half");
            }

            if (jsonObject.has("work_hours")) {
                eightyC.work_hours = jsonObject.getString("work_hours");
            }

            if (jsonObject.has("in_date")) {
                eightyC.in_date = jsonObject.getString("in_date");
            }
            if (jsonObject.has("out_date")) {
                eightyC.out_date = jsonObject.getString("out_date");
            }

            if (jsonObject.has("att_type")) {
                eightyC.att_type = jsonObject.getString("att_type");
            }

            if (jsonObject.has("att_location")) {
                eightyC.att_location = jsonObject.getString("att_location");
            }

        } catch (JSONException e) {
            eightyC = null;
        }
        return eightyC;
    }

    /**
     * jsonObjects must be non-null, since length() is called outside any try. An element that
     * getJSONObject cannot return as an object is skipped silently. Null results from the
     * single-record parse are also dropped, so an array of four entries with one string among them
     * yields at most three records.
     */
    public static ArrayList<Attendance> fromJson(JSONArray jsonObjects) {

        // The capacity is an upper bound taken from the array length; it does not fix the list's
        // size or add placeholder entries.
        ArrayList<Attendance> eightyC = new ArrayList<Attendance>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            Attendance eightyC1 = Attendance.fromJson(jsonObject);
            if (eightyC1 != null) {
                eightyC.add(eightyC1);
            }
        }
        return eightyC;
    }
}
