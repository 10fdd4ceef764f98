/*
 * Launcher entry that starts MainActivity and finishes at once, so back from the main screen does
 * not return here.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.os.Bundle;

import com.eldero.health.application.BaseActivity;

/**
 * 启动页: the launcher; opens the main screen.
 */
public class LogoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
