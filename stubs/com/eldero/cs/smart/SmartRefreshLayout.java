// Stand-in for the maker's smart refresh layout: pull to refresh by the support SwipeRefreshLayout.
package com.eldero.cs.smart;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private com.eldero.cs.smart.listener.OnRefreshListener refreshListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    // (the inherited SwipeRefreshLayout.OnRefreshListener hides the imported name here)
    public void setOnRefreshListener(com.eldero.cs.smart.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Loading more is not offered here (every caller turns it off), so this listener is never called. */
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setEnableLoadmore(boolean enable) {
    }

    /** The content never moves with the header here. */
    public void setEnableHeaderTranslationContent(boolean enable) {
    }

    /** Shows the refresh header and calls the refresh listener. */
    public void autoRefresh() {
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishRefresh(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, delay);
    }

    public void finishLoadmore() {
    }

    public boolean isLoading() {
        return false;
    }
}
