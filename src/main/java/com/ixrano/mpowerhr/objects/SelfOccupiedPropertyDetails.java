/*
 * Holds one record as text fields and builds it from JSON, either from a single object or from a
 * whole array. The single-object fromJson copies each expected key into the same-named field when
 * the key is present and swallows any exception, so it always returns an object, possibly only
 * partly filled. The array fromJson walks the array in order, skips elements that are not JSON
 * objects, and collects one parsed entry per object. The getters and setters only read and write
 * the public fields.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no declared constructor, so the implicit no-argument one leaves every field null, and
 * fromJson starts from that. Implementing Serializable lets instances go through Java object
 * serialization, and all fields are Strings.
 */
public class SelfOccupiedPropertyDetails implements Serializable {

    /**
     * All values are stored as the text the JSON held, including emi1 to emi6, rent and
     * total_self. Nothing here parses them, so arithmetic needs conversion by the caller, with its
     * own handling of non-numeric text. can_edit, samecity_status and hra_sub_flag are strings
     * too, so tests on them compare text.
     */
    public String section_id;
    public String can_edit;
    public String form_type;
    public String component_id;
    public String prop_id;
    public String hloan;
    public String jprop;
    public String applicant1;
    public String applicant2;
    public String co_applt;
    public String lsy_year;
    public String loanrepay;
    public String cmonth;
    public String cyear;
    public String lender_type;
    public String financial_institution;
    public String lender_name;
    public String lender_pan;
    public String lender_address;
    public String inhloan;
    public String emi1;
    public String pre_emi_needed;
    public String emi2;
    public String emi3;
    public String emi4;
    public String emi5;
    public String emi6;
    public String hra_decla_needed;
    public String total_self;
    public String address;
    public String rent;
    public String cat1;
    public String city;
    public String samecity;
    public String samecity_status;
    public String jholdername;
    public String jholder_rel;
    public String jholder_pan;
    public String hra_sub_flag;

    /**
     * Never returns null, because the object is created before the try and returned whatever
     * happens inside it. Because the catch takes every Exception, a null jsonObject yields an
     * object with all fields null instead of throwing.
     */
    public static SelfOccupiedPropertyDetails fromJson(JSONObject jsonObject) {

        SelfOccupiedPropertyDetails b = new SelfOccupiedPropertyDetails();
        // Deserialize json into object fields
        try {
            // Keys are read in this order, not in declaration order, and the order matters on
            // failure. If getString throws at "lender_pan", the 17 fields read before it keep
            // their values, while lender_pan and the 21 after it stay null, and the caller cannot
            // tell this happened.
            if (jsonObject.has("form_type"))
                b.form_type = jsonObject.getString("form_type");
            if (jsonObject.has("can_edit"))
                b.can_edit = jsonObject.getString("can_edit");
            if (jsonObject.has("section_id"))
                b.section_id = jsonObject.getString("section_id");
            if (jsonObject.has("component_id"))
                b.component_id = jsonObject.getString("component_id");
            if (jsonObject.has("prop_id"))
                b.prop_id = jsonObject.getString("prop_id");
            if (jsonObject.has("hloan"))
                b.hloan = jsonObject.getString("hloan");
            if (jsonObject.has("jprop"))
                b.jprop = jsonObject.getString("jprop");
            if (jsonObject.has("co_applt"))
                b.co_applt = jsonObject.getString("co_applt");
            if (jsonObject.has("applicant1"))
                b.applicant1 = jsonObject.getString("applicant1");
            if (jsonObject.has("applicant2"))
                b.applicant2 = jsonObject.getString("applicant2");
            if (jsonObject.has("loanrepay"))
                b.loanrepay = jsonObject.getString("loanrepay");
            if (jsonObject.has("lsy_year"))
                b.lsy_year = jsonObject.getString("lsy_year");
            if (jsonObject.has("cmonth"))
                b.cmonth = jsonObject.getString("cmonth");
            if (jsonObject.has("cyear"))
                b.cyear = jsonObject.getString("cyear");
            if (jsonObject.has("lender_type"))
                b.lender_type = jsonObject.getString("lender_type");
            if (jsonObject.has("financial_institution"))
                b.financial_institution = jsonObject.getString("financial_institution");
            if (jsonObject.has("lender_name"))
                b.lender_name = jsonObject.getString("lender_name");
            if (jsonObject.has("lender_pan"))
                b.lender_pan = jsonObject.getString("lender_pan");
            if (jsonObject.has("lender_address"))
                b.lender_address = jsonObject.getString("lender_address");
            if (jsonObject.has("inhloan"))
                b.inhloan = jsonObject.getString("inhloan");
            // pre_emi_needed is read between emi1 and emi2, so a failure there leaves emi2 through
            // emi6 null even when emi1 was set.
            if (jsonObject.has("emi1"))
                b.emi1 = jsonObject.getString("emi1");
            if (jsonObject.has("pre_emi_needed"))
                b.pre_emi_needed = jsonObject.getString("pre_emi_needed");
            if (jsonObject.has("emi2"))
                b.emi2 = jsonObject.getString("emi2");
            if (jsonObject.has("emi3"))
                b.emi3 = jsonObject.getString("emi3");
            if (jsonObject.has("emi4"))
                b.emi4 = jsonObject.getString("emi4");
            if (jsonObject.has("emi5"))
                b.emi5 = jsonObject.getString("emi5");
            if (jsonObject.has("emi6"))
                b.emi6 = jsonObject.getString("emi6");
            if (jsonObject.has("hra_decla_needed"))
                b.hra_decla_needed = jsonObject.getString("hra_decla_needed");
            if (jsonObject.has("total_self"))
                b.total_self = jsonObject.getString("total_self");
            if (jsonObject.has("address"))
                b.address = jsonObject.getString("address");
            if (jsonObject.has("rent"))
                b.rent = jsonObject.getString("rent");
            if (jsonObject.has("cat1"))
                b.cat1 = jsonObject.getString("cat1");
            if (jsonObject.has("city"))
                b.city = jsonObject.getString("city");
            if (jsonObject.has("samecity"))
                b.samecity = jsonObject.getString("samecity");
            if (jsonObject.has("samecity_status"))
                b.samecity_status = jsonObject.getString("samecity_status");
            if (jsonObject.has("jholdername"))
                b.jholdername = jsonObject.getString("jholdername");
            if (jsonObject.has("jholder_rel"))
                b.jholder_rel = jsonObject.getString("jholder_rel");
            if (jsonObject.has("jholder_pan"))
                b.jholder_pan = jsonObject.getString("jholder_pan");
            // hra_sub_flag is the last of the 39 keys, so a new field needs its own has/getString
            // pair here or it is never filled from JSON.
            if (jsonObject.has("hra_sub_flag"))
                b.hra_sub_flag = jsonObject.getString("hra_sub_flag");

        } catch (Exception e) {

        }

        // The object is returned even after an exception, so a non-null result does not mean every
        // present key was read. An empty JSON object gives an instance with all 39 fields null.
        return b;
    }

    /**
     * Each getter returns its field unchanged, which is null when the key was absent or reading
     * stopped before it.
     */
    public String getAddress() {
        return address;
    }

    public String getApplicant1() {
        return applicant1;
    }

    public String getApplicant2() {
        return applicant2;
    }

    public String getCan_edit() {
        return can_edit;
    }

    public String getCat1() {
        return cat1;
    }

    public String getCity() {
        return city;
    }

    public String getCmonth() {
        return cmonth;
    }

    public String getCo_applt() {
        return co_applt;
    }

    public String getComponent_id() {
        return component_id;
    }

    public String getCyear() {
        return cyear;
    }

    public String getEmi1() {
        return emi1;
    }

    public String getEmi2() {
        return emi2;
    }

    public String getEmi3() {
        return emi3;
    }

    public String getEmi4() {
        return emi4;
    }

    public String getEmi5() {
        return emi5;
    }

    public String getEmi6() {
        return emi6;
    }

    public String getFinancial_institution() {
        return financial_institution;
    }

    public String getForm_type() {
        return form_type;
    }

    public String getHloan() {
        return hloan;
    }

    public String getHra_decla_needed() {
        return hra_decla_needed;
    }

    public String getHra_sub_flag() {
        return hra_sub_flag;
    }

    public String getInhloan() {
        return inhloan;
    }

    public String getJholder_pan() {
        return jholder_pan;
    }

    public String getJholder_rel() {
        return jholder_rel;
    }

    public String getJholdername() {
        return jholdername;
    }

    public String getJprop() {
        return jprop;
    }

    public String getLender_address() {
        return lender_address;
    }

    public String getLender_name() {
        return lender_name;
    }

    public String getLender_pan() {
        return lender_pan;
    }

    public String getLender_type() {
        return lender_type;
    }

    public String getLoanrepay() {
        return loanrepay;
    }

    public String getLsy_year() {
        return lsy_year;
    }

    public String getPre_emi_needed() {
        return pre_emi_needed;
    }

    public String getProp_id() {
        return prop_id;
    }

    public String getRent() {
        return rent;
    }

    public String getSamecity() {
        return samecity;
    }

    public String getSamecity_status() {
        return samecity_status;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getTotal_self() {
        return total_self;
    }

    /**
     * Each setter stores its argument as is, null included, with no checks, and writing the public
     * field directly has the same effect.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setApplicant1(String applicant1) {
        this.applicant1 = applicant1;
    }

    public void setApplicant2(String applicant2) {
        this.applicant2 = applicant2;
    }

    public void setCan_edit(String can_edit) {
        this.can_edit = can_edit;
    }

    public void setCat1(String cat1) {
        this.cat1 = cat1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCmonth(String cmonth) {
        this.cmonth = cmonth;
    }

    public void setCo_applt(String co_applt) {
        this.co_applt = co_applt;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    public void setCyear(String cyear) {
        this.cyear = cyear;
    }

    public void setEmi1(String emi1) {
        this.emi1 = emi1;
    }

    public void setEmi2(String emi2) {
        this.emi2 = emi2;
    }

    public void setEmi3(String emi3) {
        this.emi3 = emi3;
    }

    public void setEmi4(String emi4) {
        this.emi4 = emi4;
    }

    public void setEmi5(String emi5) {
        this.emi5 = emi5;
    }

    public void setEmi6(String emi6) {
        this.emi6 = emi6;
    }

    public void setFinancial_institution(String financial_institution) {
        this.financial_institution = financial_institution;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public void setHloan(String hloan) {
        this.hloan = hloan;
    }

    public void setHra_decla_needed(String hra_decla_needed) {
        this.hra_decla_needed = hra_decla_needed;
    }

    public void setHra_sub_flag(String hra_sub_flag) {
        this.hra_sub_flag = hra_sub_flag;
    }

    public void setInhloan(String inhloan) {
        this.inhloan = inhloan;
    }

    public void setJholder_pan(String jholder_pan) {
        this.jholder_pan = jholder_pan;
    }

    public void setJholder_rel(String jholder_rel) {
        this.jholder_rel = jholder_rel;
    }

    public void setJholdername(String jholdername) {
        this.jholdername = jholdername;
    }

    public void setJprop(String jprop) {
        this.jprop = jprop;
    }

    public void setLender_address(String lender_address) {
        this.lender_address = lender_address;
    }

    public void setLender_name(String lender_name) {
        this.lender_name = lender_name;
    }

    public void setLender_pan(String lender_pan) {
        this.lender_pan = lender_pan;
    }

    public void setLender_type(String lender_type) {
        this.lender_type = lender_type;
    }

    public void setLoanrepay(String loanrepay) {
        this.loanrepay = loanrepay;
    }

    public void setLsy_year(String lsy_year) {
        this.lsy_year = lsy_year;
    }

    public void setPre_emi_needed(String pre_emi_needed) {
        this.pre_emi_needed = pre_emi_needed;
    }

    public void setProp_id(String prop_id) {
        this.prop_id = prop_id;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public void setSamecity(String samecity) {
        this.samecity = samecity;
    }

    public void setSamecity_status(String samecity_status) {
        this.samecity_status = samecity_status;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setTotal_self(String total_self) {
        this.total_self = total_self;
    }


    /**
     * Builds a list with at most one entry per array element, in array order. Elements that are
     * not JSON objects are skipped without notice, so the list can be shorter than the array and
     * its indexes need not line up with the array's. An empty array gives an empty list, and a
     * null array throws NullPointerException from length, which is not caught here.
     */
    public static ArrayList<SelfOccupiedPropertyDetails> fromJson(JSONArray jsonObjects) {
        // Presizing to the array length only sets the capacity, so the list still starts empty and
        // grows no further while entries are added.
        ArrayList<SelfOccupiedPropertyDetails> users = new ArrayList<SelfOccupiedPropertyDetails>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                // getJSONObject throws JSONException when element i is not a JSON object, for
                // example a string, a number or a JSON null, and continue moves on to the next
                // index.
                userJson = jsonObjects.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }
            // Each element is parsed on its own, so a bad value in one element affects only that
            // entry, which is still added with the fields read before the failure.
            SelfOccupiedPropertyDetails user = SelfOccupiedPropertyDetails.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }
}
