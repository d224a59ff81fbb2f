// Part of the HR server stand-in (stubs/server): shifts. The employee's shift days
// (Shift_tr/shift_history), the filter lists and date limits (Shift_tr/shift_filter), the shifts
// matching a filter (Shift_tr/employee_filtered_shift), asking for a shift change
// (Shift_tr/save_shift_application, kept in Requests "shift" for the manager; an approved one shows
// in the history), and a manager's assigning (Shift_tr/assign_shift_form, Shift_tr/save_shift_assign),
// from data/shift.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShiftApi implements Area {
    /** The longest range one request may cover, in days. */
    private static final int MAX_DAYS = 62;
    private JsonObject seed;
    /** Shifts a manager assigned (and the seeded ones): ecode, shift_id, start_date, end_date. */
    private final List<JsonObject> assigned = new ArrayList<>();
    private int ids;

    @Override
    public void register(Map<String, Handler> routes) {
        seed = Api.seed("shift");
        assigned.clear();
        ids = 0;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("assigned").entrySet()) {
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                JsonObject o = a.getAsJsonObject();
                assigned.add(assignment(e.getKey(), o.get("shift_id").getAsString(),
                        LocalDate.now().minusDays(o.get("from_days_ago").getAsInt()).toString(),
                        LocalDate.now().minusDays(o.get("to_days_ago").getAsInt()).toString()));
            }
        }
        routes.put("Shift_tr/shift_history", this::history);
        routes.put("Shift_tr/shift_filter", this::filter);
        routes.put("Shift_tr/employee_filtered_shift", this::filtered);
        routes.put("Shift_tr/save_shift_application", this::apply);
        routes.put("Shift_tr/assign_shift_form", this::assignForm);
        routes.put("Shift_tr/save_shift_assign", this::assign);
    }

    private static JsonObject assignment(String ecode, String shiftId, String from, String to) {
        JsonObject o = new JsonObject();
        o.addProperty("ecode", ecode);
        o.addProperty("shift_id", shiftId);
        o.addProperty("start_date", from);
        o.addProperty("end_date", to);
        return o;
    }

    private JsonObject shift(String id) {
        for (JsonElement e : seed.getAsJsonArray("shifts")) {
            if (e.getAsJsonObject().get("shift_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Each day of the assigned and approved shifts, newest first; a later one wins a day. */
    private synchronized JsonObject history(Request request) throws Api.Unauthorized {
        String ecode = Api.employee(request).get("ecode").getAsString();
        List<JsonObject> ranges = new ArrayList<>();
        for (JsonObject a : assigned) {
            if (a.get("ecode").getAsString().equals(ecode)) ranges.add(a);
        }
        for (JsonObject r : Requests.of("shift")) {
            if (r.get("ecode").getAsString().equals(ecode) && r.get("status").getAsString().equalsIgnoreCase("Approved")) ranges.add(r);
        }
        TreeMap<String, JsonObject> byDay = new TreeMap<>();
        for (JsonObject range : ranges) {
            JsonObject s = shift(range.get("shift_id").getAsString());
            LocalDate end = LocalDate.parse(range.get("end_date").getAsString());
            for (LocalDate d = LocalDate.parse(range.get("start_date").getAsString()); !d.isAfter(end); d = d.plusDays(1)) {
                JsonObject item = new JsonObject();
                item.addProperty("shift_id", s.get("shift_id").getAsString());
                item.addProperty("shift_name", s.get("shift_name").getAsString());
                item.addProperty("date", d.toString());
                item.addProperty("start_time", s.get("shift_start_time").getAsString());
                item.addProperty("end_time", s.get("shift_end_time").getAsString());
                byDay.put(d.toString(), item);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject item : byDay.descendingMap().values()) result.add(item);
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    private JsonObject filter(Request request) throws Api.Unauthorized {
        Api.employee(request);
        JsonObject answer = Api.ok(seed.getAsJsonObject("filters"));
        LocalDate today = LocalDate.now();
        answer.addProperty("backdated_date", today.minusDays(seed.get("back_days").getAsInt()).toString());
        answer.addProperty("backdated_date_manager", today.minusDays(seed.get("manager_back_days").getAsInt()).toString());
        answer.addProperty("forward_date", today.plusDays(seed.get("forward_days").getAsInt()).toString());
        return answer;
    }

    /** Every shift when no pattern is sent; otherwise those matching each id sent. */
    private JsonObject filtered(Request request) throws Api.Unauthorized {
        Api.employee(request);
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("shifts")) {
            JsonObject s = e.getAsJsonObject();
            if (!request.field("allowance_pattern_id").isEmpty()
                    && (!s.get("pattern").getAsString().equals(request.field("allowance_pattern_id"))
                    || !s.get("duration").getAsString().equals(request.field("duration_id"))
                    || s.get("pattern").getAsString().equals("Y") && !s.get("slab").getAsString().equals(request.field("allowance_slab_id"))
                    || !s.get("start_time_id").getAsString().equals(request.field("start_time_id")))) continue;
            JsonObject item = s.deepCopy();
            item.addProperty("id", s.get("shift_id").getAsString());
            item.addProperty("value", s.get("shift_name").getAsString() + " (" + s.get("shift_start_time").getAsString()
                    + " - " + s.get("shift_end_time").getAsString() + ")");
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("shift_list", list);
        return Api.ok(result);
    }

    /**
     * The checked range: from within the allowed window (backDays before today to the forward
     * limit), to on or after from; an empty or unreadable to (a one-day period) means from. Null
     * with the failure message in error[0] otherwise.
     */
    private String[] range(Request request, int backDays, String[] error) {
        String from = AttendanceApi.dbDate(request.field("from_date"));
        String to = request.field("shift_assign_period").equals("1") ? from : AttendanceApi.dbDate(request.field("to_date"));
        LocalDate today = LocalDate.now();
        if (from == null || LocalDate.parse(from).isBefore(today.minusDays(backDays))
                || LocalDate.parse(from).isAfter(today.plusDays(seed.get("forward_days").getAsInt()))) {
            error[0] = "From date is outside the allowed period";
        } else if (to == null || LocalDate.parse(to).isBefore(LocalDate.parse(from))
                || LocalDate.parse(to).isAfter(LocalDate.parse(from).plusDays(MAX_DAYS))) {
            error[0] = "To date is not valid";
        } else if (shift(request.field("shift_id")) == null) {
            error[0] = "Please select shift";
        } else if (request.field("remarks").trim().isEmpty()) {
            error[0] = "Please enter reason";
        } else {
            return new String[]{from, to};
        }
        return null;
    }

    private synchronized JsonObject apply(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        String[] error = new String[1];
        String[] dates = range(request, seed.get("back_days").getAsInt(), error);
        if (dates == null) return Api.fail(error[0]);
        JsonObject s = shift(request.field("shift_id"));
        JsonObject r = new JsonObject();
        r.addProperty("powertime_shift_employee_register_id", "SR" + (++ids));
        r.addProperty("ecode", user.get("ecode").getAsString());
        r.addProperty("employee_name", user.get("employee_name").getAsString());
        r.addProperty("manager", user.get("manager").getAsString());
        r.addProperty("shift_id", s.get("shift_id").getAsString());
        r.addProperty("shift_name", s.get("shift_name").getAsString());
        r.addProperty("start_date", dates[0]);
        r.addProperty("end_date", dates[1]);
        r.addProperty("reason", request.field("remarks").trim());
        r.addProperty("status", "Pending");
        r.addProperty("remarks", "");
        Requests.add("shift", r);
        JsonObject answer = Api.ok(r.get("powertime_shift_employee_register_id").getAsString());
        answer.addProperty("message", "Shift change applied");
        return answer;
    }

    private static JsonArray reportees(JsonObject manager) {
        JsonArray list = new JsonArray();
        for (JsonObject o : Api.reportees(manager)) {
            JsonObject item = new JsonObject();
            item.addProperty("employee_id", o.get("ecode").getAsString());
            item.addProperty("employee_name", o.get("employee_name").getAsString());
            list.add(item);
        }
        return list;
    }

    private JsonObject assignForm(Request request) throws Api.Unauthorized {
        JsonArray list = reportees(Api.employee(request));
        if (list.size() == 0) return Api.noRecords();
        JsonObject answer = Api.ok(list);
        answer.add("employee_list", list);
        return answer;
    }

    private synchronized JsonObject assign(Request request) throws Api.Unauthorized {
        JsonObject manager = Api.employee(request);
        boolean reportee = false;
        for (JsonElement e : reportees(manager)) {
            reportee |= e.getAsJsonObject().get("employee_id").getAsString().equals(request.field("employee_id"));
        }
        if (!reportee) return Api.fail("Please select an employee of your team");
        String[] error = new String[1];
        String[] dates = range(request, seed.get("manager_back_days").getAsInt(), error);
        if (dates == null) return Api.fail(error[0]);
        JsonObject a = assignment(request.field("employee_id"), request.field("shift_id"), dates[0], dates[1]);
        a.addProperty("remarks", request.field("remarks").trim());
        assigned.add(a);
        JsonObject answer = Api.ok("");
        answer.addProperty("message", "Shift assigned");
        return answer;
    }
}
