/*
 * Shows push messages stored on the device, without a network call. The array is read from
 * preferences under a key made of the current user id followed by KeyBean.message. It is copied in
 * reverse, so the last stored entry comes first.
 */
package com.eldero.health.activities;

import com.eldero.health.R;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.DateTimeUtil;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息: the push messages MyReceiver stored for this user, newest first.
 */
public class MessageActivity extends BaseListActivity {

    @Override
    String title() {
        return CsUtil.getString(R.string.message);
    }

    @Override
    void initData() {
        JSONArray newest = new JSONArray();
        try {
            // The default "[]" gives an empty list when nothing is stored. Stored text that is not
            // a valid array also ends in an empty list.
            JSONArray stored = new JSONArray(SharedpUtil.getString(SharedpUtil.getString(KeyBean.id, "") + KeyBean.message, "[]"));
            // Reverses the order: stored [a, b, c] is shown as [c, b, a].
            for (int i = stored.length() - 1; i >= 0; i--) {
                newest.put(stored.get(i));
            }
        } catch (JSONException e) {
            CsUtil.e("Message:" + e.getMessage());
        }
        show(newest);
        list_smart.finishRefresh();
    }

    @Override
    void bind(MyRecycleHolder holder, JSONObject item) {
        holder.title.setText(item.optString("content"));
        // The stored time string is formatted with the normal_time pattern.
        holder.time.setText(DateTimeUtil.parseToString(item.optString("time"), CsUtil.getString(R.string.normal_time)));
    }
}
