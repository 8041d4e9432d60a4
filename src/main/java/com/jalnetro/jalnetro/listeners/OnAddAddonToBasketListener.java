package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.MenuAddonBean;

import java.util.ArrayList;

/**
 * Receives the addons chosen in the addon dialog, so the dish can be added to the basket with
 * them. The list may be null when nothing was chosen.
 */
public interface OnAddAddonToBasketListener {

    /**
     * Treat null like an empty list; both mean the dish goes in without addons.
     */
    void onAddItemAndAddonsToBasket(ArrayList<MenuAddonBean.MenuAddonItem> choosedAddons);
}
