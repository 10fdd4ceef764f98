package com.eldero.health.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows one view at a time in a PopupWindow.
 */
public class PopupUtil {
    private static PopupWindow popup;

    /** Shows content at the gravity of anchor's window; touchOutside lets a touch outside close it. */
    public static void showViewEvery(View content, View anchor, int gravity, boolean touchOutside) {
        closePopup();
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, touchOutside);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(touchOutside);
        popup.showAtLocation(anchor, gravity, 0, 0);
    }

    public static void closePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
