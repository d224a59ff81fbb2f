/*
 * Holds one pay line, with type, description, amount and style, and builds it from org.json data.
 * The accessors use Pay-prefixed names that differ from the field names. The array overload
 * converts each object element through the single-object parser and keeps the non-null results.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCTC implements Serializable
{



    public String description;
    public String amount;
    /**
     * Read from the "style" key and stored unchanged; nothing here interprets the value.
     */
    public String style;
    /**
     * Filled from the JSON key "type" and exposed through getPayType and setPayType.
     */
    public String mypay_type;


    public MyCTC()
    {
    }


    public String getPayAmount() {
        return amount;
    }

    public String getPayDescription() {
        return description;
    }


    public String getPayStyle() {
        return style;
    }



    public String getPayType() {
        return mypay_type;
    }

    public void setPayAmount(String amount) {
        this.amount = amount;
    }

    public void setPayDescription(String description) {
        this.description = description;
    }

    public void setPayStyle(String style) {
        this.style = style;
    }

    public void setPayType(String mypay_type) {
        this.mypay_type = mypay_type;
    }


    /**
     * Missing keys leave their fields null. A JSONException from getString returns null, so the
     * array overload drops this element.
     */
    public static MyCTC fromJson(JSONObject jsonObject) {
        MyCTC u = new MyCTC();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("type")) {
                u.mypay_type = jsonObject.getString("type");
            }
            if (jsonObject.has("amount")) {
                u.amount = jsonObject.getString("amount");
            }
            if (jsonObject.has("description")) {
                u.description = jsonObject.getString("description");
            }
            if (jsonObject.has("style")) {
                u.style = jsonObject.getString("style");
            }

        }
        catch (JSONException e) {
            return null;
        }
        // Return new object
        return u;
    }

    /**
     * The argument order is type, description, amount, style, matching the assignments below. A
     * call that passes amount before description would store the two swapped.
     */
    public MyCTC(String mypay_type,
                      String description,
                      String amount,
                      String style) {
        this.mypay_type = mypay_type;
        this.description = description;
        this.amount = amount;
        this.style = style;

    }
    public static ArrayList<MyCTC> fromJson(JSONArray jsonObjects) {
        ArrayList<MyCTC> users = new ArrayList<MyCTC>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson;
            MyCTC user;
            try {
                // A non-object element throws here and is skipped; for example, an array holding
                // an object, the number 5 and another object gives two records.
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            user = MyCTC.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }

        }

        return users;
    }
}
