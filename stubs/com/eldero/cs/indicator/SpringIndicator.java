// Stand-in for the maker's spring indicator: a row of tabs, one per page of a ViewPager, the current one marked.
package com.eldero.cs.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SpringIndicator extends LinearLayout {
    private static final int SELECTED = 0xFF2E7D32;
    private static final int NORMAL = 0xFFD0D0D0;
    private ViewPager pager;
    private OnIndicatorListener listener;

    public interface OnIndicatorListener {
        void onIndicatorSelected(int position);
    }

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnIndicatorListener(OnIndicatorListener listener) {
        this.listener = listener;
    }

    /** Makes a tab for each page: a tap on it shows its page. */
    public void setViewPager(final ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = new View(getContext());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mark(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
                if (listener != null) {
                    listener.onIndicatorSelected(position);
                }
            }
        });
    }

    private void mark(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == position ? SELECTED : NORMAL);
        }
    }
}
