/*
 * Binds a notification row that reports other users' action on a referenced item. The row shows a
 * reference thumbnail or reference text, the first acting user's avatar and name followed by the
 * action label, the action's content with an optional picture icon, and the time. onBind drives
 * all of this from the bound notification and calls the private helpers to pick the reference, the
 * first user, the content style and the picture slices. Each branch resets the views it leaves
 * unused, so a recycled holder keeps nothing from its previous row. Subclasses add the click
 * behaviour by overriding bindViews and calling super.
 */
package com.weltatix.jike.business.notification.ui.viewholder.comment;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.business.picture.model.PicturePayload;
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.ui.image.AvatarLoader;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;
import com.weltatix.jike.widget.view.ViewDecorator;
import com.weltatix.jike.widget.view.slicetext.SliceTextBuilder;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;
import com.weltatix.jike.widget.view.slicetext.TextSlice;
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public abstract class AbsActionNotificationViewHolder extends ExposureViewHolder<Notification> {

    @BindView(R.id.tv_refer)
    TextView tvRefer;
    @BindView(R.id.iv_refer)
    ImageView ivRefer;
    @BindView(R.id.iv_comment_avatar)
    ImageView ivCommentAvatar;
    @BindView(R.id.stv_comment_username)
    SliceTextView stvActionUsername;
    @BindView(R.id.stv_comment_content)
    SliceTextView stvCommentContent;
    @BindView(R.id.tv_comment_time)
    TextView tvCommentTime;
    @BindView(R.id.divider_line)
    View dividerLine;

    public AbsActionNotificationViewHolder(View v, ItemList adapter) {
        super(v, adapter);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Each slice text view gets the row's itemView under the slice_text_root_view tag key.
        // This is set once per holder rather than per bind, because itemView never changes for a
        // holder.
        stvActionUsername.setTag(R.id.slice_text_root_view, itemView);
        stvCommentContent.setTag(R.id.slice_text_root_view, itemView);
    }

    @Override
    protected void onBind(Notification data, Notification lastData, int index) {
        // index is compared with the adapter's full item count, so only the final row of the whole
        // list counts as last. For example, with 5 items, index 4 gets a zero left margin and the
        // others get 15dp. While the adapter is computing layout, even the last row keeps 15dp.
        boolean isLast = index == getAdapterRaw().getItems().size() - 1;
        LinearLayout.LayoutParams decorLineLp = (LinearLayout.LayoutParams) dividerLine.getLayoutParams();
        //特殊处理分割线左边距
        decorLineLp.leftMargin = isLast && !getAdapterRaw().isComputingLayout() ? 0 : DimensionKt.dip(itemView, 15);

        // A non-empty image URL shows the thumbnail and hides the text. A null or empty URL shows
        // the reference text on a rounded dark gray fill instead, so exactly one of the two views
        // is visible.
        String imageUrl = getReferenceImageUrl(lastData);
        boolean hasImage = !TextUtils.isEmpty(imageUrl);
        ivRefer.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        tvRefer.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        if (hasImage) {
            RgGlideRequests.with(ivRefer)
                    .asBitmap()
                    .load(imageUrl)
                    .transform(new RoundedCornerTransform(getContext2()))
                    .placeholder(R.color.image_placeholder)
                    .into(ivRefer);
        } else {
            ViewDecorator.newCornerFill(R.color.jike_item_dark_gray).bind(tvRefer);
            tvRefer.setText(getReferenceText(lastData));
        }

        // If the action has no users, the avatar, name and avatar click are cleared, so a
        // recycled holder does not keep showing the previous row's user.
        User actionUser = getFirstActionUser(lastData);
        if (actionUser != null) {
            AvatarLoader.loadAvatar(actionUser, ivCommentAvatar);
            List<TextSlice> nameSlices = CollectionsKt.mutableListOf(new TextSlice[0]);
            SingleUserSliceTextBuilder builder = new SingleUserSliceTextBuilder(actionUser);
            builder.setColorRes(ResourcesKt.color(getContext2(), R.color.jike_text_dark_gray));
            nameSlices.addAll(builder.toSliceTexts(stvActionUsername));
            // The action label follows the user-name slices with a leading space and is drawn in
            // medium gray.
            nameSlices.add(
                    new TextSlice(" " + lastData.getActionString(), new ColorClickSpan(ResourcesKt.color(getContext2(), R.color.jike_text_medium_gray))));
            stvActionUsername.setSlices(nameSlices);
            // Tapping the avatar opens this user's profile and records a view_user stat event.
            com.jakewharton.rxbinding2.view.RxView.clicks(ivCommentAvatar)
                    .subscribe(it -> openUserProfile(actionUser, it));
        } else {
            RgGlideRequests.Companion.clear(ivCommentAvatar);
            ivCommentAvatar.setImageDrawable(null);
            ivCommentAvatar.setOnClickListener(null);
            stvActionUsername.setSlices(CollectionsKt.mutableListOf(new TextSlice[0]));
        }

        // Styling must run before buildPictureSlices, because the picture icon is sized from
        // stvCommentContent's text size, which applyTextStyle sets.
        applyTextStyle(stvCommentContent, lastData);
        String commentText = Nulls.stringOrEmpty(lastData.actionItem.content);
        List<TextSlice> textSlices = CollectionsKt.mutableListOf(new TextSlice(commentText));
        List<TextSlice> picSlices = buildPictureSlices(lastData);
        // A space slice separates the text and the picture icon only when both exist. Content "hi"
        // with a picture gives ["hi", " ", icon], empty content gives ["", icon], and no picture
        // gives just [content].
        if (!picSlices.isEmpty() && !TextUtils.isEmpty(commentText)) {
            List<TextSlice> result = CollectionsKt.toMutableList(picSlices);
            result.add(0, new TextSlice(" "));
            textSlices.addAll(result);
        } else {
            textSlices.addAll(picSlices);
        }
        stvCommentContent.setSlices(textSlices);
        tvCommentTime.setText(lastData.updatedAt.formatTime());
    }

    private void openUserProfile(User user, Object it) {
        Navigator.openProfile(itemView.getContext(), user);
        ServiceHub.getStatService().track(user, "view_user");
    }

    /**
     * Every property is set on both branches, so a recycled view switches cleanly between the two
     * looks. An invalid action gets the delete padding, the smaller delete text size, a light gray
     * rounded fill, wrap-content width and white text. A valid action gets no padding or
     * background, the normal size, full width and dark gray text.
     */
    private void applyTextStyle(TextView tv, Notification notification) {
        boolean actionInvalid = !notification.isActionValid();
        if (actionInvalid) {
            int paddingLeftRight = (int) tv.getResources().getDimension(R.dimen.delete_text_padding_left_right);
            int paddingTopBottom = (int) tv.getResources().getDimension(R.dimen.delete_text_padding_top_bottom);
            tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getResources().getDimension(R.dimen.list_item_notification_delete_text_size));

            ViewDecorator.newCornerFill(R.color.jike_text_light_gray).bind(tv);
        } else {
            tv.setPadding(0, 0, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getResources().getDimension(R.dimen.list_item_notification_text_size));
            ViewCompat.setBackground(tv, null);
        }
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // Answer actions are clipped to 3 lines and all others to 10, with an ellipsis at the end.
        if (notification.isAnswerAction()) {
            tv.setMaxLines(3);
        } else {
            tv.setMaxLines(10);
        }
        tv.getLayoutParams().width = actionInvalid ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        boolean actionValid = notification.isActionValid();
        tv.setTextColor(ResourcesKt.color(itemView.getContext(), actionValid ? R.color.jike_text_dark_gray : R.color.white));
    }


    private String getReferenceText(Notification data) {
        return data.referenceItem.content;
    }

    private String getReferenceImageUrl(Notification data) {
        return data.referenceItem.referenceImageUrl;
    }

    /**
     * Only the first user of the action is shown. An empty users list yields null, which onBind
     * treats as no user and uses to clear the avatar and name.
     */
    private User getFirstActionUser(Notification data) {
        if (data.actionItem.users.isEmpty()) {
            return null;
        }

        return data.actionItem.users.get(0);
    }

    /**
     * When the action has a picture, returns the icon slices from SliceTextBuilder, with the icon
     * as many pixels tall as the content text and tapping it calling onPictureClick. Otherwise
     * returns an empty list.
     */
    private List<TextSlice> buildPictureSlices(Notification data) {
        if (data.actionItem.hasPic()) {
            SliceTextBuilder builder = new SliceTextBuilder(R.drawable.ic_feedback_sendpic);
            builder.setContext(itemView.getContext());
            builder.setIconSize((int) stvCommentContent.getTextSize());
            builder.setClickBlock(view -> onPictureClick(data, view));
            return builder.createSlices();
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Opens only the first of the action's pictures. It returns Unit because it serves as the
     * builder's Kotlin click block.
     */
    private Unit onPictureClick(Notification data, View view) {
        Navigator.openPicture(itemView.getContext(), new PicturePayload(data.actionItem.pictures.get(0)));
        return Unit.INSTANCE;
    }
}
