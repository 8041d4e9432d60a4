package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.PriceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The dishes of one category: title, description, price after the category discount and the
 * quantity already in the basket. A tap puts a dish without addon groups straight into the basket
 * and opens the addon dialog for the others.
 */
public class MenuItemRecycleViewAdapter extends RecyclerView.Adapter<MenuItemRecycleViewAdapter.ViewHolder> {

    private final Context mContext;
    private final SelectDishesFragment mFragment;
    /**
     * Null shows no rows. The category adapter creates this adapter that way and sets the category
     * on bind.
     */
    private MenuCategoryBean mCategory;

    public MenuItemRecycleViewAdapter(Context context, SelectDishesFragment fragment, MenuCategoryBean category) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mCategory = category;
    }

    void setCategory(MenuCategoryBean category) {
        mCategory = category;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MenuItemBean item = mCategory.getMenuItems().get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        // -1 gives the base price, which is what a dish without a price-level choice costs.
        holder.price.setText(PriceUtils.formattedPriceWithDiscount(item.getPrice(-1), mCategory.getDiscount()));
        // The quantity label appears only for dishes already in the basket.
        if (item.getQuantity() > 0) {
            holder.quantity.setText(mContext.getString(R.string.number_of_items_sign, String.valueOf(item.getQuantity())));
            holder.quantity.setVisibility(View.VISIBLE);
        } else {
            holder.quantity.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategory == null ? 0 : mCategory.getMenuItems().size();
    }

    /**
     * Returns true when the dish went into the basket at once, false when the addon dialog was
     * opened for it instead.
     */
    boolean selectItem(MenuItemBean item) {
        ArrayList<MenuAddonBean> groups = getAddonGroups(item);
        if (groups.isEmpty()) {
            // Passes an empty addon list, never null.
            addMenuItemToOrder(item, new ArrayList<MenuAddonBean.MenuAddonItem>());
            return true;
        }
        // Passes this adapter so the dialog's confirm can call addMenuItemToOrder on it. The
        // discount is passed for the dialog's prices.
        mFragment.showAddonsSelectionDialog(this, item, groups, mCategory.getDiscount());
        return false;
    }

    /**
     * The dish's own addon groups win over the category's; groups without choices are left out.
     * A new list, so the fragment's clean-up does not change the menu's own lists.
     */
    private ArrayList<MenuAddonBean> getAddonGroups(MenuItemBean item) {
        // Category groups are used only when the dish has none of its own. The category list may
        // be null.
        List<MenuAddonBean> source = item.getAddons().isEmpty() ? mCategory.getMenuAddonBeans() : item.getAddons();
        ArrayList<MenuAddonBean> groups = new ArrayList<>();
        if (source != null) {
            for (MenuAddonBean group : source) {
                // Groups with null or empty choices are dropped. If every group is dropped, the
                // dish goes straight into the basket.
                if (group.getMenuAddonItems() != null && !group.getMenuAddonItems().isEmpty()) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Adds one unit of the dish with these addons. The shown item is a copy, so the same unit is
     * added to the application's menu, which the basket views read, then those views are updated.
     */
    public void addMenuItemToOrder(MenuItemBean item, List<MenuAddonBean.MenuAddonItem> addons) {
        MenuItemBean stored = findStoredItem(item);
        // Skipped when the shown item is the stored one itself, or that unit would be counted
        // twice.
        if (stored != null && stored != item) {
            stored.addItemWithAddon(1, addons);
        }
        // With no stored match, only the shown item gains the unit.
        item.addItemWithAddon(1, addons);
        // One id is added per unit, so two units of a dish add its id twice.
        mFragment.getOrderedIds().add(item.getRestaurantMenuItemId());
        // The counts are changed before the views are notified, so quantities and basket show the
        // new unit.
        mFragment.notifyAdapter();
        mFragment.showShoppingBasketButton();
        mFragment.showFullEmptyBasket();
        mFragment.setupSpecialOffer();
    }

    /**
     * Matched by item id over the whole menu, as this adapter may show another category by the
     * time an addon dialog is confirmed.
     */
    private static MenuItemBean findStoredItem(MenuItemBean item) {
        // A null menu gives null. The first item with a matching id wins.
        ArrayList<MenuCategoryBean> menu = IWaiterApplication.getInstance().getRestaurantMenu();
        if (menu != null) {
            for (MenuCategoryBean category : menu) {
                for (MenuItemBean stored : category.getMenuItems()) {
                    // Objects.equals avoids a NullPointerException on null ids, and two null ids
                    // match each other.
                    if (Objects.equals(stored.getRestaurantMenuItemId(), item.getRestaurantMenuItemId())) {
                        return stored;
                    }
                }
            }
        }
        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView price;
        final TextView quantity;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.menu_item_title_tv);
            description = itemView.findViewById(R.id.menu_item_description_tv);
            price = itemView.findViewById(R.id.menu_item_price_tv);
            quantity = itemView.findViewById(R.id.menu_item_quantity_tv);
        }
    }
}
