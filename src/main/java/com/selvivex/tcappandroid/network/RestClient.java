/*
 * Builds the two Retrofit clients the app uses and hands out their API interfaces. The constructor
 * creates one Retrofit for ITCTacosApi and another for TCBallApi. Each has its own base URL, which
 * a system property can override, and its own single-thread callback executor. Both get their
 * OkHttpClient from one shared builder. Both also use the single Gson that getGson builds lazily;
 * it registers custom deserializers for five response types and reads every LocalDateTime as epoch
 * milliseconds.
 */
package com.selvivex.tcappandroid.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;
import com.selvivex.tcappandroid.network.gson.CoupleDeserializer;
import com.selvivex.tcappandroid.network.gson.DancesDeserializer;
import com.selvivex.tcappandroid.network.gson.InfosDeserializer;
import com.selvivex.tcappandroid.network.gson.PasswordDeserializer;
import com.selvivex.tcappandroid.network.gson.PoisDeserializer;

import java.lang.reflect.Type;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    public static final String BASE_URL = "https://backend.example/";
    private static final String DANCECARD_BASE_URL = "http://dancecard.example/tc2017/";
    private ITCTacosApi mApiService;
    private TCBallApi danceCardApiService;
    private Gson gson;

    public RestClient() {
        // newBuilder copies the dispatcher and connection pool of this throwaway client. Each
        // build() call below therefore yields a separate OkHttpClient, but the two share that pool
        // and dispatcher.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        // The system property tc.baseUrl replaces BASE_URL when it is set. Retrofit rejects a base
        // URL that does not end in '/' with IllegalArgumentException. Callbacks run on a dedicated
        // background thread rather than Android's main thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("tc.baseUrl", BASE_URL))
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create(
                        getGson()))
                .client(httpClientBuilder.build())
                .build();

        mApiService = retrofit.create(ITCTacosApi.class);
        // Converter order matters here. Retrofit asks converter factories in the order they were
        // added, so ToStringConverterFactory gets the first chance at each type and Gson handles
        // the rest. This client also has its own single-thread callback executor.
        Retrofit danceCardRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("tc.dancecardBaseUrl", DANCECARD_BASE_URL))
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(
                        getGson()))
                .client(httpClientBuilder.build())
                .build();
        danceCardApiService = danceCardRetrofit.create(TCBallApi.class);

    }

    /**
     * Creates the Gson on first use and caches it. The constructor calls this twice, and both
     * Retrofit builders receive the same instance.
     */
    private Gson getGson() {
        if (gson == null) {
            // setDateFormat affects only java.util.Date-style types. The LocalDateTime adapter
            // below does its own conversion and ignores that format.
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .registerTypeAdapter(CouplesResponse.class, new CoupleDeserializer())
                    .registerTypeAdapter(DancesResponse.class, new DancesDeserializer())
                    .registerTypeAdapter(InfoResponse.class, new InfosDeserializer())
                    .registerTypeAdapter(PasswordResponse.class, new PasswordDeserializer())
                    .registerTypeAdapter(PoisResponse.class, new PoisDeserializer())
                    .registerTypeAdapter(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
                        @Override
                        public LocalDateTime deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                            // Expects a JSON number of epoch milliseconds; for example, 1000
                            // becomes one second after the epoch. A non-numeric string makes
                            // getAsLong throw NumberFormatException, and an object or array makes
                            // getAsJsonPrimitive throw IllegalStateException.
                            Instant instant = Instant.ofEpochMilli((json.getAsJsonPrimitive().getAsLong()));
                            // Converts using the device's current default zone, and the result
                            // keeps no zone. For example, 18:00 UTC becomes 20:00 on a device set
                            // to UTC+2.
                            return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
                        }
                    })
                    .create();
        }
        return gson;

    }

    /**
     * Returns the single proxy created in the constructor.
     */
    public ITCTacosApi getApiService()
    {
        return mApiService;
    }

    /**
     * Returns the single TCBallApi proxy, bound to the second base URL.
     */
    public TCBallApi getDanceCardApiService() {
        return danceCardApiService;
    }
}
