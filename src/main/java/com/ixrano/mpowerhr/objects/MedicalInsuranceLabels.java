/*
 * Holds one flat record of twenty-two String fields and builds it from org.json data. The fields
 * mix policy-style keys with fees, certificate, interest, investment, component and submission
 * entries. The JSONArray overload feeds each object element to the JSONObject overload and keeps
 * the non-null results, so a JSONException in one element drops only that element. Each field has
 * a matching getter and setter that only read or write it.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalInsuranceLabels implements Serializable
{

    /**
     * Unlike MedicalInsurance, there is no id or pholder field, so JSON keys with those names are
     * ignored here.
     */
    public String dependent_list;
    public String due_date;
    public String data_group;
    public String policy_num;
    public String premi_type;
    public String relationship;
    /**
     * fees and fees_date are read from the keys "fees" and "fees_date". Nothing here links the two
     * or parses the date text.
     */
    public String fees;
    public String number_documents;
    public String amount;
    public String fees_date;

    public String account_open_date;
    public String certificate_no;
    /**
     * accur_interest and accur_intere are distinct fields with distinct JSON keys. A payload that
     * carries only one of them leaves the other null, so a caller must read whichever one the
     * payload fills.
     */
    public String accur_interest;
    public String date_of_purchase;
    /**
     * Likewise, amount_inves and amount_invest are separate keys and separate fields; nothing here
     * copies one into the other.
     */
    public String amount_inves;
    public String name_invest;
    public String accur_intere;
    public String date_invest;
    public String amount_invest;
    /**
     * component, submitted and approved are kept as raw strings, with no status check or
     * conversion.
     */
    public String component;
    public String submitted;
    public String approved;

    public String getAccount_open_date() {
        return account_open_date;
    }

    public String getAccur_intere() {
        return accur_intere;
    }

    public String getAccur_interest() {
        return accur_interest;
    }

    /**
     * amount comes from the "amount" key as a String, so any numeric parsing or formatting is left
     * to callers.
     */
    public String getAmount() {
        return amount;
    }

    public String getAmount_inves() {
        return amount_inves;
    }

    public String getAmount_invest() {
        return amount_invest;
    }

    public String getApproved() {
        return approved;
    }

    public String getCertificate_no() {
        return certificate_no;
    }

    public String getComponent() {
        return component;
    }

    public String getData_group() {
        return data_group;
    }

    public String getDate_invest() {
        return date_invest;
    }

    public String getDate_of_purchase() {
        return date_of_purchase;
    }

    public String getDependent_list() {
        return dependent_list;
    }

    public String getDue_date() {
        return due_date;
    }


    public String getFees() {
        return fees;
    }

    public String getFees_date() {
        return fees_date;
    }

    public String getName_invest() {
        return name_invest;
    }

    public String getNumber_documents() {
        return number_documents;
    }

    public String getPolicy_num() {
        return policy_num;
    }

    public String getPremi_type() {
        return premi_type;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getSubmitted() {
        return submitted;
    }

    public void setAccount_open_date(String account_open_date) {
        this.account_open_date = account_open_date;
    }

    public void setAccur_intere(String accur_intere) {
        this.accur_intere = accur_intere;
    }

    public void setAccur_interest(String accur_interest) {
        this.accur_interest = accur_interest;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_inves(String amount_inves) {
        this.amount_inves = amount_inves;
    }

    public void setAmount_invest(String amount_invest) {
        this.amount_invest = amount_invest;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setCertificate_no(String certificate_no) {
        this.certificate_no = certificate_no;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setData_group(String data_group) {
        this.data_group = data_group;
    }

    public void setDate_invest(String date_invest) {
        this.date_invest = date_invest;
    }

    public void setDate_of_purchase(String date_of_purchase) {
        this.date_of_purchase = date_of_purchase;
    }

    public void setDependent_list(String dependent_list) {
        this.dependent_list = dependent_list;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }



    public void setFees(String fees) {
        this.fees = fees;
    }

    public void setFees_date(String fees_date) {
        this.fees_date = fees_date;
    }

    public void setName_invest(String name_invest) {
        this.name_invest = name_invest;
    }

    public void setNumber_documents(String number_documents) {
        this.number_documents = number_documents;
    }

    public void setPolicy_num(String policy_num) {
        this.policy_num = policy_num;
    }

    public void setPremi_type(String premi_type) {
        this.premi_type = premi_type;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<MedicalInsuranceLabels> fromJson(JSONArray jsonObjects) {
        // The capacity is the array length. The list ends up shorter by one for each element that
        // is not an object or fails to parse: five elements with one bad one give four records.
        ArrayList<MedicalInsuranceLabels> users = new ArrayList<MedicalInsuranceLabels>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson;
            MedicalInsuranceLabels user;
            try {
                // A non-object element makes getJSONObject throw. Catching Exception skips that
                // element rather than aborting the loop.
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            user = MedicalInsuranceLabels.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }

        }

        return users;
    }
    /**
     * Each of the twenty-two keys is looked up by its exact field name; absent keys leave null,
     * and keys not listed here are ignored. The reading order differs from the declaration order.
     * That only affects which fields were set before a failure, and those are lost anyway because
     * null is returned.
     */
    public static MedicalInsuranceLabels fromJson(JSONObject jsonObject) {
        MedicalInsuranceLabels u = new MedicalInsuranceLabels();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("dependent_list")) {
                u.dependent_list = jsonObject.getString("dependent_list");
            }
            if (jsonObject.has("policy_num")) {
                u.policy_num = jsonObject.getString("policy_num");
            }
            if (jsonObject.has("premi_type")) {
                u.premi_type = jsonObject.getString("premi_type");
            }
            if (jsonObject.has("relationship")) {
                u.relationship = jsonObject.getString("relationship");
            }
            if (jsonObject.has("due_date")) {
                u.due_date = jsonObject.getString("due_date");
            }
            if (jsonObject.has("number_documents")) {
                u.number_documents = jsonObject.getString("number_documents");
            }
            if (jsonObject.has("amount")) {
                u.amount = jsonObject.getString("amount");
            }
            if (jsonObject.has("fees_date")) {
                u.fees_date = jsonObject.getString("fees_date");
            }
            if (jsonObject.has("fees")) {
                u.fees = jsonObject.getString("fees");
            }
            if (jsonObject.has("data_group")) {
                u.data_group = jsonObject.getString("data_group");
            }
            if (jsonObject.has("account_open_date")) {
                u.account_open_date = jsonObject.getString("account_open_date");
            }
            if (jsonObject.has("certificate_no")) {
                u.certificate_no = jsonObject.getString("certificate_no");
            }
            if (jsonObject.has("accur_interest")) {
                u.accur_interest = jsonObject.getString("accur_interest");
            }
            if (jsonObject.has("date_of_purchase")) {
                u.date_of_purchase = jsonObject.getString("date_of_purchase");
            }
            if (jsonObject.has("amount_inves")) {
                u.amount_inves = jsonObject.getString("amount_inves");
            }
            if (jsonObject.has("accur_intere")) {
                u.accur_intere = jsonObject.getString("accur_intere");
            }
            if (jsonObject.has("name_invest")) {
                u.name_invest = jsonObject.getString("name_invest");
            }
            if (jsonObject.has("date_invest")) {
                u.date_invest = jsonObject.getString("date_invest");
            }
            if (jsonObject.has("amount_invest")) {
                u.amount_invest = jsonObject.getString("amount_invest");
            }
            if (jsonObject.has("component")) {
                u.component = jsonObject.getString("component");
            }
            if (jsonObject.has("submitted")) {
                u.submitted = jsonObject.getString("submitted");
            }
            if (jsonObject.has("approved")) {
                u.approved = jsonObject.getString("approved");
            }

        }
        catch (JSONException e) {
            // Only JSONException is caught here. The record is discarded and the array overload
            // skips it, whereas MedicalInsurance.fromJson keeps partial records.
            return null;
        }
        // Return new object
        return u;
    }


}
