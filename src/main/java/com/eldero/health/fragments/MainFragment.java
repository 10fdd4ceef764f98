/*
 * Builds the home tab: a banner, a four-cell category grid, and a two-page pager with study totals
 * and an exam countdown, switched by two text tabs and a spring indicator. The root view is
 * inflated once and reused across onCreateView calls. Each onResume fires two asynchronous posts.
 * One refills the banner image list. The other stores study-time figures in SharedpUtil and then
 * calls notifyDataSetChanged, so the pager rebuilds its pages from those stored values.
 * setTimeLong is a static helper that posts a viewing-time upload for other callers.
 */
package com.eldero.health.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.eldero.cs.indicator.ScrollerViewPager;
import com.eldero.cs.indicator.SpringIndicator;
import com.eldero.health.R;
import com.eldero.health.activities.LoginActivity;
import com.eldero.health.activities.MainActivity;
import com.eldero.health.activities.MainTable1Activity;
import com.eldero.health.activities.StudyListActivity;
import com.eldero.health.application.BaseFragment;
import com.eldero.health.beans.HttpUrl;
import com.eldero.health.beans.KeyBean;
import com.eldero.health.utils.CsUtil;
import com.eldero.health.utils.DateTimeUtil;
import com.eldero.health.utils.OkUtil;
import com.eldero.health.utils.SharedpUtil;
import com.eldero.health.utils.ToastUtil;
import com.eldero.health.views.ImageBanner;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 主页
 * */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view kept across onCreateView calls so views and listeners are set up only once; it is
     * null only before the first inflation.
     */
    private View layout;
    private Activity ctx;

    private ImageBanner main_banner;
    private GridView main_class;
    private SpringIndicator main_indicator;
    private ScrollerViewPager main_pager;
    private TextView main_study;
    private TextView main_exam;

    /**
     * Last parsed slide list; it survives failed or non-array responses, so a refresh that fails
     * to parse keeps the previous slides.
     */
    private JSONArray banner = new JSONArray();
    /**
     * Image URLs rebuilt from banner on each response; onError reuses whatever this held after the
     * last successful fetch.
     */
    private ArrayList<String> banners = new ArrayList<>();
    /**
     * Each index pairs with the same index in titles; position 3 is the cell that goes through the
     * login check in the grid click handler.
     */
    private int[] images = new int[]{R.mipmap.mnst, R.mipmap.lnzt, R.mipmap.zjlx, R.mipmap.ctj};// 图片资源集合
    private int[] titles = new int[]{R.string.main_table1, R.string.main_table2, R.string.main_table3, R.string.main_table4};// 标题文本集合

    private int itemWidth;
    /**
     * Sent as the id extra for grid positions 0, 1 and 2 respectively.
     */
    public String table1_id = "4";//各栏目id---与后台对应
    public String table2_id = "5";
    public String table3_id = "6";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates with a null parent, then finds views before wiring listeners;
        // this order matters because setOnListener uses fields that initViews assigns.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_main, null);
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
        // Both requests run on every resume, so returning to this tab refreshes the banner and the
        // study totals.
        initBanner();
        initTimeLong();
    }

    private void initViews() {
        // Screen width in pixels minus 300, split four ways; for example, a width of 1080 gives
        // (1080 - 300) / 4 = 195.
        itemWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        itemWidth = (itemWidth - 300) / 4;
        main_banner = layout.findViewById(R.id.main_banner);
        main_class = layout.findViewById(R.id.main_class);
        main_indicator = layout.findViewById(R.id.main_indicator);
        main_pager = layout.findViewById(R.id.main_pager);
        main_study = layout.findViewById(R.id.main_study);
        main_exam = layout.findViewById(R.id.main_exam);

        main_banner.setPointsPosition(0);
        main_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        // Four columns match the four entries in images and titles, so the grid always shows one
        // row.
        main_class.setNumColumns(4);
        main_class.setAdapter(new MainGridAdapter());
        main_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 open the same activity and differ only in the id extra and the
                // title text taken from titles at that position.
                if (position == 0) {
                    startActivity(new Intent(getActivity(), MainTable1Activity.class).putExtra("id", table1_id).putExtra("title", CsUtil.getString(titles[position])));
                } else if (position == 1) {
                    startActivity(new Intent(getActivity(), MainTable1Activity.class).putExtra("id", table2_id).putExtra("title", CsUtil.getString(titles[position])));
                } else if (position == 2) {
                    startActivity(new Intent(getActivity(), MainTable1Activity.class).putExtra("id", table3_id).putExtra("title", CsUtil.getString(titles[position])));
                } else {
                    //错题集
                    //获取用户登录状态
                    if (SharedpUtil.getBoolean(KeyBean.ls, false)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Userid", SharedpUtil.getString(KeyBean.id, "0"));//用户id
                        bundle.putString("Typeid", MainActivity.typeId);//栏目类型id
                        ARouter.getInstance().build("/example/wrongTopic").withBundle("bundle", bundle).greenChannel()
                                .navigation();

                    } else {
                        ((MainActivity) getActivity()).showYesNo(CsUtil.getString(R.string.dialog_login_info), CsUtil.getString(R.string.dialog_login), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity) getActivity()).closeDialog();
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        });
                    }
                }
            }
        });

        // An offscreen limit of 3 exceeds the two pages, so both pages stay instantiated once
        // created.
        main_pager.setAdapter(myPagerAdapter);
        main_pager.fixScrollSpeed();
        main_pager.setOffscreenPageLimit(3);
        // Indicator selection only restyles the two text tabs; the showIndicator(0) call below
        // sets the initial style to match page 0.
        main_indicator.setViewPager(main_pager);
        main_indicator.setOnIndicatorListener(new SpringIndicator.OnIndicatorListener() {
            @Override
            public void onIndicatorSelected(int position) {
                showIndicator(position);
            }
        });
        showIndicator(0);
    }

    /**
     * Position 0 highlights the study tab; every other position highlights the exam tab by
     * swapping the color and the pixel sizes taken from the two dimens.
     */
    private void showIndicator(int position) {
        if (position == 0) {
            main_study.setTextColor(CsUtil.getColor(R.color.main_button));
            main_exam.setTextColor(CsUtil.getColor(R.color.main_black));
            main_study.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_bigsize));
            main_exam.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_titlesize));
        } else {
            main_exam.setTextColor(CsUtil.getColor(R.color.main_button));
            main_study.setTextColor(CsUtil.getColor(R.color.main_black));
            main_exam.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_bigsize));
            main_study.setTextSize(TypedValue.COMPLEX_UNIT_PX, CsUtil.getDimension(R.dimen.item_titlesize));
        }
    }

    private void setOnListener() {
        main_study.setOnClickListener(this);
        main_exam.setOnClickListener(this);
    }

    private void initBanner() {
        // Posts with empty parameters; the callbacks choose between the fetched URLs and a single
        // bundled fallback image.
        OkUtil.postAsyn("http://health-app.example/api/home/public/slide", new HashMap<String, String>(), new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // On network failure the previous URL list is shown again if it has entries,
                // otherwise the default banner image.
                if (banners.size() > 0) {
                    main_banner.setImagesUrl(banners);
                } else {
                    //没有数据,默认图片
                    ArrayList<Integer> images = new ArrayList<>();
                    images.add(R.mipmap.banner);
                    main_banner.setImages(images);
                }
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("Banner: " + response);
                String msg = "";
                String data = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    msg = jsonObject.optString("msg");
                    data = jsonObject.optString("data");

                    int code = jsonObject.optInt("code");
                    // Only code 1 with a data value that parses to an array replaces banner. Other
                    // codes toast the server msg when it is present. Malformed JSON toasts a
                    // service error. In every case banner keeps its old value unless replaced.
                    if (code == 1) {
                        Object json = new JSONTokener(data).nextValue();
                        if (json instanceof JSONArray) {
                            banner = (JSONArray) json;
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg))
                            ToastUtil.showToastN(msg);
                    }

                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                if (banner == null) {
                    banner = new JSONArray();
                }
                // 每次刷新都从banner重新生成图片地址列表
                banners.clear();
                for (int i = 0; i < banner.length(); i++) {
                    JSONObject slide = banner.optJSONObject(i);
                    banners.add(HttpUrl.photo(slide.optString("image")));
                }
                if (banners.size() > 0) {
                    main_banner.setImagesUrl(banners);
                } else {
                    //没有数据,默认图片
                    ArrayList<Integer> images = new ArrayList<>();
                    images.add(R.mipmap.banner);
                    main_banner.setImages(images);
                }
            }
        });
    }

    /**
     * 获取时长
     */
    private void initTimeLong() {
        // Stores the four counts under KeyBean keys rather than writing them into views; the pager
        // reads them back in instantiateItem.
        OkUtil.postAsyn("http://health-app.example/api/home/public/get_count", new HashMap<String, String>(), new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // Pages are rebuilt even on failure, so they show the values already stored, or
                // the "0" defaults.
                myPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                String msg = "";
                String data = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    msg = jsonObject.optString("msg");
                    data = jsonObject.optString("data");

                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        Object json = new JSONTokener(data).nextValue();
                        // Only a JSON object in data updates the four stored values; any other
                        // outcome keeps the earlier ones.
                        if (json instanceof JSONObject) {
                            //{}
                            JSONObject jsonObj = (JSONObject) json;
                            String time = jsonObj.optString("time");
                            String video = jsonObj.optString("video");
                            String live = jsonObj.optString("live");
                            String count = jsonObj.optString("count");
                            SharedpUtil.putString(KeyBean.time_all, time);
                            SharedpUtil.putString(KeyBean.time_video, video);
                            SharedpUtil.putString(KeyBean.time_live, live);
                            SharedpUtil.putString(KeyBean.time_count, count);
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }

                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // Runs after every response, whether or not it parsed, which starts the
                // POSITION_NONE pass in MyPagerAdapter.
                myPagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 上传进度
     * @param vid       视频对应id
     * @param length    已学习的时长(秒)
     * */
    public static void setTimeLong(String vid, String type, String length, OkUtil.ResultCallback<String> result) {
        // Builds the three form fields from the arguments as given; the caller's callback receives
        // the raw result.
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("type", type);
        params.put("length", length);
        OkUtil.postAsyn("http://health-app.example/api/home/video/up_time", params, result);
    }

    @Override
    public void onClick(View v) {
        // Tapping a text tab moves the pager and restyles the tabs; ids other than the two tabs
        // fall through with no effect.
        switch (v.getId()) {
            case R.id.main_study:
                main_pager.setCurrentItem(0);
                showIndicator(0);
                break;
            case R.id.main_exam:
                main_pager.setCurrentItem(1);
                showIndicator(1);
                break;
        }
    }

    MyPagerAdapter myPagerAdapter = new MyPagerAdapter();

    /**
     * Two fixed pages: position 0 shows study totals read from SharedpUtil, and any other position
     * shows the exam countdown.
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Number of pages still to be reported as POSITION_NONE after the last
         * notifyDataSetChanged.
         */
        int mChildCount;

        @Override
        public void notifyDataSetChanged() {
            // Set before calling super so the getItemPosition calls made during the refresh see
            // the count. With 2 pages, the first two calls return POSITION_NONE, so ViewPager
            // destroys both pages and re-instantiates them with fresh stored values.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            // Once the count reaches zero, the default answer, POSITION_UNCHANGED, keeps pages in
            // place.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.view_study, null);
                TextView study_total = layout.findViewById(R.id.study_total);
                TextView study_video = layout.findViewById(R.id.study_video);
                TextView study_live = layout.findViewById(R.id.study_live);
                TextView study_subject = layout.findViewById(R.id.study_subject);
                TextView study_detail = layout.findViewById(R.id.study_detail);

                //----------------------获取时长----------------------
                String time_all = SharedpUtil.getString(KeyBean.time_all, "0");//时长[总]
                String time_video = SharedpUtil.getString(KeyBean.time_video, "0");//时长[视频]
                String time_live = SharedpUtil.getString(KeyBean.time_live, "0");//时长[直播]
                String time_count = SharedpUtil.getString(KeyBean.time_count, "0");//时长[学科]
                // Stored values are treated as seconds and shown as whole minutes; for example,
                // "3725" becomes 62. The subject count is shown as stored.
                int all = Integer.parseInt(time_all) / 60;
                int video = Integer.parseInt(time_video) / 60;
                int live = Integer.parseInt(time_live) / 60;
                study_total.setText(all + "");
                study_video.setText(video + "");
                study_live.setText(live + "");
                study_subject.setText(time_count);

                //---------------------点击事件---------------------
                study_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), StudyListActivity.class));
                    }
                });

                container.addView(layout);
                return layout;
            } else {
                View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.view_exam, null);
                TextView exam_time = layout.findViewById(R.id.exam_time);
                TextView exam_des = layout.findViewById(R.id.exam_des);

                // The day count below is measured from the current moment, not from the start of
                // today.
                long exam = DateTimeUtil.parseToMillis("2019-11-09", "yyyy-MM-dd");
                // Integer division truncates toward zero. For example, 36 hours left shows 1, and
                // once the date has passed the count goes negative.
                int exam_days = (int) ((exam - System.currentTimeMillis()) / (3600 * 24 * 1000));
                exam_time.setText(exam_days + "");//天数
                exam_des.setText(CsUtil.getString(R.string.exam_des));

                container.addView(layout);
                return layout;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based page numbers, giving "1" and "2".
            return position + 1 + "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the added view itself, which isViewFromObject
            // also relies on.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // 九宫格Adapter
    public class MainGridAdapter extends BaseAdapter {
        public int getCount() {
            // The grid size follows images. titles is indexed with the same position, so both arrays
            // must stay the same length.
            return images.length;
        }

        /**
         * getItem and getItemId return placeholders; the grid click listener works from the
         * position alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Fills the cell from images and titles at the same position.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_grid, parent, false);
            ImageView item_img = view.findViewById(R.id.main_gi);
            TextView item_des = view.findViewById(R.id.main_gt);

            item_img.setImageResource(images[position]);
            item_des.setText(titles[position]);
            return view;
        }

    }

}
