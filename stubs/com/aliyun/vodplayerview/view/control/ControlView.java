// Stand-in for the Aliyun player view's control bar listener types (outside code no registry serves).
package com.aliyun.vodplayerview.view.control;

public class ControlView {
    public interface OnShowMoreClickListener {
        void showMore();
    }
}
