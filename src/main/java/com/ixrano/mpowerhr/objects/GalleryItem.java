/*
 * Holds one gallery attachment record as three strings, attachment, attachment_file_name and id,
 * copied from a server JSON object or set through setters. The object factory copies each key only
 * if it is present and returns null on a JSONException. The array factory collects the parsed
 * items in array order, skipping elements that are not objects and null results, so the list may
 * be shorter than the array.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryItem implements Serializable {

    public String attachment;
    public String attachment_file_name;
    public String id;

    public GalleryItem() { }

    public String getAttachment() {
        return attachment;
    }

    public String getAttachment_file_name() {
        return attachment_file_name;
    }

    public String getId() {
        return id;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setAttachment_file_name(String attachment_file_name) {
        this.attachment_file_name = attachment_file_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Absent keys leave their fields null, so callers should expect a null attachment, file name
     * or id.
     */
    public static GalleryItem fromJson(JSONObject jsonObject) {
        GalleryItem b = new GalleryItem();
        // Deserialize json into object fields
        try {

            if (jsonObject.has("attachment")) {
                b.attachment = jsonObject.getString("attachment");
            }

            if (jsonObject.has("attachment_file_name")) {
                b.attachment_file_name = jsonObject.getString("attachment_file_name");
            }

            if (jsonObject.has("id")) {
                b.id = jsonObject.getString("id");
            }

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<GalleryItem> fromJson(JSONArray jsonObjects) {
        ArrayList<GalleryItem> users = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            GalleryItem user = GalleryItem.fromJson(userJson);
            // Items that failed to parse are left out instead of being added as null.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

}
