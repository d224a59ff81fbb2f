/*
 * Holds one category record as six strings and builds records from org.json data. The JSONArray
 * overload of fromJson passes each object element to the JSONObject overload and keeps only the
 * non-null results, in array order. The JSON keys are snake_case while the fields are camelCase:
 * for example, section_id fills sectionId and can_edit fills canEdit.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITDFCategory implements Serializable {

    /**
     * All values stay as text, and each one is null until it is set.
     */
    public String sectionId, itdfGroup, description, helptext, summary, canEdit;

    public ITDFCategory() {}

    public String getSectionId() {
        return sectionId;
    }

    public String getITDFGroup() {
        return itdfGroup;
    }

    public String getDescription() {
        return description;
    }

    public String getHelptext() {
        return helptext;
    }

    public String getSummary() {
        return summary;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setITDFGroup(String itdfGroup) {
        this.itdfGroup = itdfGroup;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHelptext(String helptext) {
        this.helptext = helptext;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * The parameter order is sectionId, itdfGroup, description, helptext, canEdit, summary, so
     * callers must pass canEdit fifth and summary sixth. Assignment goes by name, so the fields
     * end up correct as long as the arguments follow this order.
     */
    public ITDFCategory(String sectionId, String itdfGroup, String description, String helptext,
                        String canEdit, String summary) {
        this.sectionId = sectionId;
        this.itdfGroup = itdfGroup;
        this.description = description;
        this.helptext = helptext;
        this.summary = summary;
        this.canEdit = canEdit;
    }

    /**
     * A missing key leaves its field null, while a JSONException from any getString makes the
     * whole result null. jsonObject must be non-null.
     */
    public static ITDFCategory fromJson(JSONObject jsonObject) {

        ITDFCategory l = new ITDFCategory();

        try {
            // Deserialize json into object fields
            if (jsonObject.has("section_id"))
                l.sectionId = jsonObject.getString("section_id");
            if (jsonObject.has("itdf_group"))
                l.itdfGroup = jsonObject.getString("itdf_group");
            if (jsonObject.has("description"))
                l.description = jsonObject.getString("description");
            if (jsonObject.has("helptext"))
                l.helptext = jsonObject.getString("helptext");
            if (jsonObject.has("summary"))
                l.summary = jsonObject.getString("summary");
            if (jsonObject.has("can_edit"))
                l.canEdit = jsonObject.getString("can_edit");
        } catch (JSONException e) {
            return null;
        }

        // Return new object
        return l;
    }

    /**
     * Elements that are not objects, or that fail to parse, are skipped, so the list can be
     * shorter than the array. An empty array yields an empty list.
     */
    public static ArrayList<ITDFCategory> fromJson(JSONArray jsonObjects) {
        ArrayList<ITDFCategory> itdfCategories = new ArrayList<ITDFCategory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject itdfCategoryJson = null;
            try {
                itdfCategoryJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ITDFCategory l = ITDFCategory.fromJson(itdfCategoryJson);
            if (l != null) {
                itdfCategories.add(l);
            }
        }

        return itdfCategories;
    }

}
