/*
 * Shows the video categories for the current MainActivity.typeId in a RecyclerView, loaded by an
 * asynchronous POST to a remote endpoint. The root view is inflated once and reused, and initData
 * reloads the list when the fragment is created, resumed, shown again or refreshed. Each
 * successful response replaces the shared JSONArray list, which the inner adapter reads by
 * position. When no "classify" entries come back, the first "free" entry is wrapped as a single
 * row, and tapping it opens VideoSts1Activity with the whole free array. The header button asks
 * MainActivity to show its class view.
 */
package com.eldero.health.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.health.R;
import com.eldero.health.activities.MainActivity;
import com.eldero.health.activities.VideoSts1Activity;
import com.eldero.health.application.BaseFragment;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoFragment extends BaseFragment implements View.OnClickListener{
	private View layout;
	/**
	 * Half the screen width less 30 px, set in initViews and used by the holder to size item
	 * images.
	 */
	private int itemWidth;
	private TextView video_info_button ;
	/**
	 * Starts empty so getItemCount returns 0 until the first response arrives.
	 */
	private JSONArray list = new JSONArray();
	private Activity ctx;
	private RecyclerView list_recycler;
	/**
	 * Filled only when a response has no "classify" entries; the click handler checks it to decide
	 * whether row 0 is the free pack.
	 */
	private JSONArray free;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept on the fragment, so views are looked up once per fragment
		// instance even when the view is recreated.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(
					R.layout.fragment_video, null);	
			initViews();
			initData();
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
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
        // On first display this runs after the load started in onCreateView, so two requests go
        // out.
        initData();
	}
    public void showView(){
        if(list_recycler!=null){
            // A new LinearLayoutManager is set after every load; the null check covers calls made
            // before initViews has run.
            list_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }
	public void refresh(){
		initData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			initData();
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
	}

	private void initViews(){
		// Example: a 1080 px wide display gives (1080 - 30) / 2 = 525.
		itemWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		itemWidth = (itemWidth-30)/2;
		video_info_button = layout.findViewById(R.id.video_info_button);
		video_info_button.setOnClickListener(this);
		list_recycler = layout.findViewById(R.id.list_recycler);
        // The adapter field's initializer runs when the fragment object is built, so it is
        // non-null here.
        list_recycler.setAdapter(adapter);
	}
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
	private void initData(){
        // Cleared first so that a free pack from an earlier load does not make row 0 behave as the
        // free pack.
        free = null;
		Map<String,String> params = new HashMap<String, String>();
		params.put("type_id", MainActivity.typeId);
		OkUtil.postAsyn("http://video-service.example/api/home/video/index", params, new OkUtil.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// On a network error the previous list is kept and simply redrawn.
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				if(list==null) list = new JSONArray();
				adapter.notifyDataSetChanged();
				showView();
			}

			@Override
			public void onResponse(String response) {
				CsUtil.e("MainVideo: "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    String msg = object.optString("msg");
					String data = object.optString("data");
					int code = object.optInt("code");
					// Only code 1 is treated as success; any other code leaves list unchanged and
					// shows msg if it is non-empty.
					if(code == 1){
                        // optString gives the JSON text of "data" whether it is an object or an
                        // array, so it is tokenized again to tell the two apart.
                        Object dataT = new JSONTokener(data).nextValue();
                        if(dataT instanceof JSONObject){
							JSONObject dataObject = (JSONObject) dataT;
							JSONArray classify = dataObject.optJSONArray("classify");
                            list = new JSONArray();
							if(classify!=null && classify.length()>0){
								for(int i=0;i<classify.length();i++){
									list.put(classify.optJSONObject(i));
								}
							}else{
								// Example: free = [{"b_name":"A","pack_id":"7"}] produces the
								// single row {"name":"A","id":"7"}.
								free = dataObject.optJSONArray("free");
                                if(free!=null && free.length()>0 ){
                                    JSONObject freePack = new JSONObject();
                                    freePack.put("name", free.optJSONObject(0).optString("b_name"));
                                    freePack.put("id", free.optJSONObject(0).optString("pack_id"));
                                    list.put(freePack);
                                }
							}
                        }else if(dataT instanceof JSONArray){
							// An array payload becomes the list as is, and free stays null.
							list = (JSONArray) dataT;
						}
					}else {
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.showToastN(msg);
						}
					}
                }catch (JSONException e) {
					// A malformed response shows a service error, and the adapter is still
					// refreshed below.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				if(list==null) list = new JSONArray();
				adapter.notifyDataSetChanged();
				showView();
			}
		});
	}



	/**
	 * Each row is one JSONObject from the fragment's list, read for id, name, thumbnail and
	 * app_desc.
	 */
	public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder>{

		@Override
		public int getItemCount() {
			return list.length();
		}

        @Override
        public int getItemViewType(int position) {
			// Always 0, so onCreateViewHolder always takes the item_class_list branch.
			return 0;
        }

        @Override
		public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyRecycleHolder holder = null;
			if(viewType==0){
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_class_list, null, false);
				holder = new MyRecycleHolder(viewType, itemView);
			}else {
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo, parent,false);
				holder = new MyRecycleHolder(viewType, itemView);
			}
		    return holder;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(MyRecycleHolder holder, final int position) {
			// The ls preference decides whether the row's app_desc is written into the description
			// view.
			boolean ls = SharedpUtil.getBoolean(KeyBean.ls, false);
			final JSONObject item = list.optJSONObject(position);
			final String id = item.optString("id");
			final String name = item.optString("name");
			holder.itemClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 opens with the whole free array when a free pack was loaded; every
					// other tap passes the row's id and title with request code 1234.
					if(free!=null && free.length()>0 && position ==0) {
						startActivity(new Intent(getActivity(),VideoSts1Activity.class)
						.putExtra("free",free.toString()).putExtra("title",item.optString("name")));
                    }else {
						startActivityForResult(new Intent(getActivity(),VideoSts1Activity.class)
								.putExtra("id",id).putExtra("title",name), 1234);
					}
				}
			});
			String image = "";
			if(!ls){
				image = item.optString("thumbnail");
			}else{
				image = item.optString("thumbnail");
				String app_desc = item.optString("app_desc");
				holder.des.setText(app_desc);
			}
			holder.name.setVisibility(View.VISIBLE);
			// Placeholder chosen by typeId: "2" uses zhnl, "3" uses alfx, anything else jssw.
			int mipmap = R.mipmap.jssw;
			if("2".equals(MainActivity.typeId)) mipmap = R.mipmap.zhnl;
			else if("3".equals(MainActivity.typeId)) mipmap= R.mipmap.alfx;
			CsUtil.setGlideImage(HttpUrl.photo(image),mipmap,holder.image);
			holder.name.setText(name);
		}
	}
	/**
	 * Looks up the row views by view type; itemClick is looked up for both types.
	 */
	public class MyRecycleHolder extends RecyclerView.ViewHolder{

			 TextView name;
			 TextView des;
			 ImageView image;
			 LinearLayout itemClick;
			 public MyRecycleHolder(int viewType, View itemView) {
				 super(itemView);
				 getholder(viewType, itemView);
			 }

			public void getholder(int viewType, View itemView) {
				 itemClick = itemView.findViewById(R.id.itemClick);
				if(viewType == 0){
					name = itemView.findViewById(R.id.class_name);
					des = itemView.findViewById(R.id.class_des);
					image = itemView.findViewById(R.id.class_image);
					// Integer division, e.g. itemWidth 525 gives 525/3*2 = 350 wide and 525/2 =
					// 262 high.
					image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth/3*2,itemWidth/2));
				}else {
					name = itemView.findViewById(R.id.photo_name);
					image = itemView.findViewById(R.id.photo_image);
					// With itemWidth 525: 525 wide and 525/4*3 = 393 high.
					image.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemWidth/4*3));
				}
				 
			 }

	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()){
			case R.id.video_info_button:
				((MainActivity)getActivity()).showClass();
				break;
			default:
				break;

		}
	}
}
