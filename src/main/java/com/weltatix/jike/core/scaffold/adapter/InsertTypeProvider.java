package com.weltatix.jike.core.scaffold.adapter;

/**
 * 标识插入类型的数据
 */
public interface InsertTypeProvider {
    /**
     * 对应的 view type 为 -20 减去返回值
     */
    default int insertType() {
        // Default 0 maps to view type -20.
        return 0;
    }
}
