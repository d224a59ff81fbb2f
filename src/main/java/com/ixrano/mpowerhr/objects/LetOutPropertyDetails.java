/*
 * Carries one let-out property's details as String fields and builds them from JSON.
 * fromJson(JSONObject) copies each key that is present into the field of the same name, in the
 * order the fields are declared. Unlike the two leave classes, it never returns null: any
 * exception ends the copying, and the object is returned with the keys read so far.
 * fromJson(JSONArray) fetches each element as a JSON object, skips those that are not, and
 * converts the rest in array order. Amounts and flags stay as the text the JSON gave, and nothing
 * here parses or validates them.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of its state is String fields, so an instance can be serialized with every value as read.
 */
public class LetOutPropertyDetails implements Serializable {

    /**
     * Each field maps to the JSON key spelled exactly like the field name, so renaming a field
     * without changing its key in fromJson leaves that field null after parsing.
     */
    public String section_id;
    public String component_id;
    public String prop_id;
    public String jprop;
    public String loanrepay;
    public String lender_type;
    public String financial_institution;
    public String lender_name;
    public String lender_pan;
    public String lender_address;
    public String rent_resv_type;
    public String rent_received;
    public String mtax;
    public String nav;
    public String lsd;
    public String ibc;
    /**
     * pyeara is read before pre_emi_needed, and pyearb to pyearf are read after it, matching the
     * field order. That order decides which fields still hold values when a read fails part way
     * through fromJson.
     */
    public String pyeara;
    public String pre_emi_needed;
    public String pyearb;
    public String pyearc;
    public String pyeard;
    public String pyeare;
    public String pyearf;
    public String hproperty;
    public String jholdername;
    public String jholder_rel;
    public String jholder_pan;
    public String form_type;
    /**
     * Kept as the string the JSON sent. Nothing here turns it into a boolean, so callers compare
     * the text themselves and must allow for null when the key is missing.
     */
    public String can_edit;
    public String prop_no;
    public String property;
    /**
     * itdf_amount, epsf_amount and total_letout hold text only. Any arithmetic needs the caller to
     * parse them and to handle the null left by a missing key.
     */
    public String itdf_amount;
    public String epsf_amount;
    public String total_letout;
    /**
     * rent_1 to rent_12 are twelve separate fields with twelve separate keys rather than an array,
     * each with its own accessor pair. Another slot would need a new field, new accessors and a
     * new read in fromJson.
     */
    public String rent_1;
    public String rent_2;
    public String rent_3;
    public String rent_4;
    public String rent_5;
    public String rent_6;
    public String rent_7;
    public String rent_8;
    public String rent_9;
    public String rent_10;
    public String rent_11;
    public String rent_12;


    /**
     * Each accessor pair below only reads or writes the public field of the same name. Because the
     * fields are public, direct assignment and the setters have the same effect.
     */
    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getComponent_id() {
        return component_id;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    public String getProp_id() {
        return prop_id;
    }

    public void setProp_id(String prop_id) {
        this.prop_id = prop_id;
    }

    public String getJprop() {
        return jprop;
    }

    public void setJprop(String jprop) {
        this.jprop = jprop;
    }

    public String getLoanrepay() {
        return loanrepay;
    }

    public void setLoanrepay(String loanrepay) {
        this.loanrepay = loanrepay;
    }

    public String getLender_type() {
        return lender_type;
    }

    public void setLender_type(String lender_type) {
        this.lender_type = lender_type;
    }

    public String getFinancial_institution() {
        return financial_institution;
    }

    public void setFinancial_institution(String financial_institution) {
        this.financial_institution = financial_institution;
    }

    public String getLender_name() {
        return lender_name;
    }

    public void setLender_name(String lender_name) {
        this.lender_name = lender_name;
    }

    public String getLender_pan() {
        return lender_pan;
    }

    public void setLender_pan(String lender_pan) {
        this.lender_pan = lender_pan;
    }

    public String getLender_address() {
        return lender_address;
    }

    public void setLender_address(String lender_address) {
        this.lender_address = lender_address;
    }

    public String getRent_resv_type() {
        return rent_resv_type;
    }

    public void setRent_resv_type(String rent_resv_type) {
        this.rent_resv_type = rent_resv_type;
    }

    public String getRent_received() {
        return rent_received;
    }

    public void setRent_received(String rent_received) {
        this.rent_received = rent_received;
    }

    public String getMtax() {
        return mtax;
    }

    public void setMtax(String mtax) {
        this.mtax = mtax;
    }

    public String getNav() {
        return nav;
    }

    public void setNav(String nav) {
        this.nav = nav;
    }

    public String getLsd() {
        return lsd;
    }

    public void setLsd(String lsd) {
        this.lsd = lsd;
    }

    public String getIbc() {
        return ibc;
    }

    public void setIbc(String ibc) {
        this.ibc = ibc;
    }

    public String getPyeara() {
        return pyeara;
    }

    public void setPyeara(String pyeara) {
        this.pyeara = pyeara;
    }

    public String getPre_emi_needed() {
        return pre_emi_needed;
    }

    public void setPre_emi_needed(String pre_emi_needed) {
        this.pre_emi_needed = pre_emi_needed;
    }

    public String getPyearb() {
        return pyearb;
    }

    public void setPyearb(String pyearb) {
        this.pyearb = pyearb;
    }

    public String getPyearc() {
        return pyearc;
    }

    public void setPyearc(String pyearc) {
        this.pyearc = pyearc;
    }

    public String getPyeard() {
        return pyeard;
    }

    public void setPyeard(String pyeard) {
        this.pyeard = pyeard;
    }

    public String getPyeare() {
        return pyeare;
    }

    public void setPyeare(String pyeare) {
        this.pyeare = pyeare;
    }

    public String getPyearf() {
        return pyearf;
    }

    public void setPyearf(String pyearf) {
        this.pyearf = pyearf;
    }

    public String getHproperty() {
        return hproperty;
    }

    public void setHproperty(String hproperty) {
        this.hproperty = hproperty;
    }

    public String getJholdername() {
        return jholdername;
    }

    public void setJholdername(String jholdername) {
        this.jholdername = jholdername;
    }

    public String getJholder_rel() {
        return jholder_rel;
    }

    public void setJholder_rel(String jholder_rel) {
        this.jholder_rel = jholder_rel;
    }

    public String getJholder_pan() {
        return jholder_pan;
    }

    public void setJholder_pan(String jholder_pan) {
        this.jholder_pan = jholder_pan;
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

    public String getProp_no() {
        return prop_no;
    }

    public void setProp_no(String prop_no) {
        this.prop_no = prop_no;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getItdf_amount() {
        return itdf_amount;
    }

    public void setItdf_amount(String itdf_amount) {
        this.itdf_amount = itdf_amount;
    }

    public String getEpsf_amount() {
        return epsf_amount;
    }

    public void setEpsf_amount(String epsf_amount) {
        this.epsf_amount = epsf_amount;
    }

    public String getTotal_letout() {
        return total_letout;
    }

    public void setTotal_letout(String total_letout) {
        this.total_letout = total_letout;
    }

    /**
     * The rent accessors follow the same pattern, one getter and one setter per numbered field.
     */
    public String getRent_1() {
        return rent_1;
    }

    public void setRent_1(String rent_1) {
        this.rent_1 = rent_1;
    }

    public String getRent_2() {
        return rent_2;
    }

    public void setRent_2(String rent_2) {
        this.rent_2 = rent_2;
    }

    public String getRent_3() {
        return rent_3;
    }

    public void setRent_3(String rent_3) {
        this.rent_3 = rent_3;
    }

    public String getRent_4() {
        return rent_4;
    }

    public void setRent_4(String rent_4) {
        this.rent_4 = rent_4;
    }

    public String getRent_5() {
        return rent_5;
    }

    public void setRent_5(String rent_5) {
        this.rent_5 = rent_5;
    }

    public String getRent_6() {
        return rent_6;
    }

    public void setRent_6(String rent_6) {
        this.rent_6 = rent_6;
    }

    public String getRent_7() {
        return rent_7;
    }

    public void setRent_7(String rent_7) {
        this.rent_7 = rent_7;
    }

    public String getRent_8() {
        return rent_8;
    }

    public void setRent_8(String rent_8) {
        this.rent_8 = rent_8;
    }

    public String getRent_9() {
        return rent_9;
    }

    public void setRent_9(String rent_9) {
        this.rent_9 = rent_9;
    }

    public String getRent_10() {
        return rent_10;
    }

    public void setRent_10(String rent_10) {
        this.rent_10 = rent_10;
    }

    public String getRent_11() {
        return rent_11;
    }

    public void setRent_11(String rent_11) {
        this.rent_11 = rent_11;
    }

    public String getRent_12() {
        return rent_12;
    }

    public void setRent_12(String rent_12) {
        this.rent_12 = rent_12;
    }

    /**
     * Copying stops at the first exception, and the object is still returned, so a failure part
     * way leaves earlier fields filled and later ones null. For example, if reading nav throws,
     * section_id through mtax keep their values while lsd through rent_12 stay null. A null
     * jsonObject makes the first has call throw NullPointerException, which the same catch
     * absorbs, giving an object with every field null.
     */
    public static LetOutPropertyDetails fromJson(JSONObject jsonObject) {
        LetOutPropertyDetails d = new LetOutPropertyDetails();
        try {
            // Every read is guarded by has, so an absent key only leaves its field null and never
            // reaches the catch.
            if(jsonObject.has("section_id"))
                d.section_id = jsonObject.getString("section_id");

            if(jsonObject.has("component_id"))
                d.component_id = jsonObject.getString("component_id");

            if(jsonObject.has("prop_id"))
                d.prop_id = jsonObject.getString("prop_id");

            if(jsonObject.has("jprop"))
                d.jprop = jsonObject.getString("jprop");

            if(jsonObject.has("loanrepay"))
                d.loanrepay = jsonObject.getString("loanrepay");

            if(jsonObject.has("lender_type"))
                d.lender_type = jsonObject.getString("lender_type");

            if(jsonObject.has("financial_institution"))
                d.financial_institution = jsonObject.getString("financial_institution");

            if(jsonObject.has("lender_name"))
                d.lender_name = jsonObject.getString("lender_name");

            if(jsonObject.has("lender_pan"))
                d.lender_pan = jsonObject.getString("lender_pan");

            if(jsonObject.has("lender_address"))
                d.lender_address = jsonObject.getString("lender_address");

            if(jsonObject.has("rent_resv_type"))
                d.rent_resv_type = jsonObject.getString("rent_resv_type");

            if(jsonObject.has("rent_received"))
                d.rent_received = jsonObject.getString("rent_received");

            if(jsonObject.has("mtax"))
                d.mtax = jsonObject.getString("mtax");

            if(jsonObject.has("nav"))
                d.nav = jsonObject.getString("nav");

            if(jsonObject.has("lsd"))
                d.lsd = jsonObject.getString("lsd");

            if(jsonObject.has("ibc"))
                d.ibc = jsonObject.getString("ibc");

            if(jsonObject.has("pyeara"))
                d.pyeara = jsonObject.getString("pyeara");

            if(jsonObject.has("pre_emi_needed"))
                d.pre_emi_needed = jsonObject.getString("pre_emi_needed");

            if(jsonObject.has("pyearb"))
                d.pyearb = jsonObject.getString("pyearb");

            if(jsonObject.has("pyearc"))
                d.pyearc = jsonObject.getString("pyearc");

            if(jsonObject.has("pyeard"))
                d.pyeard = jsonObject.getString("pyeard");

            if(jsonObject.has("pyeare"))
                d.pyeare = jsonObject.getString("pyeare");

            if(jsonObject.has("pyearf"))
                d.pyearf = jsonObject.getString("pyearf");

            if(jsonObject.has("hproperty"))
                d.hproperty = jsonObject.getString("hproperty");

            if(jsonObject.has("jholdername"))
                d.jholdername = jsonObject.getString("jholdername");

            if(jsonObject.has("jholder_rel"))
                d.jholder_rel = jsonObject.getString("jholder_rel");

            if(jsonObject.has("jholder_pan"))
                d.jholder_pan = jsonObject.getString("jholder_pan");

            if(jsonObject.has("form_type"))
                d.form_type = jsonObject.getString("form_type");

            if(jsonObject.has("can_edit"))
                d.can_edit = jsonObject.getString("can_edit");

            if(jsonObject.has("prop_no"))
                d.prop_no = jsonObject.getString("prop_no");

            if(jsonObject.has("property"))
                d.property = jsonObject.getString("property");

            if(jsonObject.has("itdf_amount"))
                d.itdf_amount = jsonObject.getString("itdf_amount");

            if(jsonObject.has("epsf_amount"))
                d.epsf_amount = jsonObject.getString("epsf_amount");

            if(jsonObject.has("total_letout"))
                d.total_letout = jsonObject.getString("total_letout");

            // The rent keys come last, so they are the first to be lost when any earlier read
            // throws.
            if(jsonObject.has("rent_1"))
                d.rent_1 = jsonObject.getString("rent_1");

            if(jsonObject.has("rent_2"))
                d.rent_2 = jsonObject.getString("rent_2");

            if(jsonObject.has("rent_3"))
                d.rent_3 = jsonObject.getString("rent_3");

            if(jsonObject.has("rent_4"))
                d.rent_4 = jsonObject.getString("rent_4");

            if(jsonObject.has("rent_5"))
                d.rent_5 = jsonObject.getString("rent_5");

            if(jsonObject.has("rent_6"))
                d.rent_6 = jsonObject.getString("rent_6");

            if(jsonObject.has("rent_7"))
                d.rent_7 = jsonObject.getString("rent_7");

            if(jsonObject.has("rent_8"))
                d.rent_8 = jsonObject.getString("rent_8");

            if(jsonObject.has("rent_9"))
                d.rent_9 = jsonObject.getString("rent_9");

            if(jsonObject.has("rent_10"))
                d.rent_10 = jsonObject.getString("rent_10");

            if(jsonObject.has("rent_11"))
                d.rent_11 = jsonObject.getString("rent_11");

            // rent_12 is the final key read, so it is filled only if every earlier read in the
            // block succeeded.
            if(jsonObject.has("rent_12"))
                d.rent_12 = jsonObject.getString("rent_12");

        } catch (Exception e) {

        }
        // Returned whether or not the block finished, so callers cannot tell a partial object from
        // a complete one by the result alone.
        return d;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    // JSONArray => [{},{},{}]
    public static ArrayList<LetOutPropertyDetails> fromJson(JSONArray jsonObjects) {
        // Sized to the array length, because elements are only skipped and never added twice.
        ArrayList<LetOutPropertyDetails> users = new ArrayList<LetOutPropertyDetails>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (JSONException e) {
                // Only JSONException is caught here, which is what getJSONObject throws for an
                // element that is not an object; that index is skipped and the loop continues.
                continue;
            }
            LetOutPropertyDetails user = LetOutPropertyDetails.fromJson(userJson);
            // Elements that fromJson read only in part are still added, because fromJson hands
            // back its object after a failure rather than null.
            if (user != null) {
                users.add(user);
            }
        }
        // The list keeps array order, so an input of [obj, "x", obj] gives two entries, in the
        // order the objects appeared.
        return users;
    }


}
