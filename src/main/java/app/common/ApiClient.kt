package app.common

import app.chat.presenter.StringIds
import app.core.AppHolder
import common.AppPrefs
import http.retrofit.coroutines.RetrofitManager

object ApiClient {
    private lateinit var service: ApiService
    private var serviceUrl: String? = null

    /**
     * Built for the base URL setting: the "api.base.url" preference, else the api_base_url string;
     * rebuilt when the setting changes.
     */
    val apiService: ApiService
        get() {
            val url = AppPrefs.getString("api.base.url", null) ?: AppHolder.getString(StringIds.apiBaseUrl)
            if (url != serviceUrl) {
                service = RetrofitManager.retrofit(url).create(ApiService::class.java)
                serviceUrl = url
            }
            return service
        }
}
