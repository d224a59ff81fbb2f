/*
 * Serves as one shared record type for several kinds of fee and investment entries. The
 * single-object parser copies whichever of twenty distinct known keys are present, and the array
 * parser collects one record per readable element. Which fields are meaningful depends on the
 * payload, and fields for absent keys stay null. Near-duplicate fields sit side by side, such as
 * accruedInterest and accur_intere, or amount_inves and amount_invest. Each is filled only from
 * its own JSON key, so a caller must read the one its payload uses.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutionFee implements Serializable {
    /**
     * The fee* fields are exposed under shorter accessor names: getName/setName,
     * getAmount/setAmount, getDate/setDate and getStatus/setStatus read and write feeName,
     * feeAmount, feeDate and feeStatus.
     */
    public String feeName;
    public String feeAmount;
    public String feeDate;
    public String feeStatus;
    public String accountNumber;
    /**
     * Filled only from "accrued_interest"; the similarly named accur_intere below comes from the
     * "accur_intere" key.
     */
    public String accruedInterest;
    public String id;
    public String child_name;
    public String dependent_list;
    /**
     * Separate from feeDate: "fees_date" fills this field and "date" fills feeDate. Likewise,
     * "fees" and "amount" fill fees and feeAmount respectively.
     */
    public String fees_date;
    public String fees;
    public String data_group ;
    public String name_invest;
    public String accur_intere;


    public String num_of_documents;
    public String amount_inves;
    public String date_invest;
    public String date_of_purchase;
    public String amount_invest;
    public String certificate_no;

    public TutionFee() {

    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccruedInterest() {
        return accruedInterest;
    }

    public String getAccur_intere() {
        return accur_intere;
    }

    public String getAmount() {
        return feeAmount;
    }

    public String getAmount_inves() {
        return amount_inves;
    }

    public String getAmount_invest() {
        return amount_invest;
    }

    public String getCertificate_no() {
        return certificate_no;
    }

    public String getChild_name() {
        return child_name;
    }

    public String getData_group() {
        return data_group;
    }

    public String getDate() {
        return feeDate;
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

    public String getFees() {
        return fees;
    }

    public String getFees_date() {
        return fees_date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return feeName;
    }

    public String getName_invest() {
        return name_invest;
    }

    public String getNum_of_documents() {
        return num_of_documents;
    }

    public String getStatus() {
        return feeStatus;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccruedInterest(String accruedInterest) {
        this.accruedInterest = accruedInterest;
    }

    public void setAccur_intere(String accur_intere) {
        this.accur_intere = accur_intere;
    }

    public void setAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setAmount_inves(String amount_inves) {
        this.amount_inves = amount_inves;
    }

    public void setAmount_invest(String amount_invest) {
        this.amount_invest = amount_invest;
    }

    public void setCertificate_no(String certificate_no) {
        this.certificate_no = certificate_no;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public void setData_group(String data_group) {
        this.data_group = data_group;
    }

    public void setDate(String feeDate) {
        this.feeDate = feeDate;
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

    public void setFees(String fees) {
        this.fees = fees;
    }

    public void setFees_date(String fees_date) {
        this.fees_date = fees_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String feeName) {
        this.feeName = feeName;
    }

    public void setName_invest(String name_invest) {
        this.name_invest = name_invest;
    }

    public void setNum_of_documents(String num_of_documents) {
        this.num_of_documents = num_of_documents;
    }

    public void setStatus(String feeStatus) {
        this.feeStatus = feeStatus;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<TutionFee> fromJson(JSONArray jsonObjects) {
        // Presized to the array length; the result is shorter whenever an element is not a JSON
        // object or fails to parse.
        ArrayList<TutionFee> users = new ArrayList<TutionFee>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                // A non-object element throws here and continue moves on, so one bad entry does
                // not lose the others.
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            TutionFee booking = TutionFee.fromJson(userJson);
            // A null means the element's values could not be read, and it is left out of the list.
            if (booking != null) {
                users.add(booking);
            }

        }
        return users;

    }

    /**
     * Every key is guarded by has(), so a record containing none of them still yields an object
     * with all fields null. A JSONException from any read discards the whole record and returns
     * null.
     */
    public static TutionFee fromJson(JSONObject jsonObject) {
        TutionFee b = new TutionFee();

        try {
            if (jsonObject.has("name"))
                b.feeName = jsonObject.getString("name");
            if (jsonObject.has("amount"))
                b.feeAmount = jsonObject.getString("amount");
            if (jsonObject.has("date"))
                b.feeDate = jsonObject.getString("date");
            if (jsonObject.has("status"))
                b.feeStatus = jsonObject.getString("status");
            if (jsonObject.has("account_number"))
                b.accountNumber = jsonObject.getString("account_number");
            if (jsonObject.has("accrued_interest"))
                b.accruedInterest = jsonObject.getString("accrued_interest");
            if (jsonObject.has("id"))
                b.id = jsonObject.getString("id");
            if (jsonObject.has("child_name"))
                b.child_name = jsonObject.getString("child_name");
            if (jsonObject.has("num_of_documents"))
                b.num_of_documents = jsonObject.getString("num_of_documents");
            if (jsonObject.has("fees"))
                b.fees = jsonObject.getString("fees");
            if (jsonObject.has("dependent_list"))
                b.dependent_list = jsonObject.getString("dependent_list");
            if (jsonObject.has("data_group"))
                b.data_group = jsonObject.getString("data_group");
            if (jsonObject.has("fees_date"))
                b.fees_date = jsonObject.getString("fees_date");
            if (jsonObject.has("accur_intere"))
                b.accur_intere = jsonObject.getString("accur_intere");
            if (jsonObject.has("amount_inves"))
                b.amount_inves = jsonObject.getString("amount_inves");
            if (jsonObject.has("date_of_purchase"))
                b.date_of_purchase = jsonObject.getString("date_of_purchase");
            if (jsonObject.has("certificate_no"))
                b.certificate_no = jsonObject.getString("certificate_no");
            if (jsonObject.has("amount_invest"))
                b.amount_invest = jsonObject.getString("amount_invest");
            if (jsonObject.has("date_invest"))
                b.date_invest = jsonObject.getString("date_invest");
            if (jsonObject.has("name_invest"))
                b.name_invest = jsonObject.getString("name_invest");
            if (jsonObject.has("data_group"))
                b.data_group = jsonObject.getString("data_group");

            return b;
        } catch (JSONException e) {
            return null;
        }

    }

}
