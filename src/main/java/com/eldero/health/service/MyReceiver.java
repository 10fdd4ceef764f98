/*
 * Handles JPush broadcasts. Each one first notifies the single static listener. When the push has
 * a message, a "type" in its extras and a user is stored, the message is appended as {content,
 * type, time} to a per-user JSON array kept in shared preferences. Then the action decides what
 * follows: most actions are only logged, while a tapped notification opens MainActivity with the
 * type as "pushMain" and clears that notification. printBundle turns all extras into a readable
 * string for logs.
 */
package com.eldero.health.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.eldero.health.activities.MainActivity;
import com.eldero.health.application.CSApplication;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.SharedpUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
 	/**
 	 * Static, so only one listener is held at a time; a new set replaces it and
 	 * removeonReceiverListener drops it.
 	 */
 	private static onReceiverListener listener;
	public static void setonReceiverListener(onReceiverListener listener){
	 	MyReceiver.listener = listener;
	}
	public static void removeonReceiverListener(){
	 	listener = null;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		// Fires for every broadcast, before any extras are read.
		if(listener!=null) listener.onreceive();
		Bundle bundle = intent.getExtras();
		String extrasString = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String msgString = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		String userId = SharedpUtil.getString(KeyBean.id,"");
        // Defaults to "0"; optString returns "" when the extras have no "type", which skips the
        // store step and sends "" as pushMain.
        String type = "0";
        try {
          type = new JSONObject(extrasString).optString("type");
          if(!TextUtils.isEmpty(msgString) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(type)){
              JSONArray list;
              // History key is the user id followed by KeyBean.message, so each user keeps a
              // separate list.
              String temp = SharedpUtil.getString(userId+ KeyBean.message, "");
              if(TextUtils.isEmpty(temp)){
                  list = new JSONArray();
              }else{
                  list = new JSONArray(temp);
              }
              CsUtil.e(list.length()+"  **  "+msgString +"Jpush: "+extrasString);
              JSONObject item = new JSONObject();
              item.put("content",msgString);
              item.put("type",type);
              // Stored as milliseconds since the epoch, in string form.
              item.put("time",System.currentTimeMillis()+"");
              list.put(item);
              // The whole array is written back on each message.
              SharedpUtil.putString(userId+KeyBean.message,list.toString());
          }
		}catch (Exception e){
          // Any failure while parsing or storing, such as extras that are not a JSON object,
          // resets the type to "0".
          type = "0";
      }
		CsUtil.e("Jpush: "+extrasString);
		// A registration-id broadcast only gets the shared handling above.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
 		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			CsUtil.e("接收到推送下来的自定义消息 " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			CsUtil.e("接收到推送下来的通知ID" + id+" "+msgString);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 用户点击打开了通知");
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("pushMain",type);
			// CLEAR_TOP brings an existing MainActivity to the front and finishes activities above
			// it; NEW_TASK is needed to start from a receiver context.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			// Uses the notification id read from the extras at the top.
			JPushInterface.clearNotificationById(CSApplication.getContext(),id);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		}
	}
 

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id is printed as an int and the connection change as a boolean, the
		// extras JSON is expanded key by key, and all other keys are printed as strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals(JPushInterface.EXTRA_EXTRA)){
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					// Empty extras are logged and left out of the output.
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						// Each JSON entry is printed under the extras key as "name - value".
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	/**
	 * Callback for code that wants to know when any push broadcast arrives.
	 */
	public interface onReceiverListener{
	 	void onreceive();
	}
}
