/*
 * Result of a BHttpUtil request: the response body text, or the IOException.
 */
package com.evdelix.channel_base.http;

import java.io.IOException;

public interface BCallback {
    void onResponse(String content);

    void onFailure(IOException e);
}
