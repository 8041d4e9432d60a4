package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** Brand colours of the family's app as "#RRGGBB"; null where the app keeps its own. */
public class AppCustomizationBean {

    /**
     * Each colour may be null, so check for null before parsing it as a colour.
     */
    @SerializedName("BannerColor")
    private String bannerColor;
    @SerializedName("TextColor")
    private String textColor;
    @SerializedName("TopCustomizationColor")
    private String topCustomizationColor;

    public String getBannerColor() { return bannerColor; }
    public String getTextColor() { return textColor; }
    public String getTopCustomizationColor() { return topCustomizationColor; }
}
