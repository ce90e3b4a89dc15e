/*
 * Layout tables that put the partial row first. Each span row gives the image count for up to
 * three rows and sums to the image count, e.g. 5 gives {2, 3, 0}. Each ratio row has one pair per
 * image in order: images in a leading row of one get {1, 0.5625}, images in a leading row of two
 * get {2, 1}, and all others get {3, 1}.
 */
package com.weltatix.jike.view.widget.grid.config;

public class MixedGridConfig extends GridConfig {

	// 布局占比配置表
	private static final int[][] spanTable2 = {
			{1, 0, 0},
			{2, 0, 0},
			{3, 0, 0},
			{1, 3, 0},
			{2, 3, 0},
			{3, 3, 0},
			{1, 3, 3},
			{2, 3, 3},
			{3, 3, 3},
	};

	// 长图宽图配比
	private static final float[][][] ratioTable = {
			{{1f, 0.5625f}},
			{{2f, 1f}, {2f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{1f, 0.5625f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{2f, 1f}, {2f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{1f, 0.5625f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{2f, 1f}, {2f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
	};

	@Override
	public int[][] getSpans() {
		return spanTable2;
	}

	@Override
	public float[][][] getRatios() {
		return ratioTable;
	}
}
