/*
 * Holds one point of interest read from JSON through the SerializedName keys: item id, name, tags
 * as one string, x and y coordinates and floor. It offers only getters, so values come from
 * parsing.
 */
package com.selvivex.tcappandroid.model.rest.response.pois;

import com.google.gson.annotations.SerializedName;

public class PointOfInterest {

    @SerializedName("item_id")
    int mItemId;

    @SerializedName("name")
    String mName;

    @SerializedName("tags")
    String mTags;

    @SerializedName("x")
    double mX;

    @SerializedName("y")
    double mY;

    @SerializedName("floor")
    int mFloor;

    public int getItemId() {
        return mItemId;
    }

    public String getName() {
        return mName;
    }

    public String getTags() {
        return mTags;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public int getFloor() {
        return mFloor;
    }
}
