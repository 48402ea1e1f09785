/*
 * Gson target for a JSON object whose "dance" key holds a single Dance.
 */
package com.selvivex.tcappandroid.model.rest.response.dance;

import com.google.gson.annotations.SerializedName;

public class DanceWrapper
{

    @SerializedName("dance")
    Dance mDance;

    public Dance getDance()
    {
        return mDance;
    }

}
