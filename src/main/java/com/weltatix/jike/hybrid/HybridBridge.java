package com.weltatix.jike.hybrid;

import android.content.Context;

/**
 * jk hybrid 框架核心层接口 主要分为响应转发，处理器注册 等
 */
public interface HybridBridge {
    String getPageUrl();

    Context getContext();

    /**
     * 处理返回的 响应结果
     */
    void dispatchAction(HybridAction action);

    /**
     * moduleName groups handlers; the registries pass "JikeHybrid" or "JikeOpenHybrid".
     */
    void registerHandler(String actionType, HybridHandler handler, String moduleName);
}
