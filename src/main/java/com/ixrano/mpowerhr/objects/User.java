/*
 * Holds an employee's profile and builds it from a JSON response string whose fields sit under a
 * "result" object. Most getters pass the stored value through fixNull, so they return an empty
 * string for null or for the text "null", while a few raw getters return the field as stored.
 * Several getter and setter pairs address the same field under two names. fromJson fills only the
 * profile fields present in the response and carries on after a failure, returning a User whose
 * unread fields remain null.
 */
package com.ixrano.mpowerhr.objects;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String employeeName; // Employee Full name
    public String employeeId;
    public String profileImage; // User profile pic link
    public String department;
    public String designation;

    public String company;
    public String supervisor;
    public String dateOfJoining;
    public String dateOfbirth;
    public String emailId;
    public String location;
    public String telephone;
    public String userId;
    public String userName;
    public String passwd;
    public String userTheme;
    public String expiryDate;
    public String client_logo;
    public String allow_location_access;

    public User() {

    }


    /**
     * Returned raw, so this can be null when the response lacked "allow_location_access"; the same
     * holds for getClient_logo.
     */
    public String getAllow_location_access() {
        return allow_location_access;
    }

    public String getClient_logo() {
        return  client_logo;
    }

    public String getCompany() {
        return fixNull(company);
    }

    public String getDateOfBirth() {
        return fixNull(dateOfbirth);
    }

    /**
     * Raw counterpart of getDateOfBirth: both read dateOfbirth, but this one can return null.
     * getEmailId, getPasswd and getExpiryDate pair with getEmailAddress, getPassword and
     * getPasswordExpiryDate in the same way.
     */
    public String getDateOfbirth() {
        return   dateOfbirth;
    }

    public String getDateOfJoining() {
        return fixNull(dateOfJoining);
    }

    public String getDepartment() {
        return fixNull(department);
    }

    public String getDesignation() {
        return fixNull(designation);
    }

    public String getEmailAddress() {
        return fixNull(emailId);
    }

    public String getEmailId() {
        return emailId;
    }

    public String getEmployeeId() {
        return fixNull(employeeId);
    }

    public String getEmployeeName() {
        return fixNull(employeeName);
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getLocation() {
        return fixNull(location);
    }

    public String getPasswd() {
        return passwd;
    }

    public String getPassword() {
        return fixNull(passwd);
    }

    public String getPasswordExpiryDate() {
        return fixNull(expiryDate);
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

    public String getUserId() {
        return fixNull(userId);
    }

    public String getUserName() {
        return fixNull(userName);
    }

    public String getUserTheme() {
        return fixNull(userTheme);
    }

    public void setAllow_location_access(String allow_location_access) {
        this.allow_location_access = allow_location_access;
    }

    public void setClient_logo(String client_logo) {
        this.client_logo = client_logo;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * setDateOfbirth and setDateOfBirth both write the same field, as do
     * setEmailId/setEmailAddress, setPasswd/setPassword, setExpiryDate/setPasswordExpiryDate and
     * setTheme/setUserTheme.
     */
    public void setDateOfbirth(String dateOfbirth) {
        this.dateOfbirth = dateOfbirth;
    }

    public void setDateOfBirth(String dateOfbirth) {
        this.dateOfbirth = dateOfbirth;
    }

    public void setDateOfJoining(String dateOfJoining) {

        this.dateOfJoining = dateOfJoining;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmailAddress(String emailId) {
        this.emailId = emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setPassword(String password) {
        this.passwd = password;
    }

    public void setPasswordExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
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

    public void setTheme(String userTheme) {
        this.userTheme = userTheme;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserTheme( String userTheme) {
        this.userTheme = userTheme;
    }

    /**
     * Parses the whole string, then requires a "result" object; if the string is not valid JSON or
     * has no "result", the catch returns a User with every field null. A failure part-way keeps
     * the fields set before it: an unreadable "designation" leaves employeeId through department
     * filled and the rest null.
     */
    public static User fromJson(String jsonString, Context context)
    {
        User u = new User();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject result = jsonObject.getJSONObject("result");

            // The key "ecode" maps to employeeId. Other renamings below include "company_location"
            // to location, "join_date" to dateOfJoining, "dob" to dateOfbirth and "expiry_date" to
            // the password expiry date.
            if (result.has("ecode"))
                u.setEmployeeId(result.getString("ecode"));

            if (result.has("employee_name"))
                u.setEmployeeName(result.getString("employee_name"));

            if (result.has("profile_img"))
                u.setProfileImage(result.getString("profile_img"));

            if (result.has("expiry_date"))
                u.setPasswordExpiryDate(result.getString("expiry_date"));

            if (result.has("department"))
                u.setDepartment(result.getString("department"));

            if (result.has("designation"))
                u.setDesignation(result.getString("designation"));

            if (result.has("company_name"))
                u.setCompany(result.getString("company_name"));

            if (result.has("company_location"))
                u.setLocation(result.getString("company_location"));

            if (result.has("supervisor_name"))
                u.setSupervisor(result.getString("supervisor_name"));

            if (result.has("join_date"))
                u.setDateOfJoining(result.getString("join_date"));

            if (result.has("dob"))
                u.setDateOfBirth(result.getString("dob"));

            if (result.has("email"))
                u.setEmailAddress(result.getString("email"));

            if (result.has("telephone"))
                u.setTelephone(result.getString("telephone"));

            if (result.has("client_logo"))
                u.setClient_logo(result.getString("client_logo"));

            if (result.has("allow_location_access"))
                u.setAllow_location_access(result.getString("allow_location_access"));

        } catch (JSONException e)
        {
        }

        return  u;
    }

    /**
     * Normalises absent text to an empty string: fixNull(null) and fixNull("null") both give "",
     * while fixNull("Sales") returns "Sales". Callers of the getters that use it therefore never
     * see null.
     */
    public static String fixNull(String text)
    {
        if(text == null)
            text = "";
        // Runs after the null test and uses "null".equals, which never throws. A value holding the
        // four-letter text null is thus shown as empty, like a missing one.
        if("null".equals(text))
            text = "";
        return  text;
    }
}
