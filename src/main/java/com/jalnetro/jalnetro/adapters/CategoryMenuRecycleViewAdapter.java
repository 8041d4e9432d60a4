/*
 * Two-level list. Each outer row holds its own inner RecyclerView with a
 * MenuItemRecycleViewAdapter that is rebound to the row's category. The open or closed state lives
 * on the category bean, so it survives rebinding and swapData. The screen replaces the data
 * through swapData, and the header click listener flips the state and rebinds just that row.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.listeners.OnCategoryMenuPressed;
import com.jalnetro.jalnetro.other.DemoUtils;

import java.util.ArrayList;

/**
 * Menu categories as headers that open and close, each with its dishes in a nested list. The
 * list is either the full menu (a copy of the application's) or search results; only a toggle on
 * the full menu is written back to the application's menu.
 */
public class CategoryMenuRecycleViewAdapter extends RecyclerView.Adapter<CategoryMenuRecycleViewAdapter.ViewHolder> {

    /** Dishes picked automatically in screen-grab mode. */
    private static final int SCREEN_GRAB_DISHES = 3;

    private final Context mContext;
    /**
     * Passed to every inner adapter for addon dialogs and basket updates. It also receives the
     * expand state of full-menu toggles.
     */
    private final SelectDishesFragment mFragment;
    private final OnCategoryMenuPressed mListener;
    private ArrayList<MenuCategoryBean> mCategories;
    /**
     * True when the current list is the full menu. It gates the write-back in the click listener.
     */
    private boolean mIsRealList = true;

    public CategoryMenuRecycleViewAdapter(Context context, SelectDishesFragment fragment,
                                          ArrayList<MenuCategoryBean> categories, OnCategoryMenuPressed listener) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mCategories = categories;
        this.mListener = listener;
    }

    public ArrayList<MenuCategoryBean> getMenuCategoryList() {
        return mCategories;
    }

    public boolean isRealList() {
        return mIsRealList;
    }

    /**
     * Replaces the reference without copying, so later changes to the caller's list show here
     * after a rebind.
     */
    public void swapData(ArrayList<MenuCategoryBean> list, boolean isRealList) {
        mCategories = list;
        mIsRealList = isRealList;
        notifyDataSetChanged();
    }

    /**
     * Screen-grab mode: takes the first dish of each category, in order, until
     * DemoUtils.SELECTED_DISHES_NUMBER reaches SCREEN_GRAB_DISHES. Dishes with addons go through
     * the fragment's addon path, which counts them itself.
     */
    public void selectScreenGrabDishes() {
        // Walks categories in list order and skips empty ones. A dish that opens the addon dialog
        // returns false and is not counted here.
        for (MenuCategoryBean category : mCategories) {
            if (DemoUtils.SELECTED_DISHES_NUMBER >= SCREEN_GRAB_DISHES) {
                break;
            }
            if (!category.getMenuItems().isEmpty()) {
                // A throwaway adapter, used only for selectItem's basket logic. It is never
                // attached to a view.
                MenuItemRecycleViewAdapter adapter = new MenuItemRecycleViewAdapter(mContext, mFragment, category);
                if (adapter.selectItem(category.getMenuItems().get(0))) {
                    DemoUtils.SELECTED_DISHES_NUMBER++;
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_menu_category, parent, false);
        // Each holder owns one inner adapter made with a null category. It shows zero rows until
        // onBindViewHolder calls setCategory.
        return new ViewHolder(view, new MenuItemRecycleViewAdapter(mContext, mFragment, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        MenuCategoryBean category = mCategories.get(position);
        holder.title.setText(category.getTitle());
        // Example: a discount of 15 shows "-15%". Zero or below hides the label.
        if (category.getDiscount() > 0) {
            holder.discount.setText("-" + category.getDiscount() + "%");
            holder.discount.setVisibility(View.VISIBLE);
        } else {
            holder.discount.setVisibility(View.GONE);
        }
        boolean expanded = category.isVisibleMenuItems();
        holder.expand.setText(expanded ? R.string.adapter_category_collapse : R.string.adapter_category_expand);
        holder.items.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.itemsAdapter.setCategory(category);
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's live position rather than the bound one, which may be stale
                // after inserts or swaps. NO_POSITION means the row is being removed.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                MenuCategoryBean pressed = mCategories.get(position);
                pressed.setVisibleMenuItems(!pressed.isVisibleMenuItems());
                if (mIsRealList) {
                    mFragment.setupVisibilityForOriginalList(pressed);
                }
                // Rebinding only this row redraws its expand text and inner list visibility.
                notifyItemChanged(position);
                if (mListener != null) {
                    mListener.onCategoryPressed();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mCategories == null ? 0 : mCategories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View header;
        final TextView title;
        final TextView discount;
        final TextView expand;
        final RecyclerView items;
        final MenuItemRecycleViewAdapter itemsAdapter;

        ViewHolder(View itemView, MenuItemRecycleViewAdapter itemsAdapter) {
            super(itemView);
            header = itemView.findViewById(R.id.menu_category_header_ll);
            title = itemView.findViewById(R.id.menu_category_title_tv);
            discount = itemView.findViewById(R.id.menu_category_discount_tv);
            expand = itemView.findViewById(R.id.menu_category_expand_tv);
            items = itemView.findViewById(R.id.menu_category_items_rv);
            // The inner list does not scroll on its own, so gestures scroll the outer list.
            items.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            items.setNestedScrollingEnabled(false);
            this.itemsAdapter = itemsAdapter;
            items.setAdapter(itemsAdapter);
        }
    }
}
