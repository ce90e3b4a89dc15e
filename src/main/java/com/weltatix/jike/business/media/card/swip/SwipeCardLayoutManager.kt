/*
 * Lays out at most the first four adapter items, centered on top of each other. The deepest card
 * is added first, so position 0 is drawn last and sits on top. Each deeper card is shrunk, shifted
 * down and lowered in Z by one step per level. SwipeCardCallback animates these same values during
 * a swipe.
 */
package com.weltatix.jike.business.media.card.swip

import androidx.recyclerview.widget.RecyclerView

/**
 * 每个Item叠在一起，第一个Item处于页面中央，后面的Item宽高各缩小一点，往下平移一点。
 */

class SwipeCardLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Each layout pass rebuilds the whole stack from scrapped views.
        detachAndScrapAttachedViews(recycler)
        val itemCount = itemCount
        if (itemCount < 1) {
            return
        }
        // Holds the index of the deepest card laid out, so 2 items give 1 and 6 items give 3.
        val visibleCount = if (itemCount < 4) itemCount - 1 else 3
        for (i in visibleCount downTo 0) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val widthSpace = width - getDecoratedMeasuredWidth(child)
            val heightSpace = height - getDecoratedMeasuredHeight(child)
            layoutDecorated(child, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(child),
                    heightSpace / 2 + getDecoratedMeasuredHeight(child)
            )

            if (i == 0) {
                // 最上面一个
                child.translationZ = (SwipeCardDimens.stackOffsetZ * 3).toFloat()
                continue
            }

            val bottomScale = 1 - i * 0.05.toFloat()
            child.scaleX = bottomScale
            if (i < 3) {
                child.scaleY = bottomScale
                child.translationY = (SwipeCardDimens.stackOffsetY * i).toFloat()
                child.translationZ = (SwipeCardDimens.stackOffsetZ * (3 - i)).toFloat()
            } else {
                // The fourth card takes the third card's height scale, offset and Z, so it sits
                // behind the third card and differs only in scaleX, 0.85 against 0.9.
                val index = i - 1
                val visibleBottomScale = 1 - index * 0.05.toFloat()
                child.scaleY = visibleBottomScale
                child.translationY = (SwipeCardDimens.stackOffsetY * index).toFloat()
                child.translationZ = (SwipeCardDimens.stackOffsetZ * (3 - index)).toFloat()
            }
        }
    }

}
