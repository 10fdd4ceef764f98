package com.eldero.health.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.health.application.CSApplication;
import com.eldero.health.beans.HttpUrl;

public class CsUtil {

    public static void e(String msg) {
        Log.e("CS", msg);
    }

    public static String getString(int res) {
        return CSApplication.getContext().getString(res);
    }

    public static int getColor(int res) {
        return ContextCompat.getColor(CSApplication.getContext(), res);
    }

    /** The dimension in pixels. */
    public static float getDimension(int res) {
        return CSApplication.getContext().getResources().getDimension(res);
    }

    /** model: a URL, a file or a resource id. */
    public static void setGlideImage(Object model, int placeholder, ImageView image) {
        Glide.with(image.getContext()).load(model).placeholder(placeholder).error(placeholder).into(image);
    }

    /** url: the user's img field (a stored file name or a URL); empty shows the placeholder. */
    public static void setGlideAvatar(String url, int placeholder, ImageView image) {
        if (TextUtils.isEmpty(url)) {
            image.setImageResource(placeholder);
        } else {
            setGlideImage(HttpUrl.photo(url), placeholder, image);
        }
    }

    /** Puts the drawable on the side of the text that gravity names (Gravity.LEFT/TOP/RIGHT/BOTTOM). */
    public static void setDrawableEvery(int res, TextView text, int gravity) {
        Drawable d = ContextCompat.getDrawable(CSApplication.getContext(), res);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        text.setCompoundDrawables(gravity == Gravity.LEFT ? d : null, gravity == Gravity.TOP ? d : null,
                gravity == Gravity.RIGHT ? d : null, gravity == Gravity.BOTTOM ? d : null);
    }

    /** The file name at the end of the URL. */
    public static String getUrlName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
