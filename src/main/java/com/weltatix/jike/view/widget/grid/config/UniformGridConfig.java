/*
 * Layout tables that fill rows of three first. Each span row gives the image count per row and
 * sums to the image count, e.g. 7 gives {3, 3, 1}, though 4 gives {2, 2, 0} and 5 gives {3, 2, 0}.
 * Ratio rows hold one pair per image; a lone image gets {1, 0.5625}, and every image in larger
 * counts gets {3, 1} whatever its row size.
 */
package com.weltatix.jike.view.widget.grid.config;

public class UniformGridConfig extends GridConfig {

	// 布局占比配置表
	private static final int[][] spanTable3 = {
			{1, 0, 0},
			{2, 0, 0},
			{3, 0, 0},
			{2, 2, 0},
			{3, 2, 0},
			{3, 3, 0},
			{3, 3, 1},
			{3, 3, 2},
			{3, 3, 3},
	};

	// 长图宽图配比
	private static final float[][][] ratioTable = {
			{{1f, 0.5625f}},
			{{3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
			{{3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}, {3f, 1f}},
	};

	@Override
	public int[][] getSpans() {
		return spanTable3;
	}

	@Override
	public float[][][] getRatios() {
		return ratioTable;
	}

}
