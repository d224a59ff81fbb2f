/*
 * Holds one query record as plain String fields and builds it from JSON sent by the server. The
 * JSONObject overload of fromJson copies each known key into its field. The JSONArray overload
 * walks an array, hands each element to the JSONObject overload and keeps only the objects that
 * decode. A key missing from the input leaves its field null, so a caller must expect null from
 * any getter. The fields are public, so the getters and setters are only one of two ways to reach
 * the same state.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable works because every field is a String; adding a field of a non-serializable type
 * would make serializing a Query throw at runtime.
 */
public class Query implements Serializable {
    /**
     * Every value, including ids, dates, ratings and flags, is kept as the raw string from the
     * JSON; nothing is parsed into a number, date or boolean here.
     */
    public String queryId, queryCode, subject, message, queryDate, queryType, status, respondedBy, responseBy, category,attachmentId,attachmentRequired,feedbackRequired,responseId,responseAllowed,statusId,prRatingRequired,respondDate,isEscalated,rating;
    /**
     * Leaves every field null; fromJson relies on this so that it only has to fill the keys that
     * are present.
     */
    public Query(){

    }

    /**
     * Returns a new Query, or null as soon as any getString call throws JSONException; in that
     * case the fields already read are discarded with the object. Each has() check means an absent
     * key is skipped rather than causing a failure.
     */
    public static Query fromJson(JSONObject object) {
        Query obj = new Query();
        try {
            if (object.has("query_id")) obj.queryId = object.getString("query_id");
            if (object.has("query_code")) obj.queryCode = object.getString("query_code");
            if (object.has("subject")) obj.subject = object.getString("subject");
            if (object.has("message")) obj.message = object.getString("message");
            // Runs after the "message" line, so when both keys are present "msg" wins; for example
            // {"message":"a","msg":"b"} gives message "b".
            if (object.has("msg")) obj.message = object.getString("msg");
            if (object.has("query_date")) obj.queryDate = object.getString("query_date");
            // The same override rule applies here: a "date" value replaces any value already read
            // from "query_date".
            if (object.has("date")) obj.queryDate = object.getString("date");
            if (object.has("query_type")) obj.queryType = object.getString("query_type");
            if (object.has("status")) obj.status = object.getString("status");
            if (object.has("status_id")) obj.statusId = object.getString("status_id");
            if (object.has("responded_by")) obj.respondedBy= object.getString("responded_by");
            if (object.has("response_by")) obj.responseBy= object.getString("response_by");
            if (object.has("response_allowed")) obj.responseAllowed= object.getString("response_allowed");
            // This key is camelCase, unlike the snake_case keys around it, so the input must spell
            // it exactly as "feedbackRequired".
            if (object.has("feedbackRequired")) obj.feedbackRequired= object.getString("feedbackRequired");
            if (object.has("category")) obj.category= object.getString("category");
            if (object.has("respond_date")) obj.respondDate= object.getString("respond_date");
            if (object.has("attachment_id")) obj.attachmentId= object.getString("attachment_id");
            if (object.has("attachment_required")) obj.attachmentRequired= object.getString("attachment_required");
            if (object.has("response_id")) obj.responseId= object.getString("response_id");
            if (object.has("is_escalated")) obj.isEscalated= object.getString("is_escalated");
            if (object.has("rating")) obj.rating= object.getString("rating");
            if (object.has("pr_rating_required")) obj.prRatingRequired= object.getString("pr_rating_required");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }
    public String getAttachment_id() {
        return attachmentId;
    }
    public String getAttachment_required() {
        return attachmentRequired;
    }
    public String getCategory() {
        return category;
    }
    public String getFeedbackRequired() {
        return feedbackRequired;
    }
    public String getIs_escalated() {
        return isEscalated;
    }
    public String getMessage() {
        return message;
    }
    public String getPr_rating_required() {
        return prRatingRequired;
    }
    public String getQueryCode() {
        return queryCode;
    }
    public String getQueryDate() {
        return queryDate;
    }
    public String getQueryId() {
        return queryId;
    }
    public String getQueryType() {
        return queryType;
    }
    public String getRating() {
        return rating;
    }
    public String getRespond_date() {
        return respondDate;
    }
    /**
     * Returns the same field as getResponded_by. That field is filled from the "responded_by" key,
     * not from "response_by", which fills responseBy.
     */
    public String getRespondedBy() {
        return respondedBy;
    }
    public String getResponded_by() {
        return respondedBy;
    }
    public String getResponse_allowed() {
        return responseAllowed;
    }
    public String getResponse_by() {
        return responseBy;
    }
    public String getResponse_id() {
        return responseId;
    }
    public String getStatus() {
        return status;
    }
    public String getStatus_id() {
        return statusId;
    }
    public String getSubject() {
        return subject;
    }
    public void setAttachment_id(String attachment_id) {
        this.attachmentId = attachment_id;
    }
    public void setAttachment_required(String attachment_required) {
        this.attachmentRequired = attachment_required;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public void setFeedbackRequired(String feedbackRequired) {
        this.feedbackRequired = feedbackRequired;
    }
    public void setIs_escalated(String is_escalated) {
        this.isEscalated = is_escalated;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setPr_rating_required(String pr_rating_required) {
        this.prRatingRequired = pr_rating_required;
    }
    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }
    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }
    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }
    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }
    public void setRating(String rating) {
        this.rating = rating;
    }
    public void setRespond_date(String respond_date) {
        this.respondDate = respond_date;
    }
    public void setResponded_by(String responded_by) {
        this.respondedBy = responded_by;
    }
    public void setResponse_allowed(String response_allowed) {
        this.responseAllowed = response_allowed;
    }
    public void setResponse_by(String response_by) {
        this.responseBy = response_by;
    }
    public void setResponse_id(String response_id) {
        this.responseId = response_id;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setStatus_id(String status_id) {
        this.statusId = status_id;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    /**
     * Sets only these eight fields; the other twelve stay null until they are set through a setter
     * or a public field.
     */
    public Query(String queryId, String queryCode, String subject, String message, String queryDate, String queryType, String status, String respondedBy) {
        this.queryId = queryId;
        this.queryCode = queryCode;
        this.subject = subject;
        this.message = message;
        this.queryDate = queryDate;
        this.queryType = queryType;
        this.status = status;
        this.respondedBy = respondedBy;
    }

    /**
     * Overloads the JSONObject version, and the argument's static type picks which one runs. The
     * list is pre-sized to the array length and keeps the array's order, but it may come out
     * shorter. An empty array gives an empty list, never null, while jsonArray itself must be
     * non-null or length() throws NullPointerException.
     */
    public static ArrayList<Query> fromJson(JSONArray jsonArray) {
        JSONObject queryJson;
        ArrayList<Query> queries = new ArrayList<Query>(jsonArray.length());
        // Process each result in json array, decode and convert to query object
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                // An element that is not a JSON object (a string, a number or null) throws here
                // and is skipped by continue; for example [{...}, "x", {...}] yields two queries.
                queryJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            Query query = Query.fromJson(queryJson);
            // Drops elements whose fields failed to decode, so one bad entry doesn't lose the rest
            // of the list.
            if (query != null) {
                queries.add(query);
            }
        }

        return queries;
    }
}
