/*
 * Carries one DanceCardResponse body, fixed at construction and read back through getBody with no
 * setter.
 */
package com.selvivex.tcappandroid.network.event;

import com.selvivex.tcappandroid.model.partner.DanceCardResponse;

public class StartDancecardDownloadEvent {
    private DanceCardResponse body;

    public StartDancecardDownloadEvent(DanceCardResponse body) {
        this.body = body;
    }

    public DanceCardResponse getBody() {
        return body;
    }
}
