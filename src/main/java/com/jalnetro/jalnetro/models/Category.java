package com.jalnetro.jalnetro.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A menu category of an earlier order with the dishes ordered from it. */
public class Category {

    @SerializedName("Id")
    private Long id;
    @SerializedName("Title")
    private String title = "";
    /**
     * Empty, not null, when Items is absent from the JSON, so callers can iterate directly.
     */
    @SerializedName("Items")
    private ArrayList<Item> items = new ArrayList<>();

    public Long getId() { return id; }
    public String getTitle() { return title; }
    public ArrayList<Item> getItems() { return items; }
}
