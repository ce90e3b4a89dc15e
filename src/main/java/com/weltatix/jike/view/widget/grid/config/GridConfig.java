/*
 * Abstract lookup of grid layouts by item count: getSpansOf and getRatiosOf read the subclass
 * tables at index count minus one, so counts must run from 1 to the table length, while
 * getSpanTable returns the shared spanTable.
 */
package com.weltatix.jike.view.widget.grid.config;

public abstract class GridConfig {

	// 布局占比配置表
	public static final int[][] spanTable = new int[][]{
			{15},
			{5, 10},
			{5, 0, 10},
			{3, 4, 0, 8},
			{1, 2, 4, 0, 8},
			{1, 0, 2, 4, 0, 8},
			{3, 0, 0, 0, 4, 0, 8},
			{1, 2, 0, 0, 0, 4, 0, 8},
			{1, 0, 2, 0, 0, 0, 4, 0, 8},
	};

	public int[] getSpansOf(int count) {
		return getSpans()[count - 1];
	}

	public float[][] getRatiosOf(int imageCount) {
		return getRatios()[imageCount - 1];
	}

	public int[][] getSpanTable() {
		return spanTable;
	}

	abstract int[][] getSpans();

	abstract float[][][] getRatios();

}
