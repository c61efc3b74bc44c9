package common

import android.content.Context
import app.chat.presenter.StringIds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kr.pelvara.common.utils.showToast

/**
 * Launches block in this scope; an exception it throws is shown through context as the server
 * error toast instead of crashing the app.
 */
fun CoroutineScope.launchWithContext(context: Context, block: suspend CoroutineScope.() -> Unit): Job =
    launch(CoroutineExceptionHandler { _, _ -> showToast(context, StringIds.server_error) }, block = block)
