package http.retrofit.coroutines

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    private val gson: Gson = GsonBuilder().create()

    /** Network failures become ErrorHandlerInterceptor's synthetic answers, which skip reportErrorAnswer. */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(ErrorHandlerInterceptor())
        .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()).also(::reportErrorAnswer) })
        .build()

    fun apiAdapter(): Gson = gson

    fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Shows an unsuccessful answer to the user on the main thread: 401 the sign-in alert, 402 not
     * enough points, 503 the service notice, other 4xx the message of its ErrorDto body, 5xx the
     * server error.
     */
    private fun reportErrorAnswer(response: okhttp3.Response) {
        if (response.isSuccessful) return
        val body = response.peekBody(Long.MAX_VALUE).string()
        CoroutineScope(Dispatchers.Main).launch {
            when (response.code) {
                401 -> alertDialogCoroutine()
                402 -> contextToastCoroutine()
                503 -> threeButtonDialogCoroutine()
                in 400..499 -> errorMessageCoroutine(body)
                else -> messageDialogCoroutine()
            }
        }
    }
}
