/*
 * Event that carries the points-of-interest response body, read through getPoisResponse.
 */
package com.selvivex.tcappandroid.model.event;

import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;

public class GetPoisResEvent {

    private PoisResponse body;

    public GetPoisResEvent(PoisResponse body) {
        this.body = body;
    }

    public PoisResponse getPoisResponse() {
        return body;
    }
}
