/*
 * Copies nineteen string values from a JSON record into a bean of public string fields named after
 * the keys, and turns a JSON array into a list of such beans. A failure does not discard the
 * record. Reading stops at the first failing key and returns what was read so far, so the fields
 * after that key stay null. The type is not Serializable, so it cannot be passed where Java
 * serialization is required.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field stays null until its key is read or a setter runs. Values are kept as strings, with
 * no conversion to numbers.
 */
public class HouseLoanSelfProperty {
    public String section_id;
    public String component_id;
    public String prop_id;
    public String L2jprop;
    public String L2loanrepay;
    public String rent2_received;
    public String mtax2;
    public String nav2;
    public String lsd2;
    public String ibc2;
    public String pyeara2;
    public String pyearb2;
    public String pyearc2;
    public String hproperty2;
    public String jholdername2;
    public String jholder_rel2;
    public String jholder_pan2;
    public String form_type;
    public String can_edit;

    public HouseLoanSelfProperty() {
    }

    /**
     * Keys are read in a fixed order, and that order decides which fields survive a failure, so
     * reordering the checks changes the result for bad input.
     */
    public static HouseLoanSelfProperty fromJson(JSONObject jsonObject) {
        HouseLoanSelfProperty property = new HouseLoanSelfProperty();
        // Any exception is swallowed. For example, if the value for "nav2" cannot be read,
        // section_id through mtax2 keep their values while nav2 and the eleven fields after it
        // stay null. A null argument likewise gives a bean with every field null.
        try {
            // Deserialize json into object fields
            if (jsonObject.has("section_id"))
                property.section_id = jsonObject.getString("section_id");
            if (jsonObject.has("component_id"))
                property.component_id = jsonObject.getString("component_id");
            if (jsonObject.has("prop_id"))
                property.prop_id = jsonObject.getString("prop_id");
            if (jsonObject.has("L2jprop"))
                property.L2jprop = jsonObject.getString("L2jprop");
            if (jsonObject.has("L2loanrepay"))
                property.L2loanrepay = jsonObject.getString("L2loanrepay");
            if (jsonObject.has("rent2_received"))
                property.rent2_received = jsonObject.getString("rent2_received");
            if (jsonObject.has("mtax2"))
                property.mtax2 = jsonObject.getString("mtax2");
            if (jsonObject.has("nav2"))
                property.nav2 = jsonObject.getString("nav2");
            if (jsonObject.has("lsd2"))
                property.lsd2 = jsonObject.getString("lsd2");
            if (jsonObject.has("ibc2"))
                property.ibc2 = jsonObject.getString("ibc2");
            if (jsonObject.has("pyeara2"))
                property.pyeara2 = jsonObject.getString("pyeara2");
            if (jsonObject.has("pyearb2"))
                property.pyearb2 = jsonObject.getString("pyearb2");
            if (jsonObject.has("pyearc2"))
                property.pyearc2 = jsonObject.getString("pyearc2");
            if (jsonObject.has("hproperty2"))
                property.hproperty2 = jsonObject.getString("hproperty2");
            if (jsonObject.has("jholdername2"))
                property.jholdername2 = jsonObject.getString("jholdername2");
            if (jsonObject.has("jholder_rel2"))
                property.jholder_rel2 = jsonObject.getString("jholder_rel2");
            if (jsonObject.has("jholder_pan2"))
                property.jholder_pan2 = jsonObject.getString("jholder_pan2");
            if (jsonObject.has("form_type"))
                property.form_type = jsonObject.getString("form_type");
            // can_edit is read last, so it is the first field lost when any earlier value fails to
            // read.
            if (jsonObject.has("can_edit"))
                property.can_edit = jsonObject.getString("can_edit");
        } catch (Exception e) {
        }
        // Return new object
        return property;
    }

    /**
     * Accessors read and write the public fields directly, with no validation.
     */
    public String getCan_edit() {
        return can_edit;
    }

    public String getComponent_id() {
        return component_id;
    }

    public String getForm_type() {
        return form_type;
    }

    public String getHproperty2() {
        return hproperty2;
    }

    public String getIbc2() {
        return ibc2;
    }

    public String getJholder_pan2() {
        return jholder_pan2;
    }

    public String getJholder_rel2() {
        return jholder_rel2;
    }

    public String getJholdername2() {
        return jholdername2;
    }

    public String getL2jprop() {
        return L2jprop;
    }

    public String getL2loanrepay() {
        return L2loanrepay;
    }

    public String getLsd2() {
        return lsd2;
    }

    public String getMtax2() {
        return mtax2;
    }

    public String getNav2() {
        return nav2;
    }

    public String getProp_id() {
        return prop_id;
    }

    public String getPyeara2() {
        return pyeara2;
    }

    public String getPyearb2() {
        return pyearb2;
    }

    public String getPyearc2() {
        return pyearc2;
    }

    public String getRent2_received() {
        return rent2_received;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setCan_edit(String can_edit) {
        this.can_edit = can_edit;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public void setHproperty2(String hproperty2) {
        this.hproperty2 = hproperty2;
    }

    public void setIbc2(String ibc2) {
        this.ibc2 = ibc2;
    }

    public void setJholder_pan2(String jholder_pan2) {
        this.jholder_pan2 = jholder_pan2;
    }

    public void setJholder_rel2(String jholder_rel2) {
        this.jholder_rel2 = jholder_rel2;
    }

    public void setJholdername2(String jholdername2) {
        this.jholdername2 = jholdername2;
    }

    /**
     * The parameter differs from the field only in case, so the field is assigned without this.
     */
    public void setL2jprop(String l2jprop) {
        L2jprop = l2jprop;
    }

    public void setL2loanrepay(String l2loanrepay) {
        L2loanrepay = l2loanrepay;
    }

    public void setLsd2(String lsd2) {
        this.lsd2 = lsd2;
    }

    public void setMtax2(String mtax2) {
        this.mtax2 = mtax2;
    }

    public void setNav2(String nav2) {
        this.nav2 = nav2;
    }

    public void setProp_id(String prop_id) {
        this.prop_id = prop_id;
    }

    public void setPyeara2(String pyeara2) {
        this.pyeara2 = pyeara2;
    }

    public void setPyearb2(String pyearb2) {
        this.pyearb2 = pyearb2;
    }

    public void setPyearc2(String pyearc2) {
        this.pyearc2 = pyearc2;
    }

    public void setRent2_received(String rent2_received) {
        this.rent2_received = rent2_received;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<HouseLoanSelfProperty> fromJson(JSONArray jsonObjects) {
        // The list is never null and keeps array order; an empty array yields an empty list.
        ArrayList<HouseLoanSelfProperty> users = new ArrayList<HouseLoanSelfProperty>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                // getJSONObject throws JSONException when the element is not an object, and that
                // element is skipped. Only JSONException is caught here.
                userJson = jsonObjects.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }

            HouseLoanSelfProperty user = HouseLoanSelfProperty.fromJson(userJson);
            // The single-object parser returns a bean even when reading failed, so every object
            // element reaches the list, possibly with its later fields null. For example, three
            // object elements always give three beans.
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }
}
