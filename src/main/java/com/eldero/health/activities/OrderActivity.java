/*
 * Lists the user's orders from a post with no parameters. Each row shows the name, order number,
 * price and creation time.
 */
package com.eldero.health.activities;

import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.DateTimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的订单: the user's orders.
 */
public class OrderActivity extends BaseListActivity {

    @Override
    String title() {
        return CsUtil.getString(R.string.me_order);
    }

    @Override
    void initData() {
        post("http://health-api.example/api/home/shop/order", new HashMap<String, String>());
    }

    @Override
    void bind(MyRecycleHolder holder, JSONObject item) {
        holder.title.setText(item.optString("name"));
        holder.des.setText(item.optString("order_sn") + "  ¥" + item.optString("price"));
        // create_time is taken as seconds and multiplied by 1000 before formatting; for example,
        // 1600000000 becomes "1600000000000".
        holder.time.setText(DateTimeUtil.parseToString(item.optLong("create_time") * 1000 + "", CsUtil.getString(R.string.normal_time)));
    }
}
