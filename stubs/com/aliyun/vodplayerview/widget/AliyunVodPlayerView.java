// Stand-in for the Aliyun VOD player view (a renderer): plays a source by a clock, draws no video.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.more.SpeedValue;

/**
 * A source set is prepared at once (onPrepared, then, with auto play, onFirstFrameStart); the
 * position runs with SystemClock while started and completion fires at the duration. Controls: a
 * play/pause button, "下载" and "更多".
 */
public class AliyunVodPlayerView extends RelativeLayout {
    /** The length of every source: no caller hands the player one. */
    public static final int DURATION = 10 * 60 * 1000;

    public enum Theme {Blue}

    public enum PlayViewType {Download}

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Button playButton;
    private final TextView tips;
    private PlayerState state = PlayerState.Idle;
    private int base;
    private long startedAt;
    private int generation;
    private boolean resumeOnStart;
    private Object currentSource;
    private boolean autoPlay;
    private boolean titleBarCanShow;
    private Theme theme;
    private String cachePath;
    private SpeedValue speed = SpeedValue.One;
    private int volume = 50;
    private int screenBrightness = 50;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;

    private IAliyunVodPlayer.OnPreparedListener onPreparedListener;
    private IAliyunVodPlayer.OnCompletionListener onCompletionListener;
    private IAliyunVodPlayer.OnFirstFrameStartListener onFirstFrameStartListener;
    private IAliyunVodPlayer.OnChangeQualityListener onChangeQualityListener;
    private IAliyunVodPlayer.OnStoppedListener onStoppedListener;
    private IAliyunVodPlayer.OnUrlTimeExpiredListener onUrlTimeExpiredListener;
    private IAliyunVodPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private NetConnectedListener netConnectedListener;
    private OnPlayerViewClickListener onPlayerViewClickListener;
    private OnOrientationChangeListener orientationChangeListener;
    private ControlView.OnShowMoreClickListener onShowMoreClickListener;
    private OnPlayStateBtnClickListener onPlayStateBtnClickListener;
    private OnSeekStartListener onSeekStartListener;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            base = DURATION;
            setState(PlayerState.Completed);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout controls = new LinearLayout(context);
        playButton = new Button(context);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerState before = state;
                if (onPlayStateBtnClickListener != null) {
                    onPlayStateBtnClickListener.onPlayBtnClick(before);
                }
                if (before == PlayerState.Started) {
                    pause();
                } else {
                    start();
                }
            }
        });
        controls.addView(playButton);
        controls.addView(button("下载", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayerViewClickListener != null) {
                    onPlayerViewClickListener.onClick(screenMode, PlayViewType.Download);
                }
            }
        }));
        controls.addView(button("更多", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShowMoreClickListener != null) {
                    onShowMoreClickListener.showMore();
                }
            }
        }));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(controls, params);
        tips = new TextView(context);
        tips.setVisibility(GONE);
        addView(tips);
        setState(PlayerState.Idle);
    }

    private Button button(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void setState(PlayerState state) {
        this.state = state;
        playButton.setText(state == PlayerState.Started ? "暂停" : "播放");
    }

    public void setVidSts(AliyunVidSts vidSts) {
        prepare(vidSts);
    }

    public void setLocalSource(AliyunLocalSource localSource) {
        prepare(localSource);
    }

    /** Rewinds to the start, then reports prepared and, with auto play, starts. */
    private void prepare(Object newSource) {
        // Each source is prepared at once, whatever vid or path it names, with nothing loaded.
        // onPrepared therefore always follows and no error is ever raised. This is unlike the
        // Aliyun player view, which fetches the media and can fail to prepare it.
        handler.removeCallbacks(end);
        currentSource = newSource;
        final int current = ++generation;
        base = 0;
        tips.setVisibility(GONE);
        setState(PlayerState.Prepared);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != generation) {
                    return;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (autoPlay && state == PlayerState.Prepared) {
                    start();
                    if (onFirstFrameStartListener != null) {
                        onFirstFrameStartListener.onFirstFrameStart();
                    }
                }
            }
        });
    }

    public void start() {
        if (state == PlayerState.Idle || state == PlayerState.Started) {
            return;
        }
        if (base >= DURATION) {
            base = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        setState(PlayerState.Started);
        handler.postDelayed(end, DURATION - base);
    }

    public void pause() {
        if (state != PlayerState.Started) {
            return;
        }
        base = getCurrentPosition();
        handler.removeCallbacks(end);
        setState(PlayerState.Paused);
    }

    public void seekTo(int position) {
        boolean playing = state == PlayerState.Started;
        pause();
        base = Math.max(0, Math.min(position, DURATION));
        if (playing) {
            start();
        }
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete();
        }
    }

    public int getCurrentPosition() {
        if (state == PlayerState.Started) {
            return (int) Math.min(DURATION, base + SystemClock.uptimeMillis() - startedAt);
        }
        return base;
    }

    /**
     * Every prepared source reports the fixed DURATION, unlike the Aliyun player view, which
     * reports the length of the media it has loaded.
     */
    public int getDuration() {
        return state == PlayerState.Idle ? 0 : DURATION;
    }

    public void showErrorTipView(int code, int errorEvent, String msg) {
        pause();
        tips.setText(msg);
        tips.setVisibility(VISIBLE);
    }

    public void updateScreenShow() {
        tips.setVisibility(GONE);
    }

    public void onResume() {
        if (resumeOnStart) {
            resumeOnStart = false;
            start();
        }
    }

    public void onStop() {
        resumeOnStart = state == PlayerState.Started;
        pause();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        generation++;
        currentSource = null;
        setState(PlayerState.Idle);
        if (onStoppedListener != null) {
            onStoppedListener.onStopped();
        }
    }

    /** False when the view used the key itself; it uses none. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public SpeedValue getCurrentSpeed() {
        return speed;
    }

    /**
     * Only stores the speed. getCurrentPosition still advances at real time whatever is chosen,
     * unlike the Aliyun player view, which changes the playback rate.
     */
    public void changeSpeed(SpeedValue speed) {
        this.speed = speed;
    }

    public int getCurrentVolume() {
        return volume;
    }

    /**
     * Only stored and read back, since this stub plays no sound. The Aliyun player view applies it
     * to the player's volume.
     */
    public void setCurrentVolume(int volume) {
        this.volume = volume;
    }

    public int getCurrentScreenBrigtness() {
        return screenBrightness;
    }

    public void setCurrentScreenBrigtness(int screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    /**
     * Only the path is kept, and maxDuration and maxSize are ignored. Nothing is cached, unlike
     * the Aliyun player view, which passes these settings to its player's cache.
     */
    public void setPlayingCache(boolean enable, String path, int maxDuration, long maxSize) {
        cachePath = enable ? path : null;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setTitleBarCanShow(boolean titleBarCanShow) {
        this.titleBarCanShow = titleBarCanShow;
    }

    /**
     * Empty body: this stub loads no native player, so there is no native log to turn off.
     */
    public void disableNativeLog() {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
        onFirstFrameStartListener = listener;
    }

    /**
     * Stored but never called here, like the URL-expiry, network, orientation and seek-start
     * listeners below. This stub has no qualities, signed links, network watch or screen-mode
     * switch, whereas the Aliyun player view reports these events to their listeners.
     */
    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener listener) {
        onChangeQualityListener = listener;
    }

    public void setOnStoppedListener(IAliyunVodPlayer.OnStoppedListener listener) {
        onStoppedListener = listener;
    }

    public void setOnUrlTimeExpiredListener(IAliyunVodPlayer.OnUrlTimeExpiredListener listener) {
        onUrlTimeExpiredListener = listener;
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        netConnectedListener = listener;
    }

    public void setmOnPlayerViewClickListener(OnPlayerViewClickListener listener) {
        onPlayerViewClickListener = listener;
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
        orientationChangeListener = listener;
    }

    public void setOnShowMoreClickListener(ControlView.OnShowMoreClickListener listener) {
        onShowMoreClickListener = listener;
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
        onPlayStateBtnClickListener = listener;
    }

    public void setOnSeekStartListener(OnSeekStartListener listener) {
        onSeekStartListener = listener;
    }

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public interface OnPlayerViewClickListener {
        void onClick(AliyunScreenMode screenMode, PlayViewType viewType);
    }

    public interface OnOrientationChangeListener {
        void orientationChange(boolean from, AliyunScreenMode currentMode);
    }

    public interface OnPlayStateBtnClickListener {
        void onPlayBtnClick(PlayerState playerState);
    }

    public interface OnSeekStartListener {
        void onSeekStart();
    }
}
