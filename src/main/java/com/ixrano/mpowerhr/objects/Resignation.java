/*
 * Holds one resignation record as plain text fields and builds it from a JSON object. fromJson
 * copies each expected key into the field of the same name when the key is present, and leaves
 * absent keys as null. If any read throws JSONException, fromJson gives up and returns null. The
 * getters and setters only read and write the public fields, so code can use either them or the
 * fields directly, and nothing checks or converts the values.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Serializable lets an instance go through Java object serialization, and every field
 * is a String, which is serializable itself.
 */
public class Resignation implements Serializable{

    /**
     * Every field, including the amounts, dates and status values, holds the raw text from the
     * JSON. Nothing here parses or validates it, so callers that need numbers or dates must
     * convert them and handle bad text themselves. A field stays null when its key was absent.
     */
    public String notice_period;
    public String recom_last_working_day;
    public String location;
    public String gross_amount;
    public String personal_email;
    public String resign_status;
    public String withdraw_status;
    public String sep_resignation_id;
    public String resignation_date;
    public String current_status;
    public String last_working_day;
    public String actual_resignation_by_employee;
    public String reason;
    public String reason_remark;
    public String personal_number;
    /**
     * personal_emailid is filled from its own key, separate from personal_email, and fromJson
     * never copies one into the other, so either can be null while the other is set.
     */
    public String personal_emailid;
    public String communication_address;
    public String workstation;
    public String floor;
    public String alternate_contact_number;
    public String withdraw;
    /**
     * attchment and attachment are read from two different keys spelled exactly like the fields
     * and are stored independently. Renaming a field without changing its key string in fromJson
     * leaves that field unfilled.
     */
    public String attchment;
    public String attachment_file_name;
    public String attachment;
    public String file_extension;
    /**
     * npShfall and np_shortfall_amount are likewise read from separate keys under exactly these
     * spellings, so each is filled only from its own key.
     */
    public String npShfall;
    public String np_shortfall_amount;
    public String notes;


    /**
     * Returns a new Resignation, or null when reading any value throws JSONException. A null
     * jsonObject is not handled: the NullPointerException from has reaches the caller, because
     * only JSONException is caught. Example: for {"reason":"relocation"} only reason is set and
     * the other 27 fields stay null.
     */
    public static Resignation fromJson(JSONObject jsonObject) {


        // The object is created before the try so each read can store into it, and if the try
        // fails the partly filled object is dropped.
        Resignation b = new Resignation();
        // Deserialize json into object fields
        try {
            // Each key is tested with has before getString because getString throws JSONException
            // for a missing key, which would make the whole method return null. With the check, an
            // absent key just leaves its field null.
            if (jsonObject.has("notice_period"))
                b.notice_period = jsonObject.getString("notice_period");
            if (jsonObject.has("recom_last_working_day"))
                b.recom_last_working_day = jsonObject.getString("recom_last_working_day");
            if (jsonObject.has("location"))
                b.location = jsonObject.getString("location");
            if (jsonObject.has("gross_amount"))
                b.gross_amount = jsonObject.getString("gross_amount");
            if (jsonObject.has("personal_email"))
                b.personal_email = jsonObject.getString("personal_email");
            if (jsonObject.has("resign_status"))
                b.resign_status = jsonObject.getString("resign_status");
            if (jsonObject.has("withdraw_status"))
                b.withdraw_status = jsonObject.getString("withdraw_status");
            if (jsonObject.has("sep_resignation_id"))
                b.sep_resignation_id = jsonObject.getString("sep_resignation_id");
            if (jsonObject.has("resignation_date"))
                b.resignation_date = jsonObject.getString("resignation_date");
            if (jsonObject.has("current_status"))
                b.current_status = jsonObject.getString("current_status");
            if (jsonObject.has("last_working_day"))
                b.last_working_day = jsonObject.getString("last_working_day");
            if (jsonObject.has("actual_resignation_by_employee"))
                b.actual_resignation_by_employee = jsonObject.getString("actual_resignation_by_employee");
            if (jsonObject.has("reason"))
                b.reason = jsonObject.getString("reason");
            if (jsonObject.has("reason_remark"))
                b.reason_remark = jsonObject.getString("reason_remark");
            if (jsonObject.has("personal_number"))
                b.personal_number = jsonObject.getString("personal_number");
            if (jsonObject.has("personal_emailid"))
                b.personal_emailid = jsonObject.getString("personal_emailid");
            if (jsonObject.has("communication_address"))
                b.communication_address = jsonObject.getString("communication_address");
            if (jsonObject.has("workstation"))
                b.workstation = jsonObject.getString("workstation");
            if (jsonObject.has("floor"))
                b.floor = jsonObject.getString("floor");
            if (jsonObject.has("alternate_contact_number"))
                b.alternate_contact_number = jsonObject.getString("alternate_contact_number");
            if (jsonObject.has("withdraw"))
                b.withdraw = jsonObject.getString("withdraw");
            if (jsonObject.has("attchment"))
                b.attchment = jsonObject.getString("attchment");
            if (jsonObject.has("attachment_file_name"))
                b.attachment_file_name = jsonObject.getString("attachment_file_name");
            if (jsonObject.has("attachment"))
                b.attachment = jsonObject.getString("attachment");
            if (jsonObject.has("file_extension"))
                b.file_extension = jsonObject.getString("file_extension");
            if (jsonObject.has("npShfall"))
                b.npShfall = jsonObject.getString("npShfall");
            if (jsonObject.has("np_shortfall_amount"))
                b.np_shortfall_amount = jsonObject.getString("np_shortfall_amount");
            // notes is the last key read, so a new field needs its own has/getString pair in this
            // block or it is never filled from JSON.
            if (jsonObject.has("notes"))
                b.notes = jsonObject.getString("notes");
        } catch (JSONException e) {
            // A failed read, even on the last key, discards every field already copied. Callers
            // therefore get either a completely read object or null, never a partial one, and must
            // check for null.
            return null;
        }

        // Reached only when every present key was read without error.
        return b;
    }

    /**
     * Each getter and setter below just returns or assigns the one field of the same name, with no
     * checks. Because the fields are public, writing them directly has the same effect.
     */
    public String getActual_resignation_by_employee() {
        return actual_resignation_by_employee;
    }

    public String getAlternate_contact_number() {
        return alternate_contact_number;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAttachment_file_name() {
        return attachment_file_name;
    }

    public String getAttchment() {
        return attchment;
    }

    public String getCommunication_address() {
        return communication_address;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public String getFile_extension() {
        return file_extension;
    }

    public String getFloor() {
        return floor;
    }

    public String getGross_amount() {
        return gross_amount;
    }

    public String getLast_working_day() {
        return last_working_day;
    }

    public String getLocation() {
        return location;
    }

    public String getNotes() {
        return notes;
    }

    public String getNotice_period() {
        return notice_period;
    }

    public String getNpShfall() {
        return npShfall;
    }

    public String getNp_shortfall_amount() {
        return np_shortfall_amount;
    }

    public String getPersonal_email() {
        return personal_email;
    }

    public String getPersonal_emailid() {
        return personal_emailid;
    }

    public String getPersonal_number() {
        return personal_number;
    }

    public String getReason() {
        return reason;
    }

    public String getReason_remark() {
        return reason_remark;
    }

    public String getRecom_last_working_day() {
        return recom_last_working_day;
    }

    public String getResign_status() {
        return resign_status;
    }

    public String getResignation_date() {
        return resignation_date;
    }

    public String getSep_resignation_id() {
        return sep_resignation_id;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public String getWithdraw_status() {
        return withdraw_status;
    }

    public String getWorkstation() {
        return workstation;
    }

    /**
     * Setters accept null and empty text alike, so nothing here tells a cleared value from one
     * that was never sent.
     */
    public void setActual_resignation_by_employee(String actual_resignation_by_employee) {
        this.actual_resignation_by_employee = actual_resignation_by_employee;
    }

    public void setAlternate_contact_number(String alternate_contact_number) {
        this.alternate_contact_number = alternate_contact_number;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setAttachment_file_name(String attachment_file_name) {
        this.attachment_file_name = attachment_file_name;
    }

    public void setAttchment(String attchment) {
        this.attchment = attchment;
    }

    public void setCommunication_address(String communication_address) {
        this.communication_address = communication_address;
    }

    public void setCurrent_status(String current_status) {
        this.current_status = current_status;
    }

    public void setFile_extension(String file_extension) {
        this.file_extension = file_extension;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setGross_amount(String gross_amount) {
        this.gross_amount = gross_amount;
    }

    public void setLast_working_day(String last_working_day) {
        this.last_working_day = last_working_day;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setNotice_period(String notice_period) {
        this.notice_period = notice_period;
    }

    public void setNpShfall(String npShfall) {
        this.npShfall = npShfall;
    }

    public void setNp_shortfall_amount(String np_shortfall_amount) {
        this.np_shortfall_amount = np_shortfall_amount;
    }

    public void setPersonal_email(String personal_email) {
        this.personal_email = personal_email;
    }

    public void setPersonal_emailid(String personal_emailid) {
        this.personal_emailid = personal_emailid;
    }

    public void setPersonal_number(String personal_number) {
        this.personal_number = personal_number;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReason_remark(String reason_remark) {
        this.reason_remark = reason_remark;
    }

    public void setRecom_last_working_day(String recom_last_working_day) {
        this.recom_last_working_day = recom_last_working_day;
    }

    public void setResign_status(String resign_status) {
        this.resign_status = resign_status;
    }

    public void setResignation_date(String resignation_date) {
        this.resignation_date = resignation_date;
    }

    public void setSep_resignation_id(String sep_resignation_id) {
        this.sep_resignation_id = sep_resignation_id;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public void setWithdraw_status(String withdraw_status) {
        this.withdraw_status = withdraw_status;
    }

    public void setWorkstation(String workstation) {
        this.workstation = workstation;
    }
}
