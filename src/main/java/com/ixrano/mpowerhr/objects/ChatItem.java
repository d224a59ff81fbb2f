/*
 * Represents one application item with a title, summary, code, submission date, status, template,
 * regId and an apply-status flag, and builds it from JSON in two ways. fromJson(JSONObject) maps
 * keys from a flat object and returns null on a JSONException; the array overload collects those
 * results. fromJsonString parses a whole response string, descends into its "result" object and
 * fills only four fields. On failure it returns an item, never null. All fields are Strings, so
 * Serializable needs no custom code.
 */
package com.ixrano.mpowerhr.objects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem implements Serializable {

    public String summary;
    public String title;
    public String code;
    public String applicationDate;      // Date of submission
    public String status;               // status
    public String regId;
    public String template;
    /**
     * Both parsers fill this from the "can_apply" key, not from a key of the same name.
     */
    public String canApplyStatus;

    public ChatItem() {
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public String getCanApplyStatus() {
        return canApplyStatus;
    }

    public String getCode() {
        return code;
    }

    public String getRegId() {
        return regId;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public void setCanApplyStatus(String canApplyStatus) {
        this.canApplyStatus = canApplyStatus;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The parameter order differs from the field declaration order: callers pass title first and
     * summary second, and canApplyStatus last.
     */
    public ChatItem(String title, String summary, String code, String applicationDate,
                    String status, String template, String regId, String canApplyStatus) {
        this.title = title;
        this.summary = summary;
        this.code = code;
        this.applicationDate = applicationDate;
        this.status = status;
        this.template = template;
        this.regId = regId;
        this.canApplyStatus = canApplyStatus;
    }

    /**
     * Key names differ from field names here: "can_apply" goes to canApplyStatus, "applied_date"
     * to applicationDate and "reg_id" to regId. Missing keys leave fields null. Any JSONException
     * turns the whole result into null.
     */
    public static ChatItem fromJson(JSONObject jsonObject) {
        ChatItem chatItem = new ChatItem();

        // Deserialize json into object fields
        try {
            if (jsonObject.has("title")) {
                chatItem.title = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                chatItem.summary = jsonObject.getString("summary");
            }
            if (jsonObject.has("code")) {
                chatItem.code = jsonObject.getString("code");
            }
            if (jsonObject.has("can_apply")) {
                chatItem.canApplyStatus = jsonObject.getString("can_apply");
            }
            if (jsonObject.has("applied_date")) {
                chatItem.applicationDate = jsonObject.getString("applied_date");
            }
            if (jsonObject.has("status")) {
                chatItem.status = jsonObject.getString("status");
            }
            if (jsonObject.has("template")) {
                chatItem.template = jsonObject.getString("template");
            }
            if (jsonObject.has("reg_id")) {
                chatItem.regId = jsonObject.getString("reg_id");
            }
        } catch (JSONException e) {
            chatItem = null;
        }
        return chatItem;
    }

    // Creating chatItem from the "result" object of a JSON string
    public static ChatItem fromJsonString(String jsonString, Context context) {
        // The string must parse as an object holding a "result" object; otherwise the caught
        // JSONException leaves this item with every field null. If a later getString throws,
        // fields set before it are kept. Callers must therefore inspect fields rather than test
        // for null to detect a failed parse. Only code, template, reg_id and can_apply are read;
        // title, summary, status and applicationDate stay null.
        ChatItem chatItem =  new ChatItem();
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONObject answer = obj.getJSONObject("result");

            if (answer.has("code")) {
                chatItem.setCode(answer.getString("code"));

            }
            if (answer.has("template")) {
                chatItem.setTemplate(answer.getString("template"));
            }
            if (answer.has("reg_id")) {
                chatItem.setRegId(answer.getString("reg_id"));
            }
            if (answer.has("can_apply")) {
                chatItem.setCanApplyStatus(answer.getString("can_apply"));
            }
        } catch (JSONException e) {
        }

            return chatItem;
    }

    /**
     * The array must be non-null. Elements that are not objects are skipped and objects that parse
     * to null are left out, so the list keeps the array's order minus the dropped entries.
     */
    public static ArrayList<ChatItem> fromJson(JSONArray jsonObjects) {
        ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ChatItem chatItem = ChatItem.fromJson(jsonObject);
            if (chatItem != null) {
                chatItems.add(chatItem);
            }
        }
        return chatItems;
    }
}
