/*
 * Outcome of an asynchronous call: a result object, or a code and message.
 */
package com.evdelix.channel_base.interfaces;

public interface UnionCallBack {
    void onSuccess(Object obj);

    void onFailure(int code, String msg);
}
