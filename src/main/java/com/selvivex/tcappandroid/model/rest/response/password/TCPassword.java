/*
 * Holds the Password found under the JSON key "tc_pw", one nesting level above Password's own
 * fields.
 */
package com.selvivex.tcappandroid.model.rest.response.password;

import com.google.gson.annotations.SerializedName;

public class TCPassword {

    @SerializedName("tc_pw")
    Password mPassword;

    public Password getPassword() {
        return mPassword;
    }

    public void setPassword(Password password) {
        this.mPassword = password;
    }
}
