package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Matches the dishes of a past order against the menu now loaded for the restaurant.
 */
public class ReorderUtils {

    /** Server date forms, the most detailed first (a shorter one would also parse a prefix). */
    private static final String[] SERVER_DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final String DISPLAY_DATE_PATTERN = "dd MMM yyyy";

    /**
     * The order's creation date for display, e.g. "05 Mar 2021". A date in no known form is shown
     * as it came; null gives "".
     */
    public static String getFormattedDate(String creationDate) {
        if (creationDate == null) {
            return "";
        }
        for (String pattern : SERVER_DATE_PATTERNS) {
            try {
                // Parsing uses Locale.ENGLISH so server dates parse the same on every device. A
                // new formatter is made each time because SimpleDateFormat is not thread-safe.
                Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(creationDate);
                // Display uses the device locale, so the month name follows the user's language.
                return new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.getDefault()).format(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return creationDate;
    }

    /**
     * The item of the current menu with the old item's id, or null when the menu no longer has it.
     */
    public static MenuItemBean getOriginItem(MenuItemBean oldItem) {
        // An old item without an id never matches, not even a current item that also lacks one.
        Long id = oldItem.getRestaurantMenuItemId();
        if (id == null) {
            return null;
        }
        // The first match wins: an id found in two categories returns the earlier category's item.
        for (MenuCategoryBean category : currentMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                // Compared by value with equals, not by identity.
                if (id.equals(item.getRestaurantMenuItemId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The category of the current menu with this id, or null.
     */
    public static MenuCategoryBean getOriginCategory(long categoryId) {
        // Before any menu is loaded this loop sees no categories and the lookup returns null.
        for (MenuCategoryBean category : currentMenu()) {
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * Whether the addon is one of the price-level addons (matched by id).
     */
    public static boolean isAddonPriceLvl(MenuAddonBean.MenuAddonItem item, List<MenuAddonBean.MenuAddonItem> priceLevelAddons) {
        // Without a list or without an id, the addon does not count as a price-level addon.
        if (priceLevelAddons == null || item.getRestaurantMenuAddonItemId() == null) {
            return false;
        }
        for (MenuAddonBean.MenuAddonItem priceLevelAddon : priceLevelAddons) {
            if (item.getRestaurantMenuAddonItemId().equals(priceLevelAddon.getRestaurantMenuAddonItemId())) {
                return true;
            }
        }
        return false;
    }

    private static List<MenuCategoryBean> currentMenu() {
        // A missing menu becomes an empty list, so callers loop safely and get null.
        List<MenuCategoryBean> menu = IWaiterApplication.getInstance().getRestaurantMenu();
        return menu != null ? menu : new ArrayList<MenuCategoryBean>();
    }
}
