/*
 * Wraps every OkHttp call so that the listed connection, TLS, protocol and file exceptions become
 * a synthetic response instead of an exception. Other exceptions still propagate. Each handled
 * case also notifies the user from a main-thread coroutine. For network failures this is an alert
 * in the current activity; for FileNotFoundException it is a toast. The caller gets a response
 * with code 0 whose message and body carry the same text. For Retrofit callers, such a call reads
 * as unsuccessful rather than as a thrown error.
 */
package http.retrofit.coroutines

import app.chat.presenter.StringIds
import app.common.showAlertDialog
import app.core.AppHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.pelvara.common.utils.showToast
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

class ErrorHandlerInterceptor : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (exception: SocketTimeoutException) {
            // intercept runs on an OkHttp worker thread, so UI work is launched on
            // Dispatchers.Main. It is fire-and-forget: the error response below is returned
            // without waiting for the dialog.
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: UnknownHostException) {
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: ConnectException) {
            // ConnectException extends SocketException, so this clause must stay above the
            // SocketException one or it would be unreachable.
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: SSLHandshakeException) {
            // SSLHandshakeException extends SSLException, so it must precede the SSLException
            // clause.
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: SocketException) {
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: SSLException) {
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: ProtocolException) {
            CoroutineScope(Dispatchers.Main).launch {
                AppHolder.currentActivity.showAlertDialog(
                    message = AppHolder.application.getString(StringIds.network_unavailable)
                )
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.network_unavailable)
            )
        } catch (exception: FileNotFoundException) {
            CoroutineScope(Dispatchers.Main).launch {
                val activity = AppHolder.currentActivity
                // Only shown when an activity is current; the error response is still returned
                // either way.
                if (activity != null) {
                    showToast(activity, StringIds.invalid_file)
                }
            }
            buildErrorResponse(
                chain.request(),
                AppHolder.application.getString(StringIds.invalid_file)
            )
        }
    }
    
    /**
     * Response.Builder requires request, protocol and message before build, which is why HTTP_1_1
     * is set. Code 0 lies outside 200..299, so Retrofit treats the call as unsuccessful. It then
     * returns null from body() and exposes the message through errorBody().
     */
    private fun buildErrorResponse(request: Request, message: String): Response {
        return Response.Builder()
            .protocol(Protocol.HTTP_1_1)
            .request(request)
            .message(message)
            .body(message.toResponseBody())
            .code(0)
            .build()
    }
}
