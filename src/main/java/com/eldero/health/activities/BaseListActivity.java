/*
 * Shared base for the list screens. onCreate builds the title bar, a pull-to-refresh layout and a
 * RecyclerView, then starts an automatic refresh, which calls the subclass's initData. initData
 * either calls post, whose callback parses the server reply and hands a JSON array to show, or
 * builds an array itself and then calls show and finishRefresh. show replaces the list field and
 * notifies the adapter. The adapter takes its row count from that field and passes each row's
 * object to the subclass's bind.
 */
package com.eldero.health.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.health.R;
import com.eldero.health.application.BaseActivity;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The list screens' common part: activity_list with item_message_list rows, filled from one post.
 */
public abstract class BaseListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * Rows currently shown. Only show assigns it, replacing the whole array, so the adapter's
     * count and positions always refer to the array passed most recently.
     */
    JSONArray list = new JSONArray();
    /**
     * Created with the activity so that onCreate can attach it before the first load arrives.
     */
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, true);

        titlebar_text.setText(title());
        titlebar_left.setOnClickListener(this);
        list_smart.setEnableHeaderTranslationContent(false);
        // Each pull-down, and the autoRefresh call at the end of onCreate, goes to initData, so
        // the first load also runs under the refresh animation.
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }
        });
        list_smart.setEnableRefresh(true);
        // Load-more is off because each load delivers the whole list in one array.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
        // Starts the refresh listener, which makes the first initData call; without this line the
        // list stays empty until the user pulls.
        list_smart.autoRefresh();
    }

    abstract String title();

    /** Loads the rows (by post, or show and finishRefresh). */
    abstract void initData();

    /**
     * Called for each visible row with the object at that position. Holders are recycled, so a
     * view set here for one row keeps that state when the holder is reused for another row.
     */
    abstract void bind(MyRecycleHolder holder, JSONObject item);

    /** Posts and shows the array the server answers; another code shows its message. */
    void post(String url, Map<String, String> params) {
        OkUtil.postAsyn(url, params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops the spinner on a network failure; the rows already shown are kept.
                list_smart.finishRefresh();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(BaseListActivity.this.getClass().getSimpleName() + ":" + response);
                try {
                    JSONObject ob = new JSONObject(response);
                    String m = ob.optString("msg");
                    String data = ob.optString("data");
                    // Code 1 is success. data is read with optString, which gives the JSON text of
                    // any value; nextValue parses that text back. If data is an object rather than
                    // an array, nothing is shown and the previous rows remain.
                    if (ob.optInt("code") == 1) {
                        Object obj = new JSONTokener(data).nextValue();
                        if (obj instanceof JSONArray) {
                            show((JSONArray) obj);
                        }
                    } else if (!TextUtils.isEmpty(m)) {
                        ToastUtil.showToastN(m);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Placed outside the try, so the spinner stops after success, after a failure code
                // and after a parse error alike.
                list_smart.finishRefresh();
            }
        });
    }

    void show(JSONArray array) {
        list = array;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_left) {
            finish();
        }
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
            return new MyRecycleHolder(v);
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // optJSONObject yields null for an element that is not an object, so bind can be
            // called with a null item.
            bind(holder, list.optJSONObject(position));
        }

        @Override
        public int getItemCount() {
            return list.length();
        }
    }

    /**
     * Looks up the item_message_list views once per holder, so bind only sets their contents.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView image;
        TextView title;
        TextView des;
        TextView time;

        public MyRecycleHolder(View itemView) {
            super(itemView);
            itemClick = itemView.findViewById(R.id.itemClick);
            image = itemView.findViewById(R.id.list_image);
            title = itemView.findViewById(R.id.list_title);
            des = itemView.findViewById(R.id.list_des);
            time = itemView.findViewById(R.id.list_time);
        }
    }
}
