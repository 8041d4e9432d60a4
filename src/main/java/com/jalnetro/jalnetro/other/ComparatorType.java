package com.jalnetro.jalnetro.other;

/**
 * The orders a restaurant list can be sorted in, see {@link RestaurantComparator}.
 */
public enum ComparatorType {
    /**
     * Renaming a constant changes its name(), which valueOf lookups rely on.
     */
    Name,
    Distance
}
