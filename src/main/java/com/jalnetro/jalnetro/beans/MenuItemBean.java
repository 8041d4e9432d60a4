package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A dish of the menu, and what the user ordered of it: each distinct addon combination with its
 * quantity, in the order they were added. Prices are in currency units, computed prices in cents.
 */
public class MenuItemBean implements Serializable, Comparable<MenuItemBean> {

    @SerializedName("RestaurantMenuItemId")
    private Long restaurantMenuItemId;
    @SerializedName("RestaurantMenuCategoryId")
    private long restaurantMenuCategoryId;
    @SerializedName("Title")
    private String title = "";
    @SerializedName("Description")
    private String description = "";
    @SerializedName("OrderBy")
    private int orderBy;
    /** Base price. */
    @SerializedName("Price")
    private float price;
    /** Prices per price level (e.g. per size); a level without its own price costs the base price. */
    @SerializedName("PriceLevels")
    private ArrayList<Float> priceLevels = new ArrayList<>();
    @SerializedName("MenuAddons")
    private ArrayList<MenuAddonBean> addons = new ArrayList<>();
    private ArrayList<OrderedAddons> ordered = new ArrayList<>();

    public MenuItemBean() {
    }

    /** Deep copy, ordered combinations included; the copy's order is its own from then on. */
    public MenuItemBean(MenuItemBean other) {
        restaurantMenuItemId = other.restaurantMenuItemId;
        restaurantMenuCategoryId = other.restaurantMenuCategoryId;
        title = other.title;
        description = other.description;
        orderBy = other.orderBy;
        price = other.price;
        // The price-level list is shared, not copied, so a change to it shows in both items.
        priceLevels = other.priceLevels;
        for (MenuAddonBean group : other.addons) {
            addons.add(new MenuAddonBean(group));
        }
        for (OrderedAddons line : other.ordered) {
            // This constructor copies each addon, so the copy's lines never share addon objects
            // with the original's.
            ordered.add(new OrderedAddons(line.addons, line.quantity));
        }
    }

    public Long getRestaurantMenuItemId() { return restaurantMenuItemId; }
    public void setRestaurantMenuItemId(Long id) { this.restaurantMenuItemId = id; }
    public long getRestaurantMenuCategoryId() { return restaurantMenuCategoryId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setPrice(float price) { this.price = price; }
    public ArrayList<MenuAddonBean> getAddons() { return addons; }

    /** Price at the given level (0 = first), the base price when the level has none or is negative. */
    public double getPrice(int priceIndex) {
        // Example: with levels [10, 12], index 1 gives 12, while index 2 or -1 gives the base
        // price.
        return priceIndex >= 0 && priceLevels != null && priceIndex < priceLevels.size() ? priceLevels.get(priceIndex) : price;
    }

    /** The item's own addon choices, group after group. */
    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        return MenuAddonBean.allItems(addons);
    }

    /** Adds (or, when negative, removes) a quantity of the item with these addons; null means none. */
    public void addItemWithAddon(int quantity, List<MenuAddonBean.MenuAddonItem> addons) {
        // Null and an empty list are the same combination: the item without addons.
        List<MenuAddonBean.MenuAddonItem> combination = addons != null ? addons : Collections.<MenuAddonBean.MenuAddonItem>emptyList();
        for (Iterator<OrderedAddons> it = ordered.iterator(); it.hasNext(); ) {
            OrderedAddons line = it.next();
            // Addons are matched by id and in order, so the same addons picked in another order
            // make a separate line.
            if (line.isSame(combination)) {
                line.quantity += quantity;
                // A line that drops to zero or below is removed, so every kept line has a positive
                // quantity.
                if (line.quantity <= 0) {
                    it.remove();
                }
                return;
            }
        }
        // A zero or negative quantity for a combination that is not ordered does nothing.
        if (quantity > 0) {
            ordered.add(new OrderedAddons(combination, quantity));
        }
    }

    public void clearOrdered() {
        ordered.clear();
    }

    public int getQuantity() {
        int quantity = 0;
        for (OrderedAddons line : ordered) {
            quantity += line.quantity;
        }
        return quantity;
    }

    public boolean isOrdered() {
        return getQuantity() > 0;
    }

    /** The distinct ordered addon combinations. */
    public Set<List<MenuAddonBean.MenuAddonItem>> getOrderedAddonsSet() {
        // Insertion order is kept, so combinations come out in the order they were first added.
        Set<List<MenuAddonBean.MenuAddonItem>> set = new LinkedHashSet<>();
        for (OrderedAddons line : ordered) {
            // These are the lines' own lists, not copies.
            set.add(line.addons);
        }
        return set;
    }

    /**
     * Quantity of the line whose addons match by id and order; 0 when there is none.
     */
    public int getQuantityForOrderedAddons(List<MenuAddonBean.MenuAddonItem> addons) {
        for (OrderedAddons line : ordered) {
            if (line.isSame(addons)) {
                return line.quantity;
            }
        }
        return 0;
    }

    /** Addons of the first ordered combination, empty when nothing is ordered. */
    public List<MenuAddonBean.MenuAddonItem> getFirstAddons() {
        // The empty list is new on each call; otherwise the line's own list is returned.
        return ordered.isEmpty() ? new ArrayList<MenuAddonBean.MenuAddonItem>() : ordered.get(0).addons;
    }

    /**
     * Unit price in cents with these addons. A price-level addon replaces the base price by the
     * item's price at its level, and the other addons are priced at that level.
     */
    public double getPriceWithAddonWithoutDiscountCents(List<MenuAddonBean.MenuAddonItem> addons) {
        // When several addons are price levels, the last one wins.
        MenuAddonBean.MenuAddonItem levelAddon = null;
        for (MenuAddonBean.MenuAddonItem addon : addons) {
            if (addon.isPriceLevel()) {
                levelAddon = addon;
            }
        }
        // A level addon's OrderBy counts from 1, so OrderBy 2 selects level index 1. Without a
        // level addon the index is -1, which gives the base price.
        int level = levelAddon != null ? levelAddon.getOrderBy() - 1 : -1;
        // Each price is rounded to whole cents before summing: 9.99f gives 999.
        long cents = Math.round(getPrice(level) * 100);
        for (MenuAddonBean.MenuAddonItem addon : addons) {
            // This compares references, so only the chosen level addon is skipped; any other
            // price-level addon is added like a normal addon.
            if (addon != levelAddon) {
                cents += Math.round(addon.getPrice(level) * 100.0);
            }
        }
        return cents;
    }

    /** Unit price in cents with these addons, less the category discount (percent), rounded to whole cents. */
    public int getPriceWithAddonWithDiscountCents(List<MenuAddonBean.MenuAddonItem> addons, int discount) {
        double cents = getPriceWithAddonWithoutDiscountCents(addons);
        // discount * cents is a double, so nothing is truncated before rounding. Example: 999
        // cents at 15 percent is 999 - 149.85 = 849.15, which rounds to 849.
        return (int) Math.round(cents - discount * cents / 100);
    }

    /** All ordered combinations times their quantities, less the category discount, in cents. */
    public double getTotalPriceCents(int discount) {
        double total = 0;
        for (OrderedAddons line : ordered) {
            // Each unit price is rounded before it is multiplied, so the total is whole cents: 3 ×
            // 849 = 2547.
            total += line.quantity * getPriceWithAddonWithDiscountCents(line.addons, discount);
        }
        return total;
    }

    @Override
    public int compareTo(MenuItemBean other) {
        return Integer.compare(orderBy, other.orderBy);
    }

    /** One ordered addon combination (own copies of the addons) and its quantity. */
    private static class OrderedAddons implements Serializable {
        final ArrayList<MenuAddonBean.MenuAddonItem> addons = new ArrayList<>();
        int quantity;

        OrderedAddons(List<MenuAddonBean.MenuAddonItem> addons, int quantity) {
            for (MenuAddonBean.MenuAddonItem addon : addons) {
                this.addons.add(addon.copy());
            }
            this.quantity = quantity;
        }

        /** Same addons, by id, in the same order. */
        boolean isSame(List<MenuAddonBean.MenuAddonItem> other) {
            // Lists of different lengths never match, so a combination with one extra addon gets
            // its own line.
            if (other.size() != addons.size()) {
                return false;
            }
            for (int i = 0; i < addons.size(); i++) {
                // Objects.equals makes two null ids count as equal.
                if (!Objects.equals(addons.get(i).getRestaurantMenuAddonItemId(), other.get(i).getRestaurantMenuAddonItemId())) {
                    return false;
                }
            }
            return true;
        }
    }
}
