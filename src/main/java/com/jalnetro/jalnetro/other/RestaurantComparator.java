package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.beans.RestaurantBean;

import java.util.Comparator;

/**
 * Orders restaurants by name (case-insensitive, missing names last) or by distance to the user,
 * nearest first. Equal keys compare as 0, so a stable sort keeps the previous order among them.
 */
public class RestaurantComparator implements Comparator<RestaurantBean> {

    private final ComparatorType type;

    public RestaurantComparator(ComparatorType type) {
        this.type = type;
    }

    @Override
    public int compare(RestaurantBean first, RestaurantBean second) {
        if (type == ComparatorType.Distance) {
            // Double.compare sorts NaN after every real distance, so an unknown distance goes
            // last.
            return Double.compare(first.getDistanceToUser(), second.getDistanceToUser());
        }
        String firstName = first.getName();
        String secondName = second.getName();
        if (firstName == null || secondName == null) {
            // Example: a null name against "Ada" gives 1, which sorts the null after it.
            return firstName == null ? (secondName == null ? 0 : 1) : -1;
        }
        return firstName.compareToIgnoreCase(secondName);
    }
}
