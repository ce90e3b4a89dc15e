/*
 * Asks MediaProcessionClient to resolve a MediaParam into a playable media URL. One form passes
 * the raw response through. The other sends the device's H.265 support as a header and wraps the
 * result in a VideoUrl. Both reject a null param and a response with an empty url.
 */
package com.weltatix.jike.model.api;

import android.text.TextUtils;

import com.weltatix.jike.business.media.domain.MediaParam;
import com.weltatix.jike.business.media.domain.MediaProcessionClient;
import com.weltatix.jike.business.media.domain.MediaProcessionResponse;
import com.weltatix.jike.core.util.AppDirectories;
import com.weltatix.jike.player.HevcSupport;
import com.weltatix.jike.player.model.VideoUrl;

import java.util.Map;

import io.reactivex.Observable;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public class MediaApi {

    public static Observable<MediaProcessionResponse> processMedia(MediaParam param) {
        // A null param is reported as an error on the returned Observable rather than thrown, so
        // callers see it in onError.
        if (param == null) {
            return Observable.error(new IllegalArgumentException("Media param can not be null"));
        }
        return requestMediaProcess(param, MapsKt.emptyMap());
    }

    public static Observable<VideoUrl> processMediaWithH265(MediaParam param) {
        if (param == null) {
            return Observable.error(new IllegalArgumentException("Media param can not be null"));
        }
        // The Support-H265 header carries the string form of HevcSupport.getSupportH265() and is
        // the only extra header sent.
        Map<String, String> map = MapsKt.mapOf(new Pair<>("Support-H265", String.valueOf(HevcSupport.getSupportH265())));
        return requestMediaProcess(param, map).map(MediaApi::toMediaResult);
    }

    /**
     * The VideoUrl uses the cache directory for local storage, and the response's CDN flag is
     * attached as its tag.
     */
    private static VideoUrl toMediaResult(MediaProcessionResponse response) {
        VideoUrl mediaInfo = new VideoUrl(response.url, response.headerMap, AppDirectories.getCacheDir());
        mediaInfo.setTag(response.isTencentCDN);
        return mediaInfo;
    }

    private static Observable<MediaProcessionResponse> requestMediaProcess(MediaParam param, Map<String, String> headers) {
        // The url check runs on each response before it is passed on.
        return new MediaProcessionClient(param).requestMedia(headers).doOnNext(media -> checkResponseUrl(param, media));
    }

    /**
     * Throwing inside doOnNext turns an empty url into an error on the stream. The message
     * includes the param so the failing request can be identified.
     */
    private static void checkResponseUrl(MediaParam param, MediaProcessionResponse media) {
        if (TextUtils.isEmpty(media.url)) {
            throw new IllegalStateException("response url can not be empty param: " + param);
        }
    }
}
