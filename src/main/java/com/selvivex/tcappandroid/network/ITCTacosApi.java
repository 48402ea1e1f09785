/*
 * A Retrofit interface for the backend's api.php script. Each method issues a GET whose fixed
 * node_name query picks the data set. The caller supplies the json and project_id query values.
 */
package com.selvivex.tcappandroid.network;

import com.selvivex.tcappandroid.model.rest.response.beacon.BeaconDataWrapper;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ITCTacosApi
{

    @GET("api.php?node_name=dance_couples")
    Call<CouplesResponse> getCouplesData(
            @Query("json") String jsonType,
            @Query("project_id") String projectId);

    @GET("api.php?node_name=dance_collection")
    Call<DancesResponse> getDancesData(
            @Query("json") String jsonType,
            @Query("project_id") String projectId);

    @GET("api.php?node_name=more")
    Call<InfoResponse> getInfosData(
            @Query("json") String jsonType,
            @Query("project_id") String projectId);

    @GET("api.php?node_name=password")
    Call<PasswordResponse> getPasswordData(
            @Query("json") String jsonType,
            @Query("project_id") String projectId);

    @GET("api.php?node_name=points_of_interest")
    Call<PoisResponse> getPoisData(
            @Query("json") String jsonType,
            @Query("project_id") String projectId);

    /**
     * Its result type, BeaconDataWrapper, has no custom deserializer registered in RestClient, so
     * Gson maps it by reflection.
     */
    @GET("api.php?node_name=beacon_data")
    Call<BeaconDataWrapper> getBeaconData(
            @Query("json") String jsonType,
            @Query("project_id") String projectId);


}
