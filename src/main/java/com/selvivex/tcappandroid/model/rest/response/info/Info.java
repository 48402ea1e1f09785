/*
 * A Gson data holder for one info entry: the JSON keys fill the title, description, item name and
 * id, a deleted flag and a sort position.
 */
package com.selvivex.tcappandroid.model.rest.response.info;

import com.google.gson.annotations.SerializedName;

public class Info
{

    @SerializedName("title")
    String mTitle;

    @SerializedName("description")
    String mDescription;

    @SerializedName("item_name")
    String mItemName;

    @SerializedName("item_id")
    int mItemId;

    @SerializedName("deleted")
    boolean deleted;

    /**
     * This is a boxed Integer, so a missing or null "sorting" value stays null instead of becoming
     * 0. Code that unboxes it must check for null first.
     */
    @SerializedName("sorting")
    Integer sorting;


    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getItemName()
    {
        return mItemName;
    }

    public int getItemId()
    {
        return mItemId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getSorting() {
        return sorting;
    }

    public void setSorting(Integer sorting) {
        this.sorting = sorting;
    }
}
