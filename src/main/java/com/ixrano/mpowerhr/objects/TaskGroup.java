/*
 * Holds a task group's count, code and name as strings, filled from JSON by a single-object
 * fromJson and collected per array element by the array fromJson. Values are not converted, so
 * count stays text such as "5".
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGroup implements Serializable {
    public String count;
    public String taskName;
    public String taskCode;


    public TaskGroup() {

    }

    public String getCount() {
        return count;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Arguments arrive as count, code, name, an order that differs from the field declarations.
     * Swapping taskCode and taskName at a call site compiles silently, since all of them are
     * strings.
     */
    public TaskGroup(String count, String taskCode, String taskName, String project, String task, String outTime, String inTime, String taskDate) {
        this.count = count;
        this.taskName = taskName;
        this.taskCode = taskCode;

    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<TaskGroup> fromJson(JSONArray jsonObjects) {
        ArrayList<TaskGroup> users = new ArrayList<TaskGroup>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            TaskGroup booking = TaskGroup.fromJson(userJson);
            if (booking != null) {
                users.add(booking);
            }

        }
        return users;

    }

    /**
     * JSON keys differ from field names: "name" fills taskName and "code" fills taskCode, so a
     * payload using "taskName" would leave that field null. A JSONException returns null, and the
     * array parser drops that element.
     */
    public static TaskGroup fromJson(JSONObject jsonObject) {
        TaskGroup b = new TaskGroup();

        try {
            if (jsonObject.has("name"))
                b.taskName = jsonObject.getString("name");
            if (jsonObject.has("code"))
                b.taskCode = jsonObject.getString("code");
            if (jsonObject.has("count"))
                b.count = jsonObject.getString("count");

            return b;
        } catch (JSONException e) {
            return null;
        }

    }
}
