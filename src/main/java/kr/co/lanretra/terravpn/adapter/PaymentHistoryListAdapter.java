/*
 * Feeds a RecyclerView with one row per payment entry, from a list the adapter holds by reference.
 * setItems swaps the contents in place and asks for a full redraw. onCreateViewHolder inflates
 * item_payment_history, and onBindViewHolder copies one entry's fields into the holder's four text
 * views.
 */
package kr.co.lanretra.terravpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.act.PaymentAct;
import kr.co.lanretra.terravpn.server.data.PaymentHistoryData;

/** The rows of PaymentHistoryAct: item name, price, pay type and date of each payment. */
public class PaymentHistoryListAdapter extends RecyclerView.Adapter<PaymentHistoryListAdapter.ViewHolder> {

    private final Context context;
    /**
     * The list passed to the constructor is kept, not copied, so setItems also changes the
     * caller's list.
     */
    private final ArrayList<PaymentHistoryData.DataEntity> items;

    public PaymentHistoryListAdapter(Context context, ArrayList<PaymentHistoryData.DataEntity> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<PaymentHistoryData.DataEntity> newItems) {
        // Because the list is cleared before addAll, newItems must be a different object from the
        // held list: passing the same list would leave it empty. Passing null also leaves it
        // empty.
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PaymentHistoryData.DataEntity item = items.get(position);
        holder.name.setText(item.getItemName());
        // The price is formatted by PaymentAct.priceText rather than shown raw.
        holder.price.setText(PaymentAct.priceText(item.getPrice()));
        holder.payType.setText(item.getPayType());
        holder.date.setText(item.getRegdate());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView payType;
        final TextView date;

        /**
         * Each text view is looked up once per holder, so binding a recycled row only sets text.
         */
        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_payment_history_name);
            price = view.findViewById(R.id.item_payment_history_price);
            payType = view.findViewById(R.id.item_payment_history_pay_type);
            date = view.findViewById(R.id.item_payment_history_date);
        }
    }
}
