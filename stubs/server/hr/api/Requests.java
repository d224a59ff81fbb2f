// Part of the HR server stand-in (stubs/server): the requests that wait for a manager, shared by
// the area that takes them (apply) and LeaveApi/LeaveTrApi that list and approve them. Emptied
// whenever LeaveApi.register runs (start and every reset), so add records from endpoints, not
// from another area's register.
//
// Every record carries: "ecode" (applicant), "employee_name", "manager" (the manager's ecode, as
// in core.json), "status" ("Pending" until acted on, then "Approved" or "Rejected"; compared
// ignoring case), "remarks" (the approver's, "" at first). Per kind the approval side reads:
//   shift:          "powertime_shift_employee_register_id", "shift_name", "start_date", "end_date"
//                   (yyyy-MM-dd), "reason"
//   holiday:        "employee_worked_holiday_id", "holiday_id", "holiday_name", "date" (yyyy-MM-dd),
//                   "in_time", "worked_hours", "compensation", "action"
//   overtime:       "employee_id" (= ecode), "ot_date" (yyyy-MM-dd), "ot_hours", "ot_applied_reason"
//   onduty:         "id", "name" (= employee_name), "client", "purpose", "from", "to" (yyyy-MM-dd),
//                   "in", "out", "hours", "reason", "img"
//   regularization: "register_id", "attendance_date" (yyyy-MM-dd), "application_date", "in_date",
//                   "in_time", "out_date", "out_time", "first_name", "gender", "profile_image",
//                   "approval_status" (same value as "status")
//   leave:          written and read by LeaveApi/LeaveTrApi only.
// An approval sets "status" (and "remarks"; overtime may set "ot_hours"; regularization sets
// "approval_status", "in_time", "out_time").
package hr.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Requests {
    private static final Map<String, List<JsonObject>> KINDS = new HashMap<>();

    private Requests() {
    }

    /** The records of one kind, oldest first; the list itself, so changes to a record stay. */
    public static synchronized List<JsonObject> of(String kind) {
        return KINDS.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public static synchronized void add(String kind, JsonObject record) {
        of(kind).add(record);
    }

    static synchronized void clear() {
        KINDS.clear();
    }
}
