/*
 * Screen for viewing and editing the user's delivery address. On create it injects the views,
 * wires the click and text listeners, then fetches the saved address. showView fills the fields
 * and caches each value in shared preferences under a key prefixed with the user id. checkChange
 * compares the current field text with those cached values, so the submit button is enabled only
 * when some non-empty field differs. Submit checks all four fields, posts them, and on success
 * calls initData again, which re-caches the new values and disables the button.
 */
package com.eldero.health.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.PopupUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.eldero.health.views.wheel.PopupAddressWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddressActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate and are null before
     * that call.
     */
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.address_name)
    EditText address_name;
    @ViewInject(R.id.address_phone)
    EditText address_phone;
    @ViewInject(R.id.address_address)
    TextView address_address;
    @ViewInject(R.id.address_detail)
    EditText address_detail;
    @ViewInject(R.id.address_submit)
    TextView address_submit;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;

    /**
     * Region picker popup built in initView; its confirmed result is written into address_address.
     */
    PopupAddressWheel addressWheel;
    /**
     * Server id of the loaded address record, set by showView; while it is empty, submit leaves
     * the id out of the request.
     */
    String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Must run before setStatuTop and initView, because both use injected views.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,true);
        // initView attaches the text watchers before initData loads any text, so the later setText
        // calls in showView already trigger checkChange.
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.order_address));
        titlebar_left.setOnClickListener(this);
        // activity_ll has no case in onClick, so tapping the background only hides the keyboard.
        activity_ll.setOnClickListener(this);
        address_address.setOnClickListener(this);
        address_submit.setOnClickListener(this);
        address_name.addTextChangedListener(new MyTextWatcher(address_name));
        address_phone.addTextChangedListener(new MyTextWatcher(address_phone));
        address_detail.addTextChangedListener(new MyTextWatcher(address_detail));
        addressWheel =new PopupAddressWheel(this);
        addressWheel.setOnAddressDoneListener(new PopupAddressWheel.OnAddressDoneListener() {
            @Override
            public void onDoing() {
                PopupUtil.closePopup();
                String area = addressWheel.getResult();
                // The wheel result joins its parts with dashes, which are stripped here; for
                // example X-Y-Z is shown as XYZ.
                address_address.setText(area.replace("-", ""));
                // address_address is a TextView with no watcher, so checkChange has to be called
                // by hand after the picker sets it.
                checkChange();
            }

            @Override
            public void onCancing() {
                PopupUtil.closePopup();
            }
        });
    }
    private void checkChange() {
        // Each key is the user id (default "0") followed by the field key, so cached values are
        // kept apart per user; a value never cached reads as empty.
        String oldC=SharedpUtil.getString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_consignee,"");
        String oldP=SharedpUtil.getString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_phone,"");
        String oldA=SharedpUtil.getString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_address,"");
        String oldM=SharedpUtil.getString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_more,"");
        String c=address_name.getText().toString();
        String p =address_phone.getText().toString();
        String a =address_address.getText().toString();
        String m =address_detail.getText().toString();
        // The button starts disabled and is enabled if any non-empty field differs from its cached
        // value. For example, a cached name "Li" with "Lin" typed enables it, while clearing a
        // field to empty does not.
        address_submit.setEnabled(false);
        if(!TextUtils.isEmpty(c)){
            if (!c.equals(oldC)){
                address_submit.setEnabled(true);
            }
        }
        if(!TextUtils.isEmpty(p)){
            if (!p.equals(oldP)){
                address_submit.setEnabled(true);
            }
        }
        if(!TextUtils.isEmpty(a)){
            if (!a.equals(oldA)){
                address_submit.setEnabled(true);
            }
        }
        if(!TextUtils.isEmpty(m)){
            if (!m.equals(oldM)){
                address_submit.setEnabled(true);
            }
        }
    }

    private void showView(JSONObject dataobj) {
        id = dataobj.optString("id");
        String consignee = dataobj.optString("consignee");
        String phone = dataobj.optString("phone");
        // The server's "more" value fills the region text view and its "address" value fills the
        // detail field; submit sends them back under the same pairing, so both places must change
        // together.
        String address = dataobj.optString("more");
        String more = dataobj.optString("address");
        if(TextUtils.isEmpty(phone)){
            // Falls back to the stored mobile number when the server returns no phone.
            phone = SharedpUtil.getString(KeyBean.mobile,"");
        }
        // The baseline is cached before any setText, so the checkChange calls fired by the
        // watchers compare against the freshly loaded values.
        SharedpUtil.putString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_consignee,consignee);
        SharedpUtil.putString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_phone,phone);
        SharedpUtil.putString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_address,address);
        SharedpUtil.putString(SharedpUtil.getString(KeyBean.id,"0")+KeyBean.add_more,more);
        address_name.setText(consignee);
        // Moves the cursor to the end of the loaded text; optString yields an empty string rather
        // than null for missing keys.
        address_name.setSelection(consignee.length());
        address_phone.setText(phone);
        address_phone.setSelection(phone.length());
        address_address.setText(address);
        address_detail.setText(more);
        address_detail.setSelection(more.length());
        checkChange();


    }
    public void initData() {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();

        OkUtil.postAsyn("https://health-api.example/api/home/users/address", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("GetAddress:" + response);
                try {
                    JSONObject o = new JSONObject(response);
                    String msg = o.optString("msg");
                    String data = o.optString("data");
                    int code = o.optInt("code");
                    if (code == 1) {
                        // Data is read as a string and parsed again; anything that parses to
                        // something other than an object, such as an array, leaves the fields as
                        // they were.
                        Object dataObj = new JSONTokener(data).nextValue();
                        if (dataObj instanceof JSONObject) {
                            showView((JSONObject) dataObj);
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the response body or its data is not valid JSON.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }

        });
    }

    public void submit() {
        String name = address_name.getText().toString().trim();
        // Fields are checked in order, and the first empty one shows "please input" plus its label
        // and stops the submit.
        if(TextUtils.isEmpty(name)){
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.address_name));
            return;
        }
        String phone = address_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.order_phone));
            return;
        }
        String address = address_address.getText().toString().trim();
        if(TextUtils.isEmpty(address)){
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.order_address));
            return;
        }
        String more = address_detail.getText().toString().trim();
        if(TextUtils.isEmpty(more)){
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.address_detail));
            return;
        }

        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("consignee",name);
        params.put("phone",phone);
        params.put("more",address);
        params.put("address",more);
        // When no address was loaded, the request carries no id.
        if(!TextUtils.isEmpty(id)){
            params.put("id",id);
        }

        OkUtil.postAsyn("https://health-api.example/api/home/users/editAddress", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("SetAddress: " + response);

                try {
                    JSONObject o = new JSONObject(response);
                    String msg = o.optString("msg");
                    // The server message is shown whatever the result code.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = o.optInt("code");
                    if(code == 1){
                        // Reloading re-caches the saved values as the new baseline, which disables
                        // the button until the next edit.
                        initData();
                    }

                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Every click hides the soft keyboard, using the title view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.address_address:
                PopupUtil.showViewEvery(addressWheel,address_address,Gravity.BOTTOM,true);
                break;
            case R.id.address_submit:
                submit();
                break;
        }
    }

    /**
     * Runs checkChange after the parent watcher's own afterTextChanged, so the check sees the text
     * after that handling.
     */
    public class MyTextWatcher extends EmojiTextWatcher {
        public MyTextWatcher(EditText editText) {
            super(editText);
        }
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            checkChange();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only delegates to the parent watcher and adds no behaviour.
            super.onTextChanged(s,start,before,count);
        }
    }
}
