/*
 * Holds one entry of a form with many String values: amounts, flags, texts and identifiers, kept
 * exactly as JSON supplies them. fromJson(JSONObject) copies up to twenty-eight keys into fields,
 * guarded by has() so missing keys leave nulls, and returns null if any read throws a
 * JSONException. fromJson(JSONArray) applies it to each element and keeps only successful entries,
 * in array order. No value is converted or validated here; callers that need numbers from fields
 * such as itdf_amount must parse them themselves.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EightyCItem implements Serializable {

    public String summary;
    public String title;
    public String code;
    /**
     * Filled from the "can_edit" key, the same key as can_edit, so both fields hold the same
     * string after fromJson. The five-argument constructor sets only this one of the two.
     */
    public String editable;
    /**
     * Filled from the "itdf_group" key, whose spelling differs from the field name.
     */
    public String itdfGroup;
    public String section_id;
    /**
     * colu_desc and col_description come from two distinct keys and are never merged.
     */
    public String colu_slno;
    public String colu_desc;
    public String col_description;
    public String field_name;
    /**
     * The amount fields hold text; nothing here parses or range-checks them.
     */
    public String itdf_amount;
    public String epsf_amount;
    public String epsf_appr_amount;
    public String epsf_remarks;
    public String no_of_multiples;
    public String allo_add_multiple;
    public String sub_form_needed;
    public String helptext;
    public String footer_notes;
    public String form_type;
    /**
     * Set from the same "can_edit" key as editable. Changing one through its setter does not
     * update the other.
     */
    public String can_edit;
    public String notes;
    public String readonly;
    public String submitted_value;
    public String approved_value;
    /**
     * employer_nps and employee_nps each have a matching _value field filled from its own key; the
     * pairs are independent here.
     */
    public String employer_nps;
    public String employee_nps;
    public String employer_nps_value;
    public String employee_nps_value;



    public EightyCItem() {
    }

    public String getAllo_add_multiple() {
        return allo_add_multiple;
    }

    public String getApproved_value() {
        return approved_value;
    }

    public String getCan_edit() {
        return can_edit;
    }

    public String getCode() {
        return code;
    }

    public String getCol_description() {
        return col_description;
    }

    public String getColu_desc() {
        return colu_desc;
    }

    public String getColu_slno() {
        return colu_slno;
    }

    public String getEditable() {
        return editable;
    }

    public String getEmployee_nps() {
        return employee_nps;
    }

    public String getEmployee_nps_value() {
        return employee_nps_value;
    }

    public String getEmployer_nps() {
        return employer_nps;
    }

    public String getEmployer_nps_value() {
        return employer_nps_value;
    }

    public String getEpsf_amount() {
        return epsf_amount;
    }

    public String getEpsf_appr_amount() {
        return epsf_appr_amount;
    }

    public String getEpsf_remarks() {
        return epsf_remarks;
    }

    public String getField_name() {
        return field_name;
    }

    public String getFooter_notes() {
        return footer_notes;
    }

    public String getForm_type() {
        return form_type;
    }

    public String getHelptext() {
        return helptext;
    }

    public String getItdfGroup() {
        return itdfGroup;
    }

    public String getItdf_amount() {
        return itdf_amount;
    }

    public String getNo_of_multiples() {
        return no_of_multiples;
    }

    public String getNotes() {
        return notes;
    }

    public String getReadonly() {
        return readonly;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getSub_form_needed() {
        return sub_form_needed;
    }

    public String getSubmitted_value() {
        return submitted_value;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setAllo_add_multiple(String allo_add_multiple) {
        this.allo_add_multiple = allo_add_multiple;
    }

    public void setApproved_value(String approved_value) {
        this.approved_value = approved_value;
    }

    public void setCan_edit(String can_edit) {
        this.can_edit = can_edit;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCol_description(String col_description) {
        this.col_description = col_description;
    }

    public void setColu_desc(String colu_desc) {
        this.colu_desc = colu_desc;
    }

    public void setColu_slno(String colu_slno) {
        this.colu_slno = colu_slno;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public void setEmployee_nps(String employee_nps) {
        this.employee_nps = employee_nps;
    }

    public void setEmployee_nps_value(String employee_nps_value) {
        this.employee_nps_value = employee_nps_value;
    }

    public void setEmployer_nps(String employer_nps) {
        this.employer_nps = employer_nps;
    }

    public void setEmployer_nps_value(String employer_nps_value) {
        this.employer_nps_value = employer_nps_value;
    }

    public void setEpsf_amount(String epsf_amount) {
        this.epsf_amount = epsf_amount;
    }

    public void setEpsf_appr_amount(String epsf_appr_amount) {
        this.epsf_appr_amount = epsf_appr_amount;
    }

    public void setEpsf_remarks(String epsf_remarks) {
        this.epsf_remarks = epsf_remarks;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setFooter_notes(String footer_notes) {
        this.footer_notes = footer_notes;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public void setItdfGroup(String itdfGroup) {
        this.itdfGroup = itdfGroup;
    }

    public void setItdf_amount(String itdf_amount) {
        this.itdf_amount = itdf_amount;
    }

    public void setNo_of_multiples(String no_of_multiples) {
        this.no_of_multiples = no_of_multiples;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setSub_form_needed(String sub_form_needed) {
        this.sub_form_needed = sub_form_needed;
    }

    public void setSubmitted_value(String submitted_value) {
        this.submitted_value = submitted_value;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets only five fields, taking itdfGroup before editable in its parameters. Every other
     * field, including can_edit, stays null.
     */
    public EightyCItem(String title, String summary, String code, String itdfGroup, String editable) {
        this.title = title;
        this.summary = summary;
        this.code = code;
        this.editable = editable;
        this.itdfGroup = itdfGroup;
    }

    /**
     * Each key is read only when has() reports it, so an object with none of the keys still yields
     * an item with every field null rather than null. A JSONException from any getString stops
     * reading at that key and discards the partly filled item. Twenty-eight distinct keys are
     * checked and they fill twenty-nine fields, because "can_edit" is read twice, into editable
     * and again into can_edit.
     */
    public static EightyCItem fromJson(JSONObject jsonObject) {
        EightyCItem eightyC = new EightyCItem();

        // Deserialize json into object fields
        try {

            if (jsonObject.has("title")) {
                eightyC.title = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                eightyC.summary = jsonObject.getString("summary");
            }
            if (jsonObject.has("code")) {
                eightyC.code = jsonObject.getString("code");
            }
            if (jsonObject.has("itdf_group")) {
                eightyC.itdfGroup = jsonObject.getString("itdf_group");
            }
            // This read and the later one for can_edit fetch the same key; if it throws here,
            // can_edit is never reached.
            if (jsonObject.has("can_edit")) {
                eightyC.editable = jsonObject.getString("can_edit");
            }
            if (jsonObject.has("section_id")) {
                eightyC.section_id = jsonObject.getString("section_id");
            }
            if (jsonObject.has("colu_slno")) {
                eightyC.colu_slno = jsonObject.getString("colu_slno");
            }
            if (jsonObject.has("colu_desc")) {
                eightyC.colu_desc = jsonObject.getString("colu_desc");
            }
            if (jsonObject.has("col_description")) {
                eightyC.col_description = jsonObject.getString("col_description");
            }
            if (jsonObject.has("field_name")) {
                eightyC.field_name = jsonObject.getString("field_name");
            }

            // Amounts are copied as strings with no parsing, so empty or non-numeric text passes
            // through unchanged.
            if (jsonObject.has("itdf_amount")) {
                eightyC.itdf_amount = jsonObject.getString("itdf_amount");
            }
            if (jsonObject.has("epsf_amount")) {
                eightyC.epsf_amount = jsonObject.getString("epsf_amount");
            }

            if (jsonObject.has("epsf_appr_amount")) {
                eightyC.epsf_appr_amount = jsonObject.getString("epsf_appr_amount");
            }

            if (jsonObject.has("epsf_remarks")) {
                eightyC.epsf_remarks = jsonObject.getString("epsf_remarks");
            }

            if (jsonObject.has("sub_form_needed")) {
                eightyC.sub_form_needed = jsonObject.getString("sub_form_needed");
            }

            if (jsonObject.has("no_of_multiples")) {
                eightyC.no_of_multiples = jsonObject.getString("no_of_multiples");
            }

            if (jsonObject.has("allo_add_multiple")) {
                eightyC.allo_add_multiple = jsonObject.getString("allo_add_multiple");
            }

            // helptext and footer_notes are copied as given, with no trimming or formatting.
            if (jsonObject.has("helptext")) {
                eightyC.helptext = jsonObject.getString("helptext");
            }

            if (jsonObject.has("footer_notes")) {
                eightyC.footer_notes = jsonObject.getString("footer_notes");
            }

            if (jsonObject.has("form_type")) {
                eightyC.form_type = jsonObject.getString("form_type");
            }

            if (jsonObject.has("can_edit")) {
                eightyC.can_edit = jsonObject.getString("can_edit");
            }

            if (jsonObject.has("notes")) {
                eightyC.notes = jsonObject.getString("notes");
            }

            if (jsonObject.has("readonly")) {
                eightyC.readonly = jsonObject.getString("readonly");
            }

            // submitted_value and approved_value come from separate keys and are not compared or
            // checked against each other here.
            if (jsonObject.has("submitted_value")) {
                eightyC.submitted_value = jsonObject.getString("submitted_value");
            }

            if (jsonObject.has("approved_value")) {
                eightyC.approved_value = jsonObject.getString("approved_value");
            }

            if (jsonObject.has("employer_nps")) {
                eightyC.employer_nps = jsonObject.getString("employer_nps");
            }

            if (jsonObject.has("employee_nps")) {
                eightyC.employee_nps = jsonObject.getString("employee_nps");
            }

            if (jsonObject.has("employer_nps_value")) {
                eightyC.employer_nps_value = jsonObject.getString("employer_nps_value");
            }

            if (jsonObject.has("employee_nps_value")) {
                eightyC.employee_nps_value = jsonObject.getString("employee_nps_value");
            }
        } catch (JSONException e) {
            // Setting the local to null discards every field read so far, so callers cannot
            // recover partial data.
            eightyC = null;
        }
        return eightyC;
    }

    /**
     * jsonObjects must be non-null, because length() runs before any try. A non-object element is
     * skipped and an object whose parse returns null is left out, so the list holds between zero
     * and the array length items. For five entries where one is a string and one parses to null,
     * three items come back in their original order.
     */
    public static ArrayList<EightyCItem> fromJson(JSONArray jsonObjects) {
        // The capacity is only an upper bound from the array length; it adds no placeholder
        // elements.
        ArrayList<EightyCItem> eightyCollection = new ArrayList<EightyCItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            EightyCItem eightyC = EightyCItem.fromJson(jsonObject);
            if (eightyC != null) {
                eightyCollection.add(eightyC);
            }
        }
        return eightyCollection;
    }
}
