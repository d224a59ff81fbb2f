/*
 * Carries the outcome of a preview request: a message plus a set of error strings, each read from
 * the JSON key with the same name as its field. There is only a single-object fromJson, with no
 * array overload, and it returns null when reading any key throws. A field whose key is absent
 * stays null, so a caller can tell a missing key from an empty string by checking for null.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Each field name is identical to the JSON key read into it, so the string literals in fromJson
 * must stay as written to keep matching the keys the JSON carries.
 */
public class EpsfPreviewSubmission implements Serializable{
    public String message;
    public String error_table_mandatory_docs;
    public String error_table_lanlord_mandatory;
    public String hra_self_declaration_madatory;
    public String school_going_error_madatory;
    public String hostel_staying_error_madatory;
    public String dependet_error;
    public String lic_error_madatory;
    public String form_12bb_not_updated_error_mandatory;
    public String common_error_error;
    /**
     * Unlike the other fromJson methods in these classes, the catch takes any Exception, so a
     * failure of any kind while reading returns null, not only a JSONException.
     */
    public static EpsfPreviewSubmission fromJson(JSONObject jsonObject)
    {
        EpsfPreviewSubmission b = new EpsfPreviewSubmission();
        try {
            // The order of reads does not affect the result: each key fills its own field, and a
            // failure on any key discards all of them.
            if (jsonObject.has("message"))
                b.message = jsonObject.getString("message");
            if (jsonObject.has("error_table_mandatory_docs"))
                b.error_table_mandatory_docs = jsonObject.getString("error_table_mandatory_docs");
            if (jsonObject.has("error_table_lanlord_mandatory"))
                b.error_table_lanlord_mandatory = jsonObject.getString("error_table_lanlord_mandatory");
            if (jsonObject.has("hra_self_declaration_madatory"))
                b.hra_self_declaration_madatory = jsonObject.getString("hra_self_declaration_madatory");
            if (jsonObject.has("school_going_error_madatory"))
                b.school_going_error_madatory = jsonObject.getString("school_going_error_madatory");
            if (jsonObject.has("hostel_staying_error_madatory"))
                b.hostel_staying_error_madatory = jsonObject.getString("hostel_staying_error_madatory");
            if (jsonObject.has("dependet_error"))
                b.dependet_error = jsonObject.getString("dependet_error");
            if (jsonObject.has("lic_error_madatory"))
                b.lic_error_madatory = jsonObject.getString("lic_error_madatory");
            if (jsonObject.has("form_12bb_not_updated_error_mandatory"))
                b.form_12bb_not_updated_error_mandatory = jsonObject.getString("form_12bb_not_updated_error_mandatory");
            if (jsonObject.has("common_error_error"))
                b.common_error_error = jsonObject.getString("common_error_error");
        } catch (Exception e) {
            return null;
        }

        return b;
    }

    /**
     * Getters return the stored values with no null handling, unlike Employee's getters, so an
     * absent key reads back as null.
     */
    public String getCommon_error_error() {
        return common_error_error;
    }

    public String getDependet_error() {
        return dependet_error;
    }

    public String getError_table_lanlord_mandatory() {
        return error_table_lanlord_mandatory;
    }

    public String getError_table_mandatory_docs() {
        return error_table_mandatory_docs;
    }

    public String getForm_12bb_not_updated_error_mandatory() {
        return form_12bb_not_updated_error_mandatory;
    }

    public String getHostel_staying_error_madatory() {
        return hostel_staying_error_madatory;
    }

    public String getHra_self_declaration_madatory() {
        return hra_self_declaration_madatory;
    }

    public String getLic_error_madatory() {
        return lic_error_madatory;
    }

    public String getMessage() {
        return message;
    }

    public String getSchool_going_error_madatory() {
        return school_going_error_madatory;
    }

    public void setCommon_error_error(String common_error_error) {
        this.common_error_error = common_error_error;
    }

    public void setDependet_error(String dependet_error) {
        this.dependet_error = dependet_error;
    }

    public void setError_table_lanlord_mandatory(String error_table_lanlord_mandatory) {
        this.error_table_lanlord_mandatory = error_table_lanlord_mandatory;
    }

    public void setError_table_mandatory_docs(String error_table_mandatory_docs) {
        this.error_table_mandatory_docs = error_table_mandatory_docs;
    }

    public void setForm_12bb_not_updated_error_mandatory(String form_12bb_not_updated_error_mandatory) {
        this.form_12bb_not_updated_error_mandatory = form_12bb_not_updated_error_mandatory;
    }

    public void setHostel_staying_error_madatory(String hostel_staying_error_madatory) {
        this.hostel_staying_error_madatory = hostel_staying_error_madatory;
    }

    public void setHra_self_declaration_madatory(String hra_self_declaration_madatory) {
        this.hra_self_declaration_madatory = hra_self_declaration_madatory;
    }

    public void setLic_error_madatory(String lic_error_madatory) {
        this.lic_error_madatory = lic_error_madatory;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSchool_going_error_madatory(String school_going_error_madatory) {
        this.school_going_error_madatory = school_going_error_madatory;
    }
}
