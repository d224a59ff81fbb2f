/*
 * Carries one report's title and content, previous and next year, month and batch values, and two
 * extra strings, parsed from a raw JSON response string or given to the constructor. fromJson
 * parses the whole text, descends into its "result" object and copies each key present there. It
 * never returns null: a JSONException at any step ends reading early, and the object is returned
 * with whatever was set up to that point, possibly with every field null.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalReport implements Serializable {

    public String title;
    public String content;
    public String prevYear;
    public String prevMonth;
    public String nextYear;
    public String nextMonth;
    public String prevBatch;
    public String nextBatch;
    public String extra1;
    public String extra2;

    public GlobalReport() {
        // Empty default constructor
    }

    /**
     * The parameter order is prevYear, prevMonth, nextMonth, nextYear, so the next pair is month
     * before year, unlike the previous pair. Callers must pass nextMonth fifth and nextYear sixth.
     */
    public GlobalReport(String title, String content, String prevYear, String prevMonth, String nextMonth, String nextYear, String prevBatch, String nextBatch, String extra1, String extra2) {
        this.title = title;
        this.content = content;
        this.prevYear = prevYear;
        this.prevMonth = prevMonth;
        this.nextYear = nextYear;
        this.nextMonth = nextMonth;
        this.prevBatch = prevBatch;
        this.nextBatch = nextBatch;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    public String getContent() {
        return content;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getNextBatch() {
        return nextBatch;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public String getNextYear() {
        return nextYear;
    }

    public String getPrevBatch() {
        return prevBatch;
    }

    public String getPrevMonth() {
        return prevMonth;
    }

    public String getPrevYear() {
        return prevYear;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setNextBatch(String nextBatch) {
        this.nextBatch = nextBatch;
    }

    public void setNextMonth(String nextMonth) {
        this.nextMonth = nextMonth;
    }

    public void setNextYear(String nextYear) {
        this.nextYear = nextYear;
    }

    public void setPrevBatch(String prevBatch) {
        this.prevBatch = prevBatch;
    }

    public void setPrevMonth(String prevMonth) {
        this.prevMonth = prevMonth;
    }

    public void setPrevYear(String prevYear) {
        this.prevYear = prevYear;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes the full response text, not a JSONObject, and expects the fields under a top-level
     * "result" key, e.g. {"result":{"title":"..."}}.
     */
    public static GlobalReport fromJson(String jsonObjects) {
        GlobalReport b = new GlobalReport();
        // Deserialize json into object fields
        try {
            // new JSONObject throws JSONException on malformed text, and getJSONObject throws if
            // "result" is missing or is not an object. Both cases end in the empty catch, which
            // returns a report with all fields null.
            JSONObject json = new JSONObject(jsonObjects);
            JSONObject jsonObject = json.getJSONObject("result");

            if (jsonObject.has("title")) {
                b.title = jsonObject.getString("title");
            }

            if (jsonObject.has("content")) {
                b.content = jsonObject.getString("content");
            }

            // Keys here are camelCase, such as prevYear, unlike the snake_case keys in the other
            // classes, so the server JSON must use exactly this spelling.
            if (jsonObject.has("prevYear")) {
                b.prevYear = jsonObject.getString("prevYear");
            }

            if (jsonObject.has("prevMonth")) {
                b.prevMonth = jsonObject.getString("prevMonth");
            }

            if (jsonObject.has("nextYear")) {
                b.nextYear = jsonObject.getString("nextYear");
            }

            if (jsonObject.has("nextMonth")) {
                b.nextMonth = jsonObject.getString("nextMonth");
            }

            if (jsonObject.has("prevBatch")) {
                b.prevBatch = jsonObject.getString("prevBatch");
            }

            if (jsonObject.has("nextBatch")) {
                b.nextBatch = jsonObject.getString("nextBatch");
            }

            if (jsonObject.has("extra1")) {
                b.extra1 = jsonObject.getString("extra1");
            }

            if (jsonObject.has("extra2")) {
                b.extra2 = jsonObject.getString("extra2");
            }


        } catch (JSONException e) {
        }
        // Return new object
        return b;
    }
}
