/*
 * Collects the image files from the shared public Pictures directory once in onCreate and shows
 * them in a grid. A tap replaces the static selectList with that one path, sets result 3001 and
 * closes, so the caller reads the choice from selectList rather than from an Intent. Back closes
 * without setting a result and leaves selectList as it was.
 */
package com.eldero.health.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: the pictures folder's images in a grid; a tap returns result 3001 with the path in
 * selectList.
 */
public class CSPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity and the caller can read it after the result arrives. It
     * is cleared before each pick, so it holds at most one path.
     */
    public static ArrayList<String> selectList = new ArrayList<>();

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.photo_grid)
    GridView photo_grid;

    private ArrayList<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        titlebar_text.setText(CsUtil.getString(R.string.photo_select));
        titlebar_left.setOnClickListener(this);

        // listFiles returns null when the directory is missing or unreadable, hence the check.
        // Only direct children are scanned; subfolders are not entered.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                // Lowercased so that, for example, "IMG.JPG" matches. Only the file-name suffix is
                // checked.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    photos.add(file.getAbsolutePath());
                }
            }
        }
        photo_grid.setAdapter(new MyAdapter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_left) {
            finish();
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid is driven by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on each call instead of reusing convertView.
            View view = View.inflate(CSPhotoActivity.this, R.layout.item_photo, null);
            final String path = photos.get(position);
            ImageView image = view.findViewById(R.id.photo_image);
            // The name label of the shared cell layout is hidden, so only the picture shows.
            view.findViewById(R.id.photo_name).setVisibility(View.GONE);
            CsUtil.setGlideImage(new File(path), R.mipmap.default_image, image);
            view.findViewById(R.id.itemClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing before adding keeps exactly the tapped path in the list.
                    selectList.clear();
                    selectList.add(path);
                    setResult(3001);
                    finish();
                }
            });
            return view;
        }
    }
}
