/*
 * Supplies an untyped object holding read-tracking information.
 */
package com.weltatix.jike.data.client.ability;

/**
 * 提供浏览信息的数据源
 */

public interface ReadTrackInfoProvider {
    Object getReadTrackInfo();
}
