/*
 * Keeps user and session values in the app-private SharedPreferences file USER_PREFS, each under a
 * fixed key. The constructor opens the file and creates one editor that every setter reuses. Each
 * setter puts one value and commits it right away, so the write is stored before the call returns
 * and any later getter sees it. Getters read straight from the preferences and supply a default
 * for keys that are absent. setMySessionNull clears most of the keys when a session ends.
 */
package com.ixrano.mpowerhr.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MySession
{
    /**
     * Created once in the constructor and read directly by every getter.
     */
    public SharedPreferences appSharedPrefs;
    /**
     * A single editor shared by all setters and by setMySessionNull; each commit() flushes
     * whatever it holds.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preferences file, so every MySession in the app opens the same stored values.
     */
    public static final String USER_PREFS = "USER_PREFS";
    /**
     * The String fields from here down are preference keys, not values. They are public and not
     * final, so reassigning one moves where its setter and getter read and write.
     */
    public String uniqueId = "uniqueId";
    public String userName = "userName";
    public String password = "password";
    public String userTheme = "userTheme";


    public String employeeId    = "employeeId";
    public String designation  =  "designation";
    public String profileImage = "profileImage";
    public String company      = "company";
    public String loggedInUser = "loggedInUser";
    public String lastPunch = "lastPunch";
    public String menuItems= "menuItems";
    public String securityFlag = "securityFlag";
    public String fcmToken = "fcmToken";
    /**
     * Not used as a key: the expiry value is stored under the literal key "expiryDate" in
     * setExpiryDate, getExpiryDate and setMySessionNull.
     */
    public Long expiryDate = 0L;
    public String passwordExpiryDate = "passwordExpiryDate";
    public String canEdit = "CanEdit";
    public String title = "Title";
    public String client_logo = "client_logo";
    public String allow_location_access = "allow_location_access";
    /**
     * The editor is kept and committed later by each setter, which is the reason the lint check on
     * an uncommitted edit() is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public MySession(Context context)
    {
        this.appSharedPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public void setUniqueId(String uniqueId)
    {
        // commit() writes synchronously before returning, and its boolean result is not checked.
        prefsEditor.putString(this.uniqueId, uniqueId).commit();
    }
    public void setUserName(String userName)
    {
        prefsEditor.putString(this.userName, userName).commit();
    }
    public void setPassword(String password)
    {
        prefsEditor.putString(this.password, password).commit();
    }
    public void setUserTheme(String userTheme)
    {
        prefsEditor.putString(this.userTheme,userTheme).commit();
    }

    public void setEmployeeId(String employeeId)
    {
        prefsEditor.putString(this.employeeId, employeeId).commit();
    }
    public void setDesignation(String designation)
    {
        prefsEditor.putString(this.designation, designation).commit();
    }
    public void setProfileImage(String profileImage)
    {
        prefsEditor.putString(this.profileImage, profileImage).commit();
    }
    public void setCompany(String company)
    {
        prefsEditor.putString(this.company, company).commit();
    }
    public void setLoggedInUser(String loggedInUser)
    {
        prefsEditor.putString(this.loggedInUser, loggedInUser).commit();
    }
    public void setLastPunch(String lastPunch)
    {
        prefsEditor.putString(this.lastPunch,lastPunch).commit();
    }
    public void setMenu(String menu)
    {
        prefsEditor.putString(this.menuItems,menu).commit();
    }
    public void setSecurityFlag(String securityFlag)
    {
        prefsEditor.putString(this.securityFlag,securityFlag).commit();
    }
    public void setTitle(String title)
    {
        prefsEditor.putString(this.title,title).commit();
    }
    public void setFcmToken(String token)
    {
        prefsEditor.putString(this.fcmToken,token).commit();
    }
    public void setCanEdit(String edit)
    {
        prefsEditor.putString(this.canEdit,edit).commit();
    }
    public void setClient_logo(String location)
    {
        prefsEditor.putString(this.client_logo,location).commit();
    }
    /**
     * expiryDate must not be null: putLong takes a primitive, so a null Long throws
     * NullPointerException on unboxing.
     */
    public void setExpiryDate(Long expiryDate)
    {
        prefsEditor.putLong("expiryDate",expiryDate).commit();
    }
    public void setPasswordExpiryDate(String passwordExpiryDate)
    {
        prefsEditor.putString(this.passwordExpiryDate,passwordExpiryDate).commit();
    }
    public void setAllow_location_access(String allow_location_access)
    {
        prefsEditor.putString(this.allow_location_access,allow_location_access).commit();
    }
    public String getUserName()
    {
        return appSharedPrefs.getString(userName, null);
    }
    public String getPassword()
    {
        return appSharedPrefs.getString(password, null);
    }

    public String getUniqueId()
    {
        return appSharedPrefs.getString(uniqueId, null);
    }
    public String getUserTheme()
    {
        // Falls back to "unknown" rather than null, so after setMySessionNull this returns
        // "unknown".
        return appSharedPrefs.getString(userTheme, "unknown");
    }

    public String getEmployeeId()
    {
        return appSharedPrefs.getString(employeeId, null);
    }
    public String getDesignation()
    {
        return appSharedPrefs.getString(designation, null);
    }
    public String getProfileImage()
    {
        return appSharedPrefs.getString(profileImage, null);
    }
    public String getCompany()
    {
        return appSharedPrefs.getString(company, null);
    }
    public String getLoggedInUser()
    {
        return appSharedPrefs.getString(loggedInUser, null);
    }
    public String getLastPunch(){ return appSharedPrefs.getString(lastPunch, null);}
    public String getMenu() { return appSharedPrefs.getString(menuItems, null); }
    public String getSecurityFlag() { return appSharedPrefs.getString(securityFlag, null); }
    public String getTitle() { return appSharedPrefs.getString(title, null); }
    public String getFcmToken() { return appSharedPrefs.getString(fcmToken, null); }
    /**
     * Defaults to "Y" when the key is absent, so a session cleared by setMySessionNull reads "Y"
     * here.
     */
    public String getCanEdit() { return appSharedPrefs.getString(canEdit, "Y"); }
    public String getClient_logo() { return appSharedPrefs.getString(client_logo, null); }
    /**
     * Returns 0L when nothing is stored, which is the same value setMySessionNull writes.
     */
    public Long   getExpiryDate() { return appSharedPrefs.getLong("expiryDate",0L); }
    public String getPasswordExpiryDate() { return appSharedPrefs.getString(passwordExpiryDate, null); }
    public String getAllow_location_access() { return appSharedPrefs.getString(allow_location_access, null); }



    /**
     * Putting a null string removes the key from SharedPreferences, so each cleared getter falls
     * back to its default, while expiryDate is written as 0L. profileImage, fcmToken and
     * allow_location_access are not touched. Each line commits separately, so an interruption
     * partway leaves the earlier keys cleared and the later ones intact.
     */
    public void setMySessionNull()
    {
        prefsEditor.putString(this.uniqueId, null).commit();
        prefsEditor.putString(this.userName, null).commit();
        prefsEditor.putString(this.loggedInUser,null).commit();
        prefsEditor.putString(this.password, null).commit();
        prefsEditor.putString(this.userTheme, null).commit();
        prefsEditor.putString(this.employeeId, null).commit();
        prefsEditor.putString(this.designation, null).commit();
        prefsEditor.putString(this.company, null).commit();
        prefsEditor.putString(this.lastPunch,null).commit();
        prefsEditor.putString(this.menuItems,null).commit();
        prefsEditor.putString(this.securityFlag,null).commit();
        prefsEditor.putLong("expiryDate",0L).commit();
        prefsEditor.putString(this.passwordExpiryDate,null).commit();
        prefsEditor.putString(this.client_logo,null).commit();
        prefsEditor.putString(this.canEdit,null).commit();
        prefsEditor.putString(this.title,null).commit();
    }
}
