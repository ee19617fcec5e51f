/*
 * Shows a list of JinBean records in a RecyclerView with a single row layout. Each row gets the
 * record's creation time, its content, an optional title, and a type label chosen from the
 * record's type code. The adapter's overrides delegate to the public createItemHolder and
 * bindItemHolder, so both can also be called directly.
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
import com.talrelix.moneyball.bean.JinBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DateUtil;

public class JinBeanAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; each element is cast to JinBean when bound.
     */
    private List beans ;
    private Context context;

    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder creates only this adapter's ViewHolder.
        bindItemHolder((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * A null list becomes an empty CopyOnWriteArrayList; a non-null list is kept by reference, not
     * copied.
     */
    public JinBeanAdapter(List beans,Context context) {
        this.beans = null == beans ? new CopyOnWriteArrayList() : beans;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    public ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.jin_bean_item, parent, false));
    }

    public void bindItemHolder(@NonNull ViewHolder holder, int position) {
        JinBean bean = (JinBean) beans.get(position);
        holder.timeText.setText(DateUtil.formatShortTime(bean.getCreateTime()));
        holder.contentText.setText(bean.getContent());
        // An empty title hides the title view. getTitle must return non-null, since its length is
        // read directly.
        if (bean.getTitle().length() != 0){
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(bean.getTitle());
        }else {
            holder.titleText.setVisibility(View.GONE);
        }
        // Types -1 and 0 show the same label. A type outside -1..6 clears the label, so the
        // recycled row does not keep what it showed before.
        switch (bean.getType()){
            case -1:
                holder.typeText.setText("注册奖励");
                break;
            case 0:
                holder.typeText.setText("注册奖励");
                break;
            case 1:
                holder.typeText.setText("签到奖励");
                break;
            case 2:
                holder.typeText.setText("连续签到");
                break;
            case 3:
                holder.typeText.setText("未红返豆");
                break;
            case 4:
                holder.typeText.setText("投稿奖励");
                break;
            case 5:
                holder.typeText.setText("系统奖励");
                break;
            case 6:
                holder.typeText.setText("动态奖励");
                break;
            default:
                holder.typeText.setText("");
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Taken from the constructor's list, so items the caller adds there appear once the
        // adapter is notified.
        return beans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView typeText;
        private TextView timeText;
        private TextView contentText;
        private TextView titleText;

        public ViewHolder(View view) {
            super(view);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
