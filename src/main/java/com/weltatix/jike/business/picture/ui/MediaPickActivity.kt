/*
 * Runs a full-screen picker that queries the device MediaStore for images and videos, shows them
 * in a four-column grid with a folder panel, and hands the chosen file paths, or one video's
 * metadata, back to the caller. Options from the launching intent set the theme, the selection
 * limit, which media types appear and which paths start selected. checkIntent reads those options,
 * setupContent builds the adapter and folder controller and then starts the cursor loader, and
 * onLoadFinished fills both from the cursor before applying the preselection. Taps go through
 * onCheck and toggleAction, which refuse oversize items and record them in statistics. The camera,
 * crop, Google Photos and event-bus routes return through onActivityResult or onEvent. Results are
 * set only in returnPaths and returnVideo, which both finish the activity.
 */
package com.weltatix.jike.business.picture.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.business.picture.adapter.MediaPickAdapter
import com.weltatix.jike.business.picture.adapter.MediaPickAdapterCallbacks
import com.weltatix.jike.business.picture.model.MediaItem
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.options.PickOptions
import com.weltatix.jike.business.picture.tile.state.TileUtils
import com.weltatix.jike.business.picture.ui.presenter.FolderPanel
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.AsyncTask
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.toast
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DeviceUtil
import com.weltatix.jike.core.util.FileUtil
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.loading.LoadingTransformer
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import com.yalantis.ucrop.UCrop
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.IOException
import kotlin.math.abs

/**
 * Acts as the loader callback for the MediaStore cursor and as the grid adapter's listener, so
 * check, click and long-click events on tiles arrive here.
 */
class MediaPickActivity : ViewCacheActivity(), LoaderManager.LoaderCallbacks<Cursor>, MediaPickAdapterCallbacks.Callback {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    @BindView(R.id.list_folder)
    lateinit var listFolder: RecyclerView

    @BindView(R.id.lay_folder)
    lateinit var layFolder: View

    @BindView(R.id.tv_folder)
    lateinit var tvFolder: TextView

    @BindView(R.id.lay_send)
    lateinit var laySend: View

    @BindView(R.id.tv_send)
    lateinit var tvSend: TextView

    private lateinit var mediaRecyclerView: RecyclerView
    /**
     * Groups loaded media by folder for the folder panel, and reports the chosen folder back
     * through setOnFolderSelected.
     */
    private lateinit var mediaFolderPresenter: FolderListController
    private lateinit var mediaAdapter: MediaPickAdapter
    /**
     * Parsed from the launching intent in checkIntent. Most other methods read it, so it must be
     * set before the theme, toolbar or content are built.
     */
    private lateinit var extraOption: PictureChoice
    /**
     * Shows and hides the folder list over the content view. It is given the folder count each
     * time it toggles.
     */
    private lateinit var mediaFolderAnimHelper: FolderPanel

    /**
     * Id of the started loader, kept so onStart can destroy it when permissions are missing.
     */
    private var loaderId = 0
    /**
     * Files named in the incoming options. They are toggled into the selection only after the
     * first cursor load, because the adapter has no items before then.
     */
    private val preselectedItems = ArrayList<MediaItem>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_media_pick
    }

    override fun getThemeResId(): Int {
        // Reads extraOption, which is lateinit, so this only works after checkIntent has filled
        // it.
        if (extraOption.sendOriginal) {
            return R.style.MediaPickTheme_DarkTheme
        }
        return super.getThemeResId()
    }

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra falls back to PictureChoice.createWithConfirm(null, 3), so extraOption
        // is never left unset.
        extraOption = intent.getParcelableExtra<PictureChoice>("mediaPickOption")
                ?: PictureChoice.createWithConfirm(null, 3)
        preselectedItems.addAll(extraOption.options.map { MediaItem(File(it)) })
        return true
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        supportActionBar?.title = ""
        tvSend.text = extraOption.title
        TouchFeedback.attachTouchFeedback(laySend, ScaleTouchFeedback())
        // The send button returns the current selection. The click subscription is tied to the
        // activity lifecycle.
        RxView.clicks(laySend).bindLifecycle(this).subscribe { sendSelected() }
        if (extraOption.sendOriginal) {
            toolbar.navigationIcon?.setColorFilter(color(R.color.white), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Order matters here: the adapter and folder controller must exist before initLoader, because
     * onLoadFinished writes into both, and updateSendState reads the adapter.
     */
    override fun setupContent() {
        super.setupContent()
        setupRecycler()
        setupFolderPresenter()
        updateSendState()
        loaderId = LoaderManager.getInstance(this).initLoader(LOADER_ALL, null, this).id
    }

    private fun setupRecycler() {
        // The adapter is built with the selection limit from the options and reports tile events
        // back to this activity.
        mediaAdapter = MediaPickAdapter(extraOption.limit).apply { setListener(this@MediaPickActivity) }
        mediaRecyclerView = RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@MediaPickActivity, 4)
            adapter = mediaAdapter
            setHasFixedSize(true)
        }
        layContainer.addView(mediaRecyclerView)
    }

    private fun setupFolderPresenter() {
        mediaFolderAnimHelper = FolderPanel(ContextUtils.getContentView(this))
        mediaFolderPresenter = FolderListController(listFolder).apply {
            // The special GOOGLE_PHOTOS entry opens the external picker instead of showing a
            // folder. Any other entry only replaces the grid data when the callback reports it as
            // selected.
            setOnFolderSelected { imageFolder, selected ->
                if (TextUtils.equals(imageFolder.key, GOOGLE_PHOTOS)) {
                    pickFromGooglePhotos()
                } else if (selected) {
                    // The folder keyed "all" is flagged to the adapter, separately from the items
                    // it passes.
                    val isAll = TextUtils.equals(imageFolder.key, "all")
                    mediaAdapter.updateData(isAll, imageFolder.items)
                    tvFolder.text = imageFolder.name
                    // The scroll to the top is posted 200 ms later, after the grid has taken the
                    // new data.
                    postDelayed({
                        mediaRecyclerView.scrollToPosition(0)
                    }, 200L)
                }
                // The panel toggles after every folder pick, including the Google Photos entry.
                mediaFolderAnimHelper.toggle(count)
            }
        }
        RxView.clicks(layFolder).bindLifecycle(this).subscribe {
            mediaFolderAnimHelper.toggle(mediaFolderPresenter.count)
        }
    }

    /**
     * Enables the send button only while at least one item is selected. Its rounded fill is blue
     * when enabled and uses the follow-background colour otherwise.
     */
    private fun updateSendState() {
        val enable = !mediaAdapter.selected.isEmpty()
        laySend.isEnabled = enable
        val colorId = if (enable) R.color.jike_blue else R.color.jike_background_follow
        ViewDecorator.newCornerFill(colorId)
                .setRadiusFull()
                .bind(laySend)
        tvSend.setTextColor(color(R.color.white))
    }

    override fun onCheck(data: MediaItem) {
        // At the limit, only new items are blocked. An item that is already selected can still be
        // tapped, so it can be deselected.
        if (!mediaAdapter.selected.contains(data) && mediaAdapter.isFull()) {
            toast(ResUtil.getFormattedString(R.string.media_pick_max_count_check, extraOption.limit))
            return
        }
        // A GIF's header is parsed in the background before it can be toggled
        if (!data.isGif || data.checked) {
            // Items that are not GIFs, and GIFs whose header was already parsed (checked is true),
            // toggle at once.
            toggleAction(data)
        } else {
            // An unparsed GIF is first run through prepareMedia on the Rx chain, so its frame
            // count and size are set before toggleAction sees it and can report them.
            Observable.just(data)
                    .compose(LoadingTransformer(this, false))
                    .map { prepareMedia(it) }
                    .compose(RxUtil.io())
                    .doOnNext { toggleAction(it) }
                    .bindLifecycle(this)
                    .subscribe()
        }
    }

    /**
     * The shared path for selecting or deselecting, also used by onEvent. Oversize media is
     * refused with a toast and a statistics event, and is never added.
     */
    private val toggleAction: (MediaItem) -> Unit = { media ->
        if (media.isOversize()) {
            // Images show their invalid reason, and other media show the duration hint.
            toast(if (media.isImage()) media.invalidReason else media.durationHint)
            trackInvalidMedia(media)
        } else {
            mediaAdapter.toggleSelect(media)
            updateSendState()
        }
    }

    override fun onClick(data: MediaItem?) {
        // A null item is the camera tile.
        if (data == null) {
            openCamera()
        } else if (data.isVideo()) {
            previewVideo(data)
        } else {
            previewImage(data)
        }
    }

    override fun onLongClick(data: MediaItem) {
        // Long-press cropping is offered only when the limit is exactly 9 and the item is not a
        // GIF.
        if (extraOption.limit != 9 || data == null || data.isGif()) {
            return
        }

        val path = data.path
        // The file is copied to the gallery first, and the crop screen opens on its content URI.
        // The crop result arrives in onActivityResult under UCrop.REQUEST_CROP.
        ImageUtil.downloadToGallery(path, true)
                .doOnNext { file ->
                    val uri = SystemUtil.getUriForFile(file)
                    Navigator.navigateToCrop(this, uri)
                }
                .doOnError(DownloadErrorConsumer)
                .bindLifecycle(this)
                .subscribe()
    }

    /**
     * Shows the error's message as a toast, or an empty toast when the message is null.
     */
    private object DownloadErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            toast(it.message.orEmpty())
        }

    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, not just the first, so a permission revoked while the picker was
        // in the background also closes it before the loader delivers again.
        if (!ServiceHub.permissionService.hasPermissions(*PermissionUtil.cameraStoragePermissions)) {
            LoaderManager.getInstance(this).destroyLoader(loaderId)
            finish() //no permission -> no content
        }
    }

    private fun openCamera() {
        // Nothing happens when the selection is full. The photo that comes back is added to the
        // selection and sent at once.
        if (!mediaAdapter.isFull()) {
            Navigator.requestCamera(this)
        }
    }

    private fun previewVideo(data: MediaItem) {
        // A video cannot be opened once any item is selected, so images and a video are never
        // combined.
        if (mediaAdapter.hasSelected()) {
            toast("选择图片后不能选择视频")
            return
        }
        if (data.isOversize()) {
            toast(data.durationHint)
            trackInvalidMedia(data)
            return
        }
        Navigator.openVideoPreview(this, data.path, true)
    }

    private fun previewImage(data: MediaItem) {
        // The preview gets a window of at most 50 images around the tapped one, not the whole
        // list.
        splitPreviewWindow(data, mediaAdapter.images) { i, files ->
            extraOption.options.replace(mediaAdapter.selected.map { it.path })
            val pi = files.map { Picture(it.path) }
            val payload = PicturePayload(i, pi, extraOption)
            Navigator.openImagePickDetail(this, payload)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole activity lifetime so that onEvent receives PickOptions events
        // posted while the preview screens are in front.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    /**
     * Drops non-images, then picks a window of up to 50 images that contains the tapped one. It
     * calls onResult with the tapped image's index inside that window. A tapped item that is not
     * among the images gives a toast and no callback.
     */
    private fun splitPreviewWindow(data: MediaItem, list: List<MediaItem>, onResult: (position: Int, items: List<MediaItem>) -> Unit) {
        val toRemove = ArrayList<MediaItem>()
        list.forEach {
            if (!it.isImage()) {
                toRemove.add(it)
            }
        }
        val items = list.toMutableList()
        items.removeAll(toRemove)

        val index = items.indexOf(data)
        if (index < 0) {
            toast("图片异常")
            return
        }

        val range = 50
        val halfRange = range / 2
        val size = items.size

        // Lists of 50 images or fewer are passed through whole, with the original index.
        if (size <= range) {
            onResult(index, items)
            return
        }

        var rightSubList: MutableList<MediaItem> = mutableListOf()
        var leftSubList: MutableList<MediaItem> = mutableListOf()

        val right = index + halfRange
        val left = index - halfRange
        val noLowerLimit = left >= 0

        when {
            // If the window fits to the right, it is index-25 up to index+25. Near the start it is
            // shifted to begin at 0: for index 10, left is -15 and endPos is 35 + 15 = 50, giving
            // items 0..49.
            right < size -> {
                val startPos = index
                val endPos = if (noLowerLimit) right else right + abs(left)
                rightSubList = items.subList(startPos, endPos)

                val startPos1 = if (noLowerLimit) left else 0
                val endPos1 = index
                leftSubList = items.subList(startPos1, endPos1)
            }
            // Near the end, the window is pulled left by the overflow. For size 60 and index 55:
            // right 80, overflow 20, start 55 - 25 - 20 = 10, so items 10..59 are used. The start
            // always works out to size - 50.
            right >= size -> {
                val startPos = index
                val endPos = size
                rightSubList = items.subList(startPos, endPos)

                val overflow = right - size
                val startPos1 = if (overflow > 0) index - halfRange - overflow else index - halfRange
                val endPos1 = index
                leftSubList = items.subList(startPos1, endPos1)
            }
        }

        val finalList: MutableList<MediaItem> = ArrayList()
        finalList.addAll(leftSubList)
        finalList.addAll(rightSubList)
        // The tapped image's position in the window equals the number of items taken before it.
        onResult(leftSubList.size, finalList)
    }

    private fun pickFromGooglePhotos() {
        if (mediaAdapter.isFull()) {
            toast(ResUtil.getFormattedString(R.string.media_pick_max_count_check, extraOption.limit))
            return
        }

        // Asks for an image through ACTION_PICK on the external images URI, pinned by component to
        // the Google Photos picker activity.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // The read-URI grant is added only when DeviceUtil.needsUriPermissionGrant says so.
        if (DeviceUtil.needsUriPermissionGrant()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.component = ComponentName("com.google.android.apps.photos",
                "com.google.android.apps.photos.picker.external.ExternalPickerActivity")
        Navigator.startActivityForResult(this, intent, REQUEST_GOOGLE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CAMERA -> {
                // The camera output URI is held by Navigator. The file is copied into the gallery
                // and then added to the selection, which also returns the result.
                Navigator.cameraUri?.let { uri ->
                    ImageUtil.downloadToGallery(uri.toString(), false)
                            .doOnNext { file -> addPickedItem(MediaItem(file)) }
                            .doOnError(ErrorToastConsumer)
                            .bindLifecycle(this)
                            .subscribe()
                }
            }
            UCrop.REQUEST_CROP -> data?.let {
                // The cropped image is split into several files. Their paths become the whole
                // result, and the current grid selection is not included.
                UCrop.getOutput(it)?.let { output ->
                    PictureSplitter
                            .splitToPaths(this, output)
                            .doOnSubscribe { ServiceHub.statService.trackEventOnly("nine_pics_maker") }
                            .doOnError(NinePicsErrorConsumer)
                            .doOnSuccess { list ->
                                toast("九图生成成功啦 (\u0e51\u2022\u0300\u3142\u2022\u0301) \u2727 ")
                                returnPaths(ArrayList(list))
                            }
                            .withLoadingDialog(this)
                            .bindLifecycle(this)
                            .subscribe()
                }
            }
            REQUEST_GOOGLE_PHOTO -> {
                val uri = data?.data
                if (uri != null) {
                    // The URI is resolved to a file path on a background task. An empty path is
                    // filtered out, so nothing is returned in that case.
                    RxUtil.io(UriPathLoader(uri))
                            .filter { it.isNotEmpty() }
                            .doOnNext {
                                // The picked path is merged into the current selection through a
                                // set, so a file that is already selected is not returned twice.
                                val finalSet = mediaAdapter.selected.map { it.path }.toMutableSet()
                                finalSet.add(it)
                                returnPaths(ArrayList(finalSet))
                            }
                            .bindLifecycle(this)
                            .subscribe()
                }
            }
        }

    }

    /**
     * Turns any error into a toast of its message, or an empty string when the message is null.
     */
    private object ErrorToastConsumer : Consumer<Throwable> {

        override fun accept(it: Throwable) {
            handleErrorMessage(it)
        }

        fun handleErrorMessage(it: Throwable) {
            toast(it.message.orEmpty())
        }
    }

    /**
     * Ignores the throwable and always shows the same fixed failure text.
     */
    private object NinePicsErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable?) {
            handleNinePicsError(it)
        }

        fun handleNinePicsError(it: Throwable?) {
            toast("生成九图失败")
        }
    }

    /**
     * Wraps the URI-to-path lookup as a task that RxUtil.io can run.
     */
    private class UriPathLoader(private val uri: Uri) : AsyncTask<String> {
        override fun call(): String {
            return resolvePath()
        }

        private fun resolvePath(): String {
            return TileUtils.getPathFromUri(uri)
        }

    }

    private fun sendSelected() {
        // Sends every selected path, in the order the adapter's selection gives.
        returnPaths(ArrayList(mediaAdapter.selected.map { it.path }))
    }

    private fun addPickedItem(data: MediaItem?) {
        data?.let {
            // Toggles the new item in and then returns straight away, along with whatever was
            // already selected.
            mediaAdapter.toggleSelect(it)
            sendSelected()
        }
    }

    private fun returnPaths(list: ArrayList<String>) {
        // Every path-based exit sends its list under the "mediaPickList" key.
        val intent = Intent().apply { putExtra("mediaPickList", list) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun returnVideo(data: MediaItem, width: Int, height: Int, circle: Boolean) {
        // The duration is multiplied by 1000, so a DURATION value of 15000 is stored as 15000000.
        val intent = Intent().apply { putExtra("videoPick", VideoMeta(data.path, data.label, width, height, data.duration * 1000, circle)) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        // Both the grid container and the folder list get a top margin so they sit below the
        // status bar.
        StatusBarUtils.setContentTopMargin(layContainer)
        StatusBarUtils.setContentTopMargin(listFolder)
    }

    /**
     * Handles choices made on other screens. When a path is given, the matching grid item is
     * toggled, or, if the event is enabled, returned as a video with the event's size and circle
     * flag. Without a path, a selectable event sends the current selection.
     */
    @Subscribe
    fun onEvent(event: PickOptions) {
        if (!event.path.isNullOrEmpty()) {
            val media = MediaItem.fromPath(event.path)
            // The lookup uses MediaItem.fromPath, so it depends on how MediaItem defines equality
            // against the loaded images.
            val index = mediaAdapter.images.indexOf(media)
            val item: MediaItem? = mediaAdapter.images[index]
            if (item != null) {
                if (!event.enabled) {
                    toggleAction(item)
                } else {
                    returnVideo(item, event.maxWidth, event.maxHeight, event.circle)
                }
            }
        } else if (event.selectable) {
            sendSelected()
        }
    }

    companion object {
        private const val LOADER_ALL = 0
        private const val REQUEST_CAMERA = 1
        /**
         * The request code that onActivityResult matches for the Google Photos picker.
         */
        private const val REQUEST_GOOGLE_PHOTO = 911
        /**
         * Folder key that marks the entry launching Google Photos rather than a real folder.
         */
        private const val GOOGLE_PHOTOS = "google_photo"

        /**
         * Files content URI on external storage, so one query returns both images and videos.
         */
        private val contentUri = MediaStore.Files.getContentUri("external")
        /**
         * onLoadFinished reads these columns by position, indices 1 to 5, so reordering this array
         * changes which value lands in each field.
         */
        private val projection = arrayOf(MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Images.Media.DATA)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only LOADER_ALL is ever started, so any other id throws.
        if (id != LOADER_ALL) {
            throw IllegalStateException("cant find the loader id")
        }
        val selection: String
        // Keeps rows with size above 0 whose media type is image or video. Rows are ordered by
        // DATE_ADDED, newest first.
        selection = "(" + MediaStore.MediaColumns.SIZE + ">0)" +
                " AND " + "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " +
                "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" +
                ")"
        return CursorLoader(this, contentUri, projection, selection, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")
    }

    override fun onLoadFinished(
            loader: Loader<Cursor>,
            cursor: Cursor?
    ) {
        // Only the first non-empty cursor is used. Once the adapter has images, later deliveries
        // are ignored, so the preselected items are not toggled a second time.
        if (cursor == null || cursor.count <= 0 || !mediaAdapter.images.isEmpty()) {
            return
        }

        // With allowDraft only videos are kept. Otherwise GIFs are dropped when visible is false,
        // and videos only stay when showPreview is true: for example, a video with showPreview
        // false is excluded.
        val validate = validate@{ media: MediaItem ->
            when {
                extraOption.allowDraft -> media.isVideo()
                !extraOption.visible && media.isGif() -> false
                else -> extraOption.showPreview || !media.isVideo()
            }
        }

        val items = ArrayList<MediaItem>()
        cursor.moveToFirst()
        do {
            val coverPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]))
            val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]))
            val size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[3]))
            val duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection[4]))
            val label = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]))

            // Rows without a path or MIME type are skipped. In a do-while, continue still reaches
            // the moveToNext condition.
            if (TextUtils.isEmpty(coverPath) || TextUtils.isEmpty(mimeType)) {
                continue
            }
            val file = File(coverPath)
            val media = MediaItem(coverPath, mimeType, size)
            // Duration and label are kept only for videos.
            if (media.isVideo()) {
                media.duration = duration
                media.label = label
            }
            if (validate(media)) {
                items.add(media)
                // Each accepted item is also filed under its file's folder for the folder panel.
                mediaFolderPresenter.addMedia(file, media)
            }
        } while (cursor.moveToNext())
        mediaAdapter.setImages(items)
        // Applied after setImages, so the preselected items toggle against loaded data.
        preselectedItems.forEach { mediaAdapter.toggleSelect(it) }
        updateSendState()
        mediaFolderPresenter.setImages(items)
        mediaAdapter.notifyDataSetChanged()

        // Walks all loaded items through prepareMedia on a background scheduler to fill in
        // dimensions, and GIF frame counts, ahead of taps.
        Observable.fromIterable(mediaAdapter.images)
                .map { prepareMedia(it) }
                .compose(RxUtil.io())
                .bindLifecycle(this)
                .subscribe()
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    /**
     * Returns videos unchanged. It fills width and height for images, and also the frame count for
     * GIFs, changing the item in place and returning it.
     */
    private fun prepareMedia(media: MediaItem): MediaItem {
        if (media.isVideo()) {
            return media
        }
        if (media.isGif()) {
            // The whole GIF file is read to parse its header. checked becomes true only on
            // success, so after an IOException a later tap in onCheck parses it again.
            try {
                val header = GifHeaderParser()
                        .setData(FileUtil.readBytes(media.path))
                        .parseHeader()
                media.frameCount = header.numFrames
                media.width = header.width
                media.height = header.height
                media.checked = true
            } catch (e: IOException) {
                Logger.e(e)
            }
        } else {
            val options = BitmapFactory.Options()
            // Decodes bounds only, so width and height are filled without allocating the bitmap's
            // pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(media.path, options)
            media.width = options.outWidth
            media.height = options.outHeight
        }
        return media
    }

    /**
     * Reports a rejected item under "pick_invalid_media". Videos send duration / 1000 (15000
     * becomes 15). GIFs and pictures send their size in megabytes, so 3145728 bytes becomes 3.0.
     */
    private fun trackInvalidMedia(data: MediaItem) {
        val map: MutableMap<String, Any>
        map = if (data.isVideo()) {
            mutableMapOf("type" to "video",
                    "duration" to data.duration / 1000)
        } else if (data.isGif()) {
            mutableMapOf("type" to "gif",
                    "width" to data.width,
                    "height" to data.height,
                    "size" to data.size / (1024 * 1024f),
                    "frame_count" to data.frameCount
            )
        } else {
            mutableMapOf("type" to "picture",
                    "width" to data.width,
                    "height" to data.height,
                    "size" to data.size / (1024 * 1024f))
        }
        val pageName = getCurrentPageName()
        // The current page name is added to every event, whatever the media type.
        map["page_name"] = pageName
        ServiceHub.statService.trackEventMap("pick_invalid_media", map)
    }
}
