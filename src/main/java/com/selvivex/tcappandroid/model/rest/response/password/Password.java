/*
 * A Gson data holder for the password node: the password string, an item name and id, three
 * date-times and three URL strings. check compares a typed string with the stored password.
 */
package com.selvivex.tcappandroid.model.rest.response.password;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.LocalDateTime;

public class Password {

    @SerializedName("password")
    String mPassword;

    @SerializedName("item_name")
    String mItemName;

    @SerializedName("item_id")
    int mItemId;

    /**
     * When parsed with RestClient's Gson, all three LocalDateTime fields come from epoch
     * milliseconds converted in the device's default zone. The same JSON therefore gives different
     * wall-clock values on devices set to different zones.
     */
    @SerializedName("password_valid")
    LocalDateTime mPasswordValidDate;

    @SerializedName("balldatum")
    LocalDateTime mBallDate;

    @SerializedName("nachinfos_datetime")
    LocalDateTime mNachInfosShowDateTime;

    @SerializedName("livebilder")
    String mLiveBilderUrl;

    @SerializedName("vorabinfos")
    String mVorabinfosUrl;

    @SerializedName("nachinfos")
    String mNachinfosUrl;

    public String getPassword() {
        return mPassword;
    }

    public String getItemName() {
        return mItemName;
    }

    public int getItemId() {
        return mItemId;
    }

    public LocalDateTime getPasswordValidDate() {
        return mPasswordValidDate;
    }

    public LocalDateTime getBallDate() {
        return mBallDate;
    }

    public LocalDateTime getNachInfosShowDateTime() {
        return mNachInfosShowDateTime;
    }

    public String getLiveBilderUrl() {
        return mLiveBilderUrl;
    }

    public String getVorabinfosUrl() {
        return mVorabinfosUrl;
    }

    public String getNachinfosUrl() {
        return mNachinfosUrl;
    }

    /**
     * Uses an exact, case-sensitive String.equals. A null argument gives false, but if mPassword
     * is null (key absent in the JSON) this throws NullPointerException.
     */
    public boolean check(String passwordString){
        return mPassword.equals(passwordString);
    }
}
