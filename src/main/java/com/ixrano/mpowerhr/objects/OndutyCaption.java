/*
 * Holds seven caption strings and turns a JSON array into a list of them. The keys read are the
 * same client, from, to, in, out, purpose and show_to keys that Onduty.fromJson reads for values.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OndutyCaption implements Serializable {
    public String clientCaption;
    public String fromCaption;
    public String toCaption;
    public String inCaption;
    public String outCaption;
    public String purposeCaption;
    /**
     * Unlike the other fields it has no Caption suffix; it is filled from "show_to".
     */
    public String showTo;

    public OndutyCaption(){

    }
    public String getClientCaption() {
        return clientCaption;
    }
    /**
     * The accessors from here on use lower-case words after get and set, such as getfromCaption
     * and settoCaption, and callers must use these exact names.
     */
    public String getfromCaption() {
        return fromCaption;
    }
    public String gettoCaption() {
        return toCaption;
    }
    public String getinCaption() {
        return inCaption;
    }
    public String getoutCaption() {
        return outCaption;
    }
    public String getpurposeCaption() {
        return purposeCaption;
    }
    public String getshowTo() {
        return showTo;
    }

    public void setClientCaption(String clientCaption) {
        this.clientCaption = clientCaption;
    }
    public void setfromCaption(String fromCaption) {
        this.fromCaption = fromCaption;
    }
    public void settoCaption(String toCaption) {
        this.toCaption = toCaption;
    }
    public void setinCaption(String inCaption) {
        this.inCaption = inCaption;
    }
    public void setoutCaption(String outCaption) {
        this.outCaption = outCaption;
    }
    public void setpurposeCaption(String purposeCaption) {
        this.purposeCaption = purposeCaption;
    }
    public void setshowTo(String showTo){
        this.showTo = showTo;
    }
    /**
     * Each present key fills one field, and absent keys leave it null. A JSONException returns
     * null. For {"from":"Start","to":"End"}, only fromCaption and toCaption are set.
     */
    public static OndutyCaption fromJson(JSONObject jsonObject)  {
        OndutyCaption leaveApproval = new OndutyCaption();
        try {
            if(jsonObject.has("client"))
                leaveApproval.clientCaption = jsonObject.getString("client");
            if(jsonObject.has("from"))
                leaveApproval.fromCaption = jsonObject.getString("from");
            if(jsonObject.has("to"))
                leaveApproval.toCaption = jsonObject.getString("to");
            if(jsonObject.has("show_to"))
                leaveApproval.showTo = jsonObject.getString("show_to");
            if(jsonObject.has("in"))
                leaveApproval.inCaption = jsonObject.getString("in");
            if(jsonObject.has("out"))
                leaveApproval.outCaption = jsonObject.getString("out");
            if(jsonObject.has("purpose"))
                leaveApproval.purposeCaption = jsonObject.getString("purpose");
        } catch (JSONException e) {
            return null;
        }
        return leaveApproval;
    }
    /**
     * Skips elements that are not objects or that parse to null, so the list may hold fewer
     * entries than the array. Order follows the array.
     */
    public static ArrayList<OndutyCaption> fromJson(JSONArray jsonObjects) {
        ArrayList<OndutyCaption> leaveApprovals = new ArrayList<OndutyCaption>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            OndutyCaption leaveApproval = OndutyCaption.fromJson(jsonObject);
            if (leaveApproval != null) {
                leaveApprovals.add(leaveApproval);
            }
        }
        return leaveApprovals;
    }

}
