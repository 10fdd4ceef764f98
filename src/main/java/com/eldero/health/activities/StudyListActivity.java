/*
 * Lists the user's study records from a post with no parameters. Each row shows the name, the
 * length in whole minutes and the time.
 */
package com.eldero.health.activities;

import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.DateTimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 学习记录: the user's study records.
 */
public class StudyListActivity extends BaseListActivity {

    @Override
    String title() {
        return CsUtil.getString(R.string.study_list);
    }

    @Override
    void initData() {
        post("http://health-api.example/api/home/video/study_list", new HashMap<String, String>());
    }

    @Override
    void bind(MyRecycleHolder holder, JSONObject item) {
        holder.title.setText(item.optString("name"));
        // length is in seconds and uses integer division, so 150 shows as "2min" and 59 as "0min".
        holder.des.setText(CsUtil.getString(R.string.me_long) + "：" + item.optInt("length") / 60 + "min");
        // The time is in seconds and is multiplied by 1000 before formatting.
        holder.time.setText(DateTimeUtil.parseToString(item.optLong("time") * 1000 + "", CsUtil.getString(R.string.normal_time)));
    }
}
