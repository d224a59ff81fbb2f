// Part of the HR server stand-in (stubs/server): leave (smartApp/my_leaves, my_leave_history,
// apply_leave), the manager's tasks (smartApp/my_task, leave_approval, leave_approval_submit),
// attendance regularization approvals (smartApp/pending_regularization, regularization_approval)
// and on-duty approvals (OndutygeneralApp/on_duty_approval_list, on_duty_approve). Leave types and
// opening balances come from data/leave.json; every leave is a "leave" record in Requests, so a
// balance is worked out from the records each time. LeaveTrApi answers the TR screens from the
// same state.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaveApi implements Area {
    static JsonObject seed;
    static int nextId;

    @Override
    public void register(Map<String, Handler> routes) {
        synchronized (Requests.class) {
            Requests.clear();
            seed = Api.seed("leave");
            nextId = 1001;
            for (JsonElement e : seed.getAsJsonArray("history")) {
                JsonObject h = e.getAsJsonObject();
                JsonObject employee = Api.employeeByCode(h.get("ecode").getAsString());
                Requests.add("leave", leaveRecord(employee, type(h.get("leave_type_id").getAsString()), h.get("leave_from").getAsString(),
                        h.get("leave_to").getAsString(), h.get("days").getAsDouble(), h.get("leave_reason").getAsString(),
                        h.get("status").getAsString(), h.get("application_date").getAsString()));
            }
        }
        routes.put("smartApp/my_leaves", sync(request -> myLeaves(Api.employee(request))));
        routes.put("smartApp/my_leave_history", sync(request -> history(Api.employee(request), request.field("filter"))));
        routes.put("smartApp/apply_leave", sync(request -> apply(request, false)));
        routes.put("smartApp/leave_approval", sync(LeaveApi::leaveApprovals));
        routes.put("smartApp/leave_approval_submit", sync(request -> approveLeave(request, false)));
        routes.put("smartApp/my_task", sync(LeaveApi::taskGroups));
        routes.put("smartApp/pending_regularization", sync(request -> pendingList(request, "regularization")));
        routes.put("smartApp/regularization_approval", sync(LeaveApi::approveRegularization));
        routes.put("OndutygeneralApp/on_duty_approval_list", sync(LeaveApi::ondutyApprovals));
        routes.put("OndutygeneralApp/on_duty_approve", sync(LeaveApi::approveOnduty));
    }

    /** Runs the handler while no other request changes the shared records. */
    static Handler sync(Handler handler) {
        return request -> {
            synchronized (Requests.class) {
                return handler.handle(request);
            }
        };
    }

    // ---------------------------------------------------------------- leave balances and history

    static JsonObject type(String id) {
        for (JsonElement e : seed.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("leave_type_id").getAsString().equals(id)) return t;
        }
        return null;
    }

    static String days(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /** Days of this type that the employee has approved (availed) or still waiting (applied). */
    private static double taken(String ecode, String typeId, String status) {
        double sum = 0;
        for (JsonObject r : Requests.of("leave")) {
            if (r.get("ecode").getAsString().equals(ecode) && r.get("leave_type_id").getAsString().equals(typeId)
                    && r.get("status").getAsString().equalsIgnoreCase(status)) {
                sum += Double.parseDouble(r.get("num_of_days").getAsString());
            }
        }
        return sum;
    }

    static double closing(String ecode, JsonObject type) {
        JsonObject b = balance(ecode, type);
        return Double.parseDouble(b.get("closing_balance").getAsString());
    }

    private static JsonObject balance(String ecode, JsonObject type) {
        String id = type.get("leave_type_id").getAsString();
        JsonObject opening = seed.getAsJsonObject("balances").getAsJsonObject(ecode);
        JsonObject start = opening == null || !opening.has(id) ? new JsonObject() : opening.getAsJsonObject(id);
        double ob = start.has("ob") ? start.get("ob").getAsDouble() : 0;
        double accrued = start.has("accrued") ? start.get("accrued").getAsDouble() : 0;
        double adjusted = start.has("adjusted") ? start.get("adjusted").getAsDouble() : 0;
        double availed = (start.has("availed") ? start.get("availed").getAsDouble() : 0) + taken(ecode, id, "Approved");
        double applied = taken(ecode, id, "Applied");
        JsonObject o = type.deepCopy();
        o.addProperty("ob", days(ob));
        o.addProperty("accrued", days(accrued));
        o.addProperty("availed", days(availed));
        o.addProperty("adjusted", days(adjusted));
        o.addProperty("applied", days(applied));
        o.addProperty("closing_balance", days(ob + accrued + adjusted - availed - applied));
        return o;
    }

    static JsonObject myLeaves(JsonObject employee) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("types")) {
            result.add(balance(employee.get("ecode").getAsString(), e.getAsJsonObject()));
        }
        return Api.ok(result);
    }

    /** The employee's leaves, newest first; filter "XZ" means every type, else one leave code. */
    static JsonObject history(JsonObject employee, String filter) {
        JsonArray result = new JsonArray();
        List<JsonObject> leaves = Requests.of("leave");
        for (int i = leaves.size() - 1; i >= 0; i--) {
            JsonObject r = leaves.get(i);
            if (!r.get("ecode").getAsString().equals(employee.get("ecode").getAsString())) continue;
            if (!filter.isEmpty() && !filter.equals("XZ") && !r.get("leave_type_code").getAsString().equals(filter)) continue;
            JsonObject o = r.deepCopy();
            String status = r.get("status").getAsString();
            o.addProperty("application_status", status);
            o.addProperty("cancellation_flag", cancellable(r) ? "1" : "0");
            result.add(o);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    /** A leave may be cancelled while it waits, or once approved until its first day. */
    static boolean cancellable(JsonObject r) {
        String status = r.get("status").getAsString();
        return status.equals("Applied") || status.equals("Approved") && date(r.get("leave_from").getAsString()).isAfter(LocalDate.now());
    }

    static JsonObject leaveRecord(JsonObject employee, JsonObject type, String from, String to, double numDays, String reason,
                                  String status, String applied) {
        JsonObject r = new JsonObject();
        String id = String.valueOf(nextId++);
        r.addProperty("ecode", employee.get("ecode").getAsString());
        r.addProperty("employee_name", employee.get("employee_name").getAsString());
        r.addProperty("manager", employee.get("manager").getAsString());
        r.addProperty("status", status);
        r.addProperty("remarks", "");
        r.addProperty("leave_register_id", id);
        r.addProperty("application_number", "LV" + id);
        r.addProperty("leave_type_id", type.get("leave_type_id").getAsString());
        r.addProperty("leave_type_code", type.get("leave_code").getAsString());
        r.addProperty("leave_type_desc", type.get("leave_type").getAsString());
        r.addProperty("leave_from", from);
        r.addProperty("leave_to", to);
        r.addProperty("num_of_days", days(numDays));
        r.addProperty("leave_reason", reason);
        r.addProperty("application_date", applied);
        r.addProperty("relationship", type.get("relationship").getAsString());
        r.addProperty("relationship_name", "");
        r.addProperty("child_restriction_days", type.get("child_restriction_days").getAsString());
        r.addProperty("child_dob", "");
        r.addProperty("delivery_date_status", type.get("delivery_date_status").getAsString());
        r.addProperty("delivery_date", "");
        r.addProperty("placement_days", type.get("placement_days").getAsString());
        r.addProperty("child_placement", "");
        r.addProperty("email_to", "");
        return r;
    }

    /** A date as the app sends it: d/M/yyyy from a picker (dd/MM/yyyy too) or yyyy-MM-dd. */
    static LocalDate date(String text) {
        try {
            if (text.contains("/")) return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("d/M/uuuu"));
            return LocalDate.parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Applies for a leave; the TR form may also send relationship, child_dob and delivery_date. */
    static JsonObject apply(Request request, boolean tr) throws Api.Unauthorized {
        JsonObject employee = Api.employee(request);
        String ecode = employee.get("ecode").getAsString();
        JsonObject type = type(request.field("leave_type"));
        if (type == null) return Api.fail("Select a leave type");
        if (!type.get("can_apply").getAsString().equals("Y")) {
            return Api.fail("You are not eligible for applying leave with the selected leave type.");
        }
        LocalDate from = date(request.field("from_date"));
        LocalDate to = date(request.field("to_date"));
        if (from == null || to == null) return Api.fail("Enter valid dates");
        if (to.isBefore(from)) return Api.fail("To date should be greater than From Date");
        double numDays = ChronoUnit.DAYS.between(from, to) + 1;
        if (!request.field("from_half").equals("0") && !request.field("from_half").isEmpty()) numDays -= 0.5;
        if (!from.equals(to) && !request.field("to_half").equals("0") && !request.field("to_half").isEmpty()) numDays -= 0.5;
        for (JsonObject r : Requests.of("leave")) {
            String status = r.get("status").getAsString();
            if (r.get("ecode").getAsString().equals(ecode) && (status.equals("Applied") || status.equals("Approved"))
                    && !date(r.get("leave_from").getAsString()).isAfter(to) && !date(r.get("leave_to").getAsString()).isBefore(from)) {
                return Api.fail("Leave already applied for the selected dates");
            }
        }
        if (numDays > closing(ecode, type) + type.get("negative_balance").getAsDouble()) {
            return Api.fail("Insufficient leave balance");
        }
        if (request.field("leave_reason").trim().isEmpty()) return Api.fail("Enter the Reason");
        String relationshipName = "";
        if (tr && type.get("relationship").getAsString().equals("1")) {
            for (JsonElement e : type.getAsJsonArray("relationship_dropdown")) {
                if (e.getAsJsonObject().get("relationship_id").getAsString().equals(request.field("relationship"))) {
                    relationshipName = e.getAsJsonObject().get("relationship_name").getAsString();
                }
            }
            if (relationshipName.isEmpty()) return Api.fail("Select the relationship");
        }
        LocalDate childDob = date(request.field("child_dob"));
        int restriction = Integer.parseInt(type.get("child_restriction_days").getAsString());
        if (tr && restriction > 0 && (childDob == null || childDob.isAfter(from) || ChronoUnit.DAYS.between(childDob, from) > restriction)) {
            return Api.fail("Leave must start within " + restriction + " days of the child's date of birth");
        }
        LocalDate delivery = date(request.field("delivery_date"));
        if (tr && type.get("delivery_date_status").getAsString().equals("1") && delivery == null) {
            return Api.fail("Enter the delivery date");
        }
        JsonObject r = leaveRecord(employee, type, from.toString(), to.toString(), numDays, request.field("leave_reason").trim(),
                "Applied", LocalDate.now().toString());
        r.addProperty("relationship_name", relationshipName);
        if (childDob != null) r.addProperty("child_dob", childDob.toString());
        if (delivery != null) r.addProperty("delivery_date", delivery.toString());
        Requests.add("leave", r);
        return tr ? Api.reply("success", "Leave applied successfully", null) : Api.reply("success", "success", null);
    }

    // ---------------------------------------------------------------- the manager's side

    /** Records of this kind waiting for this manager, oldest first. */
    static List<JsonObject> pending(String kind, JsonObject manager) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : Requests.of(kind)) {
            String status = r.has("status") ? r.get("status").getAsString() : "";
            boolean waiting = kind.equals("leave") ? status.equals("Applied") : status.equalsIgnoreCase("Pending");
            if (waiting && r.has("manager") && r.get("manager").getAsString().equals(manager.get("ecode").getAsString())) {
                list.add(r);
            }
        }
        return list;
    }

    /** The waiting record of this kind whose key holds value, if this manager may act on it. */
    static JsonObject pendingOne(String kind, JsonObject manager, String key, String value) {
        for (JsonObject r : pending(kind, manager)) {
            if (r.has(key) && r.get(key).getAsString().equals(value)) return r;
        }
        return null;
    }

    static String profileImage(JsonObject r) {
        JsonObject employee = Api.employeeByCode(r.get("ecode").getAsString());
        String image = employee == null ? "" : employee.get("profile_img").getAsString();
        return image.isEmpty() ? "null" : image;
    }

    static JsonObject leaveApprovals(Request request) throws Api.Unauthorized {
        JsonArray result = new JsonArray();
        for (JsonObject r : pending("leave", Api.employee(request))) {
            JsonObject o = r.deepCopy();
            o.addProperty("application_status", r.get("status").getAsString());
            o.addProperty("leave_description", r.get("leave_type_desc").getAsString());
            o.addProperty("no_of_days", r.get("num_of_days").getAsString());
            o.addProperty("gender", "");
            o.addProperty("profile_image", profileImage(r));
            result.add(o);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    /** approval_status "A" approves, "R" rejects; only the applicant's manager may do either. */
    static JsonObject approveLeave(Request request, boolean tr) throws Api.Unauthorized {
        JsonObject r = pendingOne("leave", Api.employee(request), "leave_register_id", request.field("leave_register_id"));
        String action = request.field("approval_status");
        if (r == null || !(action.equals("A") || action.equals("R"))) return Api.fail("Invalid leave request");
        r.addProperty("status", action.equals("A") ? "Approved" : "Rejected");
        r.addProperty("remarks", request.field("approver_reason"));
        if (!tr) return Api.reply("success", "success", null);
        return Api.reply("success", action.equals("A") ? "Leave approved successfully" : "Leave rejected successfully", null);
    }

    private static JsonObject group(String code, String name, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        o.addProperty("count", String.valueOf(count));
        return o;
    }

    static JsonObject taskGroups(Request request) throws Api.Unauthorized {
        JsonObject me = Api.employee(request);
        JsonArray result = new JsonArray();
        result.add(group("LEAVE_APPR", "Leave", pending("leave", me).size()));
        result.add(group("REGULAR", "Regularization", pending("regularization", me).size()));
        result.add(group("ON_DUTY_APR", "On Duty", pending("onduty", me).size()));
        result.add(group("NHW_APPR", "Holiday Work", pending("holiday", me).size()));
        result.add(group("SHIFT_APPR", "Shift", pending("shift", me).size()));
        result.add(group("OVERTIME", "Overtime", pending("overtime", me).size()));
        return Api.ok(result);
    }

    /** The waiting records of one kind as the list screens read them. */
    static JsonObject pendingList(Request request, String kind) throws Api.Unauthorized {
        JsonArray result = new JsonArray();
        for (JsonObject r : pending(kind, Api.employee(request))) {
            JsonObject o = r.deepCopy();
            if (kind.equals("regularization")) {
                o.addProperty("approval_status", r.get("status").getAsString());
                if (!o.has("first_name")) o.addProperty("first_name", r.get("employee_name").getAsString());
                if (!o.has("profile_image")) o.addProperty("profile_image", profileImage(r));
            }
            if (kind.equals("holiday") && !o.has("holiday") && o.has("date")) o.add("holiday", o.get("date"));
            if (kind.equals("onduty")) {
                o.addProperty("status", "Z");
                if (!o.has("name")) o.addProperty("name", r.get("employee_name").getAsString());
                if (!o.has("img")) o.addProperty("img", profileImage(r));
            }
            result.add(o);
        }
        return result.size() == 0 ? Api.noRecords() : Api.ok(result);
    }

    /** Sets the decision on a waiting record: action "A" approves, anything else rejects. */
    static void decide(JsonObject r, String action, String remarks) {
        r.addProperty("status", action.equals("A") ? "Approved" : "Rejected");
        r.addProperty("remarks", remarks);
    }

    static JsonObject approveRegularization(Request request) throws Api.Unauthorized {
        JsonObject r = pendingOne("regularization", Api.employee(request), "register_id", request.field("register_id"));
        String action = request.field("action");
        if (r == null || !(action.equals("A") || action.equals("R"))) return Api.fail("Invalid regularization request");
        decide(r, action, request.fields().containsKey("remarks") ? request.field("remarks") : request.field("reason"));
        r.addProperty("approval_status", r.get("status").getAsString());
        if (!request.field("in_time").isEmpty()) r.addProperty("in_time", request.field("in_time"));
        if (!request.field("out_time").isEmpty()) r.addProperty("out_time", request.field("out_time"));
        return Api.reply("success", "success", null);
    }

    static JsonObject ondutyApprovals(Request request) throws Api.Unauthorized {
        return pendingList(request, "onduty");
    }

    static JsonObject approveOnduty(Request request) throws Api.Unauthorized {
        JsonObject r = pendingOne("onduty", Api.employee(request), "id", request.field("key_id"));
        String action = request.field("action");
        if (r == null || !(action.equals("A") || action.equals("R"))) return Api.fail("Invalid on duty request");
        decide(r, action, request.field("remarks"));
        return Api.reply("success", "success", null);
    }
}
