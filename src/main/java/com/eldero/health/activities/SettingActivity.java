/*
 * Settings menu. Two rows open the feedback and address screens. Logout clears nothing itself; it
 * closes with result code 1235 so that the caller performs it. Back closes without setting a
 * result.
 */
package com.eldero.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 系统设置: feedback, address and logout (result 1235, handled by MainActivity).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.set_fankui)
    TextView set_fankui;
    @ViewInject(R.id.set_address)
    TextView set_address;
    @ViewInject(R.id.set_logout)
    TextView set_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        titlebar_text.setText(CsUtil.getString(R.string.me_set));
        titlebar_left.setOnClickListener(this);
        set_fankui.setOnClickListener(this);
        set_address.setOnClickListener(this);
        set_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.set_fankui:
                // Starts on top of this screen, so back returns here.
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.set_address:
                startActivity(new Intent(this, AddressActivity.class));
                break;
            case R.id.set_logout:
                // Stored user data is not touched here. In this code, LoginActivity.initMyInfo
                // with clear set is the routine that blanks it.
                setResult(1235);
                finish();
                break;
            default:
                break;
        }
    }
}
