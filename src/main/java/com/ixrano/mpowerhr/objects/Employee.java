/*
 * Holds one employee's profile as public string fields filled from a server JSON object. The
 * single-object fromJson copies each recognised key into a field only when the key is present, so
 * absent keys leave fields null, and the array overload runs it over every element. Each getter
 * passes its value through fixNull, so a reader gets "" instead of null or the text "null".
 * Setters and constructors store values unchanged.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, and every field is a String, so default Java serialization covers all
 * of them without custom code.
 */
public class Employee implements Serializable{
    public String title;
    public String supervisor;
    public String year;
    public String ecode;
    public String name;
    public String department;
    public String designation;
    public String gender;
    public String telephone;
    public String cellphone;
    public String email;
    public String location;
    public String profileImage;

    /**
     * No-argument constructor used by fromJson; every field starts null until a key is copied in.
     */
    public Employee()
    {

    }

    /**
     * Returns a new Employee or null. The has() test before each read stops a missing key from
     * throwing, so only a JSONException from a read makes the method discard the partly filled
     * object and return null, and callers must check for it.
     */
    public static Employee fromJson(JSONObject jsonObject)
    {
        Employee b = new Employee();
        try {
            // Deserialize json into object fields
            if(jsonObject.has("ecode"))
                b.title = jsonObject.getString("ecode");
            if(jsonObject.has("employee_name"))
                b.name = jsonObject.getString("employee_name");
            if (jsonObject.has("department")) {
                b.year = jsonObject.getString("department");
            }
            if(jsonObject.has("supervisor"))
                b.supervisor = jsonObject.getString("supervisor");
            if(jsonObject.has("location"))
                b.location = jsonObject.getString("location");

            if (jsonObject.has("ecode"))
                b.ecode = jsonObject.getString("ecode");
            if (jsonObject.has("department"))
                b.department = jsonObject.getString("department");
            if (jsonObject.has("designation"))
                b.designation = jsonObject.getString("designation");
            if (jsonObject.has("gender"))
                b.gender = jsonObject.getString("gender");
            // Server keys differ from field names here: landline fills telephone and mobile fills
            // cellphone.
            if (jsonObject.has("landline"))
                b.telephone = jsonObject.getString("landline");
            if (jsonObject.has("mobile"))
                b.cellphone = jsonObject.getString("mobile");
            if (jsonObject.has("email"))
                b.email = jsonObject.getString("email");
            if (jsonObject.has("profile_image"))
                b.profileImage = jsonObject.getString("profile_image");
        } catch (JSONException e) {
            return null;
        }

        return b;
    }
    /**
     * Converts each element in order. An element that is not a JSON object is skipped by the
     * catch, and one whose conversion returns null is dropped, so the list can be shorter than the
     * array. For example, three elements where the second is a plain string give a list of two.
     * The capacity is preset to the array length as an upper bound.
     */
    public static ArrayList<Employee> fromJson(JSONArray jsonObjects) {
        ArrayList<Employee> users = new ArrayList<Employee>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            Employee user = Employee.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
    /**
     * Maps both a null reference and the literal text "null" to "" and returns any other string as
     * it is. The comparison is case-sensitive, so "NULL" comes back unchanged.
     */
    public static String fixNull(String s)
    {
        if(s==null)
            s="";
        if("null".equals(s))
            s="";
        return s;
    }

    public String getCellphone() {
        return fixNull(cellphone);
    }

    public String getDepartment() {
        return fixNull(department);
    }

    public String getDesignation() {
        return fixNull(designation);
    }

    public String getEcode() {
        return fixNull(ecode);
    }

    public String getEmail() {
        return fixNull(email);
    }

    public String getGender() {
        return fixNull(gender);
    }

    public String getLocation() {
        return fixNull(location);
    }

    public String getName() {
        return fixNull(name);
    }

    public String getProfileImage() {
        return fixNull(profileImage);
    }

    public String getSupervisor() {
        return fixNull(supervisor);
    }

    public String getTelephone() {
        return fixNull(telephone);
    }

    public String getTitle() {
        return fixNull(title);
    }

    public String getYear() {
        return fixNull(year);
    }

    /**
     * Setters store the value as given; normalisation happens only on read, through the getters.
     */
    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Parameters run title, supervisor, year, ecode, name, then designation before department,
     * which differs from the field order, so positional callers must follow this list. Values are
     * stored without fixNull.
     */
    public Employee(String title, String supervisor, String year, String ecode, String name, String designation, String department, String gender, String telephone, String cellphone, String email, String location, String profileImage) {
        this.title = title;
        this.supervisor = supervisor;
        this.year = year;
        this.ecode = ecode;
        this.name = name;
        this.department = department;
        this.designation = designation;
        this.gender = gender;
        this.telephone = telephone;
        this.cellphone = cellphone;
        this.email = email;
        this.location = location;
        this.profileImage = profileImage;
    }
}
