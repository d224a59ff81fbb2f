/*
 * Maps one JSON record, or an array of records, onto a bean whose fields are all nullable strings,
 * each with a plain getter and setter. The single-object parser copies only the keys that are
 * present and renames four of them. The array parser calls it for each element and drops any
 * element that is not an object or fails to parse. Instances share no state, and no call order is
 * needed beyond parsing before reading the fields.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field stays null when its key is absent from the parsed JSON, so callers of any getter must
 * allow for null.
 */
public class HRAItem implements Serializable {
    public String amount;
    /**
     * Filled from the key "colu_slno", not "code".
     */
    public String code;
    public String dont_show_cell;
    public String field_name;
    public String footer_notes;
    public String helptext;
    public String landlord_address;
    public String landlord_metro;
    public String landlord_name;
    public String landlord_pan;
    public String landlord_rented_house_address;
    public String section_id;
    public String sub_form_needed;
    /**
     * Filled from the key "col_description", not "title".
     */
    public String title;
    /**
     * Filled from the key "itdf_amount".
     */
    public String summary;
    /**
     * Filled from the key "epsf_amount".
     */
    public String submitted;

    public HRAItem() {
    }


    /**
     * Builds an item key by key, skipping a missing key instead of treating it as an error, so an
     * empty JSON object yields an item with every field null.
     */
    public static HRAItem fromJson(JSONObject jsonObject) {
        HRAItem item = new HRAItem();
        // A JSONException from any single getString discards the whole item: the fields already
        // copied are lost and the caller gets null instead of a partial item.
        try {
            // Deserialize json into object fields
            if (jsonObject.has("col_description"))
               item.title = jsonObject.getString("col_description");
            if (jsonObject.has("itdf_amount"))
                item.summary = jsonObject.getString("itdf_amount");
            if (jsonObject.has("amount"))
                item.amount = jsonObject.getString("amount");
            if (jsonObject.has("epsf_amount"))
                item.submitted = jsonObject.getString("epsf_amount");
            if (jsonObject.has("colu_slno"))
                item.code = jsonObject.getString("colu_slno");
            if (jsonObject.has("section_id"))
                item.section_id = jsonObject.getString("section_id");
            if (jsonObject.has("dont_show_cell"))
                item.dont_show_cell = jsonObject.getString("dont_show_cell");
            if (jsonObject.has("helptext"))
                item.helptext = jsonObject.getString("helptext");
            if (jsonObject.has("footer_notes"))
                item.footer_notes = jsonObject.getString("footer_notes");
            if (jsonObject.has("field_name"))
                item.field_name = jsonObject.getString("field_name");
            if (jsonObject.has("landlord_name"))
                item.landlord_name = jsonObject.getString("landlord_name");
            if (jsonObject.has("landlord_pan"))
                item.landlord_pan = jsonObject.getString("landlord_pan");
            if (jsonObject.has("landlord_address"))
                item.landlord_address = jsonObject.getString("landlord_address");
            if (jsonObject.has("landlord_rented_house_address"))
                item.landlord_rented_house_address = jsonObject.getString("landlord_rented_house_address");
            if (jsonObject.has("landlord_metro"))
                item.landlord_metro = jsonObject.getString("landlord_metro");
            if (jsonObject.has("sub_form_needed"))
                item.sub_form_needed = jsonObject.getString("sub_form_needed");
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return item;
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getDont_show_cell() {
        return dont_show_cell;
    }

    public String getField_name() {
        return field_name;
    }

    public String getFooter_notes() {
        return footer_notes;
    }

    public String getHelptext() {
        return helptext;
    }

    public String getLandlord_address() {
        return landlord_address;
    }

    public String getLandlord_metro() {
        return landlord_metro;
    }

    public String getLandlord_name() {
        return landlord_name;
    }

    public String getLandlord_pan() {
        return landlord_pan;
    }

    public String getLandlord_rented_house_address() {
        return landlord_rented_house_address;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getSub_form_needed() {
        return sub_form_needed;
    }

    public String getSubmitted() {
        return submitted;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters and getters read and write the public fields directly with no checks, and the fields
     * may also be assigned directly.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDont_show_cell(String dont_show_cell) {
        this.dont_show_cell = dont_show_cell;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setFooter_notes(String footer_notes) {
        this.footer_notes = footer_notes;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public void setLandlord_address(String landlord_address) {
        this.landlord_address = landlord_address;
    }

    public void setLandlord_metro(String landlord_metro) {
        this.landlord_metro = landlord_metro;
    }

    public void setLandlord_name(String landlord_name) {
        this.landlord_name = landlord_name;
    }

    public void setLandlord_pan(String landlord_pan) {
        this.landlord_pan = landlord_pan;
    }

    public void setLandlord_rented_house_address(String landlord_rented_house_address) {
        this.landlord_rented_house_address = landlord_rented_house_address;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setSub_form_needed(String sub_form_needed) {
        this.sub_form_needed = sub_form_needed;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Parameters arrive in the order title, summary, code, submitted, and every other field stays
     * null.
     */
    public HRAItem(String title, String summary, String code, String submitted) {
        this.title = title;
        this.summary = summary;
        this.submitted = submitted;
        this.code = code;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<HRAItem> fromJson(JSONArray jsonObjects) {
        // The capacity is only a size hint. The returned list can be shorter than the array
        // because bad elements are skipped, and an empty array gives an empty list.
        ArrayList<HRAItem> users = new ArrayList<HRAItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // An element that is not a JSON object is skipped rather than aborting the loop,
                // so later elements are still read.
                continue;
            }

            HRAItem user = HRAItem.fromJson(userJson);
            // Elements whose values failed to read come back as null and are left out, so list
            // order follows the array but positions can shift. For example, with three elements
            // where the second fails, the list holds the first and third at positions 0 and 1.
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }
}
