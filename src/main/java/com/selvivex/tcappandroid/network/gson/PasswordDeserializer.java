/*
 * Turns a password response into a PasswordResponse whose password is the TCPassword parsed from
 * the "password" object, or null. A Gson with a LocalDateTime adapter does that inner parsing, so
 * the password's date fields are read from strings of the form yyyy-MM-dd HH:mm:ss.
 */
package com.selvivex.tcappandroid.network.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.model.rest.response.password.TCPassword;

import java.lang.reflect.Type;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class PasswordDeserializer implements JsonDeserializer<PasswordResponse> {
    @Override
    public PasswordResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        // Stays null when the JSON is not an object or has no "password" object, so such input
        // gives a response with a null password instead of an error.
        TCPassword tcPassword = null;
        if(json.isJsonObject()) {
            // A new Gson is built on each call; the passed context is not used, so adapters
            // registered elsewhere do not apply inside the password.
            Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
                @Override
                public LocalDateTime deserialize(JsonElement json, Type type,
                                                 JsonDeserializationContext jsonDeserializationContext)
                        throws JsonParseException {
                    DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    // A date string in any other form makes parse throw, which ends the whole
                    // deserialization.
                    return LocalDateTime.parse(json.getAsJsonPrimitive().getAsString(), format);
                }

            }).create();
            JsonElement passwordElement = json.getAsJsonObject().get("password");
            if(passwordElement != null && passwordElement.isJsonObject()) {
                tcPassword = gson.fromJson(passwordElement, TCPassword.class);
            }
        }

        // A response is returned in every case, so callers must check its password for null.
        PasswordResponse response = new PasswordResponse();
        response.setmPassword(tcPassword);

        return response;
    }
}
