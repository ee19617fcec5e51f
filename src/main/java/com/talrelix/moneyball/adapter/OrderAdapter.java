/*
 * Fills a RecyclerView with order rows from a list of Trade objects. Each row shows the creation
 * time, the order body and the total fee with a unit. OrderAdapter inflates order_item, ViewHolder
 * caches its three text views, and onBindViewHolder writes one Trade into them.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Trade;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    private List trades;
    private Context context;
    private LayoutInflater inflater;


    public OrderAdapter(List trades, Context context){
        // A null list becomes an empty one so getItemCount returns 0; otherwise the caller's list
        // is used by reference.
        this.trades = trades == null ? new CopyOnWriteArrayList() : trades;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i){
        return new ViewHolder(inflater.inflate(R.layout.order_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i){
        Trade order = (Trade)trades.get(i);
        viewHolder.timeView.setText(DateUtil.formatShortTime(order.getCreateTime()));
        viewHolder.bodyView.setText(order.getBody());
        // Type 2 is shown in gold beans and every other type in yuan; e.g. a type-2 trade with
        // totalFee 10 reads "10 金豆".
        if(order.getType() != 2){
            viewHolder.moneyView.setText(order.getTotalFee()+ " 元人民币");
        }else{
            viewHolder.moneyView.setText(order.getTotalFee()+ " 金豆");
        }


    }

    @Override
    public int getItemCount(){
        return trades.size();
    }

    /**
     * Finds the time, body and money views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView timeView, bodyView, moneyView;
        public ViewHolder(View v){
            super(v);
            timeView = v.findViewById(R.id.tv_time);
            bodyView = v.findViewById(R.id.tv_body);
            moneyView = v.findViewById(R.id.tv_money);


        }
    }
}
