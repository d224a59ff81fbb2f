// Part of the HR server stand-in (stubs/server): special shift / extra hours. The employee's
// assigned hours and applications with their counts (overtime_tr/employee_ot_history), applying
// for assigned hours (overtime_tr/employee_ot_apply, kept in Requests "overtime" for the manager),
// and a manager's team and assigning (overtime_tr/employee_list_for_manager,
// overtime_tr/employee_ot_assign), from data/overtime.json.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OvertimeApi implements Area {
    /** Hours a manager assigned and the employee has not applied for yet. */
    private final List<JsonObject> assigned = new ArrayList<>();

    @Override
    public void register(Map<String, Handler> routes) {
        assigned.clear();
        for (Map.Entry<String, JsonElement> e : Api.seed("overtime").getAsJsonObject("assigned").entrySet()) {
            JsonObject employee = Api.employeeByCode(e.getKey());
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                JsonObject o = a.getAsJsonObject();
                assigned.add(assignment(employee, LocalDate.now().minusDays(o.get("days_ago").getAsInt()).toString(),
                        o.get("ot_hours").getAsString(), o.get("remarks").getAsString()));
            }
        }
        routes.put("overtime_tr/employee_ot_history", this::history);
        routes.put("overtime_tr/employee_ot_apply", this::apply);
        routes.put("overtime_tr/employee_list_for_manager", this::team);
        routes.put("overtime_tr/employee_ot_assign", this::assign);
    }

    private static JsonObject assignment(JsonObject employee, String date, String hours, String remarks) {
        JsonObject o = new JsonObject();
        o.addProperty("ecode", employee.get("ecode").getAsString());
        o.addProperty("employee_id", employee.get("ecode").getAsString());
        o.addProperty("employee_name", employee.get("employee_name").getAsString());
        o.addProperty("ot_date", date);
        o.addProperty("ot_hours", hours);
        o.addProperty("remarks", remarks);
        o.addProperty("status", "Assigned");
        return o;
    }

    /** Applications show as Applied until the manager acts, then Approved or Rejected. */
    private synchronized JsonObject history(Request request) throws Api.Unauthorized {
        String ecode = Api.employee(request).get("ecode").getAsString();
        JsonArray mine = new JsonArray();
        for (JsonObject a : assigned) {
            if (a.get("ecode").getAsString().equals(ecode)) mine.add(a);
        }
        JsonArray applications = new JsonArray();
        int applied = 0, approved = 0;
        for (JsonObject r : Requests.of("overtime")) {
            if (!r.get("ecode").getAsString().equals(ecode)) continue;
            JsonObject item = r.deepCopy();
            String status = r.get("status").getAsString();
            item.addProperty("status", status.equalsIgnoreCase("Pending") ? "Applied" : status);
            applications.add(item);
            if (status.equalsIgnoreCase("Pending")) applied++;
            if (status.equalsIgnoreCase("Approved")) approved++;
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("Assigned", mine.size());
        counts.addProperty("Applied", applied);
        counts.addProperty("Approved", approved);
        JsonObject result = new JsonObject();
        result.add("status", counts);
        result.add("applications", applications);
        result.add("assigned", mine);
        return Api.ok(result);
    }

    /** ot_date in dd/MM/yyyy or yyyy-MM-dd, ot_hour as HH:mm, at most the hours assigned that day. */
    private synchronized JsonObject apply(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        String date = AttendanceApi.dbDate(request.field("ot_date"));
        JsonObject a = null;
        for (JsonObject o : assigned) {
            if (o.get("ecode").getAsString().equals(user.get("ecode").getAsString()) && o.get("ot_date").getAsString().equals(date)) a = o;
        }
        if (a == null) return Api.fail("No special shift assigned on this date");
        LocalTime hours = AttendanceApi.time(request.field("ot_hour"));
        if (hours == null || hours.equals(LocalTime.MIDNIGHT) || hours.toSecondOfDay() > a.get("ot_hours").getAsInt() * 3600) {
            return Api.fail("Selected hours is more than the assigned hours");
        }
        if (request.field("ot_remarks").trim().isEmpty()) return Api.fail("Please enter reason");
        assigned.remove(a);
        JsonObject r = new JsonObject();
        r.addProperty("ecode", user.get("ecode").getAsString());
        r.addProperty("employee_id", user.get("ecode").getAsString());
        r.addProperty("employee_name", user.get("employee_name").getAsString());
        r.addProperty("manager", user.get("manager").getAsString());
        r.addProperty("ot_date", date);
        r.addProperty("ot_hours", request.field("ot_hour").trim());
        r.addProperty("assigned_hours", a.get("ot_hours").getAsString());
        r.addProperty("ot_applied_reason", request.field("ot_remarks").trim());
        r.addProperty("status", "Pending");
        r.addProperty("remarks", "");
        Requests.add("overtime", r);
        JsonObject answer = Api.ok("");
        answer.addProperty("message", "Special shift applied");
        return answer;
    }

    private JsonObject team(Request request) throws Api.Unauthorized {
        JsonArray result = new JsonArray();
        for (JsonObject o : Api.reportees(Api.employee(request))) {
            JsonObject item = new JsonObject();
            item.addProperty("employee_id", o.get("ecode").getAsString());
            item.addProperty("employee_code", o.get("ecode").getAsString());
            item.addProperty("employee_name", o.get("employee_name").getAsString());
            item.addProperty("doj", o.get("join_date").getAsString());
            result.add(item);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    /** One assignment per employee and day; ot_date as the picker writes it (d/M/yyyy). */
    private synchronized JsonObject assign(Request request) throws Api.Unauthorized {
        JsonObject employee = null;
        for (JsonObject o : Api.reportees(Api.employee(request))) {
            if (o.get("ecode").getAsString().equals(request.field("employee_id"))) employee = o;
        }
        if (employee == null) return Api.fail("Please select an employee of your team");
        String date = AttendanceApi.dbDate(request.field("ot_date"));
        if (date == null) return Api.fail("Please enter date");
        int hours;
        try {
            hours = Integer.parseInt(request.field("ot_hour").trim());
        } catch (NumberFormatException e) {
            hours = 0;
        }
        if (hours < 1 || hours > 18) return Api.fail("Please select the hours");
        if (request.field("ot_remarks").trim().isEmpty()) return Api.fail("Please enter remarks");
        for (JsonObject o : assigned) {
            if (o.get("ecode").getAsString().equals(employee.get("ecode").getAsString()) && o.get("ot_date").getAsString().equals(date)) {
                return Api.fail("Special shift already assigned on this date");
            }
        }
        assigned.add(assignment(employee, date, String.valueOf(hours), request.field("ot_remarks").trim()));
        JsonObject answer = Api.ok("");
        answer.addProperty("message", "Special shift assigned");
        return answer;
    }
}
