/*
 * Shared base for messages that carry a picture. The server picture is parsed lazily from
 * payload["picture"] and cached. A local picture set on the client takes priority over it. Upload
 * progress is mapped into a fixed band, and retain carries the local picture and the remote
 * picture state over to a replacement instance.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.data.client.ability.Retainable;
import com.weltatix.jike.data.server.meta.Picture;

/**
 * 带图片的消息体类型
 */
@Keep
public abstract class PictureChatMessage extends UserChatMessage {

    /**
     * Set only by updateUploadProgress in the code shown, so it normally lies between 0.05 and
     * 0.6.
     */
    public float progress;
    private Picture remotePicture;
    private Picture localPicture;

    public Picture getRemotePicture() {
        // If the payload has no picture, the cache stays null and every later call parses again.
        if (remotePicture == null) {
            remotePicture = parsePicture();
        }
        return remotePicture;
    }

    public Picture getLocalPicture() {
        return localPicture;
    }

    public void setLocalPicture(Picture localPicture) {
        this.localPicture = localPicture;
    }

    private Picture parsePicture() {
        Object picObject = payload.get("picture");
        if (picObject == null) {
            return null;
        }
        return JsonUtil.convert(picObject, Picture.class);
    }

    /**
     * 将本地图片和远端图片抽离出来，做优先级选择<br/>
     * 本地图片的优先级高
     *
     */
    public Picture getUsablePicture() {
        // A local picture wins even when a remote one exists.
        return localPicture == null ? getRemotePicture() : localPicture;
    }

    // 优先取 payload 中的 pictureKey，否则取远端图片的
    public String getPictureKey() {
        // Any payload value here must be a String or the cast throws; if the key is absent, the
        // remote picture's key is used instead, and null results when neither exists.
        String pictureKey = (String) payload.get("pictureKey");
        Picture picture = getRemotePicture();
        return pictureKey == null && picture != null ? picture.pictureKey : pictureKey;
    }

    @Override
    public boolean isValid() {
        // Only checks that the key is present, so a present but null value still passes.
        return super.isValid() && payload.containsKey("picture");
    }

    /**
     * 将图片上传进度映射到 0.05 ~ 0.6 区间
     */
    public void updateUploadProgress(float percent) {
        // Linear mapping: 0 gives 0.05, 0.5 gives 0.325, 1 gives 0.6; input outside 0..1 is not
        // clamped.
        this.progress = 0.05f + percent * 0.55f;
    }

    @Override
    public void retain(Retainable appModelObj) {
        // super.retain copies localId and shouldShowTimestamp only when the classes match exactly;
        // the block below accepts any PictureChatMessage.
        super.retain(appModelObj);
        if (appModelObj instanceof PictureChatMessage) {
            PictureChatMessage message = (PictureChatMessage) appModelObj;
            message.setLocalPicture(getLocalPicture());
            Picture thisRemotePicture = getRemotePicture();
            Picture otherRemotePicture = message.getRemotePicture();
            // Remote state is merged through Picture.retain only when both sides parsed a picture.
            if (thisRemotePicture != null && otherRemotePicture != null) {
                thisRemotePicture.retain(otherRemotePicture);
            }
        }
    }
}
