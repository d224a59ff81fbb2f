/*
 * Holds one entry of four strings (field_name, display_name, access_type and value) read from JSON
 * keys of the same names, and turns a JSON array of such objects into a list.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformation implements Serializable {
    public String field_name;
    public String display_name;
    public String access_type;
    public String value;
    public PersonalInformation(){

    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getAccess_type() {
        return access_type;
    }

    public void setAccess_type(String access_type) {
        this.access_type = access_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Absent keys leave their field null. A JSONException returns null, which the array form
     * treats as a row to drop.
     */
    public static PersonalInformation fromJson(JSONObject jsonObject)  {
        PersonalInformation pay = new PersonalInformation();
        try {
            if(jsonObject.has("field_name"))
                pay.field_name = jsonObject.getString("field_name");
            if(jsonObject.has("display_name"))
                pay.display_name = jsonObject.getString("display_name");
            if(jsonObject.has("access_type"))
                pay.access_type = jsonObject.getString("access_type");
            if(jsonObject.has("value"))
                pay.value = jsonObject.getString("value");
        } catch (JSONException e) {
            return null;
        }
        return pay;
    }
    /**
     * Skips non-object elements and null results and keeps array order. For
     * [{"field_name":"a","value":"1"},{}] it returns two entries, the second with all four fields
     * null.
     */
    public static ArrayList<PersonalInformation> fromJson(JSONArray jsonObjects) {
        ArrayList<PersonalInformation> payLists = new ArrayList<PersonalInformation>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            PersonalInformation pay = PersonalInformation.fromJson(jsonObject);
            if (pay != null) {
                payLists.add(pay);
            }
        }
        return payLists;
    }

}
