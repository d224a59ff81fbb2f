// Part of the HR server stand-in (stubs/server): the TR leave screens (LeaveController/*) and the
// TR approvals of other areas' requests (Shift_tr/shift_approval_list, approve_shift;
// Nhw_tr/approval_list, approve_nhw; overtime_tr/employee_ot_approval_list, employee_ot_approval).
// It keeps no state of its own: leaves and balances are LeaveApi's, requests are in Requests.
package hr.api;

import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.time.LocalDate;
import java.util.Map;

public class LeaveTrApi implements Area {
    @Override
    public void register(Map<String, Handler> routes) {
        routes.put("LeaveController/my_leaves", LeaveApi.sync(request -> LeaveApi.myLeaves(Api.employee(request))));
        routes.put("LeaveController/my_leave_history", LeaveApi.sync(request -> LeaveApi.history(Api.employee(request), request.field("filter"))));
        routes.put("LeaveController/apply_leave", LeaveApi.sync(request -> LeaveApi.apply(request, true)));
        routes.put("LeaveController/leave_approval", LeaveApi.sync(LeaveApi::leaveApprovals));
        routes.put("LeaveController/leave_approval_submit", LeaveApi.sync(request -> LeaveApi.approveLeave(request, true)));
        routes.put("LeaveController/leave_cancellation", LeaveApi.sync(LeaveTrApi::cancel));
        routes.put("Shift_tr/shift_approval_list", LeaveApi.sync(request -> LeaveApi.pendingList(request, "shift")));
        routes.put("Shift_tr/approve_shift", LeaveApi.sync(request -> decide(request, "shift", "powertime_shift_employee_register_id", "Shift")));
        routes.put("Nhw_tr/approval_list", LeaveApi.sync(request -> LeaveApi.pendingList(request, "holiday")));
        routes.put("Nhw_tr/approve_nhw", LeaveApi.sync(request -> decide(request, "holiday", "employee_worked_holiday_id", "Holiday work")));
        routes.put("overtime_tr/employee_ot_approval_list", LeaveApi.sync(request -> LeaveApi.pendingList(request, "overtime")));
        routes.put("overtime_tr/employee_ot_approval", LeaveApi.sync(LeaveTrApi::approveOvertime));
    }

    /** The employee cancels an own leave while LeaveApi.cancellable allows it. */
    private static JsonObject cancel(Request request) throws Api.Unauthorized {
        String ecode = Api.employee(request).get("ecode").getAsString();
        for (JsonObject r : Requests.of("leave")) {
            if (r.get("ecode").getAsString().equals(ecode) && r.get("leave_register_id").getAsString().equals(request.field("leave_register_id"))
                    && LeaveApi.cancellable(r)) {
                r.addProperty("status", "Cancelled");
                r.addProperty("remarks", request.field("remarks"));
                return Api.reply("success", "Leave cancelled successfully", null);
            }
        }
        return Api.fail("This leave cannot be cancelled");
    }

    private static JsonObject decide(Request request, String kind, String key, String what) throws Api.Unauthorized {
        JsonObject r = LeaveApi.pendingOne(kind, Api.employee(request), key, request.field(key));
        String action = request.field("action");
        if (r == null || !(action.equals("A") || action.equals("R"))) return Api.fail("Invalid request");
        LeaveApi.decide(r, action, request.field("remarks"));
        return Api.reply("success", what + (action.equals("A") ? " approved successfully" : " rejected successfully"), null);
    }

    /** The screen sends the date as shown (dd/MM/yyyy) and the approved hours, maybe changed. */
    private static JsonObject approveOvertime(Request request) throws Api.Unauthorized {
        JsonObject me = Api.employee(request);
        LocalDate day = LeaveApi.date(request.field("ot_date"));
        String action = request.field("approve_status");
        for (JsonObject r : LeaveApi.pending("overtime", me)) {
            if (r.get("employee_id").getAsString().equals(request.field("employee_id")) && day != null
                    && day.equals(LeaveApi.date(r.get("ot_date").getAsString())) && (action.equals("A") || action.equals("R"))) {
                LeaveApi.decide(r, action, request.field("ot_remarks"));
                if (action.equals("A") && !request.field("ot_hour_approve").isEmpty()) {
                    r.addProperty("ot_hours", request.field("ot_hour_approve"));
                }
                return Api.reply("success", action.equals("A") ? "Overtime approved successfully" : "Overtime rejected successfully", null);
            }
        }
        return Api.fail("Invalid request");
    }
}
