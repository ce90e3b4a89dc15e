/*
 * Builds a shareable card image for one message. checkIntent stores the message and an optional
 * share-event bundle, and setupContent fills either a text-only layout or a picture layout, then
 * requests the message's topic to fill the QR caption. When the message has pictures or a video,
 * the text-only block is hidden and the picture URLs or the video cover go to setupPictures. When
 * it has neither, the picture block is hidden and onBitmapReady is called at once. onFilesReady
 * passes the resulting image paths, the message and the bundle to the MessageShareHelper that
 * createShareHelper builds.
 */
package com.weltatix.jike.business.sso.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.weltatix.jike.business.sso.share.helper.AbsHelper;
import com.weltatix.jike.business.sso.share.helper.platform.MessageShareHelper;
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper;
import com.weltatix.jike.core.toast.DialogManager;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.helper.CountFormatter;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.textbuilder.TextStyleBuilder;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.model.api.RequestParams;
import com.weltatix.jike.model.api.TopicApi;
import com.weltatix.jike.widget.transform.SimpleCircleTransform;
import com.weltatix.jike.widget.view.CropImageView;

import io.belvinor.jellow.R;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ShareMessageCardActivity extends CropShareCardActivity {

    @BindView(R.id.lay_pic)
    View mLayPic;
    @BindView(R.id.iv_pic)
    CropImageView mIvPic;
    @BindView(R.id.iv_pic_topic_avatar)
    ImageView mIvPicTopicAvatar;
    @BindView(R.id.tv_pic_topic_content)
    TextView mTvPicTopicContent;
    @BindView(R.id.tv_pic_content)
    TextView mTvPicContent;
    @BindView(R.id.lay_no_pic)
    View mLayNoPic;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.iv_text_topic_avatar)
    ImageView mIvTextTopicAvatar;
    @BindView(R.id.tv_text_topic_content)
    TextView mTvTextTopicContent;
    @BindView(R.id.tv_qr_info)
    TextView mTvQrInfo;


    /**
     * Set in checkIntent; setupContent and both layout methods dereference it directly, so it must
     * be non-null by the time setupContent runs.
     */
    private Message message;
    /**
     * Android returns null when the intent has no "share_event_bundle" extra; the value is only
     * passed through to prepareShare.
     */
    private Bundle shareBundle;

    @Override
    public boolean checkIntent(Intent intent) {
        message = Navigator.getMessageExtra(intent);
        shareBundle = intent.getBundleExtra("share_event_bundle");

        // Accepts every intent; neither extra is checked here.
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_message_card;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        toolbar.setTitle("分享消息卡片");
    }

    @Override
    public void setupContent() {
        super.setupContent();

        // Messages with pictures or a video use the picture layout
        boolean animateFromBottom = message.hasPic() || message.getVideo() != null;
        // Example: a message with no pictures but a video takes this branch and shows only its
        // cover. A message with neither takes the else branch, which fills the text block and
        // calls onBitmapReady without waiting for any picture.
        if (animateFromBottom) {
            animateBottomContainer();
        } else {
            setupShareHelper();
            onBitmapReady();
        }

        // The loading dialog stays up until showTopicInfo or showError dismisses it; the request
        // asks for exactly one topic, the message's own, by its id.
        DialogUtil.showLoadingDialog(this);
        TopicApi.fetchTopic(RequestParams.newBuilder().setIds(Collections.singletonList(message.getTopic().id)).build())
                .doOnNext((Consumer<Topic>) this::showTopicInfo)
                .doOnError((Consumer<Throwable>) this::showError)
                .as(this.<Topic>bindLifecycle())
                .subscribe();
    }

    private void showTopicInfo(Topic topic) {
        DialogManager.dismissAll(this);

        // Only custom topics rewrite the QR caption; for any other topic mTvQrInfo keeps its
        // layout text. The creator name is the maintainer's screen name passed through
        // CountFormatter.ellipsize with 8 and 6, or the anonymous-user string when there is no
        // maintainer.
        if (topic.isCustomTopic()) {
            String name;
            if (topic.hasMaintainer()) {
                name = CountFormatter.ellipsize(topic.maintainer.screenName(), 8, 6);
            } else {
                name = ResUtil.getString(R.string.anonymous_user);
            }
            mTvQrInfo.setText(String.format(Locale.CHINA, "%s 创建了该圈子", name));
        }
    }

    /**
     * A failed request only closes the loading dialog, so the caption stays as laid out.
     */
    private void showError(Throwable throwable) {
        DialogManager.dismissAll(this);
    }


    @Override
    protected int getQrSize() {
        return ResUtil.getDimensionPixelSize(R.dimen.share_qr_code_size);
    }

    @Override
    protected CropImageView getCropView() {
        return mIvPic;
    }

    /**
     * The share link built for this message with the "MessageCard" source tag.
     */
    @Override
    protected String shareUrl() {
        return AbsHelper.shareLinkForMessage(message, "MessageCard");
    }

    @Override
    protected PlatformShareHelper<? extends ClientItem> createShareHelper() {
        return new MessageShareHelper(this);
    }

    /**
     * Fills the text-only layout: hides the picture block, sets the message text with its URLs
     * styled in blue, and binds the topic to the text-layout views.
     */
    private void setupShareHelper() {
        mLayPic.setVisibility(View.GONE);
        mTvContent.setText(message.getContent());
        CountFormatter.linkifyUrls(new TextStyleBuilder(mTvContent, R.color.blue));
        bindTopic(mTvTextTopicContent, mIvTextTopicAvatar);
    }

    /**
     * Fills the picture layout: hides the text-only block, sets the same text and topic on the
     * picture-layout views, and then hands the images over.
     */
    private void animateBottomContainer() {
        mLayNoPic.setVisibility(View.GONE);
        mTvPicContent.setText(message.getContent());
        CountFormatter.linkifyUrls(new TextStyleBuilder(mTvPicContent, R.color.blue));
        bindTopic(mTvPicTopicContent, mIvPicTopicAvatar);

        // Example: three pictures give a list of three URLs and a null cover, while a video-only
        // message gives an empty list and the video's picUrl as the cover.
        List urls = new ArrayList<>();
        String videoCoverUrl = null;
        if (message.hasPic()) {
            urls.addAll(message.getPictures());
        } else {
            videoCoverUrl = message.getVideo().picUrl();
        }
        setupPictures(urls, videoCoverUrl, 0);
    }

    /**
     * Used by both layouts with their own views: it writes the topic text and loads the topic's
     * preferred thumbnail into the avatar, cut to a circle, showing the placeholder color while
     * the image loads.
     */
    private void bindTopic(TextView tvTopic, ImageView imageView) {
        tvTopic.setText(message.getTopic().content);
        RgGlideRequests.with(this)
                .load(message.getTopic().preferThumbnailUrl())
                .transform(new SimpleCircleTransform(imageView.getContext()))
                .placeholder(R.color.image_placeholder)
                .into(imageView);
    }

    /**
     * Casts the parent's share helper to MessageShareHelper, the type createShareHelper returns,
     * and passes it the image count, both image paths, the message and the possibly null share
     * bundle.
     */
    @Override
    protected void onFilesReady(int count, String longImgPath, String stickerImgPath) {
        ((MessageShareHelper) getShareHelper()).prepareShare(count, message, shareBundle, longImgPath, stickerImgPath);
    }

}
