/*
 * Maps JSON records into plain string-holding objects. The single-object fromJson copies each key
 * that is present into the field of the same name, and the array fromJson calls it for every
 * element and gathers the results. All values stay strings exactly as getString returns them;
 * nothing is parsed into numbers or dates. Keys absent from the JSON leave their fields null, so
 * callers reading the getters must expect null.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SukanyaSamriddhiModel implements Serializable {

    public String accur_interest;
    public String dependent_list;
    public String id;
    public String certificate_no;
    public String name_invest_dau;
    public String account_open_date;
    public String triplets;
    public String doubles;


    public String getAccount_open_date() {
        return account_open_date;
    }

    public String getAccur_interest() {
        return accur_interest;
    }

    public String getCertificate_no() {
        return certificate_no;
    }

    public String getDependent_list() {
        return dependent_list;
    }

    public String getDoubles() {
        return doubles;
    }

    public String getId() {
        return id;
    }

    public String getName_invest_dau() {
        return name_invest_dau;
    }

    public String getTriplets() {
        return triplets;
    }

    public void setAccount_open_date(String account_open_date) {
        this.account_open_date = account_open_date;
    }

    public void setAccur_interest(String accur_interest) {
        this.accur_interest = accur_interest;
    }

    public void setCertificate_no(String certificate_no) {
        this.certificate_no = certificate_no;
    }

    public void setDependent_list(String dependent_list) {
        this.dependent_list = dependent_list;
    }

    public void setDoubles(String doubles) {
        this.doubles = doubles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName_invest_dau(String name_invest_dau) {
        this.name_invest_dau = name_invest_dau;
    }

    public void setTriplets(String triplets) {
        this.triplets = triplets;
    }


    /**
     * Reads only the eight known keys, each guarded by has() so a missing key is skipped rather
     * than thrown. A JSONException from any getString abandons the whole object and returns null,
     * discarding fields already filled, so the caller sees either a complete parse or nothing. The
     * input must be non-null, since has() is called on it directly.
     */
    public static SukanyaSamriddhiModel fromJson(JSONObject jsonObject) {
        SukanyaSamriddhiModel b = new SukanyaSamriddhiModel();

        try {
            if (jsonObject.has("id"))
                b.id = jsonObject.getString("id");
            if (jsonObject.has("certificate_no"))
                b.certificate_no = jsonObject.getString("certificate_no");
            if (jsonObject.has("dependent_list"))
                b.dependent_list = jsonObject.getString("dependent_list");
            if (jsonObject.has("name_invest_dau"))
                b.name_invest_dau = jsonObject.getString("name_invest_dau");
            if (jsonObject.has("account_open_date"))
                b.account_open_date = jsonObject.getString("account_open_date");
            if (jsonObject.has("triplets"))
                b.triplets = jsonObject.getString("triplets");
            if (jsonObject.has("doubles"))
                b.doubles = jsonObject.getString("doubles");
            if (jsonObject.has("accur_interest"))
                b.accur_interest = jsonObject.getString("accur_interest");

            return b;
        } catch (JSONException e) {
            return null;
        }

    }


    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<SukanyaSamriddhiModel> fromJson(JSONArray jsonObjects) {
        // The list is presized to the array length, the most it can hold. Elements that fail are
        // left out, so the result can be shorter: a three-element array whose middle entry is a
        // number yields two models.
        ArrayList<SukanyaSamriddhiModel> users = new ArrayList<SukanyaSamriddhiModel>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                // getJSONObject throws when the element is not an object, and continue skips that
                // slot instead of failing the whole list.
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            SukanyaSamriddhiModel booking = SukanyaSamriddhiModel.fromJson(userJson);
            // A null here means the element's values could not be read, so it is dropped rather
            // than stored.
            if (booking != null) {
                users.add(booking);
            }

        }
        return users;

    }

}
