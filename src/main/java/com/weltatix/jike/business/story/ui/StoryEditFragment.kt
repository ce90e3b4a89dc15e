/*
 * Builds the story editor screen: it captures or picks a photo, lays text, location and emoji tags
 * over it, and posts the result as a story. initView creates the presenters and binds every
 * control; taps then go through StoryEditController, which tracks camera, idle, text-edit and
 * text-delete states, while TagDeletePresenter owns the movable tags on the layer above the image.
 * Images arrive from the camera bitmap callback, from a prefill URL, or from the picker via a crop
 * round trip through onActivityResult; each one goes to loadImage, which also attaches the tag
 * layer. When both "text" and "picUrl" arguments are present, no camera is created and the page
 * opens with that image and a centred text tag. Posting sends the emoji, location, visibility, tag
 * texts and ref, then fires bus events and leaves the page.
 */
package com.weltatix.jike.business.story.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R
import com.weltatix.jike.business.lbs.ui.SearchPoiActivity
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateEvent
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateType
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.story.tag.StoryAddOrDeleteEvent
import com.weltatix.jike.business.story.tag.TagTextRenderer
import com.weltatix.jike.business.story.ui.edit.StoryEditController
import com.weltatix.jike.business.story.ui.edit.StoryEditState
import com.weltatix.jike.business.story.ui.presenter.CameraController
import com.weltatix.jike.business.story.ui.presenter.CameraPresenter
import com.weltatix.jike.business.story.ui.presenter.EmojiPanelPresenter
import com.weltatix.jike.business.story.ui.presenter.PicturePreviewPresenter
import com.weltatix.jike.business.story.ui.presenter.StoryImageComposer
import com.weltatix.jike.business.story.ui.presenter.StoryViewHelper
import com.weltatix.jike.business.story.ui.presenter.TagDeletePresenter
import com.weltatix.jike.business.story.ui.presenter.TextEditPresenter
import com.weltatix.jike.business.story.ui.widget.VisibilityPopupWindow
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.widget.view.ViewDecorator
import com.yalantis.ucrop.UCrop
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.graphics.withAlpha
import io.belvinor.jellow.R as JellowR

class StoryEditFragment : BaseFragment() {

    // presenters && delegates
    private lateinit var createStoryPresenter: StoryImageComposer
    /**
     * Stays null in prefill mode, so every camera call goes through a safe call and is skipped
     * there.
     */
    private var cameraPresenter: CameraPresenter? = null
    private lateinit var textPluginPresenter: TagDeletePresenter
    private var picturePreviewPresenter: PicturePreviewPresenter? = null
    private lateinit var emojiPresenter: EmojiPanelPresenter
    private lateinit var tagContentPresenter: TextEditPresenter

    /**
     * Set in initView, so any handler that reads it must run after initView.
     */
    private lateinit var uiStateMachine: StoryEditController

    /**
     * Created on first tap of the visibility selector; the callback stores the choice in
     * isPrivate, updates the label, and tracks it as "private" or "public".
     */
    private val popupWindow by lazy {
        VisibilityPopupWindow(activity()) {
            isPrivate = it
            requireView().findViewById<TextView>(R.id.tvVisibility).text = getString(if (it) JellowR.string.story_visibility_private else JellowR.string.story_visibility_public)
            ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to if (it) "private" else "public"))
        }
    }
    // params
    private var chosenPoi: Poi? = null
    /**
     * Sent with the post as the story's visibility; changed only by the popup.
     */
    private var isPrivate = false
    private var text: String? = null
    private var pickedImagePath: String? = null
    private var picUrl: String? = null
    private var stateListener: ((StoryEditState) -> Unit)? = null
    private var ref: String? = null
    private var inViewPager = false

    /**
     * The listener is copied into the controller in initView, so it must be set before initView
     * for the controller to receive it.
     */
    fun setStateListener(listener: ((StoryEditState) -> Unit)?) {
        stateListener = listener
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        withArguments { bundle ->
            text = bundle.getString("text")?.takeIf { it.isNotEmpty() }
            // Empty strings become null, so hasPrefill is true only when both "text" and "picUrl"
            // are non-empty.
            picUrl = bundle.getString("picUrl")?.takeIf { it.isNotEmpty() }
            ref = bundle.getString("ref")?.takeIf { it.isNotEmpty() }
            inViewPager = bundle.getBoolean("story_in_view_pager")
        }
    }

    /**
     * With a page that loads on visibility, this starts and stops the camera as the page is shown
     * or hidden; prefill pages have no camera, so they return at once.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (hasPrefill()) {
            return
        }
        if (visible) {
            // The camera starts only when the permission request succeeds; a refusal leaves the
            // preview off with no message.
            ServiceHub.permissionService.request(activity(), *PermissionUtil.cameraStoragePermissions).bindLifecycle(fragment())
                    .subscribe {
                        if (it) {
                            // Created once, on the first visible event.
                            if (picturePreviewPresenter == null) {
                                picturePreviewPresenter = PicturePreviewPresenter.create(activity())
                            }
                            cameraPresenter?.startCamera()
                        }
                    }
        } else {
            // Stopping is skipped without permissions, since the camera cannot have been started
            // in that case.
            if (ServiceHub.permissionService.hasPermissions(*PermissionUtil.cameraStoragePermissions)) {
                cameraPresenter?.stopCamera()
            }
        }
    }

    override fun initView(view: View) {
        StatusBarUtils.padToolbar(view.findViewById(R.id.appBar))
        uiStateMachine = StoryEditController(this).apply {
            this.stateListener = this@StoryEditFragment.stateListener
        }
        if (!hasPrefill()) {
            cameraPresenter = CameraPresenter(activity())
            // Outside a view pager the camera starts here; inside one it waits for
            // onVisibilityChanged, so a page the user has not reached yet does not open the
            // camera.
            if (!inViewPager) {
                picturePreviewPresenter = PicturePreviewPresenter.create(activity())
                cameraPresenter?.startCamera()
            }
        }
        textPluginPresenter = TagDeletePresenter.create(
                activity(),
                view.findViewById(R.id.layStoryTextDeleteArea),
                view.findViewById(R.id.ivRemoveAnim)
        )

        tagContentPresenter = TextEditPresenter(
                view.findViewById(R.id.etTextEdit),
                view.findViewById(R.id.layColorPicker)
        )

        createStoryPresenter = StoryImageComposer(
                view.findViewById(R.id.layTextMovableArea),
                view.findViewById(R.id.ivStory)
        )

        view.findViewById<View>(R.id.layStoryTopBar)
                .findViewById<View>(R.id.layCalendarCard)
                .apply {
                    StoryViewHelper.bindCalendarCard(this)
                }

        emojiPresenter = EmojiPanelPresenter(activity())

        view.findViewById<View>(R.id.btnAddEmoji)
                .clicks()
                .bindLifecycle(fragment())
                .subscribe {
                    emojiPresenter.show()
                }

        // Posted so the card's measured height is known; read synchronously here it would still be
        // 0 before the first layout pass.
        view.findViewById<FrameLayout>(R.id.storyCard).post {
            textPluginPresenter.setTouchRadius(view.findViewById<FrameLayout>(R.id.storyCard)!!.measuredHeight)
        }
        this.bindButtons(view)
        bindActions(view)
        // Prefill mode loads the given image and, once ivStory has been laid out, adds the text as
        // a tag of size 36 centred on the image.
        if (hasPrefill()) {
            loadImage(picUrl!!)
            view.findViewById<ImageView>(R.id.ivStory).post { addTagWithStyle(text!!, 36) }
        }
    }

    private fun bindButtons(view: View) {
        view.findViewById<View>(R.id.btnPickImage)
                .findViewById<TextView>(R.id.tvTitle)
                .text = getString(JellowR.string.story_photo)

        view.findViewById<View>(R.id.btnSwitchCamera)
                .findViewById<TextView>(R.id.tvTitle)
                .text = getString(JellowR.string.story_camera_switch)

        view.findViewById<View>(R.id.btnSwitchCamera)
                .findViewById<ImageView>(R.id.ivImage)
                .setImageResource(JellowR.drawable.ic_story_edit_turn_camera)

        view.findViewById<View>(R.id.btnAddEmoji)
                .findViewById<TextView>(R.id.tvTitle)
                .text = getString(JellowR.string.story_mood)

        view.findViewById<View>(R.id.btnAddEmoji)
                .findViewById<ImageView>(R.id.ivImage)
                .setImageResource(JellowR.drawable.ic_story_edit_select_mood)

        view.findViewById<View>(R.id.btnAddText)
                .findViewById<TextView>(R.id.tvTitle)
                .text = getString(JellowR.string.story_text)

        view.findViewById<View>(R.id.btnAddText)
                .findViewById<ImageView>(R.id.ivImage)
                .setImageResource(JellowR.drawable.ic_story_edit_add_font)

        view.findViewById<View>(R.id.btnAddLocation)
                .findViewById<TextView>(R.id.tvTitle)
                .text = getString(JellowR.string.story_location)

        view.findViewById<View>(R.id.btnAddLocation)
                .findViewById<ImageView>(R.id.ivImage)
                .setImageResource(JellowR.drawable.ic_story_edit_add_location)

        // Push button gets a yellow fill with radius 18; the visibility selector gets a 1-wide
        // white stroke at alpha 0x99 (153 of 255, about 60%) with radius 16.
        val corner = ViewDecorator.newCornerFill(JellowR.color.yellow)
                .setRadius(18F)
        corner.bind(view.findViewById<TextView>(R.id.tvPush)!!)
        val stroke = ViewDecorator.newStrokeRes(activity().color(JellowR.color.white).withAlpha(0x99))
                .setStrokeWidth(1F)
                .setCornerRadius(16F)
        stroke.bind(view.findViewById<View>(R.id.layVisibilitySelect)!!)
    }

    private fun bindActions(view: View) {
        // The color picker is lifted above the keyboard only while it is shown. Example: if
        // dip(36) is 108 px and the keyboard is 800 px high, the bottom margin becomes 908 px, and
        // it drops back to 108 px on close.
        KeyboardObserver(activity()).addKeyboardToggleListener { isOpen: Boolean, h: Int ->
            requireView().findViewById<View>(R.id.layColorPicker).takeIf { it.isShown }?.apply {
                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = COLOR_PICKER_MARGIN + if (isOpen) h else 0
                requestLayout()
            }
        }

        // While a tag is being dragged, the controller enters the delete state so the delete area
        // appears; when the drag ends, transition() moves it on.
        textPluginPresenter.getTagMoveObservable().bindLifecycle(this).subscribe {
            if (it) {
                uiStateMachine.handleEvent(StoryEditState.TextDeleteState)
            } else {
                uiStateMachine.transition()
            }
        }

        // A double tap copies the tapped tag's style into the editor before entering text-edit
        // mode.
        textPluginPresenter.getTagDoubleClickObservable().bindLifecycle(this).subscribe {
            tagContentPresenter.applyTagStyle(it.tagStyle)
            resetEditState()
        }

        cameraPresenter?.bindCameraControls(view)
        // Choosing the emoji already shown does nothing. Inside apply, text is the TextView's
        // text, so an empty view gets the emoji at once and a filled one animates.
        emojiPresenter.onSelectListener = { emoji: String ->
            requireView().findViewById<TextView>(R.id.tvStoryEmoji)
                    .takeIf { it.text != emoji }?.apply emojiView@{
                        if (text.isNotEmpty()) {
                            ObjectAnimator.ofPropertyValuesHolder(this,
                                    PropertyValuesHolder.ofFloat("scaleX", scaleX, 1.3f, 1f),
                                    PropertyValuesHolder.ofFloat("scaleY", scaleY, 1.3f, 1f),
                                    PropertyValuesHolder.ofFloat("alpha", alpha, 0.3f, 1f))
                                    .apply {
                                        addUpdateListener {
                                            // Keyframes sit at fractions 0, 0.5 and 1, so the swap
                                            // happens after the middle keyframe (scale 1.3, alpha
                                            // 0.3), while the view is at its faintest and largest.
                                            if (this.animatedFraction > 0.5 && this@emojiView.text != emoji) {
                                                this@emojiView.text = emoji
                                            }
                                        }
                                    }.start()
                        } else {
                            this.text = emoji
                        }
                    }
        }
        view.findViewById<View>(R.id.layStoryTopBar)
                .findViewById<TextView>(R.id.tvStoryEmoji)
                .clicks().bindLifecycle(fragment()).subscribe {
                    // The top-bar emoji opens the panel only once it holds an emoji; before that
                    // the panel is opened from btnAddEmoji.
                    if (view.findViewById<View>(R.id.layStoryTopBar)
                                    .findViewById<TextView>(R.id.tvStoryEmoji)
                                    .text.isNotEmpty()) {
                        emojiPresenter.show()
                    }
                }

        view.findViewById<TextView>(R.id.tvPush).clicks().bindLifecycle(fragment()).subscribe {
            ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to "send"))
            // Hides the delete UI before composing so it does not appear in the composed story.
            textPluginPresenter.hide()
            val emoji = view.findViewById<TextView>(R.id.tvStoryEmoji).text.toString()
            // shareEmoji can return null, in which case nothing is posted and no toast is shown.
            // The location payload is null when no POI is chosen.
            createStoryPresenter.shareEmoji(emoji, chosenPoi?.payload, isPrivate, textPluginPresenter.getTagTexts(), ref)?.bindLifecycle(view)
                    ?.subscribe { story ->
                        onStoryPosted(story)
                        Toaster.showText("发布成功")
                    }
        }

        view.findViewById<View>(R.id.btnPickImage).clicks().bindLifecycle(fragment()).subscribe {
            // Single-image pick with original-quality output; the first path is kept and sent to a
            // crop at ratio 1, so the crop is square.
            Navigator.requestMediaPickList(activity(), PictureChoice.createWithConfirm(null, 1).apply {
                this.visible = false
                this.sendOriginal = true
            }).doOnSuccess {
                it.firstOrNull()?.apply {
                    pickedImagePath = this
                    openCrop(this, 1F)
                }
            }.bindLifecycle(fragment()).subscribe()
            ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to "picture"))
        }

        view.findViewById<View>(R.id.btnAddText)
                .clicks()
                .bindLifecycle(fragment())
                .subscribe {
                    tagContentPresenter.reset()
                    resetEditState()
                    ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to "text"))
                }

        bindLocationButton(view)
        val ivBack = view.findViewById<ImageView>(R.id.ivBack)
        ivBack.clicks().bindLifecycle(fragment()).subscribe { activity().onBackPressed() }
        // Inside a view pager the back icon moves to the right edge and is rotated 180 degrees;
        // outside one it keeps its place and gets the long-click shortcut to the main page.
        if (!inViewPager) {
            Navigator.bindLongClickToMain(ivBack)
        } else {
            (ivBack.layoutParams as FrameLayout.LayoutParams).let {
                it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                ivBack.layoutParams = it
            }
            ivBack.rotation = 180F
        }

        view.findViewById<TextView>(R.id.tvEditCancel)
                .clicks().bindLifecycle(fragment()).subscribe {
                    // Cancel runs the same state rollback as a back press; the keep-alive result
                    // is not used here.
                    this.isKeepAlive()
                }
        view.findViewById<TextView>(R.id.tvEditFinish)
                .clicks().bindLifecycle(fragment()).subscribe {
                    // When the callback reports TextEditState, editor focus is cleared and any
                    // non-empty text becomes a tag in the editor's current size, color and
                    // background.
                    uiStateMachine.transition(cameraPresenter) {
                        if (it == StoryEditState.TextEditState) {
                            tagContentPresenter.clearEditFocus()
                            // Empty text adds no tag; otherwise the text becomes a tag in the
                            // edited size.
                            if (tagContentPresenter.text.isNotEmpty()) {
                                addTagWithStyle(tagContentPresenter.text, tagContentPresenter.textSize)
                            }
                        }
                    }
                }

        view.findViewById<View>(R.id.layVisibilitySelect)
                .clicks().bindLifecycle(fragment()).subscribe {
                    popupWindow.showAtAnchor(view.findViewById(R.id.layVisibilitySelect))
                }
    }

    /**
     * Declared on CameraController and called with a safe call on cameraPresenter, so none of
     * these bindings exist in prefill mode.
     */
    private fun CameraController.bindCameraControls(view: View) {
        view.findViewById<ImageView>(R.id.btnTakePhoto)
                .clicks().bindLifecycle(fragment()).subscribe {
                    this.takePicture()
                    ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to "take_photo"))
                }
        view.findViewById<View>(R.id.btnSwitchCamera)
                .clicks().bindLifecycle(fragment()).subscribe {
                    // The switch-camera button flips between the back and front cameras.
                    this@bindCameraControls.switchCamera()
                    ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to "flip"))
                }
        // Each captured bitmap goes to loadImage like any other image source, which also attaches
        // the tag layer.
        this.setBitmapCallback {
            loadImage(it)
        }
        // A camera start failure closes the whole activity after a toast.
        this.setErrorCallback {
            Toaster.showText("初始化相机失败")
            activity().finish()
        }
    }

    private fun bindLocationButton(view: View) {
        view.findViewById<View>(R.id.btnAddLocation).clicks().bindLifecycle(this).subscribe {
            // The block runs only once the location permissions are granted; the tracking call
            // below runs on every tap either way.
            Navigator.requestPermissionsOrRun(activity(), PermissionUtil.locationPermissions) {
                val searchPoiIntent = Intent(activity(), SearchPoiActivity::class.java)
                        .putExtra("lbsPoi", chosenPoi)
                        .putExtra("dark_theme", true)
                IntentResultHelper(activity())
                        .requestResult(searchPoiIntent)
                        .bindLifecycle(fragment())
                        .subscribe {
                            // Poi.NONE clears all tags from the layer; any other POI adds its name
                            // as a tag. chosenPoi is set in both cases, so it can hold Poi.NONE.
                            it.getParcelable<Poi>("lbsPoi")?.also { poi ->
                                if (poi != Poi.NONE) {
                                    addTextTag(poi.name)
                                } else {
                                    textPluginPresenter.clear()
                                }
                                this@StoryEditFragment.chosenPoi = poi
                            }
                        }
            }
            ServiceHub.statService.trackClickArgs(PageTrack.of("edit_story", pageName()).addParam("type" to "location"))
        }
        // Removing a single-line tag clears the chosen POI, so a removed location tag is not sent
        // with the post.
        textPluginPresenter.setOnTagRemovedListener {
            if (it.tagStyle.isSingleLine) {
                chosenPoi = null
            }
        }
    }

    /**
     * Location tag at size 14 in dark gray on yellow. The offset lambda returns dip(20) minus
     * left, and the image height minus dip(25), the tag height and top; with a 1000 px image, 75
     * px for dip(25), a 50 px tag and top 0, the second value is 875.
     */
    private fun addTextTag(text: String) {
        textPluginPresenter.prepareTag()

        val textDecorator = TagTextRenderer.create(activity(), text, 14, true) {
            Pair(activity!!.dip(20) - left, storyBounds().height() - activity!!.dip(25) - height() - top)
        }.apply {
            textColor = activity().color(JellowR.color.text_dark_gray)
            backgroundColor = activity().color(JellowR.color.yellow)
        }
        textPluginPresenter.applyTagStyle(textDecorator)
    }

    /**
     * Inside a view pager the page steps back and posts a personal-update POST event; standalone,
     * the activity finishes.
     */
    private fun onStoryPosted(it: Story) {
        EventBusHelper.post(StoryAddOrDeleteEvent(true, it))
        if (inViewPager) {
            activity().onBackPressed()
            EventBusHelper.post(PersonalUpdateEvent(PersonalUpdateType.POST))
        } else {
            activity().finish()
        }
    }

    /**
     * source may be a camera bitmap, the prefill URL string or the crop output Uri; Glide loads
     * each one into ivStory untransformed.
     */
    private fun loadImage(source: Any) {
        RgGlideRequests.with(this@StoryEditFragment)
                .load(source)
                .dontTransform()
                .enableLayoutListener()
                .into(rootView.findViewById<ImageView>(R.id.ivStory))
        // Each loaded image also re-attaches the tag layer and moves the controller off the
        // camera.
        attachTextLayer()
    }

    /**
     * Used by the add-text button and by tag double taps: hides the delete UI, enters text-edit
     * mode, then focuses the editor.
     */
    private fun resetEditState() {
        textPluginPresenter.hide()
        uiStateMachine.handleEvent(StoryEditState.TextEditState)
        tagContentPresenter.requestEditFocus()
    }


    private fun attachTextLayer() {
        // Passes the camera presenter, which is null in prefill mode, as the event.
        uiStateMachine.handleEvent(cameraPresenter)
        textPluginPresenter.attachTo(rootView.findViewById(R.id.layTextMovableArea))
    }


    private fun detachTextPlugin() {
        textPluginPresenter.detach()
    }

    /**
     * Width limit is the card width less a tag margin on each side; e.g. 1080 minus 2 times 48 is
     * 984 px. The offset pair is the image centre minus the tag centre, so the tag lands centred
     * on the story image.
     */
    private fun addTagWithStyle(text: String, textSize: Int): TagDeletePresenter {
        return textPluginPresenter.applyTagStyle(TagTextRenderer.create(activity(), text, textSize,
                constraintWidth = requireView().findViewById<FrameLayout>(R.id.storyCard)!!.measuredWidth - 2 * activity!!.dimensionPixelSize(JellowR.dimen.story_tag_margin)) {
            storyBounds().let { bounds ->
                Pair(bounds.centerX() - centerX(), bounds.centerY() - centerY())
            }
        }.apply {
            textColor = tagContentPresenter.textColor
            backgroundColor = tagContentPresenter.effectiveBackgroundColor
        })
    }

    /**
     * The picked path is first saved to the gallery, then its file Uri is cropped with the bottom
     * controls hidden; the result comes back through onActivityResult.
     */
    private fun openCrop(text: String, ratio: Float) {
        ImageUtil.downloadToGallery(text, true).doOnNext {
            Navigator.cropImage(activity(), android.net.Uri.fromFile(it), ratio, this) {
                it.setHideBottomControls(true)
            }
        }.bindLifecycle(this).subscribe()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            UCrop.REQUEST_CROP -> {
                data?.let { intent: Intent ->
                    loadImage(UCrop.getOutput(intent) ?: return)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Rolls the controller back one step, detaches the tag layer when it lands on CameraState, and
     * clears editor focus. It returns false only when the page started idle inside a view pager;
     * every other case returns true.
     */
    override fun isKeepAlive(): Boolean {
        val lastState = uiStateMachine.state
        textPluginPresenter.isTagSelected()
        uiStateMachine.transition(cameraPresenter, inViewPager) {
            if (it == StoryEditState.CameraState) {
                detachTextPlugin()
            }
        }
        tagContentPresenter.clearEditFocus()
        return !(lastState == StoryEditState.IdleState && inViewPager)
    }

    override fun getLayoutRes() = JellowR.layout.activity_create_story
    private fun hasPrefill() = text != null && picUrl != null

    /**
     * Origin-based rectangle of the image's measured size, so it is empty until ivStory has been
     * laid out.
     */
    private fun storyBounds() = Rect(0, 0, requireView().findViewById<ImageView>(R.id.ivStory).measuredWidth, requireView().findViewById<ImageView>(R.id.ivStory).measuredHeight)

    companion object {
        // Computed once from the application context, in pixels, and used as the picker's base
        // bottom margin.
        private val COLOR_PICKER_MARGIN = ServiceHub.application.dip(36)
    }

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    /**
     * Page work waits for visibility, which is what drives onVisibilityChanged and the camera
     * start inside a view pager.
     */
    override fun isLoadOnVisible() = true

}
