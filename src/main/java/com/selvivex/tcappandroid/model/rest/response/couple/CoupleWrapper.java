/*
 * Gson wrapper holding one couple under the JSON key "couple".
 */
package com.selvivex.tcappandroid.model.rest.response.couple;

import com.google.gson.annotations.SerializedName;

public class CoupleWrapper {
    @SerializedName("couple")
    Couple mCouple;

    public Couple getCouple() {
        return mCouple;
    }
}
