// Part of the HR server stand-in (stubs/server): my attendance. Marks in and out and the day log
// (smartApp/my_attendance, action "" lists, "1" marks in, "2" marks out) and regularizing a day
// (smartApp/regularize_attendance, kept in Requests "regularization" for the manager; an approved
// one sets that day's times in the log), from data/attendance.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AttendanceApi implements Area {
    private JsonObject settings;
    private JsonArray reasons;
    /** Per ecode: the marks, oldest first, and the days by yyyy-MM-dd. */
    private final Map<String, List<JsonObject>> marks = new HashMap<>();
    private final Map<String, TreeMap<String, JsonObject>> days = new HashMap<>();
    private int registerIds;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("attendance");
        settings = seed.getAsJsonObject("settings");
        reasons = seed.getAsJsonArray("remarks_dropdown");
        marks.clear();
        days.clear();
        registerIds = 0;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("days").entrySet()) {
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                JsonObject o = d.getAsJsonObject();
                JsonObject day = day(e.getKey(), LocalDate.now().minusDays(o.get("days_ago").getAsInt()).toString());
                day.addProperty("in_time", o.get("in_time").getAsString() + ":00");
                day.addProperty("out_time", o.get("out_time").getAsString() + ":00");
            }
        }
        routes.put("smartApp/my_attendance", this::myAttendance);
        routes.put("smartApp/regularize_attendance", this::regularize);
    }

    /** d/M/yyyy (as the app's pickers write it) or yyyy-MM-dd, as yyyy-MM-dd; null when neither. */
    static String dbDate(String text) {
        for (String pattern : new String[]{"d/M/yyyy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern)).toString();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** H:mm (seconds allowed) as a time; null when it does not parse. */
    static LocalTime time(String text) {
        try {
            String[] p = text.trim().split(":");
            return LocalTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (Exception e) {
            return null;
        }
    }

    /** The time from in to out as HH:mm, "00:00" when out is not after in. */
    static String hours(LocalTime in, LocalTime out) {
        long minutes = in == null || out == null || !out.isAfter(in) ? 0 : Duration.between(in, out).toMinutes();
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private String setting(String ecode, String key) {
        JsonObject own = settings.getAsJsonObject(ecode);
        return (own != null && own.has(key) ? own : settings.getAsJsonObject("default")).get(key).getAsString();
    }

    private JsonObject day(String ecode, String date) {
        return days.computeIfAbsent(ecode, k -> new TreeMap<>()).computeIfAbsent(date, AttendanceApi::blankDay);
    }

    private static JsonObject blankDay(String date) {
        JsonObject day = new JsonObject();
        day.addProperty("attendance_date", date);
        day.addProperty("in_time", "00:00:00");
        day.addProperty("out_time", "00:00:00");
        return day;
    }

    private synchronized JsonObject myAttendance(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        String ecode = user.get("ecode").getAsString();
        List<JsonObject> own = marks.computeIfAbsent(ecode, k -> new ArrayList<>());
        String next = !own.isEmpty() && own.get(own.size() - 1).get("att_type").getAsString().equals("IN") ? "2" : "1";
        String action = request.field("action");
        if (action.equals(next)) {
            LocalDateTime now = LocalDateTime.now();
            String time = now.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")) + ":00";
            JsonObject mark = new JsonObject();
            mark.addProperty("att_date", now.toLocalDate().toString());
            mark.addProperty("att_time", time);
            mark.addProperty("att_type", action.equals("1") ? "IN" : "OUT");
            mark.addProperty("att_location", request.field("location"));
            mark.addProperty("latitude", request.field("latitude"));
            mark.addProperty("longitude", request.field("longitude"));
            own.add(mark);
            JsonObject day = day(ecode, now.toLocalDate().toString());
            if (action.equals("1") && day.get("in_time").getAsString().equals("00:00:00")) {
                day.addProperty("in_time", time);
            } else if (action.equals("2")) {
                day.addProperty("out_time", time);
            }
            next = action.equals("1") ? "2" : "1";
        }
        JsonArray punches = new JsonArray();
        for (int i = own.size() - 1; i >= 0; i--) punches.add(own.get(i));
        JsonObject answer = Api.reply("success", own.isEmpty() ? "NORECORDS1" : "", punches);
        answer.add("attendance_details", log(ecode));
        JsonObject other = new JsonObject();
        other.addProperty("next_action", next);
        for (String key : new String[]{"employee_login", "regularization_attendance", "regularization_remarks_req", "allow_location_access"}) {
            other.addProperty(key, setting(ecode, key));
        }
        answer.add("other_details", other);
        answer.add("remarks_dropdown", reasons);
        return answer;
    }

    /** The employee's days, newest first, with the regularizations of each day laid over them. */
    private JsonArray log(String ecode) {
        TreeMap<String, JsonObject> shown = new TreeMap<>();
        for (Map.Entry<String, JsonObject> e : days.getOrDefault(ecode, new TreeMap<>()).entrySet()) {
            shown.put(e.getKey(), e.getValue().deepCopy());
        }
        for (JsonObject r : Requests.of("regularization")) {
            if (!r.get("ecode").getAsString().equals(ecode) || r.get("status").getAsString().equalsIgnoreCase("Rejected")) continue;
            String date = r.get("attendance_date").getAsString();
            JsonObject day = shown.computeIfAbsent(date, AttendanceApi::blankDay);
            if (r.get("status").getAsString().equalsIgnoreCase("Approved")) {
                day.addProperty("in_time", r.get("in_time").getAsString());
                day.addProperty("out_time", r.get("out_time").getAsString());
                day.addProperty("first_half", "Present");
                day.addProperty("second_half", "Present");
            } else {
                day.addProperty("first_half", "Regularization pending");
                day.addProperty("second_half", "Regularization pending");
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject day : shown.descendingMap().values()) {
            LocalTime in = time(day.get("in_time").getAsString());
            LocalTime out = time(day.get("out_time").getAsString());
            day.addProperty("work_hours", hours(in, out) + ":00");
            String status = in.equals(LocalTime.MIDNIGHT) ? "Absent" : "Present";
            if (!day.has("first_half")) day.addProperty("first_half", status);
            if (!day.has("second_half")) day.addProperty("second_half", status);
            result.add(day);
        }
        return result;
    }

    /** A day's in and out times for the manager to approve; one pending request per day. */
    private synchronized JsonObject regularize(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        String ecode = user.get("ecode").getAsString();
        String date = dbDate(request.field("attendance_date"));
        LocalTime in = time(request.field("in_time"));
        LocalTime out = time(request.field("out_time"));
        if (date == null || LocalDate.parse(date).isAfter(LocalDate.now())) return Api.fail("Invalid attendance date");
        if (in == null || out == null || !out.isAfter(in)) return Api.fail("Out time must be after in time");
        for (JsonObject r : Requests.of("regularization")) {
            if (r.get("ecode").getAsString().equals(ecode) && r.get("attendance_date").getAsString().equals(date)
                    && r.get("status").getAsString().equalsIgnoreCase("Pending")) {
                return Api.fail("Regularization already applied for this date");
            }
        }
        String note = request.field("remarks");
        for (JsonElement e : reasons) {
            if (e.getAsJsonObject().get("remarks_id").getAsString().equals(request.field("remarks_id"))) {
                String reason = e.getAsJsonObject().get("description").getAsString();
                note = note.isEmpty() ? reason : reason + ": " + note;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("register_id", "REG" + (++registerIds));
        r.addProperty("ecode", ecode);
        r.addProperty("employee_name", user.get("employee_name").getAsString());
        r.addProperty("first_name", user.get("employee_name").getAsString());
        r.addProperty("manager", user.get("manager").getAsString());
        r.addProperty("gender", "");
        r.addProperty("profile_image", user.get("profile_img").getAsString());
        r.addProperty("attendance_date", date);
        r.addProperty("application_date", LocalDate.now().toString());
        r.addProperty("in_date", date);
        r.addProperty("out_date", date);
        r.addProperty("in_time", in + ":00");
        r.addProperty("out_time", out + ":00");
        r.addProperty("remarks_id", request.field("remarks_id"));
        r.addProperty("remarks", note);
        r.addProperty("status", "Pending");
        r.addProperty("approval_status", "Pending");
        Requests.add("regularization", r);
        JsonObject answer = Api.ok(r.get("register_id").getAsString());
        answer.addProperty("message", "success");
        return answer;
    }
}
