package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of addon choices ("Size", "Extras"...) of a menu item or of a whole category. In a
 * price-level-one group, the choice with OrderBy n sets the item's price to its price level n - 1,
 * and the item's other addons are priced at that level too.
 */
public class MenuAddonBean implements Comparable<MenuAddonBean>, Serializable {

    /**
     * Orders the groups through compareTo.
     */
    @SerializedName("OrderBy")
    private int orderBy;
    @SerializedName("PriceLevelOne")
    private boolean priceLevelOne;
    @SerializedName("MenuAddonItems")
    private ArrayList<MenuAddonItem> menuAddonItems = new ArrayList<>();

    public MenuAddonBean() {
    }

    /** Deep copy: the choices are copied too. */
    public MenuAddonBean(MenuAddonBean other) {
        orderBy = other.orderBy;
        priceLevelOne = other.priceLevelOne;
        if (other.menuAddonItems != null) {
            for (MenuAddonItem item : other.menuAddonItems) {
                menuAddonItems.add(item.copy());
            }
        }
    }

    public ArrayList<MenuAddonItem> getMenuAddonItems() { return menuAddonItems; }
    public boolean isPriceLevelOne() { return priceLevelOne; }

    /** An addon rebuilt from an earlier order: its id, title and the price paid. */
    public MenuAddonItem newItemInstance(Long id, String title, double price) {
        // pricePosition stays -1 and there are no levels, so getPrice returns the paid price for
        // every position. The double is narrowed to float.
        MenuAddonItem item = new MenuAddonItem();
        item.restaurantMenuAddonItemId = id;
        item.title = title;
        item.price = (float) price;
        return item;
    }

    @Override
    public int compareTo(MenuAddonBean other) {
        // Integer.compare avoids the overflow a subtraction could give. Equal OrderBy values
        // compare as 0.
        return Integer.compare(orderBy, other.orderBy);
    }

    /** All choices of the given groups, group after group. */
    static List<MenuAddonItem> allItems(List<MenuAddonBean> groups) {
        List<MenuAddonItem> items = new ArrayList<>();
        for (MenuAddonBean group : groups) {
            if (group.menuAddonItems != null) {
                items.addAll(group.menuAddonItems);
            }
        }
        return items;
    }

    /** One addon choice. Price is its current price, which the menu screens set for the chosen price level. */
    public static class MenuAddonItem implements Comparable<MenuAddonItem>, Serializable {

        /** getPrice position of the addon's own price, before any category discount. */
        public static final int PRICE_WITHOUT_DISCOUNT = 10;

        @SerializedName("RestaurantMenuAddonItemId")
        private Long restaurantMenuAddonItemId;
        @SerializedName("Title")
        private String title = "";
        @SerializedName("Price")
        private float price;
        /** Prices per price level; a level without its own price costs the current price. */
        @SerializedName("PriceLevels")
        private ArrayList<Float> priceLevels = new ArrayList<>();
        /** 1-based position in the group. */
        @SerializedName("OrderBy")
        private int orderBy;
        private boolean choosed;
        /** 0 or more in a price-level-one group, -1 otherwise. */
        private int pricePosition = -1;

        public Long getRestaurantMenuAddonItemId() { return restaurantMenuAddonItemId; }
        public String getTitle() { return title; }
        public int getOrderBy() { return orderBy; }
        public boolean isChoosed() { return choosed; }
        public void setChoosed(boolean choosed) { this.choosed = choosed; }
        public void setPrice(float price) { this.price = price; }
        public void setPricePosition(int pricePosition) { this.pricePosition = pricePosition; }

        /** True when this choice belongs to a price-level-one group. */
        boolean isPriceLevel() {
            return pricePosition >= 0;
        }

        /** -1 or 10 (without discount): the current price; n: the price at level n, or the current price when there is none. */
        public float getPrice(int pricePosition) {
            // Example: with levels [2.0, 3.5], getPrice(1) is 3.5, while getPrice(2), getPrice(-1)
            // and getPrice(10) all give the current price.
            boolean level = pricePosition >= 0 && pricePosition != PRICE_WITHOUT_DISCOUNT
                    && priceLevels != null && pricePosition < priceLevels.size();
            return level ? priceLevels.get(pricePosition) : price;
        }

        public MenuAddonItem copy() {
            MenuAddonItem copy = new MenuAddonItem();
            copy.restaurantMenuAddonItemId = restaurantMenuAddonItemId;
            copy.title = title;
            copy.price = price;
            // The level list is shared with the original, not copied, so changing its contents
            // shows in both.
            copy.priceLevels = priceLevels;
            copy.orderBy = orderBy;
            copy.choosed = choosed;
            copy.pricePosition = pricePosition;
            return copy;
        }

        @Override
        public int compareTo(MenuAddonItem other) {
            // Sorts choices by their 1-based position in the group.
            return Integer.compare(orderBy, other.orderBy);
        }
    }
}
