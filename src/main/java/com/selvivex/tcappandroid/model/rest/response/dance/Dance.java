/*
 * A data holder that Gson fills from one dance entry. Each @SerializedName maps a JSON key to a
 * field, while alarmSet and active carry no annotation and are changed through their setters.
 * Equality and hash code both use only the item id, so two instances with the same id are equal
 * whatever their other fields hold.
 */
package com.selvivex.tcappandroid.model.rest.response.dance;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.LocalDateTime;

public class Dance
{

    @SerializedName("title")
    String mTitle;

    @SerializedName("name")
    String name;

    @SerializedName("style")
    String style;

    @SerializedName("info")
    String mInfo;

    /**
     * When parsed with the Gson built in RestClient, this value is read as epoch milliseconds and
     * converted in the device's default zone.
     */
    @SerializedName("time")
    LocalDateTime mLocalDateTime;

    @SerializedName("item_name")
    String mItemName;

    @SerializedName("item_id")
    int mItemId;

    /**
     * Gson binds unannotated fields by their own name, so only a JSON key spelled exactly alarmSet
     * would fill this.
     */
    private boolean alarmSet;


    private boolean active;

    @SerializedName("deleted")
    boolean deleted;

    @SerializedName("reminder_enabled")
    boolean reminderEnabled;

    public String getTitle()
    {
        return mTitle;
    }

    public String getName()
    {
        return name;
    }

    public String getStyle()
    {
        return style;
    }

    public String getInfo()
    {
        return mInfo;
    }

    public LocalDateTime getLocalDateTime()
    {
        return mLocalDateTime;
    }

    public String getItemName()
    {
        return mItemName;
    }

    public int getItemId()
    {
        return mItemId;
    }

    public boolean isAlarmSet() {
        return alarmSet;
    }

    public void setAlarmSet(boolean alarmSet) {
        this.alarmSet = alarmSet;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    // TCApplication.setDances compares the cached dances with new ones
    @Override
    public boolean equals(Object o)
    {
        // Only mItemId is compared, so a dance with a changed title or time under the same id
        // still counts as equal, and contains or indexOf will find it.
        return o instanceof Dance && ((Dance) o).mItemId == mItemId;
    }

    @Override
    public int hashCode()
    {
        // Returns the id itself, which keeps the hash code consistent with equals; for example, id
        // 7 hashes to 7.
        return mItemId;
    }
}
