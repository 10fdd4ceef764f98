/*
 * Shows the cart from a post with no parameters. Each row shows a thumbnail resolved through
 * HttpUrl.photo, the name and the price.
 */
package com.eldero.health.activities;

import android.view.View;

import com.eldero.health.R;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.utils.CsUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 购物车: the user's cart.
 */
public class ShopActivity extends BaseListActivity {

    @Override
    String title() {
        return CsUtil.getString(R.string.me_che);
    }

    @Override
    void initData() {
        post("http://health-api.example/api/home/shop/cart", new HashMap<String, String>());
    }

    @Override
    void bind(MyRecycleHolder holder, JSONObject item) {
        // Of the list screens, only this one sets the row image visible; the others leave it as
        // the layout defines it.
        holder.image.setVisibility(View.VISIBLE);
        CsUtil.setGlideImage(HttpUrl.photo(item.optString("thumbnail")), R.mipmap.default_image, holder.image);
        holder.title.setText(item.optString("name"));
        // The price is shown exactly as the server's text, with a yuan sign in front.
        holder.des.setText("¥" + item.optString("price"));
    }
}
