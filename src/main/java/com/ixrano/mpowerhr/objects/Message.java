/*
 * Holds one notification with an id, a subject, a body text and a date, and builds it from
 * org.json data. The array overload passes each object element to the single-object parser and
 * keeps the non-null results. Non-object elements and elements that raise JSONException are
 * therefore left out of the list.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable
{

    public String messageId;
    public String subject;
    /**
     * Holds the body text read from the "content" key, not from a key named "message".
     */
    public String message;
    public String messageDate;



    public Message()
    {
    }

    public String getMessage() {
        return message;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * JSON keys map as follows: "message_id" to messageId, "subject" to subject, "content" to
     * message, and "notification_date" to messageDate. A missing key leaves its field null, and a
     * JSONException makes this method return null.
     */
    public static Message fromJson(JSONObject jsonObject) {
        Message u = new Message();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("message_id")) {
                u.messageId = jsonObject.getString("message_id");
            }
            if (jsonObject.has("subject")) {
                u.subject = jsonObject.getString("subject");
            }
            if (jsonObject.has("content")) {
                u.message = jsonObject.getString("content");
            }
            if (jsonObject.has("notification_date")) {
                u.messageDate = jsonObject.getString("notification_date");
            }

        }
        catch (JSONException e) {
            return null;
        }
        // Return new object
        return u;
    }

    /**
     * The arguments run id, subject, message, date, while the assignments below are written in
     * another order; the order of assignment has no effect.
     */
    public Message(String messageId,
                      String subject,
                      String message,
                      String messageDate) {
        this.messageId = messageId;
        this.messageDate = messageDate;
        this.subject = subject;
        this.message = message;


    }
    public static ArrayList<Message> fromJson(JSONArray jsonObjects) {
        // The capacity matches the array length; dropped elements only make the list shorter.
        ArrayList<Message> users = new ArrayList<Message>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson;
            Message user;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            user = Message.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }

        }

        return users;
    }
}
