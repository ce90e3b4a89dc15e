/*
 * Supplies the list cell that starts adding an image: a square tile with an add icon centred
 * inside a light gray stroke of width 1 and corner radius 2. Every click on the tile runs the
 * onClick callback passed to the constructor.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.widget.view.RatioImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class AddImageHolder(context: Context, onClick: () -> Unit) : RecyclerView.ViewHolder(RatioImageView(context)) {
    init {
        val view = itemView as RatioImageView
        view.setRatio(1f)
        view.scaleType = ImageView.ScaleType.CENTER
        view.setImageResource(R.drawable.ic_create_new)

        ViewDecorator
                .newStroke(R.color.jike_text_light_gray)
                .setStrokeWidth(1f)
                .setCornerRadius(2f)
                .bind(view)

        com.jakewharton.rxbinding2.view.RxView.clicks(view)
                .doOnNext { onClick() }
                .subscribe()
    }
}
