/*
 * Represents one timesheet row as strings and builds rows from JSON, either one object at a time
 * or as a whole array whose unreadable elements are skipped. The parser reads project, task, the
 * date, the in and out times and the work hours; notes and status are set only through their
 * setters.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timesheet{
    public String project;
    public String task;
    public String workHours;
    public String notes;
    public String status;

    public String inTime;
    public String outTime;
    public String timesheetDate;



    public Timesheet() {

    }


    public String getTimesheetDate() {
        return timesheetDate;
    }

    public void setTimesheetDate(String timesheetDate) {
        this.timesheetDate = timesheetDate;
    }


    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getWorkHours() {
        return workHours;
    }

    public void setWorkHours(String workHours) {
        this.workHours = workHours;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

        // Factory method to convert an array of JSON objects into a list of objects
        public static ArrayList<Timesheet> fromJson(JSONArray jsonObjects) {
            // Capacity equals the array length, the upper bound on rows. Elements that are not
            // JSON objects, or that fail to parse, are left out.
            ArrayList<Timesheet> users = new ArrayList<Timesheet>(jsonObjects.length());

            for (int i = 0; i < jsonObjects.length(); i++) {
                JSONObject userJson = null;
                try {
                    userJson = jsonObjects.getJSONObject(i);
                } catch (Exception e) {
                    continue;
                }

                Timesheet booking = Timesheet.fromJson(userJson);
                if (booking != null) {
                    users.add(booking);
                }

            }
            return users;

        }

        /**
         * Keys are snake_case except "project", "task" and "workHours". Work hours can come from
         * either "workHours" or "work_hours", and the later check wins:
         * {"workHours":"7","work_hours":"8"} yields "8", while either key alone is used as is.
         */
        public static Timesheet fromJson(JSONObject jsonObject) {
            Timesheet b = new Timesheet();

            try {
                if (jsonObject.has("project"))
                    b.project = jsonObject.getString("project");
                if (jsonObject.has("task"))
                    b.task = jsonObject.getString("task");
                if (jsonObject.has("workHours"))
                    b.workHours = jsonObject.getString("workHours");
                if (jsonObject.has("timesheet_date"))
                    b.timesheetDate = jsonObject.getString("timesheet_date");
                if (jsonObject.has("in_time"))
                    b.inTime = jsonObject.getString("in_time");
                if (jsonObject.has("out_time"))
                    b.outTime = jsonObject.getString("out_time");
                // Must stay after the "workHours" read so that the snake_case key takes priority
                // when both are sent.
                if (jsonObject.has("work_hours"))
                    b.workHours = jsonObject.getString("work_hours");


                return b;
            } catch (JSONException e) {
                // Any JSONException drops the row entirely, including fields already copied, and
                // the array parser then leaves it out.
                return null;
            }

        }
    }
