/*
 * Turns JSON records into string-field objects, with a single-object fromJson that copies each
 * present key into the matching field and an array fromJson that runs it per element. This parser
 * catches every Exception and still returns the object, so a record can come back partly filled:
 * keys read before the failure are set, and the rest stay null. Every field is a raw string;
 * values such as rating or mandatory are not converted, so callers compare or parse them
 * themselves.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TRQueryErrorList implements Serializable {

    public String query_id;
    public String query_code;
    public String subject;
    public String pr_query_tool_rating_id;
    public String rating;
    public String is_escalated;
    public String question_id;
    public String question_name;
    public String type;
    public String field_name;
    public String mandatory;



    /**
     * Keys are read in the fixed order below. If, say, the value for "rating" cannot be read,
     * query_id, query_code, subject and pr_query_tool_rating_id keep their values while rating and
     * every later field remain null. The result is never null for a non-null input.
     */
    public static TRQueryErrorList fromJson(JSONObject jsonObject) {
        TRQueryErrorList trQueryErrorList = new TRQueryErrorList();
        try {
            if (jsonObject.has("query_id"))
                trQueryErrorList.query_id = jsonObject.getString("query_id");
            if (jsonObject.has("query_code"))
                trQueryErrorList.query_code = jsonObject.getString("query_code");
            if (jsonObject.has("subject"))
                trQueryErrorList.subject = jsonObject.getString("subject");
            if (jsonObject.has("pr_query_tool_rating_id"))
                trQueryErrorList.pr_query_tool_rating_id = jsonObject.getString("pr_query_tool_rating_id");
            if (jsonObject.has("rating"))
                trQueryErrorList.rating = jsonObject.getString("rating");
            if (jsonObject.has("is_escalated"))
                trQueryErrorList.is_escalated = jsonObject.getString("is_escalated");
            if (jsonObject.has("question_id"))
                trQueryErrorList.question_id = jsonObject.getString("question_id");
            if (jsonObject.has("question_name"))
                trQueryErrorList.question_name = jsonObject.getString("question_name");
            if (jsonObject.has("type"))
                trQueryErrorList.type = jsonObject.getString("type");
            if (jsonObject.has("field_name"))
                trQueryErrorList.field_name = jsonObject.getString("field_name");
            if (jsonObject.has("mandatory"))
                trQueryErrorList.mandatory = jsonObject.getString("mandatory");
        }
        catch (Exception e)
        {
        }
        // The empty catch swallows the failure, so this return is reached both after a full read
        // and after an aborted one; callers cannot tell the two apart.
        return trQueryErrorList;
    }

    public String getField_name() {
        return field_name;
    }

    public String getIs_escalated() {
        return is_escalated;
    }

    public String getMandatory() {
        return mandatory;
    }

    public String getPr_query_tool_rating_id() {
        return pr_query_tool_rating_id;
    }

    public String getQuery_code() {
        return query_code;
    }

    public String getQuery_id() {
        return query_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public String getQuestion_name() {
        return question_name;
    }

    public String getRating() {
        return rating;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setIs_escalated(String is_escalated) {
        this.is_escalated = is_escalated;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public void setPr_query_tool_rating_id(String pr_query_tool_rating_id) {
        this.pr_query_tool_rating_id = pr_query_tool_rating_id;
    }

    public void setQuery_code(String query_code) {
        this.query_code = query_code;
    }

    public void setQuery_id(String query_id) {
        this.query_id = query_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setQuestion_name(String question_name) {
        this.question_name = question_name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static ArrayList<TRQueryErrorList> fromJson(JSONArray jsonObjects) {
        // The list starts with default capacity and grows as records are added, one per element
        // that is a JSON object.
        ArrayList<TRQueryErrorList> users = new ArrayList<TRQueryErrorList>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject variousJson = null;
            try {
                // An element that is not a JSON object throws and is skipped, so the list may be
                // shorter than the array; [{...}, "x", {...}] gives two entries.
                variousJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            TRQueryErrorList various = TRQueryErrorList.fromJson(variousJson);
            if (various != null) {
                users.add(various);
            }

        }
        return users;
    }
}
