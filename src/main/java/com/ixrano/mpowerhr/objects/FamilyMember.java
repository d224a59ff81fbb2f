/*
 * Represents one dependent family member, filled either from a server JSON object or by the
 * seven-argument constructor. The JSON path stores keys such as dependent_name,
 * dependent_relationship and date_of_birth, while the constructor sets name and relation instead.
 * Most display getters pass their values through fixNull, so screens receive "" rather than null
 * or the text "null". The array factory turns a JSONArray into a list, skipping elements that are
 * not objects and objects whose parse fails.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMember implements Serializable {

//    [{"family_id":"4","dependent_name":"AVC","dependent_relationship":"ACV","gender":"Male","date_of_birth":"18\/03\/1990","school_going":"No","hostel_stay":"No","age":"27"},{"family_id":"3","dependent_name":"ABC","dependent_relationship":"ABC","gender":"Male","date_of_birth":"27\/02\/1990","school_going":"Yes","hostel_stay":"Yes","age":"27"},{"family_id":"2","dependent_name":"ZXC","dependent_relationship":"ZXC","gender":"Male","date_of_birth":"26\/02\/1990","school_going":"Yes","hostel_stay":"Yes","age":"27"},{"family_id":"1","dependent_name":"XYZ","dependent_relationship":null,"gender":"Male","date_of_birth":"","school_going":null,"hostel_stay":null,"age":""}]
    public String family_id;
    /**
     * fromJson fills dependent_name and dependent_relationship. getName and getRelation read the
     * separate name and relation fields, which only the constructor or the setters set.
     */
    public String dependent_name;
    public String dependent_relationship;
    /**
     * fromJson reads this field from a JSON key spelled exactly like it, so renaming the field
     * means changing that key string too.
     */
    public String depenetent_add_count;

    public String name;
    public String dateOfbirth;
    public String gender;
    public String relation;
    public String schoolGoing;
    public String age;
    public String hostelStaying;

    public FamilyMember() { }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getDependent_name() {
        return dependent_name;
    }

    public void setDependent_name(String dependent_name) {
        this.dependent_name = dependent_name;
    }

    public String getDependent_relationship() {
        return dependent_relationship;
    }

    public void setDependent_relationship(String dependent_relationship) {
        this.dependent_relationship = dependent_relationship;
    }

    public String getDepenetent_add_count() {
        return depenetent_add_count;
    }

    public void setDepenetent_add_count(String depenetent_add_count) {
        this.depenetent_add_count = depenetent_add_count;
    }

    /**
     * This getter and the other display getters that follow return fixNull of their field, so a
     * missing value or the text "null" reads as "".
     */
    public String getAge() {
        return fixNull(age);
    }

    /**
     * getDOB and getDateOfbirth read the same field, but only getDOB normalizes it through
     * fixNull, so getDateOfbirth can return null or "null".
     */
    public String getDOB() {
        return fixNull(dateOfbirth);
    }

    public String getDateOfbirth() {
        return dateOfbirth;
    }

    public String getGender() {
        return fixNull(gender);
    }

    public String getHostelStaying() {
        return fixNull(hostelStaying);
    }

    public String getName() {
        return fixNull(name);
    }

    public String getRelation() {
        return fixNull(relation);
    }

    public String getSchoolGoing() {
        return fixNull(schoolGoing);
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * setDOB and setDateOfbirth both write dateOfbirth.
     */
    public void setDOB(String DOB) {
        this.dateOfbirth = DOB;
    }

    public void setDateOfbirth(String dateOfbirth) {
        this.dateOfbirth = dateOfbirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHostelStaying(String hostelStaying) {
        this.hostelStaying = hostelStaying;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setSchoolGoing(String schoolGoing) {
        this.schoolGoing = schoolGoing;
    }

    /**
     * Sets only the display fields; family_id, dependent_name, dependent_relationship and
     * depenetent_add_count stay null.
     */
    public FamilyMember(String name, String dateOfbirth, String gender,
                        String relation, String schoolGoing, String age, String hostelStaying) {
        this.name = name;
        this.dateOfbirth = dateOfbirth;
        this.gender = gender;
        this.relation = relation;
        this.schoolGoing = schoolGoing;
        this.hostelStaying = hostelStaying;
        this.age = age;
    }

    /**
     * Each key is copied only if present. A JSONException from any getString discards the object
     * and returns null, which the list factory then filters out.
     */
    public static FamilyMember fromJson(JSONObject jsonObject) {
        FamilyMember b = new FamilyMember();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("family_id")) {
                b.family_id = jsonObject.getString("family_id");
            }

            if (jsonObject.has("dependent_name")) {
                b.dependent_name = jsonObject.getString("dependent_name");
            }

            if (jsonObject.has("dependent_relationship")) {
                b.dependent_relationship = jsonObject.getString("dependent_relationship");
            }

            if (jsonObject.has("gender")) {
                b.gender = jsonObject.getString("gender");
            }

            if (jsonObject.has("date_of_birth")) {
                // The date text is stored as received after standard JSON unescaping, e.g.
                // "18\/03\/1990" becomes "18/03/1990"; an empty string stays empty.
                b.dateOfbirth = jsonObject.getString("date_of_birth");
            }

            if (jsonObject.has("school_going")) {
                b.schoolGoing = jsonObject.getString("school_going");
            }

            if (jsonObject.has("hostel_stay")) {
                b.hostelStaying = jsonObject.getString("hostel_stay");
            }

            if (jsonObject.has("age")) {
                b.age = jsonObject.getString("age");
            }

            if (jsonObject.has("depenetent_add_count")) {
                b.depenetent_add_count = jsonObject.getString("depenetent_add_count");
            }
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<FamilyMember> fromJson(JSONArray jsonObjects) {
        // Only the capacity is preset; the final size counts just the elements that parsed.
        ArrayList<FamilyMember> users = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            FamilyMember user = FamilyMember.fromJson(userJson);
            // Objects that failed to parse are dropped, so the list can be shorter than the array
            // while keeping array order.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    // Treats both a missing value and the literal text "null" as empty
    public static String fixNull(String name) {
        // Example: null gives "", "null" gives "", and "Male" comes back unchanged. "NULL" is not
        // matched because equals is case-sensitive.
        if (name == (null))
            name = "";

        if ("null".equals(name))
            name = "";

        return name;
    }
}
