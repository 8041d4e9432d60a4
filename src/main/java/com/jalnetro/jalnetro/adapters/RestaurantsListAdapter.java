/*
 * Binds restaurants to rows whose layout is chosen by the caller. Each row shows the name and the
 * opening status that RestaurantUtils works out. A row tap hands the bound restaurant to the
 * listener, if one was given.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.RestaurantUtils;

import java.util.ArrayList;

/**
 * One row per restaurant with its name and current opening status. A tap hands the restaurant to
 * the listener.
 */
public class RestaurantsListAdapter extends RecyclerView.Adapter<RestaurantsListAdapter.ViewHolder> {

    /**
     * Told which restaurant the user tapped.
     */
    public interface OnRestaurantSelectedListener {
        void onRestaurantSelectedListener(RestaurantBean bean);
    }

    private final Context mContext;
    /**
     * A layout resource id, inflated for every row. It must contain the name and status views the
     * holder looks up.
     */
    private final int mRowLayout;
    private ArrayList<RestaurantBean> mRestaurants;
    private final OnRestaurantSelectedListener mListener;

    public RestaurantsListAdapter(Context context, int rowLayout, ArrayList<RestaurantBean> restaurants,
                                  OnRestaurantSelectedListener listener) {
        this.mContext = context;
        this.mRowLayout = rowLayout;
        this.mRestaurants = restaurants;
        this.mListener = listener;
    }

    /**
     * Shows the list in its new order, e.g. after a re-sort by distance.
     */
    public void updateList(ArrayList<RestaurantBean> restaurants) {
        mRestaurants = restaurants;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mRowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured per bind, so a reused row reports the restaurant it shows now, not an earlier
        // one.
        final RestaurantBean restaurant = mRestaurants.get(position);
        holder.name.setText(restaurant.getName());
        // The status text is recomputed on every bind, so a redraw after notifyDataSetChanged
        // picks up a change in opening state.
        holder.status.setText(RestaurantUtils.getOpeningStatus(restaurant, mContext));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes rows tappable with no effect.
                if (mListener != null) {
                    mListener.onRestaurantSelectedListener(restaurant);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mRestaurants == null ? 0 : mRestaurants.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.restaurant_row_name_tv);
            status = itemView.findViewById(R.id.restaurant_row_status_tv);
        }
    }
}
