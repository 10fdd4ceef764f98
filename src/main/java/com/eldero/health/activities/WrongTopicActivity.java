package com.eldero.health.activities;

import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.eldero.health.R;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.utils.CsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 错题集: the user's wrongly answered questions of the type in the route's bundle.
 */
@Route(path = "/example/wrongTopic")
public class WrongTopicActivity extends BaseListActivity {

    @Override
    String title() {
        return CsUtil.getString(R.string.main_table4);
    }

    @Override
    void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("Typeid", getIntent().getBundleExtra("bundle").getString("Typeid"));
        post("http://health.example/api/home/topic/wrong", params);
    }

    @Override
    void bind(MyRecycleHolder holder, final JSONObject item) {
        holder.title.setText(item.optString("title"));
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WrongTopicActivity.this, WebActivity.class)
                        .putExtra("webview", 1)
                        .putExtra("webviewtitle", CsUtil.getString(R.string.exam_detail))
                        .putExtra("webviewurl", HttpUrl.getExamDetail(item.optString("id"))));
            }
        });
    }
}
