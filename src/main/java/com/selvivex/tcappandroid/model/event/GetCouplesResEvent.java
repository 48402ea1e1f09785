/*
 * Event that carries the couples response body returned by a couples request.
 */
package com.selvivex.tcappandroid.model.event;

import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;

public class GetCouplesResEvent {

    private CouplesResponse body;

    public GetCouplesResEvent(CouplesResponse body) {
        this.body = body;
    }

    public CouplesResponse getBody() {
        return body;
    }
}
