/*
 * Shows a location chip with a horizontal row of suggested places. showPois fills the row with
 * place names only while no poi is chosen. Picking a name sends that Poi through the subject from
 * observePois, whose doOnNext stores it in poi. Setting poi updates the chip text and hides the
 * row, and Poi.NONE is stored as null. Picks reach the caller only after observePois has been
 * called and subscribed; before that they are dropped.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.create.ui.widget.recommend.RecommendAdapter
import com.weltatix.jike.business.personalupdate.create.ui.widget.recommend.replaceData
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.graphics.withAlpha
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PoiPickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup
    @BindView(R.id.tv_poi)
    lateinit var tvPoi: TextView
    /**
     * Built on the first showPois that shows the row and added to layContainer then. The adapter
     * passes the tapped index to selectListener, which is read at tap time.
     */
    private val rv: RecyclerView by lazy {
        RecyclerView(context).apply {
            context.dip(4).let { setPadding(it, 0, it, 0) }
            clipToPadding = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            layContainer.addView(this)
            adapter = RecommendAdapter {
                selectListener?.invoke(it)
            }
        }
    }

    var poi: Poi? = null
        set(value) {
            // Poi.NONE becomes null. A real poi hides the row through showPois(emptyList()),
            // because the row shows only when poi is null. The chip shows the name or a default
            // label.
            field = value?.takeIf { it != Poi.NONE }
            if (poi != null) {
                showPois(emptyList())
            }
            tvPoi.text = poi?.name ?: "地理位置"
        }
    private var selectListener: ((Int) -> Unit)? = null
    private var poiSubject: Subject<Poi>? = null

    init {
        View.inflate(context, R.layout.layout_poi_picker, this)
        if (!isInEditMode) {
            ButterKnife.bind(this)
            // Runs after ButterKnife.bind because the poi setter writes to tvPoi, and it sets the
            // chip's default label.
            clearPoi()
            ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                    .setRadius(6f)
                    .bind(this)

            val iconRes = R.drawable.ic_personaltab_activity_add_location_black
            val iconTint = context.color(R.color.jike_light_gray_message_icon)
                    .withAlpha(128)
            val drawable = DrawableUtils.getTintedDrawable(context, iconRes, iconTint)
            tvPoi.setDrawableLeft(drawable)
        }
    }

    fun showPois(pois: List<Poi>) {
        // An empty list, or a poi that is already chosen, hides the row. selectListener captures
        // this list, so a tapped index maps into it.
        val show = poi == null && pois.isNotEmpty()
        if (show) {
            ViewAnimUtils.fadeIn(layContainer)
        } else {
            layContainer.visibility = View.GONE
        }
        if (show) {
            rv.replaceData(pois.map { it.name })
            selectListener = {
                poiSubject?.onNext(pois[it])
            }
        }
    }

    fun observePois(): Observable<Poi> {
        // Each call makes a new subject and replaces the last one, so only the newest Observable
        // gets picks, and each pick sets poi, which hides the row.
        return PublishSubject.create<Poi>().also { poiSubject = it }.doOnNext { poi = it }
    }

    fun clearPoi() {
        poi = null
    }

    fun clicks(): Observable<Any> = RxView.clicks(tvPoi)

    // The create-post view's name for clicks.
    fun clickObs(): Observable<Any> = clicks()
}
