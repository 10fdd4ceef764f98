/*
 * Lists the exam papers of one column. The post sends the column id from the intent and the
 * current MainActivity.typeId. Tapping a paper opens ExamStartActivity with the whole paper object
 * passed as JSON text.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.view.View;

import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The papers of one exam column (extras "id" and "title") for the selected type.
 */
public class MainTable1Activity extends BaseListActivity {

    @Override
    String title() {
        return getIntent().getStringExtra("title");
    }

    @Override
    void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("column_id", getIntent().getStringExtra("id"));
        // Read on every refresh, so a changed type takes effect on the next pull.
        params.put("type_id", MainActivity.typeId);
        post("http://health.example/api/home/paper/index", params);
    }

    @Override
    void bind(MyRecycleHolder holder, final JSONObject item) {
        holder.title.setText(item.optString("name"));
        // For example, a time_long of "30" shows as exam_time + "30" + minute.
        holder.des.setText(CsUtil.getString(R.string.exam_time) + item.optString("time_long") + CsUtil.getString(R.string.minute));
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainTable1Activity.this, ExamStartActivity.class)
                        .putExtra("object", item.toString()));
            }
        });
    }
}
