package com.eldero.health.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.eldero.health.R;
import com.eldero.health.utils.CsUtil;

/**
 * Base of the app's screens: status bar and the one dialog a screen shows at a time.
 */
public class BaseActivity extends FragmentActivity {
    private Dialog dialog;

    /** Lays the content under the status bar and gives view the status bar's height. */
    public void setStatuTop(View view) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int res = getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = res > 0 ? getResources().getDimensionPixelSize(res) : 0;
        view.setLayoutParams(lp);
    }

    /** dark: dark status bar icons, for light title bars. */
    public void setStatuDark(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Phones whose notch breaks the player's own theme and full screen. */
    public boolean isStrangePhone() {
        String maker = Build.MANUFACTURER.toLowerCase();
        return maker.equals("vivo") || maker.equals("oppo") || maker.equals("huawei") || maker.equals("xiaomi");
    }

    public void showLoading() {
        Dialog d = new Dialog(this);
        d.setContentView(new ProgressBar(this));
        show(d);
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void showAlertDialog(String title, String msg, String positive, String negative,
                                DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, pos).setNegativeButton(negative, neg).show();
    }

    /** A message with one button; it stays until the button's listener closes it. */
    public void showTextCenter(String text, String button, View.OnClickListener listener) {
        showYesNo(text, button, null, listener, null);
    }

    public void showYesNo(String msg, View.OnClickListener yes) {
        showYesNo(msg, CsUtil.getString(R.string.sure), yes);
    }

    public void showYesNo(String msg, String yesText, View.OnClickListener yes) {
        showYesNo(msg, yesText, CsUtil.getString(R.string.no), yes, null);
    }

    public void showYesNo(String msg, View.OnClickListener yes, View.OnClickListener no) {
        showYesNo(msg, CsUtil.getString(R.string.sure), CsUtil.getString(R.string.no), yes, no);
    }

    /** no == null: the no button just closes the dialog; noText == null: no such button. */
    public void showYesNo(String msg, String yesText, String noText, View.OnClickListener yes, View.OnClickListener no) {
        AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(msg);
        if (noText != null) {
            b.setNegativeButton(noText, null);
        }
        final AlertDialog d = b.setPositiveButton(yesText, null).create();
        d.setCancelable(noText == null);
        show(d);
        // the callers' listeners close the dialog themselves
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(yes);
        if (noText != null && no != null) {
            d.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(no);
        }
    }

    /** The player's pause prompt: playback goes on when the listener is called. */
    public void showPause(View.OnClickListener goOn) {
        showYesNo("学习暂停中，点击继续学习", "继续", null, goOn, null);
    }

    private void show(Dialog d) {
        closeDialog();
        dialog = d;
        d.show();
    }
}
