/*
 * Holds one pay line as four strings and builds such lines from JSON. The array form walks the
 * array, passes each object to the single-object form and keeps the results in order. pdfFromJson
 * pulls a content string out of a whole response.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mypay implements Serializable {
    public String mypay_type;
    public String description;
    public String amount;
    public String style;
    public Mypay(){}

    public Mypay(String mypay_type,String description,String amount,String style)
    {
        this.mypay_type      = mypay_type;
        this.description     = description;
        this.amount          = amount;
        this.style           = style;
    }
    public String getPayType()
    {
        return mypay_type;
    }
    public String getPayDescription(){ return description;}
    public String getPayAmount(){ return amount;}
    public String getPayStyle(){ return style;}

    public void setPayType(String mypay_type) { this.mypay_type = mypay_type; }
    public void setPayDescription(String description){ this.description = description; }
    public void setPayAmount(String amount){ this.amount = amount; }
    public void setPayStyle(String style){ this.style = style; }

    /**
     * Copies only the keys that are present, so absent ones leave their field null. A
     * JSONException from any read returns null instead of a partly filled object.
     */
    public static Mypay fromJson(JSONObject jsonObject)  {
        Mypay pay = new Mypay();
        try {
            if(jsonObject.has("type"))
                pay.mypay_type = jsonObject.getString("type");
            if(jsonObject.has("amount"))
                pay.amount  = jsonObject.getString("amount");
            if(jsonObject.has("description"))
                pay.description = jsonObject.getString("description");
            if(jsonObject.has("style"))
                pay.style = jsonObject.getString("style");
        } catch (JSONException e) {
            return null;
        }
        return pay;
    }
    /**
     * There are three outcomes. {"result":{"content":"x"}} gives "x". A result object without
     * content gives null. Text that fails to parse or has no "result" throws; the exception is
     * swallowed and "NORECORDS" is returned.
     */
    public static String pdfFromJson(String response){
        String result="NORECORDS";
        try {
            JSONObject respObject = new JSONObject(response);
            JSONObject resultObject = respObject.getJSONObject("result");
            if(resultObject.has("content"))
                result = resultObject.getString("content");
            else
                return result=null;

        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Elements that are not objects, and objects whose parse returns null, are skipped, so the
     * list can be shorter than the array. For example, [{}, 5, {}] yields two Mypay with all
     * fields null.
     */
    public static ArrayList<Mypay> fromJson(JSONArray jsonObjects) {
        ArrayList<Mypay> payLists = new ArrayList<Mypay>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            Mypay pay = Mypay.fromJson(jsonObject);
            if (pay != null) {
                payLists.add(pay);
            }
        }
        return payLists;
    }
}
