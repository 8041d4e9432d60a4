/*
 * Builds the addon dialog from its arguments. onCreateView sorts the groups and their items,
 * resets the choose flags on a fresh start, and creates one button per addon: radio buttons in a
 * RadioGroup for price-level groups, check boxes otherwise. Each button writes its state into the
 * addon's choose flag and calls updatePrices, which labels every button with its price at the
 * current level and shows the dish total. mButtons and the addon lists must keep the same order,
 * because updatePrices pairs them by a running index. getChosenAddons reprices the chosen addons,
 * and both the total and the confirm button use it.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnAddAddonToBasketListener;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user choose the addons of one dish. A price-level group (e.g. a size) takes exactly
 * one choice, which also sets the price level of the other addons; other groups take any number.
 * On confirm the listener gets priced copies of the chosen addons.
 * Arguments: SelectDishesFragment.ITEM_BEAN, ADDONS_LIST (groups with choices, prices filled in)
 * and CATEGORY_DISCOUNT.
 */
public class SelectAddonDialogFragment extends DialogFragment {

    private OnAddAddonToBasketListener mListener;
    private MenuItemBean mItem;
    private ArrayList<MenuAddonBean> mAddonGroups;
    /**
     * Category discount applied together with the addons when the dish total is computed.
     */
    private int mCategoryDiscount;
    /** One button per addon, in group order then item order. */
    private final ArrayList<CompoundButton> mButtons = new ArrayList<>();
    private TextView mTotalTv;

    public void setOnAddAddonToBasketListener(OnAddAddonToBasketListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_addon, container, false);
        Bundle args = getArguments();
        mItem = (MenuItemBean) args.getSerializable(SelectDishesFragment.ITEM_BEAN);
        mAddonGroups = (ArrayList<MenuAddonBean>) args.getSerializable(SelectDishesFragment.ADDONS_LIST);
        mCategoryDiscount = args.getInt(SelectDishesFragment.CATEGORY_DISCOUNT);
        // Sorting before any views are built fixes the order that mButtons, getPriceLevel and
        // updatePrices all follow.
        Collections.sort(mAddonGroups);
        for (MenuAddonBean group : mAddonGroups) {
            Collections.sort(group.getMenuAddonItems());
        }
        // On recreation the reset is skipped, so the buttons take their checked state from the
        // addon flags as they come from the arguments.
        if (savedInstanceState == null) {
            resetChoices();
        }

        ((TextView) view.findViewById(R.id.addon_dialog_title_tv)).setText(mItem.getTitle());
        mTotalTv = view.findViewById(R.id.addon_dialog_total_tv);
        LinearLayout groupsLl = view.findViewById(R.id.addon_dialog_groups_ll);
        // Emptied before the views are rebuilt, so updatePrices' index starts at 0 on the first
        // button again.
        mButtons.clear();
        for (MenuAddonBean group : mAddonGroups) {
            groupsLl.addView(createGroupView(group));
        }
        view.findViewById(R.id.addon_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.addon_dialog_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm just closes the dialog.
                if (mListener != null) {
                    mListener.onAddItemAndAddonsToBasket(getChosenAddons());
                }
                dismiss();
            }
        });
        // Runs once all buttons exist, because updatePrices reads mButtons by index.
        updatePrices();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Makes the dialog as wide as the screen and lets its height follow the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The addon objects are shared with the menu, so choices of an earlier dialog are cleared.
     * Each price-level group starts on its first choice.
     */
    private void resetChoices() {
        for (MenuAddonBean group : mAddonGroups) {
            for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                addon.setChoosed(false);
            }
            if (group.isPriceLevelOne()) {
                group.getMenuAddonItems().get(0).setChoosed(true);
            }
        }
    }

    private View createGroupView(MenuAddonBean group) {
        // RadioGroup is a LinearLayout, so both kinds of group get the same vertical orientation
        // and 8dp of top and bottom padding.
        LinearLayout groupLl = group.isPriceLevelOne() ? new RadioGroup(getContext()) : new LinearLayout(getContext());
        groupLl.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) Util.convertDpToPixel(8, getContext());
        groupLl.setPadding(0, padding, 0, padding);
        for (final MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
            CompoundButton button = group.isPriceLevelOne() ? new RadioButton(getContext()) : new CheckBox(getContext());
            // A RadioGroup keeps one button checked only among buttons with ids.
            button.setId(View.generateViewId());
            // The checked state is set before the listener is attached, so this initial state
            // neither calls updatePrices nor changes the addon.
            button.setChecked(addon.isChoosed());
            groupLl.addView(button);
            // In a RadioGroup, checking one button unchecks the previous one, which fires that
            // button's listener with false, so the addon flags follow the group.
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    addon.setChoosed(isChecked);
                    updatePrices();
                }
            });
            mButtons.add(button);
        }
        return groupLl;
    }

    /**
     * Price level chosen in a price-level group: the chosen addon's orderBy - 1, or -1 (the
     * addons' own price) when there is none.
     */
    private int getPriceLevel() {
        for (MenuAddonBean group : mAddonGroups) {
            if (group.isPriceLevelOne()) {
                for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                    if (addon.isChoosed()) {
                        // For example, a chosen addon with orderBy 2 gives level 1. The first
                        // price-level group with a chosen addon decides the level.
                        return addon.getOrderBy() - 1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A price-level addon already holds the dish's price for its level; any other addon is priced
     * at the chosen level.
     */
    private static float getAddonPrice(MenuAddonBean group, MenuAddonBean.MenuAddonItem addon, int level) {
        return group.isPriceLevelOne() ? addon.getPrice(-1) : addon.getPrice(level);
    }

    private ArrayList<MenuAddonBean.MenuAddonItem> getChosenAddons() {
        int level = getPriceLevel();
        ArrayList<MenuAddonBean.MenuAddonItem> chosen = new ArrayList<>();
        for (MenuAddonBean group : mAddonGroups) {
            for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                if (addon.isChoosed()) {
                    // Each chosen addon goes through copy(), and the result gets its price for the
                    // current level; these are what the listener receives.
                    MenuAddonBean.MenuAddonItem copy = addon.copy();
                    copy.setPrice(getAddonPrice(group, copy, level));
                    chosen.add(copy);
                }
            }
        }
        return chosen;
    }

    private void updatePrices() {
        int level = getPriceLevel();
        int index = 0;
        for (MenuAddonBean group : mAddonGroups) {
            for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                float price = getAddonPrice(group, addon, level);
                // A zero or negative price shows no price text. Price-level choices show the plain
                // price, while other addons show it after a plus sign.
                String priceText = price <= 0 ? "" : "  " + (group.isPriceLevelOne() ? "" : "+") + Util.getFormattedPrice(price);
                // The index walks the same group-then-item order in which createGroupView filled
                // mButtons.
                mButtons.get(index++).setText(addon.getTitle() + priceText);
            }
        }
        // The total reprices the chosen addons at the current level and applies the category
        // discount, all in cents.
        int totalCents = mItem.getPriceWithAddonWithDiscountCents(getChosenAddons(), mCategoryDiscount);
        mTotalTv.setText(getString(R.string.adapter_addon_total, Util.getFormattedPrice(Util.centsToDouble(totalCents))));
    }
}
