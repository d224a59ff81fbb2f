// Part of the HR server stand-in (stubs/server): my timesheet. The entries and the in/out marks on
// them (TimesheetController/employee_timesheet_list, action "1" closes the open entry and opens one
// on the employee's current task, "2" closes it) and the employee's projects and tasks
// (TimesheetController/get_timesheet_dropdown), from data/timesheet.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimesheetApi implements Area {
    private JsonObject projects;
    /** Per ecode, oldest first; an open entry has out_time "". */
    private final Map<String, List<JsonObject>> entries = new HashMap<>();

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("timesheet");
        projects = seed.getAsJsonObject("projects");
        entries.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("entries").entrySet()) {
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                JsonObject entry = entry(o.get("project").getAsString(), o.get("task").getAsString(),
                        LocalDate.now().minusDays(o.get("days_ago").getAsInt()).toString(), o.get("in_time").getAsString());
                close(entry, o.get("out_time").getAsString());
                entries.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(entry);
            }
        }
        routes.put("TimesheetController/employee_timesheet_list", this::list);
        routes.put("TimesheetController/get_timesheet_dropdown", this::dropdown);
    }

    private static JsonObject entry(String project, String task, String date, String in) {
        JsonObject o = new JsonObject();
        o.addProperty("project", project);
        o.addProperty("task", task);
        o.addProperty("timesheet_date", date);
        o.addProperty("in_time", in);
        o.addProperty("out_time", "");
        o.addProperty("work_hours", "00:00");
        return o;
    }

    private static void close(JsonObject entry, String out) {
        entry.addProperty("out_time", out);
        entry.addProperty("work_hours", AttendanceApi.hours(AttendanceApi.time(entry.get("in_time").getAsString()), AttendanceApi.time(out)));
    }

    private JsonArray projectsOf(String ecode) {
        JsonArray own = projects.getAsJsonArray(ecode);
        return own == null ? new JsonArray() : own;
    }

    private synchronized JsonObject list(Request request) throws Api.Unauthorized {
        String ecode = Api.employee(request).get("ecode").getAsString();
        List<JsonObject> own = entries.computeIfAbsent(ecode, k -> new ArrayList<>());
        String action = request.field("action");
        if (action.equals("1") || action.equals("2")) {
            String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            JsonObject last = own.isEmpty() ? null : own.get(own.size() - 1);
            if (last != null && last.get("out_time").getAsString().isEmpty()) close(last, now);
            JsonArray tasks = projectsOf(ecode);
            if (action.equals("1") && tasks.size() > 0) {
                JsonObject task = tasks.get(0).getAsJsonObject();
                own.add(entry(task.get("project").getAsString(), task.get("task").getAsString(), LocalDate.now().toString(), now));
            }
        }
        JsonArray result = new JsonArray();
        for (int i = own.size() - 1; i >= 0; i--) result.add(own.get(i));
        return Api.reply("success", own.isEmpty() ? "NORECORDS1" : "", result);
    }

    private JsonObject dropdown(Request request) throws Api.Unauthorized {
        JsonArray result = projectsOf(Api.employee(request).get("ecode").getAsString());
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }
}
