/*
 * Event that carries the password response body returned by a password request.
 */
package com.selvivex.tcappandroid.model.event;

import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;

public class GetPasswordResEvent {
    private PasswordResponse body;

    public GetPasswordResEvent(PasswordResponse body) {
        this.body = body;
    }

    public PasswordResponse getBody() {
        return body;
    }
}
