/*
 * Models one row with ten string fields, each filled from the JSON key of the same name, with
 * plain getters and setters around them. fromJson on an object copies the keys that are present.
 * fromJson on an array applies it to each element and gathers the successful rows in order. No
 * field is parsed as a number or flag, so amounts and flags stay text exactly as received.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherIncome implements Serializable {
    /**
     * Field names match their JSON keys exactly, including colu_desc and less_excem. fromJson
     * reads each key through its own string literal, so renaming a field here does not change the
     * key it reads.
     */
    public String col_description;
    public String colu_desc;
    public String value;
    public String form_type;
    public String can_edit;
    public String total_interest;
    public String less_excem;
    public String out_stand_amt;
    public String total_interest_amt;
    public String process;
    public OtherIncome(){

    }
    public String getCol_description() {
        return col_description;
    }

    public void setCol_description(String col_description) {
        this.col_description = col_description;
    }

    public String getColu_desc() {
        return colu_desc;
    }

    public void setColu_desc(String colu_desc) {
        this.colu_desc = colu_desc;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public String getCan_edit() {
        return can_edit;
    }

    public void setCan_edit(String can_edit) {
        this.can_edit = can_edit;
    }

    public String getTotal_interest() {
        return total_interest;
    }

    public void setTotal_interest(String total_interest) {
        this.total_interest = total_interest;
    }

    public String getLess_excem() {
        return less_excem;
    }

    public void setLess_excem(String less_excem) {
        this.less_excem = less_excem;
    }

    public String getOut_stand_amt() {
        return out_stand_amt;
    }

    public void setOut_stand_amt(String out_stand_amt) {
        this.out_stand_amt = out_stand_amt;
    }

    public String getTotal_interest_amt() {
        return total_interest_amt;
    }

    public void setTotal_interest_amt(String total_interest_amt) {
        this.total_interest_amt = total_interest_amt;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    /**
     * Reads ten keys, each only when present, so a row without total_interest_amt keeps that field
     * null. A JSONException from any read discards the whole row by returning null.
     */
    public static OtherIncome fromJson(JSONObject jsonObject)  {
        OtherIncome pay = new OtherIncome();
        try {
            if(jsonObject.has("col_description"))
                pay.col_description = jsonObject.getString("col_description");
            if(jsonObject.has("colu_desc"))
                pay.colu_desc = jsonObject.getString("colu_desc");
            if(jsonObject.has("value"))
                pay.value = jsonObject.getString("value");
            if(jsonObject.has("form_type"))
                pay.form_type = jsonObject.getString("form_type");
            if(jsonObject.has("can_edit"))
                pay.can_edit = jsonObject.getString("can_edit");
            if(jsonObject.has("total_interest"))
                pay.total_interest = jsonObject.getString("total_interest");
            if(jsonObject.has("less_excem"))
                pay.less_excem = jsonObject.getString("less_excem");
            if(jsonObject.has("out_stand_amt"))
                pay.out_stand_amt = jsonObject.getString("out_stand_amt");
            if(jsonObject.has("total_interest_amt"))
                pay.total_interest_amt = jsonObject.getString("total_interest_amt");
            if(jsonObject.has("process"))
                pay.process = jsonObject.getString("process");

        } catch (JSONException e) {
            return null;
        }
        return pay;
    }
    /**
     * Elements that are not objects are skipped by continue, and rows returning null are dropped.
     * For example, [{"value":"10"},"x"] yields one row with value "10". The initial capacity is
     * the array length, which is an upper bound on the result size.
     */
    public static ArrayList<OtherIncome> fromJson(JSONArray jsonObjects) {
        ArrayList<OtherIncome> payLists = new ArrayList<OtherIncome>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            OtherIncome pay = OtherIncome.fromJson(jsonObject);
            if (pay != null) {
                payLists.add(pay);
            }
        }
        return payLists;
    }
}
