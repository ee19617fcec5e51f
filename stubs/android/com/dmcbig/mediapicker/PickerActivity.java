// Stand-in for dmcbig MediaPicker 1.9 com.dmcbig.mediapicker.PickerActivity: a grid of the MediaStore images and/or
// videos ("select_mode" 100 images, 101 both, 102 videos), at most "max_select_count" picks of at most
// "max_select_size" bytes; "完成" returns them as ArrayList<Media> "select_result" with result code 19901026.
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;

public class PickerActivity extends Activity {

    private final ArrayList<Media> all = new ArrayList<>();
    private final ArrayList<Media> selected = new ArrayList<>();
    private int maxCount;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getIntent().getIntExtra("select_mode", 101);
        maxCount = getIntent().getIntExtra("max_select_count", 40);
        long maxSize = getIntent().getLongExtra("max_select_size", 188743680L);
        String types = mode == 100 ? "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mode == 102 ? "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        try (Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE},
                MediaStore.Files.FileColumns.MEDIA_TYPE + types + " AND " + MediaStore.Files.FileColumns.SIZE + "<=?",
                new String[]{String.valueOf(maxSize)}, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) all.add(new Media(c.getString(0), c.getLong(1)));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new TextView(this);
        done.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        done.setPadding(pad, pad, pad, pad);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(19901026, new Intent().putParcelableArrayListExtra("select_result", selected));
                finish();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int side = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return all.size();
            }

            @Override
            public Object getItem(int position) {
                return all.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    FrameLayout cell = new FrameLayout(PickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
                    ImageView image = new ImageView(PickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(side, side));
                    TextView mark = new TextView(PickerActivity.this);
                    mark.setText("✓");
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0xFFFFC311);
                    mark.setGravity(Gravity.CENTER);
                    cell.addView(mark, new FrameLayout.LayoutParams(side / 5, side / 5, Gravity.TOP | Gravity.END));
                    view = cell;
                }
                Media media = all.get(position);
                Glide.with(PickerActivity.this).load(new File(media.path)).into((ImageView) ((FrameLayout) view).getChildAt(0));
                ((FrameLayout) view).getChildAt(1).setVisibility(selected.contains(media) ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Media media = all.get(position);
                if (!selected.remove(media) && selected.size() < maxCount) selected.add(media);
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }
}
