/*
 * Connects TCBus to the network. Each @Subscribe method reacts to a request event by starting an
 * asynchronous Retrofit call. The fetch handlers then post a result event, or a RequestErrorEvent
 * on failure, back through TCBus. The GET handlers all use ITCTacosApi with the same fixed json
 * and project id values, while the dance-card and logging handlers POST through TCBallApi. All
 * callbacks run on RestClient's single-thread executors, not on Android's main thread.
 */
package com.selvivex.tcappandroid.network;

import android.util.Log;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.model.event.GetCouplesReqEvent;
import com.selvivex.tcappandroid.model.event.GetCouplesResEvent;
import com.selvivex.tcappandroid.model.event.GetDancesReqEvent;
import com.selvivex.tcappandroid.model.event.GetDancesResEvent;
import com.selvivex.tcappandroid.model.event.GetInfoReqEvent;
import com.selvivex.tcappandroid.model.event.GetInfoResEvent;
import com.selvivex.tcappandroid.model.event.GetPasswordReqEvent;
import com.selvivex.tcappandroid.model.event.GetPasswordResEvent;
import com.selvivex.tcappandroid.model.event.GetPoisReqEvent;
import com.selvivex.tcappandroid.model.event.GetPoisResEvent;
import com.selvivex.tcappandroid.model.event.RequestErrorEvent;
import com.selvivex.tcappandroid.model.partner.DanceCardResponse;
import com.selvivex.tcappandroid.model.rest.response.beacon.BeaconDataWrapper;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;
import com.selvivex.tcappandroid.network.event.GetBeaconDataEvent;
import com.selvivex.tcappandroid.network.event.GetBeaconDataResEvent;
import com.selvivex.tcappandroid.network.event.SendBeaconDataEvent;
import com.selvivex.tcappandroid.network.event.SendDanceCardError;
import com.selvivex.tcappandroid.network.event.SendDanceCardEvent;
import com.selvivex.tcappandroid.network.event.SendSearchDataEvent;
import com.selvivex.tcappandroid.network.event.StartDancecardDownloadEvent;
import com.selvivex.tcappandroid.utils.SPManager;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TCTacosApiService {

    private static final String TAG = "TCTacosApiService";
    /**
     * These two values are sent as the json and project_id query strings on every GET this class
     * makes.
     */
    private final String mJsonType = "1";
    private final String mProjectId = "51";
    private ITCTacosApi mTacosApi;
    private TCBallApi tcBallApi;

    /**
     * Each instance builds its own RestClient, so creating a second instance also creates a second
     * pair of Retrofit clients and a second Gson.
     */
    public TCTacosApiService() {
        RestClient restClient = new RestClient();
        mTacosApi = restClient.getApiService();
        tcBallApi = restClient.getDanceCardApiService();
    }


    @Subscribe
    public void getCouples(GetCouplesReqEvent event) {

        Call<CouplesResponse> call = mTacosApi.getCouplesData(mJsonType,
                mProjectId);
        call.enqueue(new Callback<CouplesResponse>() {
            @Override
            public void onResponse(Call<CouplesResponse> call, Response<CouplesResponse> response) {
                // For a non-2xx status or an empty body, body() is null, and that null is still
                // posted inside GetCouplesResEvent. Only transport failures reach onFailure, so
                // subscribers need to null-check the data.
                CouplesResponse data = response.body();
                TCBus.post(new GetCouplesResEvent(data));
            }

            @Override
            public void onFailure(Call<CouplesResponse> call, Throwable t) {
                // Receives network errors and exceptions thrown by the deserializers. Both are
                // posted as a generic RequestErrorEvent that does not say which request failed.
                TCBus.post(new RequestErrorEvent(t));
            }
        });
    }


    @Subscribe
    public void getDances(GetDancesReqEvent event) {

        Call<DancesResponse> call = mTacosApi.getDancesData(mJsonType,
                mProjectId);
        call.enqueue(new Callback<DancesResponse>() {
            @Override
            public void onResponse(Call<DancesResponse> call, Response<DancesResponse> response) {
                // Same pattern as getCouples: an HTTP error arrives here with a null body and is
                // posted as it is.
                DancesResponse data = response.body();
                TCBus.post(new GetDancesResEvent(data));
            }

            @Override
            public void onFailure(Call<DancesResponse> call, Throwable t) {
                TCBus.post(new RequestErrorEvent(t));

            }
        });
    }


    @Subscribe
    public void getInfo(GetInfoReqEvent event) {

        Call<InfoResponse> call = mTacosApi.getInfosData(mJsonType,
                mProjectId);
        call.enqueue(new Callback<InfoResponse>() {
            @Override
            public void onResponse(Call<InfoResponse> call, Response<InfoResponse> response) {
                // Same pattern: on an HTTP error status, the null body is wrapped in
                // GetInfoResEvent.
                InfoResponse data = response.body();
                TCBus.post(new GetInfoResEvent(data));
            }

            @Override
            public void onFailure(Call<InfoResponse> call, Throwable t) {
                TCBus.post(new RequestErrorEvent(t));

            }
        });
    }

    @Subscribe
    public void getPassword(GetPasswordReqEvent event) {

        Call<PasswordResponse> call = mTacosApi.getPasswordData(mJsonType,
                mProjectId);
        call.enqueue(new Callback<PasswordResponse>() {
            @Override
            public void onResponse(Call<PasswordResponse> call, Response<PasswordResponse> response) {
                // Same pattern: on an HTTP error status, GetPasswordResEvent carries null, and
                // calling getData on it is impossible.
                PasswordResponse data = response.body();
                TCBus.post(new GetPasswordResEvent(data));
            }

            @Override
            public void onFailure(Call<PasswordResponse> call, Throwable t) {
                TCBus.post(new RequestErrorEvent(t));

            }
        });
    }

    @Subscribe
    public void getPois(GetPoisReqEvent event) {

        Call<PoisResponse> call = mTacosApi.getPoisData(mJsonType,
                mProjectId);
        call.enqueue(new Callback<PoisResponse>() {
            @Override
            public void onResponse(Call<PoisResponse> call, Response<PoisResponse> response) {
                // Same pattern: on an HTTP error status, the null body is wrapped in
                // GetPoisResEvent.
                PoisResponse data = response.body();
                TCBus.post(new GetPoisResEvent(data));
            }

            @Override
            public void onFailure(Call<PoisResponse> call, Throwable t) {
                TCBus.post(new RequestErrorEvent(t));
            }
        });
    }

    @Subscribe
    public void sendDanceCard(SendDanceCardEvent event) {
        // Serializes the partner list with a fresh default Gson, not RestClient's configured one,
        // and sends it as the single "ball" field. The Call is created now but enqueued only
        // later.
        final Call<DanceCardResponse> call = tcBallApi.postDanceCard(new Gson().toJson(event.getDancePartners()));
        // The request is enqueued 3000 ms after the event arrives, from the Timer's thread. A
        // Retrofit Call can be enqueued only once, and that holds here because every event creates
        // its own Call.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                call.enqueue(new Callback<DanceCardResponse>() {
                    @Override
                    public void onResponse(Call<DanceCardResponse> call, Response<DanceCardResponse> response) {
                        // Unlike the GET handlers, a null body is routed to onFailure. For a
                        // status of 500 the message reads "HTTP 500", so subscribers see
                        // SendDanceCardError rather than a null result.
                        if (response.body() == null) {
                            onFailure(call, new Throwable("HTTP " + response.code()));
                            return;
                        }
                        TCBus.post(new StartDancecardDownloadEvent(response.body()));
                    }

                    @Override
                    public void onFailure(Call<DanceCardResponse> call, Throwable t) {
                        Log.e(TAG, "Error sending dancecard", t);
                        TCBus.post(new SendDanceCardError(t));
                    }
                });
            }
        }, 3000);
    }

    @Subscribe
    public void getBeaconData(GetBeaconDataEvent event) {
        Call<BeaconDataWrapper> call = mTacosApi.getBeaconData(mJsonType, mProjectId);
        call.enqueue(new Callback<BeaconDataWrapper>() {
            @Override
            public void onResponse(Call<BeaconDataWrapper> call, Response<BeaconDataWrapper> response) {
                // Unwraps BeaconDataWrapper here. A null body, for example on HTTP 404, posts a
                // GetBeaconDataResEvent holding null rather than an error event.
                TCBus.post(new GetBeaconDataResEvent(response.body() != null ? response.body().getBeaconData() : null));
            }

            @Override
            public void onFailure(Call<BeaconDataWrapper> call, Throwable t) {
                TCBus.post(new RequestErrorEvent(t));
            }
        });
    }


    @Subscribe
    public void sendBeaconData(SendBeaconDataEvent event) {
        // Only beacon_connects is sent; the search field is null and is left out of the form. The
        // whole event object is turned into JSON with a default Gson.
        Call<ResponseBody> call = tcBallApi.postPoiLogData(null, new Gson().toJson(event));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stored beacon logging data is cleared only after a 2xx response. An error status
                // or a failure leaves it untouched in SPManager.
                if (!response.isSuccessful()) return;
                Log.d(TAG, "Logging success");
                SPManager.clearBeaconLoggingData();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "Logging failure");
            }
        });
    }
    @Subscribe
    public void sendSearchData(SendSearchDataEvent event) {
        // Mirrors sendBeaconData but fills only poi_searches. The beacon field is null and is
        // dropped from the form.
        Call<ResponseBody> call = tcBallApi.postPoiLogData(new Gson().toJson(event), null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Search logging data is cleared only on a 2xx response. After any other outcome
                // it stays in SPManager.
                if (!response.isSuccessful()) return;
                Log.d(TAG, "Logging success");
                SPManager.clearSearchLoggingData();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "Logging failure");
            }
        });
    }

}
