/*
 * Orders couples case-insensitively by female last name, or by male last name once
 * toggleComparison has flipped the mode. The mode is mutable state inside the comparator, so one
 * instance sorts differently before and after a toggle.
 */
package com.selvivex.tcappandroid.opening;

import com.selvivex.tcappandroid.model.rest.response.couple.Couple;

import java.util.Comparator;

public class CouplesComparator implements Comparator<Couple> {

    /**
     * Starts false, so a new comparator sorts by the female last name.
     */
    private boolean useMaleComparison = false;

    @Override
    public int compare(Couple lhs, Couple rhs) {

        int returnVal = 0;
        if(useMaleComparison) {
            returnVal = lhs.getMaleLastName().compareToIgnoreCase(rhs.getMaleLastName());
        } else {
            returnVal = lhs.getFemaleLastName().compareToIgnoreCase(rhs.getFemaleLastName());
        }

        return returnVal;
    }

    /**
     * Returns the mode after flipping: true means male last names are compared from now on.
     */
    public boolean toggleComparison() {
        useMaleComparison = !useMaleComparison;
        return useMaleComparison;
    }

    public boolean isCurrentSortingMale() {
        return useMaleComparison;
    }
}
