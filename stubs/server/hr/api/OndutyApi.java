// Part of the HR server stand-in (stubs/server): on duty. The employee's requests with the form's
// captions (OndutygeneralApp/on_duty_details_list) and a new request (OndutygeneralApp/onduty_apply),
// kept in Requests "onduty" for the manager, from data/onduty.json.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

public class OndutyApi implements Area {
    private JsonObject caption;
    private int ids;

    @Override
    public void register(Map<String, Handler> routes) {
        caption = Api.seed("onduty").getAsJsonObject("caption");
        ids = 0;
        routes.put("OndutygeneralApp/on_duty_details_list", this::list);
        routes.put("OndutygeneralApp/onduty_apply", this::apply);
    }

    /** Status as the app's list shows it: Z applied, A approved, R rejected. */
    private static String code(String status) {
        return status.equalsIgnoreCase("Approved") ? "A" : status.equalsIgnoreCase("Rejected") ? "R" : "Z";
    }

    /**
     * An empty history still answers with the captions (the add form needs them), so it is a plain
     * success with an empty result rather than NORECORDS.
     */
    private synchronized JsonObject list(Request request) throws Api.Unauthorized {
        String ecode = Api.employee(request).get("ecode").getAsString();
        JsonArray result = new JsonArray();
        List<JsonObject> all = Requests.of("onduty");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject r = all.get(i);
            if (!r.get("ecode").getAsString().equals(ecode)) continue;
            JsonObject item = r.deepCopy();
            item.addProperty("status", code(r.get("status").getAsString()));
            item.addProperty("reason", r.get("remarks").getAsString());
            result.add(item);
        }
        JsonObject answer = Api.ok(result);
        JsonArray captions = new JsonArray();
        captions.add(caption);
        answer.add("caption", captions);
        return answer;
    }

    private synchronized JsonObject apply(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        boolean showTo = request.field("show_to").equals("Y");
        String from = AttendanceApi.dbDate(request.field("from_date"));
        String to = showTo ? AttendanceApi.dbDate(request.field("to_date")) : from;
        LocalTime in = AttendanceApi.time(request.field("in_time"));
        LocalTime out = AttendanceApi.time(request.field("out_time"));
        if (request.field("client_place").trim().isEmpty() || request.field("purpose_of_visit").trim().isEmpty()) {
            return Api.fail("Client and purpose are required");
        }
        if (from == null || to == null || LocalDate.parse(to).isBefore(LocalDate.parse(from))) return Api.fail("Invalid dates");
        if (in == null || out == null || !out.isAfter(in)) return Api.fail("Out time must be after in time");
        JsonObject r = new JsonObject();
        r.addProperty("id", "OD" + (++ids));
        r.addProperty("ecode", user.get("ecode").getAsString());
        r.addProperty("employee_name", user.get("employee_name").getAsString());
        r.addProperty("name", user.get("employee_name").getAsString());
        r.addProperty("manager", user.get("manager").getAsString());
        r.addProperty("img", user.get("profile_img").getAsString());
        r.addProperty("client", request.field("client_place").trim());
        r.addProperty("purpose", request.field("purpose_of_visit").trim());
        r.addProperty("from", from);
        r.addProperty("to", to);
        r.addProperty("in", in.toString());
        r.addProperty("out", out.toString());
        r.addProperty("hours", AttendanceApi.hours(in, out));
        r.addProperty("show_to", showTo ? "Y" : "N");
        r.addProperty("reason", "");
        r.addProperty("status", "Pending");
        r.addProperty("remarks", "");
        Requests.add("onduty", r);
        JsonObject answer = Api.ok(r.get("id").getAsString());
        answer.addProperty("message", "success");
        return answer;
    }
}
