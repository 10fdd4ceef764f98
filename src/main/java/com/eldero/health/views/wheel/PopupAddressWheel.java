/*
 * Builds a white panel with a cancel and an OK text button above three equal-width NumberPickers
 * for province, city and district. The address tree is parsed from the JSON string that
 * SharedpUtil holds under KeyBean.add, and it falls back to an empty array when parsing fails.
 * Turning the province wheel refills the city wheel and then the districts. Turning the city wheel
 * refills only the districts. Each refill resets its wheel to the first row. The buttons only
 * forward to the registered listener, and getResult joins the three displayed names with hyphens.
 */
package com.eldero.health.views.wheel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Province, city and district wheels over the address JSON stored under KeyBean.add, with
 * cancel and OK buttons.
 */
public class PopupAddressWheel extends LinearLayout {
    /**
     * Wheel values are row indexes into the current JSON arrays, not ids, so they are only
     * meaningful against the lists last passed to fill.
     */
    private final NumberPicker province, city, district;
    private JSONArray provinces;
    private OnAddressDoneListener listener;

    /**
     * OK calls onDoing and cancel calls onCancing; neither passes the choice, so the listener
     * reads it through getResult.
     */
    public interface OnAddressDoneListener {
        void onDoing();

        void onCancing();
    }

    public PopupAddressWheel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout buttons = new LinearLayout(context);
        // Zero width with weight 1 splits the row evenly between the two buttons; 120 is a height
        // in pixels.
        buttons.addView(button("取消", false), new LayoutParams(0, 120, 1));
        buttons.addView(button("确定", true), new LayoutParams(0, 120, 1));
        addView(buttons);
        LinearLayout wheels = new LinearLayout(context);
        province = picker(wheels);
        city = picker(wheels);
        district = picker(wheels);
        addView(wheels);
        try {
            provinces = new JSONArray(SharedpUtil.getString(KeyBean.add, "[]"));
        } catch (JSONException e) {
            provinces = new JSONArray();
        }
        province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities();
            }
        });
        city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showDistricts();
            }
        });
        // NumberPicker.setValue fires no change listener, so the first city and district lists are
        // filled here by hand.
        fill(province, provinces);
        showCities();
    }

    public void setOnAddressDoneListener(OnAddressDoneListener listener) {
        this.listener = listener;
    }

    /** "province-city-district" as chosen. */
    public String getResult() {
        // With no address data every wheel shows one empty row, so the result is "--".
        return value(province) + "-" + value(city) + "-" + value(district);
    }

    /**
     * A missing province object or "city" key gives a new empty array, so fill always gets a list.
     */
    private JSONArray cities() {
        JSONArray a = provinces.optJSONObject(province.getValue()) == null ? null
                : provinces.optJSONObject(province.getValue()).optJSONArray("city");
        return a == null ? new JSONArray() : a;
    }

    private void showCities() {
        fill(city, cities());
        showDistricts();
    }

    /**
     * The selected city's "area" array is looked up the same way, with an empty array when the
     * city or key is missing.
     */
    private void showDistricts() {
        JSONArray a = cities().optJSONObject(city.getValue()) == null ? null
                : cities().optJSONObject(city.getValue()).optJSONArray("area");
        fill(district, a == null ? new JSONArray() : a);
    }

    /** Shows the names of the items (objects with "name", or plain strings); one empty row when none. */
    private static void fill(NumberPicker picker, JSONArray items) {
        // At least one slot is made: an empty array gives a single "" row, while for three items
        // names[0] is overwritten by the first name.
        String[] names = new String[Math.max(1, items.length())];
        names[0] = "";
        for (int i = 0; i < items.length(); i++) {
            names[i] = items.optJSONObject(i) != null ? items.optJSONObject(i).optString("name") : items.optString(i);
        }
        // The old names are cleared before the range changes, so the picker never indexes a
        // shorter old array when, say, 1 row grows to 5.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    private static String value(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private NumberPicker picker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocks focus on the picker's inner text field, so rows cannot be typed into.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView button(String text, final boolean ok) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(CsUtil.getColor(ok ? R.color.main_button : R.color.main_gray));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onDoing();
                } else {
                    listener.onCancing();
                }
            }
        });
        return button;
    }
}
