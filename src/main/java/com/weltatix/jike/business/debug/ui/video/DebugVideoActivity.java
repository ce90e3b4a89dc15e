/*
 * Debug screen that plays a video described by a response JSON pasted into a text field.
 * setupContent creates one player and wires the start button to playVideo. playVideo parses the
 * text into a URL with headers, loads it with this activity as the event listener, and attaches
 * the layout's texture view. The player's callbacks then update the status indicator and resize
 * the video layout to fit the reported video size.
 */
package com.weltatix.jike.business.debug.ui.video;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.weltatix.jike.business.media.domain.MediaProcessionClient;
import com.weltatix.jike.business.media.domain.MediaProcessionResponse;
import com.weltatix.jike.core.util.AppDirectories;
import com.weltatix.jike.player.VideoEventListener;
import com.weltatix.jike.player.VideoPlayerFacade;
import com.weltatix.jike.player.VideoSurface;
import com.weltatix.jike.player.model.VideoUrl;
import com.weltatix.jike.ui.activity.RgGenericActivity;
import com.weltatix.jike.video.ui.animation.TransitionAnimator;
import com.weltatix.jike.video.ui.widget.VideoPlayLayout;
import com.weltatix.jike.video.ui.widget.VideoStatusIndicator;

import io.belvinor.jellow.R;

public class DebugVideoActivity extends RgGenericActivity implements VideoEventListener {

    @BindView(R.id.lay_video)
    VideoPlayLayout mLayVideo;
    @BindView(R.id.video_status_indicator)
    VideoStatusIndicator mVideoStatusIndicator;
    @BindView(R.id.et_response)
    EditText mEtResponse;
    @BindView(R.id.btn_start)
    View mBtnStart;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_debug_video;
    }

    @Override
    public void setupContent() {
        super.setupContent();
        // One player is created per setupContent call and captured by the click lambda, so every
        // tap reuses the same instance.
        VideoSurface videoPlayerFacade = new VideoPlayerFacade(this);
        mVideoStatusIndicator.updateStatus(1);
        mBtnStart.setOnClickListener((v) -> playVideo(videoPlayerFacade, v));
    }

    @Override
    public void onFrameRendered(int firstFrameTime) {
        mVideoStatusIndicator.onPlaybackState(firstFrameTime);
    }

    /**
     * Returns silently on empty text, a null parse result or an empty URL. Otherwise it resets the
     * indicator, loads with this as listener, and only then sets the surface.
     */
    private void playVideo(VideoSurface videoPlayerFacade, View v) {
        String responseString = mEtResponse.getText().toString();
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        MediaProcessionResponse response = MediaProcessionClient.parseResponseJson(responseString);
        if (response == null || TextUtils.isEmpty(response.url)) {
            return;
        }
        mVideoStatusIndicator.resetStatus();
        videoPlayerFacade.load(new VideoUrl(response.url, response.headerMap, AppDirectories.getVideoCacheDir()), this);
        videoPlayerFacade.setSurface(mLayVideo.getTextureView());
    }

    @Override
    public void onError(Exception error) {
        mVideoStatusIndicator.updateStatus(3);
    }

    /**
     * Passes the indicator's current width and height plus the video aspect ratio to calcContain
     * and copies the two output values into the video layout's size. The ratio uses float
     * division, so 1920x1080 gives about 1.778, and a zero height gives Infinity or NaN rather
     * than an exception.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        int[] containedWidthHeight = new int[2];
        TransitionAnimator.calcContain(new int[]{mVideoStatusIndicator.getWidth(), mVideoStatusIndicator.getHeight()},
                containedWidthHeight,
                width / (float) height);
        ViewGroup.LayoutParams layoutParams = mLayVideo.getLayoutParams();
        layoutParams.width = containedWidthHeight[0];
        layoutParams.height = containedWidthHeight[1];
        mLayVideo.requestLayout();
        // The indicator is hidden only after the layout size has been requested.
        mVideoStatusIndicator.autoHide();
    }

    /**
     * Intentionally empty, so loaded-data events have no effect on this screen.
     */
    @Override
    public void onDataLoaded(Object player, long duration) {
    }
}
