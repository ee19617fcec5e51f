/*
 * Shows a list of Edit entries as editable text rows or image rows, picking the row type from
 * Edit.isImage(). The adapter keeps the list reference it was given and never changes it. User
 * actions go out through the one EditActionListener set with setEditListener: focus gains and
 * non-blank text changes come from text rows, and delete taps come from image rows. Each callback
 * carries the row's layout position at the moment of the event.
 */
package com.talrelix.moneyball.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.bean.Edit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;
import unnamed.ToastUtil;

public class EditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Edit> items;
    private Context context;
    private LayoutInflater inflater;
    private EditActionListener editListener;

    public EditAdapter(List items, Context context) {
        // A null list becomes an empty CopyOnWriteArrayList, so getItemCount and the binding code
        // never dereference null.
        this.items = items == null ? new CopyOnWriteArrayList() : items;
        this.context =context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the type returned by getItemViewType to a layout: 0 is an editable text row and 1
        // is an image row with a delete button.
        switch (viewType) {
            case 0:
                return new TextViewHolder(inflater.inflate(R.layout.edit_text_item, parent, false));
            case 1:
                return new ImageViewHolder(inflater.inflate(R.layout.edit_img_item, parent, false));
            case 3:
                return new EndViewHolder(inflater.inflate(R.layout.match_end_item, parent, false));
            default:
                return new TextViewHolder(inflater.inflate(R.layout.match_in_progress_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Edit e = items.get(position);
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // setText also runs the TextWatcher added in the holder's constructor, so binding a
            // non-blank entry reaches onItemTextChanged just as typing does. Focusing the last row
            // then fires the focus listener, which reports onItemFocused for that row.
            textViewHolder.editText.setText(e.getContent());
            //判断是否为最后一行editText
            if (position == items.size() -1) {
                //获取焦点
                textViewHolder.editText.requestFocus();
            }
        } else if (holder instanceof ImageViewHolder) {
            //读取图片
            Glide.with(context).load("http://media.example/"+e.getContent()).into(((ImageViewHolder) holder).image);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each item must be an Edit, and its image flag alone chooses between type 1 (image) and
        // type 0 (text).
        Edit  edit = items.get(position);
        if (edit.isImage()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setEditListener(EditActionListener editListener) {
        this.editListener = editListener;
    }

    /**
     * The listeners are attached once, when the holder is created. They read getLayoutPosition()
     * when each event fires, so a recycled holder reports the row it shows now.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        private EditText editText;
        public TextViewHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.tv_text);
            //设置焦点变化监听
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus is reported. Losing focus does nothing.
                    if (hasFocus) {
                        ToastUtil.showToast(getLayoutPosition()+"");
                        if (editListener != null) {
                            editListener.onItemFocused((EditText) v,getLayoutPosition());
                        }
                    }
                }
            });
            //文本变化监听
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (editListener != null) {
                        // Empty or whitespace-only text is never reported. For example, clearing a
                        // row or typing "  " sends no callback, so the listener is not told that a
                        // row was emptied.
                        if (editText.getText().toString().trim().length() != 0) {
                            editListener.onItemTextChanged(s, getLayoutPosition());
                        }
                    }
                }
            });

        }
    }

    public class EndViewHolder extends RecyclerView.ViewHolder {

        public EndViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Image row. Its delete button reports only a position. The adapter does not remove the item
     * itself.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView deleteButton;
        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            deleteButton = itemView.findViewById(R.id.img_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null) {
                        // With no listener set, delete taps are ignored.
                        editListener.onItemDeleted(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Every position passed to these callbacks is the layout position at the time of the event.
     */
    public interface EditActionListener {
        void onItemTextChanged(Editable s,int position);
        void onItemFocused(EditText v,int position);
        void onItemDeleted(int position);
    }
}
