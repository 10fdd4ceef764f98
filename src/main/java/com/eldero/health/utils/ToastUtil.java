package com.eldero.health.utils;

import android.widget.Toast;

import com.eldero.health.application.CSApplication;

public class ToastUtil {

    public static void showToastN(String text) {
        Toast.makeText(CSApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
