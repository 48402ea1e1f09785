/*
 * Gson model of one couple: the partners' first and last names, a number read from "caree_number",
 * an item name and id, a row and column position, and a deleted flag. Name getters join these
 * fields into display strings in several orders. The two search methods split a query into
 * space-separated tokens and match each token against the four names.
 */
package com.selvivex.tcappandroid.model.rest.response.couple;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Couple {

    @SerializedName("male_first_name")
    String mMaleFirstName;

    @SerializedName("male_last_name")
    String mMaleLastName;
    /**
     * Mapped from the JSON key "caree_number" and read back through getCarreNumber.
     */
    @SerializedName("caree_number")
    int carreNumber;

    @SerializedName("female_first_name")
    String mFemaleFirstName;

    @SerializedName("female_last_name")
    String mFemaleLastName;

    @SerializedName("item_name")
    String mItemName;

    @SerializedName("item_id")
    int mItemId;

    @SerializedName("row_number")
    int mRowNumber;

    @SerializedName("column_number")
    int mColumnNumber;

    @SerializedName("deleted")
    boolean deleted;

    private boolean selected;

    //#region getter/setter

    public int getRowNumber() {
        return mRowNumber;
    }

    public String getMaleFirstName() {
        return mMaleFirstName;
    }

    public String getMaleLastName() {
        return mMaleLastName;
    }

    public String getFemaleFirstName() {
        return mFemaleFirstName;
    }

    public String getFemaleLastName() {
        return mFemaleLastName;
    }

    /**
     * Puts the last name first, so first name "Ana" and last name "Ruiz" give "Ruiz Ana".
     */
    public String getMaleName() {
        return getMaleLastName() + " " +getMaleFirstName();
    }

    public String getFemaleName() {
        return getFemaleLastName() + " " +getFemaleFirstName();
    }

    public String getItemName() {
        return mItemName;
    }

    public int getItemId() {
        return mItemId;
    }

    public int getColumnNumber() {
        return mColumnNumber;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    //#endregion

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Female name first, each name in last-first order, joined with " & ".
     */
    public String getCoupleNames(){
        return getFemaleName() + " & " + getMaleName();
    }

    /**
     * Female then male, each as first name then last name.
     */
    public String getCoupleNamesFirstNameFirst(){
        return getFemaleFirstName() + " " + getFemaleLastName()+ " & " + getMaleFirstName() + " " + getMaleLastName();
    }

    public String getCoupleNamesMaleFirst(){
        return getMaleName() + " & " + getFemaleName();
    }

    public int getCarreNumber() {
        return carreNumber;
    }

    @Override
    public String toString() {
        return getCoupleNamesFirstNameFirst();
    }

    // True if every space-separated part of the query occurs in one of the four names
    public boolean contains(String query) {

        // Only the four names are lowercased, so the query must already be lowercase to match. A
        // query of only spaces splits into zero tokens, which leaves complete true. An empty query
        // gives one empty token, which every name contains.
        boolean containsArray[] = new boolean[query.split(" ").length];

        for (int i = 0; i < query.split(" ").length; i++) {

            String s =  query.split(" ")[i];
            // For example, the query "ana ru" matches when "ana" occurs in any of the four names
            // and "ru" occurs in any of them, possibly a different one.
            containsArray[i] = getFemaleFirstName().toLowerCase().contains(s) || getFemaleLastName().toLowerCase().contains(s) || getMaleFirstName().toLowerCase().contains(s) || getMaleLastName().toLowerCase().contains(s);

        }

        boolean complete = true;
        for (boolean b: containsArray){
            if (!b){
                complete = false;
                break;
            }
        }

        return complete;
    }

    public boolean containsWithStripedAccents(String query) {

        // Accents are removed from the query before splitting, but the query is not lowercased.
        query = StringUtils.stripAccents(query);

        boolean containsArray[] = new boolean[query.split(" ").length];

        for (int i = 0; i < query.split(" ").length; i++) {

            String s =  query.split(" ")[i];
            // Each name is lowercased and then has its accents removed, so the query "jose"
            // matches "José".
            containsArray[i] = StringUtils.stripAccents(getFemaleFirstName().toLowerCase()).contains(s) || StringUtils.stripAccents(getFemaleLastName().toLowerCase()).contains(s) || StringUtils.stripAccents(getMaleFirstName().toLowerCase()).contains(s) || StringUtils.stripAccents(getMaleLastName().toLowerCase()).contains(s);

        }

        boolean complete = true;
        for (boolean b: containsArray){
            if (!b){
                complete = false;
                break;
            }
        }

        return complete;
    }
}
