/*
 * Event that carries the info response body returned by an info request.
 */
package com.selvivex.tcappandroid.model.event;

import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;

public class GetInfoResEvent {
    private InfoResponse body;

    public GetInfoResEvent(InfoResponse body) {
        this.body = body;
    }

    public InfoResponse getBody() {
        return body;
    }
}
