package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A menu category with its dishes, its addon groups (shared by dishes without their own) and its discount. */
public class MenuCategoryBean implements Comparable<MenuCategoryBean> {

    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String title = "";
    @SerializedName("OrderBy")
    private int orderBy;
    /** Discount in percent on every dish of the category. */
    @SerializedName("Discount")
    private int discount;
    @SerializedName("MenuItems")
    private ArrayList<MenuItemBean> menuItems = new ArrayList<>();
    @SerializedName("MenuAddons")
    private ArrayList<MenuAddonBean> menuAddonBeans = new ArrayList<>();
    /** The category is expanded on the menu screen. */
    private boolean visibleMenuItems;

    public MenuCategoryBean() {
    }

    /** Copies the category with deep copies of its addon groups; the item list is copied, not its items. */
    public MenuCategoryBean(MenuCategoryBean other) {
        id = other.id;
        title = other.title;
        orderBy = other.orderBy;
        discount = other.discount;
        visibleMenuItems = other.visibleMenuItems;
        // A null item list becomes an empty one, so the copy's list is never null; the items
        // themselves stay shared with the original.
        menuItems = other.menuItems != null ? new ArrayList<>(other.menuItems) : new ArrayList<MenuItemBean>();
        for (MenuAddonBean group : other.menuAddonBeans) {
            // Each addon group is copied, so changes to the copy's groups leave the original's
            // groups alone.
            menuAddonBeans.add(new MenuAddonBean(group));
        }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getDiscount() { return discount; }
    public ArrayList<MenuItemBean> getMenuItems() { return menuItems; }
    public void setMenuItems(ArrayList<MenuItemBean> menuItems) { this.menuItems = menuItems; }
    public ArrayList<MenuAddonBean> getMenuAddonBeans() { return menuAddonBeans; }
    public boolean isVisibleMenuItems() { return visibleMenuItems; }
    public void setVisibleMenuItems(boolean visibleMenuItems) { this.visibleMenuItems = visibleMenuItems; }

    /** The choices of all the category's addon groups, group after group. */
    public List<MenuAddonBean.MenuAddonItem> getAllAddonItems() {
        return MenuAddonBean.allItems(menuAddonBeans);
    }

    @Override
    public int compareTo(MenuCategoryBean other) {
        // Sorts by OrderBy, ascending; two categories with the same OrderBy compare as equal.
        return Integer.compare(orderBy, other.orderBy);
    }
}
