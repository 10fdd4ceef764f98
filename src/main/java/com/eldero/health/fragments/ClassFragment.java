package com.eldero.health.fragments;

import android.content.Intent;

import com.eldero.health.activities.VideoSts1Activity;

import org.json.JSONObject;

/**
 * 班级: the type's classes, listed as the live lessons are; a row opens the course screen.
 */
public class ClassFragment extends LiveFragment {

    @Override
    String url() {
        return "http://health.example/api/home/class/index";
    }

    @Override
    void onItemClick(JSONObject item) {
        startActivityForResult(new Intent(getActivity(), VideoSts1Activity.class)
                .putExtra("id", item.optString("id")).putExtra("title", item.optString("name")), 1234);
    }
}
