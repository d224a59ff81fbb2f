/*
 * Holds one leave record as twenty-three strings and builds records from org.json data. The record
 * covers the request, the employee, and child or delivery details. The JSONArray overload of
 * fromJson sends each object element to the JSONObject overload and keeps the non-null results in
 * array order. Each field is read from the JSON key spelled exactly like it. For the first eleven
 * fields, snake_case and camelCase accessors read and write the same field, so setLeaveFrom and
 * setLeave_from change one value and either getter sees it.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveHistory implements Serializable {

    /**
     * These eleven fields are the ones the eleven-argument constructor sets. They are also the
     * only fields with camelCase accessors alongside the snake_case ones.
     */
    public String application_number;
    public String leave_type_code;
    public String leave_type_desc;
    public String leave_from;
    public String leave_to;
    public String leave_reason;
    public String application_status;
    public String num_of_days;
    public String employee_name;
    public String employee_code;
    public String employee_desig;

    /**
     * The remaining twelve fields have only snake_case accessors and are filled by setters or
     * fromJson; the constructor leaves them null. Values such as dates, flags and day counts are
     * kept as the text received.
     */
    public String application_date;
    public String leave_register_id;
    public String cancellation_flag;
    public String child_dob;
    public String delivery_date;
    public String child_restriction_days;
    public String relationship;
    public String relationship_name;
    public String child_placement;
    public String placement_days;
    public String email_to;
    public String delivery_date_status;

    /**
     * All twenty-three fields start null, and fromJson fills only the keys that are present.
     */
    public LeaveHistory() {
    }

    public String getApplication_date() {
        return application_date;
    }

    public String getLeave_register_id() {
        return leave_register_id;
    }

    public String getCancellation_flag() {
        return cancellation_flag;
    }

    public String getChild_dob() {
        return child_dob;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getChild_restriction_days() {
        return child_restriction_days;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getRelationship_name() {
        return relationship_name;
    }

    public String getChild_placement() {
        return child_placement;
    }

    public String getPlacement_days() {
        return placement_days;
    }

    public String getEmail_to() {
        return email_to;
    }

    public String getDelivery_date_status() {
        return delivery_date_status;
    }

    /**
     * The setters for the twelve extra fields store the value unchecked, null included.
     */
    public void setApplication_date(String application_date) {
        this.application_date = application_date;
    }

    public void setLeave_register_id(String leave_register_id) {
        this.leave_register_id = leave_register_id;
    }

    public void setCancellation_flag(String cancellation_flag) {
        this.cancellation_flag = cancellation_flag;
    }

    public void setChild_dob(String child_dob) {
        this.child_dob = child_dob;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public void setChild_restriction_days(String child_restriction_days) {
        this.child_restriction_days = child_restriction_days;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setRelationship_name(String relationship_name) {
        this.relationship_name = relationship_name;
    }

    public void setChild_placement(String child_placement) {
        this.child_placement = child_placement;
    }

    public void setPlacement_days(String placement_days) {
        this.placement_days = placement_days;
    }

    public void setEmail_to(String email_to) {
        this.email_to = email_to;
    }

    public void setDelivery_date_status(String delivery_date_status) {
        this.delivery_date_status = delivery_date_status;
    }

    /**
     * These snake_case getters and setters work on the same fields as the camelCase ones further
     * down, so callers can use either style.
     */
    public String getApplication_number() {
        return application_number;
    }

    public String getLeave_type_code() {
        return leave_type_code;
    }

    public String getLeave_type_desc() {
        return leave_type_desc;
    }

    public String getLeave_from() {
        return leave_from;
    }

    public String getLeave_to() {
        return leave_to;
    }

    public String getLeave_reason() {
        return leave_reason;
    }

    public String getApplication_status() {
        return application_status;
    }

    public String getNum_of_days() {
        return num_of_days;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getEmployee_code() {
        return employee_code;
    }

    public String getEmployee_desig() {
        return employee_desig;
    }

    public void setApplication_number(String application_number) {
        this.application_number = application_number;
    }

    public void setLeave_type_code(String leave_type_code) {
        this.leave_type_code = leave_type_code;
    }

    public void setLeave_type_desc(String leave_type_desc) {
        this.leave_type_desc = leave_type_desc;
    }

    public void setLeave_from(String leave_from) {
        this.leave_from = leave_from;
    }

    public void setLeave_to(String leave_to) {
        this.leave_to = leave_to;
    }

    public void setLeave_reason(String leave_reason) {
        this.leave_reason = leave_reason;
    }

    public void setApplication_status(String application_status) {
        this.application_status = application_status;
    }

    public void setNum_of_days(String num_of_days) {
        this.num_of_days = num_of_days;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setEmployee_code(String employee_code) {
        this.employee_code = employee_code;
    }

    public void setEmployee_desig(String employee_desig) {
        this.employee_desig = employee_desig;
    }

    /**
     * These are camelCase aliases: each returns the same field as its snake_case getter, for
     * example getNumDays and getNum_of_days both return num_of_days.
     */
    public String getApplicationNumber() {
        return application_number;
    }

    public String getLeaveTypeCode() {
        return leave_type_code;
    }

    public String getLeaveTypeDesc() {
        return leave_type_desc;
    }

    public String getLeaveFrom() {
        return leave_from;
    }

    public String getLeaveTo() {
        return leave_to;
    }

    public String getLeaveReason() {
        return leave_reason;
    }

    public String getApplicationStatus() {
        return application_status;
    }

    public String getNumDays() {
        return num_of_days;
    }

    public String getEmployeeName() {
        return employee_name;
    }

    public String getEmployeeCode() {
        return employee_code;
    }

    public String getEmployeeDesig() {
        return employee_desig;
    }

    /**
     * A value set through an alias is visible through both getters, since only one field stands
     * behind each pair.
     */
    public void setApplicationNumber(String application_number) {
        this.application_number = application_number;
    }

    public void setLeaveTypeCode(String leave_type_code) {
        this.leave_type_code = leave_type_code;
    }

    public void setLeaveTypeDesc(String leave_type_desc) {
        this.leave_type_desc = leave_type_desc;
    }

    public void setLeaveFrom(String leave_from) {
        this.leave_from = leave_from;
    }

    public void setLeaveTo(String leave_to) {
        this.leave_to = leave_to;
    }

    public void setLeaveReason(String leave_reason) {
        this.leave_reason = leave_reason;
    }

    public void setApplicationStatus(String application_status) {
        this.application_status = application_status;
    }

    public void setNumDays(String num_of_days) {
        this.num_of_days = num_of_days;
    }

    public void setEmployeeName(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setEmployeeCode(String employee_code) {
        this.employee_code = employee_code;
    }

    public void setEmployeeDesig(String employee_desig) {
        this.employee_desig = employee_desig;
    }

    /**
     * Sets the eleven request and employee fields in parameter order. application_date,
     * leave_register_id and the other ten extra fields stay null.
     */
    public LeaveHistory(String application_number, String leave_type_code, String leave_type_desc,
                        String leave_from, String leave_to, String leave_reason,
                        String application_status, String num_of_days,
                        String employee_name, String employee_code, String employee_desig) {
        this.application_number = application_number;
        this.leave_type_code = leave_type_code;
        this.leave_type_desc = leave_type_desc;
        this.leave_from = leave_from;
        this.leave_to = leave_to;
        this.leave_reason = leave_reason;
        this.application_status = application_status;
        this.num_of_days = num_of_days;
        this.employee_name = employee_name;
        this.employee_code = employee_code;
        this.employee_desig = employee_desig;
    }

    /**
     * jsonObject must be non-null. Each key that is present is copied with getString, and an
     * absent key leaves its field null. A JSONException from any read discards the partly built
     * record and returns null, so one malformed value loses the whole record.
     */
    public static LeaveHistory fromJson(JSONObject jsonObject) {

        LeaveHistory l = new LeaveHistory();

        try {
            // Deserialize json into object fields
            if (jsonObject.has("application_number"))
                l.application_number = jsonObject.getString("application_number");
            if (jsonObject.has("leave_type_code"))
                l.leave_type_code = jsonObject.getString("leave_type_code");
            if (jsonObject.has("leave_type_desc"))
                l.leave_type_desc = jsonObject.getString("leave_type_desc");
            if (jsonObject.has("leave_from"))
                l.leave_from = jsonObject.getString("leave_from");
            if (jsonObject.has("leave_to"))
                l.leave_to = jsonObject.getString("leave_to");
            if (jsonObject.has("leave_reason"))
                l.leave_reason = jsonObject.getString("leave_reason");
            if (jsonObject.has("application_status"))
                l.application_status = jsonObject.getString("application_status");
            if (jsonObject.has("num_of_days"))
                l.num_of_days = jsonObject.getString("num_of_days");
            // The keys from here on fill the twelve fields that the constructor does not set. The
            // order of reads does not change the outcome, since each read writes a different field
            // and any failure yields null.
            if (jsonObject.has("application_date"))
                l.application_date = jsonObject.getString("application_date");
            if (jsonObject.has("child_restriction_days"))
                l.child_restriction_days = jsonObject.getString("child_restriction_days");
            if (jsonObject.has("child_dob"))
                l.child_dob = jsonObject.getString("child_dob");
            if (jsonObject.has("relationship"))
                l.relationship = jsonObject.getString("relationship");
            if (jsonObject.has("relationship_name"))
                l.relationship_name = jsonObject.getString("relationship_name");
            if (jsonObject.has("delivery_date_status"))
                l.delivery_date_status = jsonObject.getString("delivery_date_status");
            if (jsonObject.has("delivery_date"))
                l.delivery_date = jsonObject.getString("delivery_date");
            if (jsonObject.has("email_to"))
                l.email_to = jsonObject.getString("email_to");
            if (jsonObject.has("leave_register_id"))
                l.leave_register_id = jsonObject.getString("leave_register_id");
            if (jsonObject.has("cancellation_flag"))
                l.cancellation_flag = jsonObject.getString("cancellation_flag");
            if (jsonObject.has("placement_days"))
                l.placement_days = jsonObject.getString("placement_days");
            if (jsonObject.has("child_placement"))
                l.child_placement = jsonObject.getString("child_placement");

            // The three employee fields are read when the JSON carries employee_name, employee_code
            // or employee_desig keys. Otherwise they stay null and can be filled through setters or
            // the eleven-argument constructor.
            if (jsonObject.has("employee_name"))
                l.employee_name = jsonObject.getString("employee_name");
            if (jsonObject.has("employee_desig"))
                l.employee_desig = jsonObject.getString("employee_desig");
            if (jsonObject.has("employee_code"))
                l.employee_code = jsonObject.getString("employee_code");
        } catch (JSONException e) {
            // Returning null lets the array overload drop this element and continue with the next
            // one.
            return null;
        }

        // Return new object
        return l;
    }

    /**
     * An empty array gives an empty list, never null. The list is shorter than the array whenever
     * elements are skipped.
     */
    public static ArrayList<LeaveHistory> fromJson(JSONArray jsonObjects) {
        // The list is sized to the array length, which is the most entries it can receive.
        ArrayList<LeaveHistory> leaves = new ArrayList<LeaveHistory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject leaveJson = null;
            try {
                leaveJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // An element that is not a JSON object makes getJSONObject throw; it is skipped
                // rather than aborting the whole list.
                continue;
            }
            LeaveHistory l = LeaveHistory.fromJson(leaveJson);
            // Null here means the record raised a JSONException while its keys were being read.
            if (l != null) {
                leaves.add(l);
            }
        }

        return leaves;
    }

}
