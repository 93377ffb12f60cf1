// Stand-in for SafeDK's injected com.safedk.android.internal.partials.OkHttpNetworkBridge: the
// wrapped call passes straight through to OkHttp.
package com.safedk.android.internal.partials;

import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class OkHttpNetworkBridge {
    private OkHttpNetworkBridge() {}

    public static BufferedSource retrofitExceptionCatchingRequestBody_source(ResponseBody body) {
        return body.source();
    }
}
