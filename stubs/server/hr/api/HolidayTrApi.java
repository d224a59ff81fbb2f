// Part of the HR server stand-in (stubs/server): notified holidays worked. The holidays the
// employee worked on, with what became of each (Nhw_tr/nhw_list), and applying for compensation
// (Nhw_tr/nhw_apply), kept in Requests "holiday" for the manager, from data/holidaytr.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class HolidayTrApi implements Area {
    private final Map<String, JsonObject> holidays = new HashMap<>();
    private JsonObject worked;
    private JsonArray ranges;
    private int ids;

    @Override
    public void register(Map<String, Handler> routes) {
        JsonObject seed = Api.seed("holidaytr");
        holidays.clear();
        for (JsonElement e : seed.getAsJsonArray("holidays")) {
            JsonObject h = e.getAsJsonObject();
            h.addProperty("date", LocalDate.now().minusDays(h.get("days_ago").getAsInt()).toString());
            holidays.put(h.get("holiday_id").getAsString(), h);
        }
        worked = seed.getAsJsonObject("worked");
        ranges = seed.getAsJsonArray("compensation_ranges");
        ids = 0;
        routes.put("Nhw_tr/nhw_list", this::list);
        routes.put("Nhw_tr/nhw_apply", this::apply);
    }

    private JsonArray workedBy(String ecode) {
        return worked.has(ecode) ? worked.getAsJsonArray(ecode) : new JsonArray();
    }

    private static JsonObject application(String ecode, String holidayId) {
        for (JsonObject r : Requests.of("holiday")) {
            if (r.get("ecode").getAsString().equals(ecode) && r.get("holiday_id").getAsString().equals(holidayId)
                    && !r.get("status").getAsString().equalsIgnoreCase("Rejected")) return r;
        }
        return null;
    }

    /** Holidays not yet applied for carry action APPLY; applied ones show their status and NOACTION. */
    private synchronized JsonObject list(Request request) throws Api.Unauthorized {
        String ecode = Api.employee(request).get("ecode").getAsString();
        JsonArray result = new JsonArray();
        for (JsonElement e : workedBy(ecode)) {
            JsonObject w = e.getAsJsonObject();
            JsonObject h = holidays.get(w.get("holiday_id").getAsString());
            JsonObject applied = application(ecode, h.get("holiday_id").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("holiday_id", h.get("holiday_id").getAsString());
            item.addProperty("holiday_name", h.get("holiday_name").getAsString());
            item.addProperty("name", h.get("holiday_name").getAsString());
            item.addProperty("date", h.get("date").getAsString());
            item.addProperty("in_time", w.get("in_time").getAsString());
            item.addProperty("worked_hours", w.get("worked_hours").getAsString());
            String remarks = "Worked " + w.get("worked_hours").getAsString() + " hrs";
            if (applied == null) {
                item.addProperty("status", "Not applied");
                item.addProperty("action", "APPLY");
            } else {
                item.addProperty("status", applied.get("status").getAsString());
                item.addProperty("action", "NOACTION");
                item.addProperty("compensation", applied.get("compensation").getAsString());
                item.addProperty("employee_worked_holiday_id", applied.get("employee_worked_holiday_id").getAsString());
                if (!applied.get("remarks").getAsString().isEmpty()) remarks = applied.get("remarks").getAsString();
            }
            item.addProperty("remarks", remarks);
            item.add("compensation_ranges", ranges);
            result.add(item);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    private synchronized JsonObject apply(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        String ecode = user.get("ecode").getAsString();
        JsonObject w = null;
        for (JsonElement e : workedBy(ecode)) {
            if (e.getAsJsonObject().get("holiday_id").getAsString().equals(request.field("holiday_id"))) w = e.getAsJsonObject();
        }
        if (w == null) return Api.fail("No work recorded on this holiday");
        if (application(ecode, request.field("holiday_id")) != null) return Api.fail("Already applied for this holiday");
        String compensation = null;
        for (JsonElement e : ranges) {
            if (e.getAsJsonObject().get("id").getAsString().equals(request.field("compensation_id"))) {
                compensation = e.getAsJsonObject().get("name").getAsString();
            }
        }
        if (compensation == null) return Api.fail("Please select a compensation");
        JsonObject h = holidays.get(w.get("holiday_id").getAsString());
        JsonObject r = new JsonObject();
        r.addProperty("employee_worked_holiday_id", "NHW" + (++ids));
        r.addProperty("ecode", ecode);
        r.addProperty("employee_name", user.get("employee_name").getAsString());
        r.addProperty("manager", user.get("manager").getAsString());
        r.addProperty("holiday_id", h.get("holiday_id").getAsString());
        r.addProperty("holiday_name", h.get("holiday_name").getAsString());
        r.addProperty("date", h.get("date").getAsString());
        r.addProperty("in_time", w.get("in_time").getAsString());
        r.addProperty("worked_hours", w.get("worked_hours").getAsString());
        r.addProperty("compensation_id", request.field("compensation_id"));
        r.addProperty("compensation", compensation);
        r.addProperty("action", "APPLY");
        r.addProperty("status", "Pending");
        r.addProperty("remarks", "");
        Requests.add("holiday", r);
        JsonObject answer = Api.ok(r.get("employee_worked_holiday_id").getAsString());
        answer.addProperty("message", "Notified holiday applied");
        return answer;
    }
}
