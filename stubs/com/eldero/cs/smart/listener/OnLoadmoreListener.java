// Stand-in for the maker's smart refresh library: called when the layout loads more.
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
