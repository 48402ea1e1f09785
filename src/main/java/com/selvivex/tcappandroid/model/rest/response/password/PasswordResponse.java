/*
 * Unwraps the stored TCPassword so that getData returns the inner Password. getData throws
 * NullPointerException if setmPassword was never called.
 */
package com.selvivex.tcappandroid.model.rest.response.password;

import com.selvivex.tcappandroid.model.rest.response.TCResponse;

public class PasswordResponse extends TCResponse<Password> {

    TCPassword mPassword;

    @Override
    public Password getData() {
        return mPassword.getPassword();
    }

    public void setmPassword(TCPassword mPassword) {
        this.mPassword = mPassword;
    }
}
