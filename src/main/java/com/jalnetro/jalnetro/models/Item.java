/*
 * Gson-mapped ordered dish whose fields are read through getters, with setters for id, quantity,
 * price and addons so an Item can also be filled in code.
 */
package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** An ordered dish: menu item id, quantity, unit price with addons and discount, and its addons. */
public class Item {

    @SerializedName("Id")
    private Long id;
    @SerializedName("Title")
    private String title = "";
    /**
     * A primitive int, so a missing Qty reads as 0.
     */
    @SerializedName("Qty")
    private int qty;
    @SerializedName("Price")
    private double price;
    @SerializedName("Addons")
    private ArrayList<Addon> addons = new ArrayList<>();

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public int getQty() { return qty; }
    public void setQty(int qty) { this.qty = qty; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public ArrayList<Addon> getAddons() { return addons; }
    /**
     * Replaces the list itself, so after setAddons(null) getAddons returns null instead of the
     * empty default list.
     */
    public void setAddons(ArrayList<Addon> addons) { this.addons = addons; }
}
