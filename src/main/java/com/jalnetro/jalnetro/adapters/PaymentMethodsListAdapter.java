/*
 * Binds a list of payment methods to rows with an icon and a name. The name is derived from the
 * string subtype first and the integer paidBy second. The icon depends on paidBy alone.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

/**
 * One 40dp row per payment method: an icon for how it is paid (paidBy) and a name for its subtype.
 * Taps are handled by the screen's RecyclerTouchListener.
 */
public class PaymentMethodsListAdapter extends RecyclerView.Adapter<PaymentMethodsListAdapter.ViewHolder> {

    /**
     * Not copied. updateReceiptsList swaps in a new reference and redraws everything.
     */
    private ArrayList<PaymentMethod> mMethods;
    private final Context mContext;

    public PaymentMethodsListAdapter(ArrayList<PaymentMethod> methods, Context context) {
        this.mMethods = methods;
        this.mContext = context;
    }

    public void updateReceiptsList(ArrayList<PaymentMethod> methods) {
        mMethods = methods;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The same method feeds both lookups, so its name and icon can come from different fields.
        PaymentMethod method = mMethods.get(position);
        holder.name.setText(getName(method));
        holder.icon.setImageResource(getIcon(method.getPaidBy()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mMethods == null ? 0 : mMethods.size();
    }

    /**
     * Card subtypes get the card brand; every other method is named by how it is paid, so an
     * unknown subtype still gets a readable name.
     */
    private String getName(PaymentMethod method) {
        // Switching on a null String throws NullPointerException, so a null subtype becomes "".
        String subtype = method.getSubtype() == null ? "" : method.getSubtype();
        // A known card brand wins over paidBy. Example: subtype "visa" shows the Visa name even
        // when paidBy says cash.
        switch (subtype) {
            case "visa":
                return mContext.getString(R.string.adapter_payment_visa);
            case "master-card":
                return mContext.getString(R.string.adapter_payment_master_card);
        }
        switch (method.getPaidBy()) {
            case Util.CARD_PAYMENT_METHOD_TYPE:
                return mContext.getString(R.string.navigation_drawer_credit_card);
            case Util.CASH_PAYMENT_METHOD_TYPE:
                return mContext.getString(R.string.payment_method_cash);
            case Util.MOBILEPAY_PAYMENT_METHOD_TYPE:
                return mContext.getString(R.string.payment_method_mobile_pay);
            case Util.PAYPAL_PAYMENT_METHOD_TYPE:
                return mContext.getString(R.string.payment_method_paypal);
            // An unknown paidBy with a null subtype yields "", an empty name.
            default:
                return subtype;
        }
    }

    private int getIcon(int paidBy) {
        switch (paidBy) {
            case Util.CASH_PAYMENT_METHOD_TYPE:
                return R.drawable.adapter_ic_cash;
            case Util.MOBILEPAY_PAYMENT_METHOD_TYPE:
                return R.drawable.adapter_ic_mobile;
            case Util.PAYPAL_PAYMENT_METHOD_TYPE:
                return R.drawable.adapter_ic_paypal;
            // The card constant and any unknown paidBy both fall here and get the card icon.
            default:
                return R.drawable.adapter_ic_card;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.payment_row_icon_iv);
            name = itemView.findViewById(R.id.payment_row_name_tv);
        }
    }
}
