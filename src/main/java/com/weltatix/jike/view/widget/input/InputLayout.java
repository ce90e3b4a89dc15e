/*
 * Compound input bar that inflates its layout, binds the child views and reads five styled
 * attributes for the picture button, Enter-to-submit, the character limit, the shadow and an
 * optional option layout. Text changes, picture changes and setEnabled calls recompute canSend,
 * which enables both send views only while the view is enabled and has non-blank text or a
 * picture. sendClicks merges clicks from both send views, drops those over the text limit or with
 * nothing to send, and emits the current text. The single SendingPicture is shared with callers
 * through getSendingPicture.
 */
package com.weltatix.jike.view.widget.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.weltatix.jike.AppResources;
import com.weltatix.jike.business.personalupdate.domain.SendingPicture;
import com.weltatix.jike.core.click.view.NightFrameLayout;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.view.widget.HighlightEditText;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;
import com.weltatix.jike.widget.view.MaxHeightScrollView;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.jellow.R;
import io.reactivex.Observable;

import java.util.Collections;

public class InputLayout extends NightFrameLayout {

  @BindView(R.id.input_shadow)
  View inputShadow;
  @BindView(R.id.lay_input_content)
  View layInputContent;
  @BindView(R.id.iv_send_pic)
  ImageView ivSendPic;
  @BindView(R.id.lay_content)
  View layContent;
  @BindView(R.id.tv_input_tip)
  TextView tvInputTip;
  @BindView(R.id.lay_edit_scroll)
  MaxHeightScrollView layEditScroll;
  @BindView(R.id.lay_pic)
  View layPic;
  @BindView(R.id.iv_pic)
  ImageView ivPic;
  @BindView(R.id.iv_close)
  View ivClose;
  @BindView(R.id.et_input)
  HighlightEditText etInput;
  @BindView(R.id.tv_remain_count)
  TextView tvRemainCount;
  @BindView(R.id.lay_send)
  View laySend;
  @BindView(R.id.lay_option_container)
  View layOptionContainer;
  @BindView(R.id.lay_bottom_right_send)
  View layBottomSend;

  @BindView(R.id.lay_option)
  FrameLayout layOption;

  /**
   * Holds the attached picture; canSend, setPicture, onPicClose and clearInput all read or change
   * it.
   */
  private SendingPicture sendingPicture = new SendingPicture(1);
  private InputTextLimiter textLimiter;
  /**
   * Set by setOptionLayoutRes; getHeightWithoutShadow counts option height only when this is true.
   */
  private boolean hasOptionLayout;
  /**
   * Read by setMaxChCount, so it must be set before any limiter is built.
   */
  private boolean enterToSubmit;

  public InputLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, final AttributeSet attrs) {
    // Inflates into this view first so ButterKnife can find the children; in the layout editor it
    // stops here, before binding and attribute reading.
    inflate(getContext(), R.layout.layout_input, this);
    if (isInEditMode()) {
      return;
    }
    ButterKnife.bind(this);

    // Attribute indices follow the styleable order: 0 Enter-to-submit, 1 picture button, 2 shadow,
    // 3 counter flag, 4 option layout resource.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.InputLayout);
    boolean hasSendPic = typedArray.getBoolean(1, false);
    enterToSubmit = typedArray.getBoolean(0, false);
    boolean withoutCount = typedArray.getBoolean(3, false);
    boolean inputShadow = typedArray.getBoolean(2, false);
    if (hasSendPic) {
      showSendPic();
    }

    this.inputShadow.setVisibility(inputShadow ? VISIBLE : GONE);

    // The default -1 means no option layout, which setOptionLayoutRes treats as none.
    int optionLayoutRes = typedArray.getResourceId(4, -1);
    setOptionLayoutRes(optionLayoutRes);
    typedArray.recycle();

    // A true counter flag gives a 200-character limit; otherwise the limit is 0, which
    // InputTextLimiter treats as no limit apart from its fixed 4000-character truncation. This
    // runs after enterToSubmit is read because the limiter copies it.
    setMaxChCount(withoutCount ? 200 : 0);
    // Recomputes the send state on every text change, including the first emission of the current
    // text.
    RxTextView.textChanges(etInput)
      .subscribe(this::onTextChanged);
    setClickable(true);

    // Caps the editor's scroll area at a fifth of the screen height; longer text scrolls inside
    // it.
    layEditScroll.setMaxHeight(DisplayUtil.getScreenHeight() / 5);

    laySend.setOnClickListener(this::onSendClick);
    ivClose.setOnClickListener(this::onPicClose);

    ViewDecorator.newCornerFill(R.color.jike_item_gray)
      .setRadius(4f)
      .bind(etInput);
  }

  private void onTextChanged(CharSequence text) {
    setSendEnabled(canSend());
  }

  private void onSendClick(View view) {
    etInput.performClick();
  }

  /**
   * Removing the picture can leave only blank text, so the send state is recomputed.
   */
  private void onPicClose(View v) {
    layPic.setVisibility(GONE);
    sendingPicture.clear();
    setSendEnabled(canSend());
  }

  /**
   * Replaces textLimiter, which validateText consults on send, and binds it once per send view;
   * with Enter-to-submit the second bind's key listener replaces the first, so Enter clicks
   * layBottomSend.
   */
  public void setMaxChCount(int limit) {
    textLimiter = new InputTextLimiter()
      .setLimit(limit)
      .setEnterToSubmit(enterToSubmit);
    textLimiter.bind(etInput, laySend, tvRemainCount);
    textLimiter.bind(etInput, layBottomSend, tvRemainCount);
  }

  /**
   * Inflates the given layout into layOption unless it is -1; hasOptionLayout records which case
   * applied.
   */
  public void setOptionLayoutRes(int optionLayoutRes) {
    hasOptionLayout = optionLayoutRes != -1;
    if (hasOptionLayout) {
      inflate(getContext(), optionLayoutRes, layOption);
    }
  }

  /**
   * Both send views always share the same enabled state.
   */
  private void setSendEnabled(boolean enabled) {
    laySend.setEnabled(enabled);
    layBottomSend.setEnabled(enabled);
  }

  /**
   * Whitespace-only text counts as empty, so "  " with no picture gives false; a picture alone is
   * enough.
   */
  private boolean canSend() {
    return isEnabled() && (!etInput.getText().toString().trim().isEmpty() || !sendingPicture.isEmpty());
  }

  /**
   * Showing the picture button drops the content's left padding to 0; hideSendPic restores it to
   * 10dp.
   */
  public void showSendPic() {
    ivSendPic.setVisibility(VISIBLE);
    layContent.setPadding(0, layContent.getPaddingTop(), layContent.getPaddingRight(), layContent.getPaddingBottom());
  }

  public void hideSendPic() {
    ivSendPic.setVisibility(GONE);
    layContent.setPadding(DimensionKt.dip(this, 10), layContent.getPaddingTop(), layContent.getPaddingRight(), layContent.getPaddingBottom());
  }

  public boolean isSendPicVisible() {
    return ivSendPic.getVisibility() == View.VISIBLE;
  }

  /**
   * Never returns null; a missing hint becomes the empty string.
   */
  public String getHintText() {
    return etInput.getHint() == null ? "" : etInput.getHint().toString();
  }

  public void setHintText(String text) {
    etInput.setHint(text);
  }

  public Observable<Boolean> focusChanges() {
    return RxView.focusChanges(etInput);
  }

  public String getText() {
    return etInput.getText().toString();
  }

  /**
   * Returns early on equal text so the cursor and text-change handlers are left alone; otherwise
   * the cursor moves to the end.
   */
  public void setText(String text) {
    if (TextUtils.equals(text, etInput.getText())) {
      return;
    }
    etInput.setText(text);
    etInput.setSelection(etInput.length());
  }

  /**
   * Order matters: the limit check runs first and shows a toast when over, then each click becomes
   * the current text, and the last filter drops it when nothing can be sent, e.g. blank text
   * without a picture.
   */
  public Observable<String> sendClicks() {
    return RxView.clicks(laySend)
      .mergeWith(RxView.clicks(layBottomSend))
      .filter(o -> validateText(o))
      .map(o -> getTextForSend(o))
      .filter(s -> canSendText(s));
  }

  /**
   * overLimit is true when the text is within the limit; a false result shows a toast and drops
   * the click.
   */
  private boolean validateText(Object o) {
    boolean overLimit = textLimiter.isWithinLimit(etInput);
    if (!overLimit) {
      Toaster.showRes(R.string.text_count_over_limit);
    }
    return overLimit;
  }

  private String getTextForSend(Object o) {
    return getText();
  }

  private boolean canSendText(String text) {
    return canSend();
  }

  /**
   * Disabling always disables both send views; enabling re-evaluates canSend, which also requires
   * isEnabled.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    setSendEnabled(enabled && canSend());
  }

  public Observable<Object> sendPicClicks() {
    return RxView.clicks(ivSendPic);
  }

  /**
   * 得到去掉阴影后的高度
   *
   * @return 去掉阴影后的高度
   */
  public int getHeightWithoutShadow() {
    int inputHeight = layInputContent.getMeasuredHeight();
    final int inputMinHeight = ResUtil.getDimensionPixelSize(R.dimen.input_edit_min_height);
    int optionHeight = layOptionContainer.getMeasuredHeight();
    final int optionMinHeight = ResUtil.getDimensionPixelSize(R.dimen.input_option_min_height);

    // A zero height means the view has not been measured yet, so the minimum dimension is used
    // instead; e.g. unmeasured input with an option layout gives the sum of both minimums, while
    // without an option layout the option part is always 0.
    if (inputHeight == 0) {
      inputHeight = inputMinHeight;
    }
    if (!hasOptionLayout) {
      optionHeight = 0;
    } else if (optionHeight == 0) {
      optionHeight = optionMinHeight;
    }
    return inputHeight + optionHeight;
  }

  /**
   * The option container and laySend are shown alternately, never together; layBottomSend keeps
   * its current visibility.
   */
  public void setOptionShown(boolean showOption) {
    layOptionContainer.setVisibility(showOption ? View.VISIBLE : View.GONE);
    laySend.setVisibility(showOption ? View.GONE : View.VISIBLE);
  }

  /**
   * When replace returns false nothing is shown or recomputed; otherwise the picture is loaded
   * with 10dp rounded corners and the send state is updated.
   */
  public void setPicture(String url) {
    if (!sendingPicture.replace(Collections.singletonList(url))) {
      return;
    }
    layPic.setVisibility(VISIBLE);
    RgGlideRequests.with(this).load(url)
      .transform(new RoundedCornerTransform(getContext(), DimensionKt.dip(this, 10)))
      .placeholder(R.drawable.round_rect_radius_10_img_placeholder)
      .into(ivPic);
    setSendEnabled(canSend());
  }

  public void scrollToBottomOnLayout() {
    // The listener removes itself on the first layout change, so the scroll to the bottom happens
    // once, after the new layout.
    layEditScroll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layEditScroll.removeOnLayoutChangeListener(this);
        layEditScroll.fullScroll(View.FOCUS_DOWN);
      }
    });
  }

  public SendingPicture getSendingPicture() {
    return sendingPicture;
  }

  /**
   * Clears the text through setText, then hides and clears the picture.
   */
  public void clearInput() {
    setText("");
    layPic.setVisibility(GONE);
    sendingPicture.clear();
  }

  public void setInputTip(String inputTip) {
    // A null or empty tip hides the tip view.
    boolean hasTip = !TextUtils.isEmpty(inputTip);
    tvInputTip.setVisibility(hasTip ? View.VISIBLE : View.GONE);
    if (hasTip) {
      tvInputTip.setText(inputTip);
    }
  }

  public void setMentionEnabled(boolean mentionEnabled) {
    etInput.setMentionEnabled(mentionEnabled);
  }

  public void setHashTagEnabled(boolean hashTagEnabled) {
    etInput.setHashTagEnabled(hashTagEnabled);
  }

  public void disableMentionAndHashTag() {
    setMentionEnabled(false);
    setHashTagEnabled(false);
  }
}
