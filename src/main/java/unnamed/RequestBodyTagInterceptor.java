/*
 * OkHttp interceptor that, for requests tagged with a PBDProgressCallback, swaps the body for a
 * ProgressRequestBody reporting to that callback; untagged requests go through unchanged.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class RequestBodyTagInterceptor implements Interceptor {
    public final Request wrapRequestBody(Request request, PBDProgressCallback pbdProgressCallback) {
        Request.Builder builder = request.newBuilder();
        RequestBody body = request.body();
        RuntimeChecks.checkNotNull(body);
        // The rebuilt request always uses POST, whatever method the original had.
        return builder
                .post(new ProgressRequestBody(body, pbdProgressCallback))
                .build();

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RuntimeChecks.checkNotNullParameter(chain, "chain");
        Request request = chain.request();

        PBDProgressCallback progressCallback = request.tag(PBDProgressCallback.class);

        if (progressCallback != null) {
            return chain.proceed(
                    wrapRequestBody(request, progressCallback)
            );
        }
        return chain.proceed(request);
    }
}
