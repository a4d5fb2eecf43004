/*
 * Hooks a channel implements for the library: login state, its real-name page and logout.
 */
package com.evdelix.channel_base.interfaces;

import android.content.Context;

/**
 * 渠道SDK，由接入的渠道实现
 */
public interface IUnionSdk {
    boolean isSecondLoginSuccess();

    /** 打开渠道的实名页面 */
    void showChannelRealNameUI();

    void logout(Context context, UnionCallBack callBack);
}
