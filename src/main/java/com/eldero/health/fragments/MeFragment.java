/*
 * Shows the profile tab: a title bar with a message button, the avatar, display name, id, study
 * minutes and bound-user name, plus menu rows that open other screens. The root view is inflated
 * once and reused. Views are found and listeners set only on that first pass, while initData
 * reruns on every resume and reads everything from SharedpUtil, so changes made in the launched
 * screens show on return. onClick routes each tapped view id to its activity.
 */
package com.eldero.health.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.activities.CSPhotoActivity;
import com.eldero.health.activities.ChangeNickActivity;
import com.eldero.health.activities.DownloadActivity;
import com.eldero.health.activities.DownloadPdfActivity;
import com.eldero.health.activities.MessageActivity;
import com.eldero.health.activities.OrderActivity;
import com.eldero.health.activities.SettingActivity;
import com.eldero.health.activities.ShopActivity;
import com.eldero.health.application.BaseFragment;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Non-null after the first onCreateView, which is why initViews and setOnListener run only
     * once.
     */
    private View layout;//界面
    private Activity ctx;//上下文对象

    //自定义titlebar
    private TextView titlebar_text;
    private ImageView titlebar_lefti;
    private LinearLayout titlebar_right;
    private ImageView titlebar_righti;

    private LinearLayout me_ll;
    private ImageView me_headpic;
    private TextView me_name;
    private TextView me_id;
    private TextView me_hour;
    private TextView me_charge;
    private TextView me_quan;
    private TextView me_che;
    private TextView me_order;
    private TextView me_download;
    private TextView me_downloadpdf;
    private TextView me_set;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same caching as the home tab: inflate and wire once, and on later calls detach the kept
        // view from its old parent before returning it.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_me, null);
            initViews();
            setOnListener();
        } else {
            // 缓存的rootView需要判断是否已经被加过parent
            // 如果有parent要从parent删除,要不然会发生这个rootview已经有parent的错误
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from stored values on every resume, including returns from the screens started
        // for a result.
        initData();
    }

    //------------------初始化各组件------------------
    private void initViews() {
        //自定义titlebar
        titlebar_text = layout.findViewById(R.id.titlebar_text);
        titlebar_text.setText(CsUtil.getString(R.string.main_5));
        titlebar_lefti = layout.findViewById(R.id.titlebar_lefti);
        // The left icon is hidden; the click listener goes on the right container, so a tap
        // anywhere in it opens messages, not only a tap on the icon.
        titlebar_lefti.setVisibility(View.GONE);
        titlebar_right = layout.findViewById(R.id.titlebar_right);
        titlebar_righti = layout.findViewById(R.id.titlebar_righti);
        titlebar_righti.setImageResource(R.mipmap.xxi);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_right.setOnClickListener(this);

        me_ll = layout.findViewById(R.id.me_ll);
        me_headpic = layout.findViewById(R.id.me_headpic);
        me_name = layout.findViewById(R.id.me_name);
        me_id = layout.findViewById(R.id.me_id);
        me_hour = layout.findViewById(R.id.me_hour);
        me_charge = layout.findViewById(R.id.me_charge);
        me_quan = layout.findViewById(R.id.me_quan);
        me_che = layout.findViewById(R.id.me_che);
        me_order = layout.findViewById(R.id.me_order);
        me_download = layout.findViewById(R.id.me_download);
        me_downloadpdf = layout.findViewById(R.id.me_downloadpdf);
        me_set = layout.findViewById(R.id.me_set);

    }


    //------------------设置监听------------------
    private void setOnListener() {
        me_headpic.setOnClickListener(this);
        me_name.setOnClickListener(this);
        me_quan.setOnClickListener(this);
        me_che.setOnClickListener(this);
        me_order.setOnClickListener(this);
        me_download.setOnClickListener(this);
        me_downloadpdf.setOnClickListener(this);
        me_set.setOnClickListener(this);
    }

    private void initData() {
        //加载头像
        CsUtil.setGlideAvatar(SharedpUtil.getString(KeyBean.img, ""), R.mipmap.default_avatar, me_headpic);
        //优先显示姓名,其次是昵称,都没有则显示手机号
        String nick = "", name = "";
        // Name wins over nickname, and nickname over mobile. For example, an empty name and an
        // empty nickname show the mobile number, which may itself be empty.
        if (TextUtils.isEmpty(name = SharedpUtil.getString(KeyBean.name, ""))) {
            //没有名字取昵称,昵称也没有取手机号
            if (TextUtils.isEmpty(nick = SharedpUtil.getString(KeyBean.nickname, "")))
                nick = SharedpUtil.getString(KeyBean.mobile, "");
        } else {
            //有名字,取名字
            nick = name;
        }
        me_name.setText(nick);
        me_id.setText("ID：" + SharedpUtil.getString(KeyBean.id, ""));
        //---------------用户学习时间---------------
        int hour = Integer.parseInt(SharedpUtil.getString(KeyBean.time_all, "0")) / 60;
        me_hour.setText(CsUtil.getString(R.string.me_long) + "：" + hour + "min");
        //获取绑定
        String bind = SharedpUtil.getString(KeyBean.bind_user, "");
        // bind_user holds a JSON string. An empty value, unparsable text or a missing user_name
        // key (getString throws JSONException) all show the none text.
        if (TextUtils.isEmpty(bind)) {
            me_charge.setText(CsUtil.getString(R.string.me_bind) + "：" +CsUtil.getString(R.string.input_none));
        } else {
            //user_name
            try {
                JSONObject bindJson = new JSONObject(bind);
                me_charge.setText(CsUtil.getString(R.string.me_bind) + "：" +bindJson.getString("user_name"));
            } catch (JSONException e) {
                me_charge.setText(CsUtil.getString(R.string.me_bind) + "：" +CsUtil.getString(R.string.input_none));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right:
                //消息
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.me_headpic:
                // The photo picker, nickname editor and settings all use request code 1234; the
                // display refreshes through initData on resume either way.
                startActivityForResult(new Intent(getActivity(), CSPhotoActivity.class).putExtra("isBig", false), 1234);
                break;
            case R.id.me_name:
                //修改昵称
                startActivityForResult(new Intent(getActivity(), ChangeNickActivity.class).putExtra("text", me_name.getText().toString()).putExtra("title", CsUtil.getString(R.string.nickname_input)), 1234);
                break;
            case R.id.me_quan:
                //优惠券
                break;
            case R.id.me_che:
                //购物车
                startActivity(new Intent(getActivity(), ShopActivity.class));
                break;
            case R.id.me_order:
                //我的订单
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.me_download:
                //我的缓存
                startActivity(new Intent(getActivity(), DownloadActivity.class));
                break;
            case R.id.me_downloadpdf:
                //讲义下载
                startActivity(new Intent(getActivity(), DownloadPdfActivity.class));
                break;
            case R.id.me_set:
                //系统设置
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 1234);
                break;
        }
    }

}
