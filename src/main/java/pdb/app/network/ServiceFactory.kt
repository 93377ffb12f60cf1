package pdb.app.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import unnamed.ApiProvider

/** The shared Retrofit and OkHttp client of [ApiProvider]. */
object ServiceFactory {
    fun provider(): Retrofit = ApiProvider.retrofit

    fun retrofit(): Retrofit = ApiProvider.retrofit

    fun okHttpClient(): OkHttpClient = ApiProvider.okHttpClient
}
