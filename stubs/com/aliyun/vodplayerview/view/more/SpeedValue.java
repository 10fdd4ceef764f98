// Stand-in for the Aliyun player view's playback speeds (outside code no registry serves).
package com.aliyun.vodplayerview.view.more;

public enum SpeedValue {
    One, OneQuartern, OneHalf, Twice
}
