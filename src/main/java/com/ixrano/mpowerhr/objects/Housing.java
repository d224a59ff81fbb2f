/*
 * Holds one row of a form description as plain strings and builds such rows from org.json data.
 * The array overload of fromJson walks a JSONArray and hands each element to the object overload,
 * which copies whichever known keys are present into a new instance. Elements that fail either
 * step are dropped, so the list keeps the source order but can be shorter than the array. There is
 * no validation or shared state: every getter and setter only reads or writes the public field of
 * the same name, so callers can also touch the fields directly.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Housing implements Serializable{

    /**
     * Every value is kept as the text it arrived as, amounts and flags included, and nothing here
     * parses it. Each field stays null until a setter, the three-argument constructor or a
     * matching JSON key fills it.
     */
    public String allo_add_multiple, amount, can_edit, code, col_description,
            colu_desc, colu_slno, epsf_amount, field_name, footer_notes, form_type,
            helptext, itdf_amount, no_of_multiples, notes, section_id, sub_form_needed,
            summary, title;

    /**
     * Leaves all nineteen fields null; fromJson starts from this instance and fills only the keys
     * it finds.
     */
    public Housing() {}

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getColu_slno() {
        return colu_slno;
    }

    public String getColu_desc() {
        return colu_desc;
    }

    public String getCol_description() {
        return col_description;
    }

    public String getField_name() {
        return field_name;
    }

    /**
     * Returned exactly as received, so a value such as "1500" is still a String; callers convert
     * it if they need a number.
     */
    public String getAmount() {
        return amount;
    }

    public String getItdf_amount() {
        return itdf_amount;
    }

    public String getEpsf_amount() {
        return epsf_amount;
    }

    public String getSub_form_needed() {
        return sub_form_needed;
    }

    public String getNo_of_multiples() {
        return no_of_multiples;
    }

    public String getAllo_add_multiple() {
        return allo_add_multiple;
    }

    public String getHelptext() {
        return helptext;
    }

    public String getFooter_notes() {
        return footer_notes;
    }

    public String getForm_type() {
        return form_type;
    }

    public String getCan_edit() {
        return can_edit;
    }

    public String getNotes() {
        return notes;
    }

    //---------------------------setters

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setColu_slno(String colu_slno) {
        this.colu_slno = colu_slno;
    }

    public void setColu_desc(String colu_desc) {
        this.colu_desc = colu_desc;
    }

    public void setCol_description(String col_description) {
        this.col_description = col_description;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setItdf_amount(String itdf_amount) {
        this.itdf_amount = itdf_amount;
    }

    public void setEpsf_amount(String epsf_amount) {
        this.epsf_amount = epsf_amount;
    }

    public void setSub_form_needed(String sub_form_needed) {
        this.sub_form_needed = sub_form_needed;
    }

    public void setNo_of_multiples(String no_of_multiples) {
        this.no_of_multiples = no_of_multiples;
    }

    public void setAllo_add_multiple(String allo_add_multiple) {
        this.allo_add_multiple = allo_add_multiple;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public void setFooter_notes(String footer_notes) {
        this.footer_notes = footer_notes;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public void setCan_edit(String can_edit) {
        this.can_edit = can_edit;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Fills only title, summary and code, leaving the other sixteen fields null.
     */
    public Housing(String title, String summary, String code) {
        this.title = title;
        this.summary = summary;
        this.code = code;
    }

    /**
     * Copies each known key that is present in jsonObject into the field spelled the same way; an
     * absent key leaves its field null. jsonObject must be non-null because has is called on it
     * first. If any getString throws JSONException, the partly filled instance is thrown away and
     * null is returned, so callers must check for null.
     */
    public static Housing fromJson(JSONObject jsonObject) {

        Housing l = new Housing();

        try {
            // Deserialize json into object fields
            if (jsonObject.has("title"))
                l.title = jsonObject.getString("title");
            if (jsonObject.has("summary"))
                l.summary = jsonObject.getString("summary");
            if (jsonObject.has("code"))
                l.code = jsonObject.getString("code");
            if (jsonObject.has("section_id"))
                l.section_id = jsonObject.getString("section_id");
            if (jsonObject.has("colu_slno"))
                l.colu_slno = jsonObject.getString("colu_slno");
            if (jsonObject.has("colu_desc"))
                l.colu_desc = jsonObject.getString("colu_desc");
            if (jsonObject.has("col_description"))
                l.col_description = jsonObject.getString("col_description");
            if (jsonObject.has("field_name"))
                l.field_name = jsonObject.getString("field_name");
            if (jsonObject.has("amount"))
                l.amount = jsonObject.getString("amount");
            if (jsonObject.has("itdf_amount"))
                l.itdf_amount = jsonObject.getString("itdf_amount");
            if (jsonObject.has("epsf_amount"))
                l.epsf_amount = jsonObject.getString("epsf_amount");
            if (jsonObject.has("sub_form_needed"))
                l.sub_form_needed = jsonObject.getString("sub_form_needed");
            if (jsonObject.has("no_of_multiples"))
                l.no_of_multiples = jsonObject.getString("no_of_multiples");
            if (jsonObject.has("allo_add_multiple"))
                l.allo_add_multiple = jsonObject.getString("allo_add_multiple");
            if (jsonObject.has("helptext"))
                l.helptext = jsonObject.getString("helptext");
            if (jsonObject.has("footer_notes"))
                l.footer_notes = jsonObject.getString("footer_notes");
            if (jsonObject.has("form_type"))
                l.form_type = jsonObject.getString("form_type");
            if (jsonObject.has("can_edit"))
                l.can_edit = jsonObject.getString("can_edit");
            if (jsonObject.has("notes"))
                l.notes = jsonObject.getString("notes");
        } catch (JSONException e) {
            // Returning null instead of rethrowing is what lets the array overload skip a bad
            // element and keep going.
            return null;
        }

        // Return new object
        return l;
    }

    /**
     * Builds a list in array order with one entry per element that is a JSON object and parses
     * without error. An empty array gives an empty list, never null.
     */
    public static ArrayList<Housing> fromJson(JSONArray jsonObjects) {
        // The capacity is the largest number of entries the list can receive, since skipped
        // elements only make it shorter.
        ArrayList<Housing> housing = new ArrayList<Housing>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject housingJson = null;
            try {
                housingJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // An element that is not an object, for example a bare string or a nested array,
                // makes getJSONObject throw; that element is skipped rather than ending the whole
                // parse.
                continue;
            }
            Housing l = Housing.fromJson(housingJson);
            // Null means the object overload hit a JSONException, so that element is left out.
            if (l != null) {
                housing.add(l);
            }
        }

        return housing;
    }


}
