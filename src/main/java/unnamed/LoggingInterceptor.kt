/*
 * Logs each outgoing OkHttp request, formatted by a RequestFormatter built from the configuration,
 * and then passes the request on unchanged. The response is returned without being logged.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

internal class LoggingInterceptor(private val logger: Logger2, configuration: ClientConfig = ClientConfig()) : Interceptor {
    private val formatter = RequestFormatter(configuration)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val curl = formatter.format(request)
        logger.log(curl)

        return chain.proceed(request)
    }
}
