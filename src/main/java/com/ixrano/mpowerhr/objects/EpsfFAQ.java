/*
 * Holds one FAQ entry, with its id, group id, question text, answer and answer_wrap text, parsed
 * from JSON. The single-object fromJson fills the fields whose keys are present and returns null
 * on a JSONException, and the array overload collects the non-null results. Only the implicit
 * no-argument constructor exists, so instances come from fromJson or are filled through setters.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field name matches its JSON key one for one, and the getter and setter names follow the
 * same spelling.
 */
public class EpsfFAQ implements Serializable{
    public String faq_id;
    public String group_id;
    public String query;
    public String answer;
    public String answer_wrap;
    public static EpsfFAQ fromJson(JSONObject jsonObject)
    {
        EpsfFAQ b = new EpsfFAQ();
        try {
            if (jsonObject.has("faq_id"))
                b.faq_id = jsonObject.getString("faq_id");
            if (jsonObject.has("group_id"))
                b.group_id = jsonObject.getString("group_id");
            if (jsonObject.has("query"))
                b.query = jsonObject.getString("query");
            if (jsonObject.has("answer"))
                b.answer = jsonObject.getString("answer");
            if (jsonObject.has("answer_wrap"))
                b.answer_wrap = jsonObject.getString("answer_wrap");
        } catch (JSONException e) {
            return null;
        }

        return b;
    }
    /**
     * Elements that are not JSON objects, or that fail to parse, are left out, so the list keeps
     * array order but may be shorter; an empty array gives an empty list.
     */
    public static ArrayList<EpsfFAQ> fromJson(JSONArray jsonObjects) {
        ArrayList<EpsfFAQ> users = new ArrayList<EpsfFAQ>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            EpsfFAQ user = EpsfFAQ.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswer_wrap() {
        return answer_wrap;
    }

    public String getFaq_id() {
        return faq_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getQuery() {
        return query;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswer_wrap(String answer_wrap) {
        this.answer_wrap = answer_wrap;
    }

    public void setFaq_id(String faq_id) {
        this.faq_id = faq_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
