/*
 * Holds one leave type's balance figures as strings, except negativeBalance, and builds them from
 * JSON. fromJson(JSONObject) copies each known key into its field, trims ".00" from the closing
 * balance, and returns null on any JSONException. fromJson(JSONArray) applies it to each object
 * element and keeps the non-null results in order. Several accessor pairs are aliases that read
 * and write the same field, so a value set through one is seen through all of them.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveTypeBalance implements Serializable {

    public String leaveCode;
    public String leaveType;
    /**
     * Shared by getCount, getStrCount and their setters; fromJson stores it with any ".00"
     * removed.
     */
    public String closingBalance;
    /**
     * Filled from the JSON key ob and reached through getOb and setOb.
     */
    public String openingBalance;
    public String accrued;
    public String availed;
    public String adjusted;
    public String leaveTypeId;
    public String canApply;
    /**
     * Unlike the other figures this is an int, and it stays 0 when the key negative_balance is
     * absent, because fromJson only assigns it when the key is present.
     */
    public int negativeBalance;


    public String getApplied() {
        return applied;
    }

    public void setApplied(String applied) {
        this.applied = applied;
    }

    public String applied;

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String relationship;

    public String getDelivery_date_status() {
        return deliveryDateStatus;
    }

    public void setDelivery_date_status(String deliveryDateStatus) {
        this.deliveryDateStatus = deliveryDateStatus;
    }

    /**
     * Filled from the key delivery_date_status, although its accessors use the underscore spelling
     * getDelivery_date_status.
     */
    public String deliveryDateStatus;

    public String getDocument_status() {
        return documentStatus;
    }

    public void setDocument_status(String documentStatus) {
        this.documentStatus = documentStatus;
    }

    public String getDocument_no_of_days() {
        return documentNoOfDays;
    }

    public void setDocument_no_of_days(String documentNoOfDays) {
        this.documentNoOfDays = documentNoOfDays;
    }

    public String documentStatus;

    public String documentNoOfDays;

    /**
     * Filled from the key child_restriction_days and exposed through the underscore-named
     * accessors below.
     */
    public String childRestrictionDays;

    public String getChild_restriction_days() {
        return childRestrictionDays;
    }

    public void setChild_restriction_days(String childRestrictionDays) {
        this.childRestrictionDays = childRestrictionDays;
    }

    public String placement_days;

    public String getPlacement_days() {
        return placement_days;
    }

    public void setPlacement_days(String placement_days) {
        this.placement_days = placement_days;
    }


    // Aliases of getCount/getType/getLeaveType and their setters
    public String getStrCount() {
        return closingBalance;
    }

    public String getStrType() {
        return leaveCode;
    }

    public String getStrLeaveType() {
        return leaveType;
    }

    public void setStrCount(String closingBalance) {
        this.closingBalance = closingBalance;
    }

    public void setStrType(String leaveCode) {
        this.leaveCode = leaveCode;
    }

    public void setStrLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getCount() {
        return closingBalance;
    }

    public void setCount(String closingBalance) {
        this.closingBalance = closingBalance;
    }

    public String getType() {
        return leaveCode;
    }

    public void setType(String leaveCode) {
        this.leaveCode = leaveCode;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getOb() { return openingBalance; }

    public void setOb(String openingBalance) { this.openingBalance = openingBalance; }

    public String getAccrued() { return accrued; }

    public void setAccrued(String accrued) { this.accrued = accrued; }

    public String getAvailed() { return availed; }

    public void setAvailed(String availed) { this.availed = availed; }

    public String getAdjusted() { return adjusted; }

    public void setAdjusted(String adjusted) { this.adjusted = adjusted; }

    public String getLeaveTypeId() {
        return leaveTypeId;
    }

    public void setLeaveTypeId(String leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
    }

    public int getNegativeBalance() {
        return negativeBalance;
    }

    public void setNegativeBalance(int negativeBalance) {
        this.negativeBalance = negativeBalance;
    }

    public String getCanApply() {
        return canApply;
    }

    public void setCanApply(String canApply) {
        this.canApply = canApply;
    }

    /**
     * Arguments are positional, and their order differs from the field list: closingBalance comes
     * first, then leaveType before leaveCode. Swapping the two type strings still compiles but
     * stores them crossed. Fields outside this list, such as applied, relationship and
     * placement_days, stay null.
     */
    public LeaveTypeBalance(String closingBalance, String leaveType, String leaveCode, String openingBalance,
                            String accrued,String availed, String adjusted, String leaveTypeId, int negativeBalance, String canApply) {
        this.closingBalance = closingBalance;
        this.leaveCode = leaveCode;
        this.leaveType = leaveType;
        this.openingBalance = openingBalance;
        this.accrued = accrued;
        this.availed = availed;
        this.adjusted = adjusted;
        this.leaveTypeId = leaveTypeId;
        this.negativeBalance = negativeBalance;
        this.canApply = canApply;
    }

    /**
     * Used by fromJson, which fills fields afterwards; every String starts as null and
     * negativeBalance starts as 0.
     */
    public LeaveTypeBalance() {
    }

    /**
     * Reads the same canApply field as getCanApply, and setCanApplyStatus writes it.
     */
    public String getCanApplyStatus() {
        return canApply;
    }

    public void setCanApplyStatus(String canApply) {
        this.canApply = canApply;
    }

    /**
     * Any JSONException returns null and discards the fields already set. It can come from a
     * getString, or from getInt on a negative_balance value it cannot read as an int.
     */
    public static LeaveTypeBalance fromJson(JSONObject jsonObject) {
        LeaveTypeBalance b = new LeaveTypeBalance();
        try {
            // Deserialize json into object fields
            if(jsonObject.has("leave_code"))
                b.leaveCode = jsonObject.getString("leave_code");
            if(jsonObject.has("leave_type"))
                b.leaveType = jsonObject.getString("leave_type");
            if(jsonObject.has("leave_type_id"))
                b.leaveTypeId = jsonObject.getString("leave_type_id");
            if(jsonObject.has("ob"))
                b.openingBalance = jsonObject.getString("ob");
            if(jsonObject.has("accrued"))
                b.accrued = jsonObject.getString("accrued");
            if(jsonObject.has("availed"))
                b.availed = jsonObject.getString("availed");
            if(jsonObject.has("adjusted"))
                b.adjusted = jsonObject.getString("adjusted");
            if(jsonObject.has("closing_balance"))
                b.closingBalance = jsonObject.getString("closing_balance").replace(".00", "");

            if(jsonObject.has("negative_balance"))
                b.negativeBalance = jsonObject.getInt("negative_balance");
            if(jsonObject.has("can_apply"))
                b.canApply = jsonObject.getString("can_apply");

            if(jsonObject.has("child_restriction_days"))
                b.childRestrictionDays = jsonObject.getString("child_restriction_days");

            if(jsonObject.has("placement_days"))
                b.placement_days = jsonObject.getString("placement_days");

            if(jsonObject.has("relationship"))
                b.relationship = jsonObject.getString("relationship");

            if(jsonObject.has("applied"))
                b.applied = jsonObject.getString("applied");


            if(jsonObject.has("document_status"))
                b.documentStatus = jsonObject.getString("document_status");
            if(jsonObject.has("document_no_of_days"))
                b.documentNoOfDays = jsonObject.getString("document_no_of_days");
            if(jsonObject.has("delivery_date_status"))
                b.deliveryDateStatus = jsonObject.getString("delivery_date_status");


        } catch (JSONException e) {
            // Null tells the array version that this element failed, and it is then left out of
            // the list.
            return null;
        }
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    // JSONArray => [{},{},{}]
    public static ArrayList<LeaveTypeBalance> fromJson(JSONArray jsonObjects) {
        // Sized to the array length, since elements are only skipped, never added more than once.
        ArrayList<LeaveTypeBalance> users = new ArrayList<LeaveTypeBalance>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // Any exception from getJSONObject, for example on an element that is not an
                // object, skips only this index.
                continue;
            }
            LeaveTypeBalance user = LeaveTypeBalance.fromJson(userJson);
            // A null result comes from a JSONException in fromJson, and such elements are omitted,
            // so the list can be shorter than the array.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
