/*
 * Appends the API key as an api_key query parameter to every request passing through this OkHttp
 * interceptor.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class ApiKeyInterceptor(private val apiKey: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // addQueryParameter appends rather than replaces, so any api_key value already in the URL
        // stays alongside the new one.
        val url =
            originalRequest.url.newBuilder().addQueryParameter("api_key", apiKey).build()
        val requestWithApiKey = originalRequest.newBuilder().url(url).build()
        return chain.proceed(requestWithApiKey)
    }

    companion object
}
