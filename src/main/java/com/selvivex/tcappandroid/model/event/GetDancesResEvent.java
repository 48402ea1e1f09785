/*
 * Event that carries the dances response body returned by a dances request.
 */
package com.selvivex.tcappandroid.model.event;

import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;

public class GetDancesResEvent {

    private DancesResponse body;

    public GetDancesResEvent(DancesResponse body) {
        this.body = body;
    }

    public DancesResponse getBody() {
        return body;
    }

}
