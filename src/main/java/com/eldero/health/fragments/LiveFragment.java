package com.eldero.health.fragments;

import android.content.Intent;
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

import com.eldero.health.R;
import com.eldero.health.activities.MainActivity;
import com.eldero.health.activities.WebActivity;
import com.eldero.health.application.BaseFragment;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 直播: the type's live lessons, listed as VideoFragment lists courses; a row opens the lesson's page.
 */
public class LiveFragment extends BaseFragment {
    private View layout;
    JSONArray list = new JSONArray();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_video, null);
            layout.findViewById(R.id.video_info_button).setVisibility(View.GONE);
            RecyclerView list_recycler = layout.findViewById(R.id.list_recycler);
            list_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            list_recycler.setAdapter(adapter);
        } else {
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
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    String url() {
        return "http://health.example/api/home/live/index";
    }

    void onItemClick(JSONObject item) {
        startActivity(new Intent(getActivity(), WebActivity.class)
                .putExtra("webview", 1)
                .putExtra("webviewtitle", item.optString("name"))
                .putExtra("webviewurl", item.optString("url")));
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("type_id", MainActivity.typeId);
        OkUtil.postAsyn(url(), params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(LiveFragment.this.getClass().getSimpleName() + ":" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String msg = object.optString("msg");
                    String data = object.optString("data");
                    if (object.optInt("code") == 1) {
                        Object dataT = new JSONTokener(data).nextValue();
                        if (dataT instanceof JSONArray) {
                            list = (JSONArray) dataT;
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public int getItemCount() {
            return list.length();
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyRecycleHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_class_list, parent, false));
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            final JSONObject item = list.optJSONObject(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            holder.name.setText(item.optString("name"));
            holder.des.setText(item.optString("app_desc"));
            CsUtil.setGlideImage(HttpUrl.photo(item.optString("thumbnail")), R.mipmap.jssw, holder.image);
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView des;
        ImageView image;
        LinearLayout itemClick;

        public MyRecycleHolder(View itemView) {
            super(itemView);
            itemClick = itemView.findViewById(R.id.itemClick);
            name = itemView.findViewById(R.id.class_name);
            des = itemView.findViewById(R.id.class_des);
            image = itemView.findViewById(R.id.class_image);
        }
    }
}
