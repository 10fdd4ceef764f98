// Stand-in for the maker's smart refresh library: called when the layout refreshes.
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
