/*
 * A single-field text editor used for different values. The caller supplies the title and the
 * current text as extras, and saving returns the trimmed text as extra "text" with result code
 * 1237. Input that is empty after trimming is refused with a prompt that names the field, taken
 * from the title bar.
 */
package com.eldero.health.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 修改昵称: edits extra "text" under title "title"; saving returns result 1237 with "text".
 */
public class ChangeNickActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.nick_text)
    EditText nick_text;
    @ViewInject(R.id.nick_save)
    TextView nick_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        titlebar_text.setText(getIntent().getStringExtra("title"));
        titlebar_left.setOnClickListener(this);
        nick_save.setOnClickListener(this);
        // The watcher is attached before setText, so the initial text also passes through it.
        nick_text.addTextChangedListener(new EmojiTextWatcher(nick_text));
        nick_text.setText(getIntent().getStringExtra("text"));
        // Puts the cursor after the prefilled text.
        nick_text.setSelection(nick_text.length());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button action, including leaving.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.nick_save:
                String text = nick_text.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    // The prompt is please_input followed by the screen's title, so it names
                    // whichever value is being edited.
                    ToastUtil.showToastN(CsUtil.getString(R.string.please_input) + titlebar_text.getText());
                    return;
                }
                setResult(1237, new Intent().putExtra("text", text));
                finish();
                break;
            default:
                break;
        }
    }
}
