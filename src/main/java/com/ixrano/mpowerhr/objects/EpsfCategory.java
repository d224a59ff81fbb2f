/*
 * Holds one category record, with a section id, group, description, help text, summary and edit
 * flag, parsed from JSON. fromJson copies each present key into the matching field and returns
 * null if reading any key throws, and the array overload applies it per element and keeps the
 * non-null results. Getters return the raw stored values, so absent keys come back as null.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpsfCategory implements Serializable{
    public String sectionId;
    public String itdfGroup;
    public String description;
    public String helptext;
    public String summary;
    /**
     * The edit flag is kept as the string read from can_edit and is not parsed to a boolean.
     */
    public String canEdit;

    public EpsfCategory() {
    }
    /**
     * Missing keys are skipped by has(), so only a read that throws a JSONException makes the
     * whole result null, and fields already filled are discarded with it.
     */
    public static EpsfCategory fromJson(JSONObject jsonObject)
    {
        EpsfCategory b = new EpsfCategory();
        try {
            if (jsonObject.has("section_id"))
                b.sectionId = jsonObject.getString("section_id");
            if (jsonObject.has("itdf_group"))
                b.itdfGroup = jsonObject.getString("itdf_group");
            if (jsonObject.has("description"))
                b.description = jsonObject.getString("description");
            if (jsonObject.has("helptext"))
                b.helptext = jsonObject.getString("helptext");
            if (jsonObject.has("summary"))
                b.summary = jsonObject.getString("summary");
            if (jsonObject.has("can_edit"))
                b.canEdit = jsonObject.getString("can_edit");
        } catch (JSONException e) {
            return null;
        }

        return b;
    }
    /**
     * Skips elements that are not JSON objects and drops failed conversions, so the returned list
     * can be shorter than the array; an empty array gives an empty list.
     */
    public static ArrayList<EpsfCategory> fromJson(JSONArray jsonObjects) {
        ArrayList<EpsfCategory> users = new ArrayList<EpsfCategory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            EpsfCategory user = EpsfCategory.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public String getDescription() {
        return description;
    }

    public String getHelptext() {
        return helptext;
    }

    public String getITDFGroup() {
        return itdfGroup;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSummary() {
        return summary;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public void setITDFGroup(String iTDF_Group) {
        this.itdfGroup = iTDF_Group;
    }

    public void setSectionId(String section_id) {
        this.sectionId = section_id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * canEdit comes before summary in this parameter list, unlike the field order, so positional
     * callers must follow this list.
     */
    public EpsfCategory(String section_id, String iTDF_Group, String description, String helptext, String canEdit, String summary) {
        this.sectionId = section_id;
        this.itdfGroup = iTDF_Group;
        this.description = description;
        this.helptext = helptext;
        this.summary = summary;
        this.canEdit = canEdit;
    }
}
