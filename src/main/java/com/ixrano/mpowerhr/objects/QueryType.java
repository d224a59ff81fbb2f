/*
 * Describes one query type with its id, name, description, attachment flag and child count, and
 * decodes it from JSON either one object at a time or from a whole array. The array overload
 * passes each element to the object overload and drops the elements that fail.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryType {
    public String id,query_type_id, name, description,attachment_required,children;
    public QueryType(){

    }
    /**
     * Returns null if any getString throws JSONException; an absent key just leaves its field
     * null.
     */
    public static QueryType fromJson(JSONObject object) {
        QueryType obj = new QueryType();
        try {
            if (object.has("id")) obj.id = object.getString("id");
            if (object.has("query_type_id")) obj.query_type_id = object.getString("query_type_id");
            if (object.has("name")) obj.name = object.getString("name");
            // The server key "sub_count" is stored in the field children, so getChildren returns a
            // count string, not a list of child types.
            if (object.has("sub_count")) obj.children = object.getString("sub_count");
            if (object.has("description")) obj.description = object.getString("description");
            if (object.has("attachment_required")) obj.attachment_required= object.getString("attachment_required");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }
    public String getAttachment_required() {
        return attachment_required;
    }
    public String getChildren() {
        return children;
    }
    public String getDescription() {
        return description;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getQuery_type_id() {
        return query_type_id;
    }
    public void setAttachment_required(String attachment_required) {
        this.attachment_required = attachment_required;
    }
    public void setChildren(String childern) {
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setQuery_type_id(String query_type_id) {
        this.query_type_id = query_type_id;
    }
    /**
     * Sets only id and name; query_type_id, description, attachment_required and children stay
     * null.
     */
    public QueryType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Skips elements that aren't JSON objects and those whose decode returns null. The result can
     * therefore be shorter than the array, but it keeps the array's order.
     */
    public static ArrayList<QueryType> fromJson(JSONArray jsonArray) {
        JSONObject queryTypeJson;
        ArrayList<QueryType> queryTypeList = new ArrayList<QueryType>(jsonArray.length());
        // Process each result in json array, decode and convert to query type object
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                queryTypeJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            QueryType queryType = QueryType.fromJson(queryTypeJson);
            if (queryType != null) {
                queryTypeList.add(queryType);
            }
        }

        return queryTypeList;
    }
}
