/*
 * A Retrofit interface for the second base URL. It defines two form-encoded POSTs: one sends
 * logging strings and the other sends a dance card as a JSON string field.
 */
package com.selvivex.tcappandroid.network;

import com.selvivex.tcappandroid.model.partner.DanceCardResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TCBallApi {

    @POST("POI_Logger/")
    @FormUrlEncoded
    Call<ResponseBody> postPoiLogData(
            @Field("poi_searches") String searchData,
            @Field("beacon_connects") String beaconData);

    /**
     * The whole dance card travels as one JSON string in the "ball" form field, and the reply is
     * parsed into DanceCardResponse.
     */
    @POST("tanzkarte/tanzkarte.main.php")
    @FormUrlEncoded
    Call<DanceCardResponse> postDanceCard(@Field("ball") String json);
}
