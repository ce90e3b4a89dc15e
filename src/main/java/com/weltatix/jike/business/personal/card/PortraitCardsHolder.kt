/*
 * Sets up a rounded, shadowed, horizontal RecyclerView inside the given container and fills it
 * with portrait cards through a PersonalCardAdapter. The constructor finds R.id.rv_card, decorates
 * the container and attaches the adapter. After that, setData can be called any number of times,
 * and each call replaces the whole list.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.data.server.meta.personal.MusicPortraitCard
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R
import java.util.Collections

class PortraitCardsHolder(container: View) {
    private val adapter = PersonalCardAdapter()

    init {
        container.findViewById<RecyclerView>(R.id.rv_card).apply {
            // Both decorators bind to the container, not to the RecyclerView. They use the same
            // 10f radius so the fill corners and the shadow corners line up.
            ViewDecorator.newCornerFill(R.color.jike_background_white)
                    .setRadius(10f)
                    .bind(container)
            ViewDecorator.newShadow().setCornerRadius(10f).setElevation(3f).bind(container)

            layoutManager = LinearLayoutManager(container.context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            setAdapter(this@PortraitCardsHolder.adapter)
        }
    }

    fun setData(data: List<BasePortraitCard>) {
        // Only the first MusicPortraitCard is touched. Its musics list is shuffled in place on the
        // passed object, so calling again with the same objects reorders them again.
        data.firstOrNull { it is MusicPortraitCard }?.let {
            Collections.shuffle((it as MusicPortraitCard).musics)
        }
        adapter.replaceData(data)
    }
}
