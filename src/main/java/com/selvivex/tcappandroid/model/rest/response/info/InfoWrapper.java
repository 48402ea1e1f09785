/*
 * Gson target for a JSON object whose "info" key holds one Info.
 */
package com.selvivex.tcappandroid.model.rest.response.info;

import com.google.gson.annotations.SerializedName;

public class InfoWrapper
{

    @SerializedName("info")
    Info mInfo;

    public Info getInfo()
    {
        return mInfo;
    }
}
