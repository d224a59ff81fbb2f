// Part of the HR server stand-in (stubs/server): on call. A manager's reportees
// (On_call_tr/on_call_reportees_list), a reportee's on-call history (On_call_tr/on_call_histroy, as
// the app spells it) and one entry (On_call_tr/on_call_details), the days and amount of a range
// (On_call_tr/on_call_apply_condition: Saturdays and Sundays are non-working days, each paid at the
// allowance's rate) and saving one (On_call_tr/save_on_call_tr, amounts worked out again here),
// from data/oncall.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnCallApi implements Area {
    /** The longest on-call range, in days. */
    private static final int MAX_DAYS = 31;
    private JsonObject allowances;
    private final List<JsonObject> entries = new ArrayList<>();
    private int ids;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("oncall");
        allowances = seed.getAsJsonObject("allowances");
        entries.clear();
        ids = 0;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("history").entrySet()) {
            for (JsonElement h : e.getValue().getAsJsonArray()) {
                JsonObject o = h.getAsJsonObject();
                JsonObject days = days("1", LocalDate.now().minusDays(o.get("from_days_ago").getAsInt()),
                        LocalDate.now().minusDays(o.get("to_days_ago").getAsInt()));
                entries.add(entry(e.getKey(), "", days, o.get("from_time").getAsString(), o.get("to_time").getAsString(),
                        o.get("remarks").getAsString()));
            }
        }
        routes.put("On_call_tr/on_call_reportees_list", this::reportees);
        routes.put("On_call_tr/on_call_histroy", this::history);
        routes.put("On_call_tr/on_call_details", this::details);
        routes.put("On_call_tr/on_call_apply_condition", this::condition);
        routes.put("On_call_tr/save_on_call_tr", this::save);
    }

    /** The counts and amount of from..to for the allowance type, or null when it is not a valid range. */
    private JsonObject days(String type, LocalDate from, LocalDate to) {
        JsonObject rate = allowances.getAsJsonObject(type);
        if (rate == null || from == null || to == null || to.isBefore(from) || to.isAfter(from.plusDays(MAX_DAYS - 1))) return null;
        int working = 0, nonWorking = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) nonWorking++;
            else working++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("from_date", from.toString());
        o.addProperty("to_date", to.toString());
        o.addProperty("no_of_days", String.valueOf(working + nonWorking));
        o.addProperty("working_days", String.valueOf(working));
        o.addProperty("non_working_days", String.valueOf(nonWorking));
        o.addProperty("amount", String.valueOf(working * rate.get("working_day").getAsInt()
                + nonWorking * rate.get("non_working_day").getAsInt()));
        return o;
    }

    private JsonObject entry(String ecode, String by, JsonObject days, String fromTime, String toTime, String remarks) {
        JsonObject o = days.deepCopy();
        o.addProperty("on_call_application_id", "OC" + (++ids));
        o.addProperty("ecode", ecode);
        o.addProperty("applied_by", by);
        o.addProperty("from_time", fromTime);
        o.addProperty("to_time", toTime);
        o.addProperty("remarks", remarks);
        return o;
    }

    private static LocalDate date(String text) {
        String db = AttendanceApi.dbDate(text);
        return db == null ? null : LocalDate.parse(db);
    }

    /** The manager's own reportee with this ecode, or null. */
    private static JsonObject reportee(JsonObject manager, String ecode) {
        JsonObject o = Api.employeeByCode(ecode);
        return o != null && o.get("manager").getAsString().equals(manager.get("ecode").getAsString()) ? o : null;
    }

    private JsonObject reportees(Request request) throws Api.Unauthorized {
        JsonObject manager = Api.employee(request);
        JsonArray list = new JsonArray();
        for (JsonObject o : Api.reportees(manager)) {
            JsonObject item = new JsonObject();
            item.addProperty("employee_id", o.get("ecode").getAsString());
            item.addProperty("ecode", o.get("ecode").getAsString());
            item.addProperty("employee_name", o.get("employee_name").getAsString());
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("employee_list", list);
        return Api.ok(result);
    }

    private synchronized JsonObject history(Request request) throws Api.Unauthorized {
        JsonObject manager = Api.employee(request);
        if (reportee(manager, request.field("employee_id")) == null) return Api.fail("Not an employee of your team");
        JsonArray list = new JsonArray();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).get("ecode").getAsString().equals(request.field("employee_id"))) list.add(entries.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("on_call_histroy_list", list);
        return Api.ok(result);
    }

    private synchronized JsonObject details(Request request) throws Api.Unauthorized {
        JsonObject manager = Api.employee(request);
        for (JsonObject o : entries) {
            if (o.get("on_call_application_id").getAsString().equals(request.field("on_call_application_id"))
                    && reportee(manager, o.get("ecode").getAsString()) != null) {
                JsonObject result = new JsonObject();
                result.add("on_call_details", o);
                return Api.ok(result);
            }
        }
        return Api.noRecords();
    }

    private JsonObject condition(Request request) throws Api.Unauthorized {
        JsonObject manager = Api.employee(request);
        if (reportee(manager, request.field("employee_id")) == null) return Api.fail("Not an employee of your team");
        JsonObject days = days(request.field("allowance_type_id"), date(request.field("from_date")), date(request.field("to_date")));
        if (days == null) return Api.fail("Please select a valid date range");
        JsonObject result = new JsonObject();
        result.add("on_call_days", days);
        return Api.ok(result);
    }

    private synchronized JsonObject save(Request request) throws Api.Unauthorized {
        JsonObject manager = Api.employee(request);
        if (reportee(manager, request.field("employee_id")) == null) return Api.fail("Not an employee of your team");
        JsonObject days = days(request.field("allowance_type_id"), date(request.field("from_date")), date(request.field("to_date")));
        if (days == null) return Api.fail("Please select a valid date range");
        if (AttendanceApi.time(request.field("from_time")) == null || AttendanceApi.time(request.field("to_time")) == null) {
            return Api.fail("Please enter the times");
        }
        if (request.field("remarks").trim().isEmpty()) return Api.fail("Please enter remarks");
        entries.add(entry(request.field("employee_id"), manager.get("ecode").getAsString(), days,
                request.field("from_time").trim(), request.field("to_time").trim(), request.field("remarks").trim()));
        JsonObject answer = Api.ok("");
        answer.addProperty("message", "On call saved");
        return answer;
    }
}
