/*
 * Turns a JSON object into a CouplesResponse by reading the array found at dance_couples.couple
 * into a list of Couple. A fresh default Gson maps each array element, and the result is set on a
 * newly built CouplesResponse. When the root is not an object, or any level is missing or has the
 * wrong JSON type, no exception is raised and the response gets an empty list.
 */
package com.selvivex.tcappandroid.network.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CoupleDeserializer  implements JsonDeserializer<CouplesResponse> {

    @Override
    public CouplesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

    ArrayList<Couple> coupleArrayList = new ArrayList<Couple>();
        if(json.isJsonObject()) {
            // A newly built default Gson has no custom adapters, so each Couple field is mapped by
            // plain reflection on its name.
            Gson gson = new GsonBuilder().create();
            JsonElement couplesElement = json.getAsJsonObject().get("dance_couples");
            if(couplesElement != null && couplesElement.isJsonObject()) {
                JsonElement coupleObject = couplesElement.getAsJsonObject().get("couple");
                if(coupleObject != null && coupleObject.isJsonArray()) {
                    JsonArray jsonArray = coupleObject.getAsJsonArray();
                    Type listType = new TypeToken<ArrayList<Couple>>() {
                    }.getType();
                    // Example: {"dance_couples":{"couple":[{..},{..}]}} yields two Couple objects,
                    // while a single object under "couple" fails the array check and leaves the
                    // list empty.
                    coupleArrayList = gson.fromJson(jsonArray, listType);
                }
            }
        }

        CouplesResponse response = new CouplesResponse();
        response.setCouplesList(coupleArrayList);

        return response;
    }

}
