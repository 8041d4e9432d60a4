package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

/** An addon of an ordered dish: menu addon id, title and price. */
public class Addon {

    @SerializedName("Id")
    private Long id;
    /**
     * Stays "" when Title is absent from the JSON, because Gson keeps field defaults of classes
     * with a no-arg constructor.
     */
    @SerializedName("Title")
    private String title = "";
    @SerializedName("Price")
    private double price;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
}
