/*
 * Wraps a permission check, and a system request when one is needed, in an Observable that emits
 * one Boolean and then completes. As with any Observable.create, nothing runs until it is
 * subscribed.
 */
package permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable

/** Asks for runtime permissions; emits once whether all of them are granted. */
class PermissionRequester(private val activity: FragmentActivity) {
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            // Everything is already granted, so the answer is true at once and no launcher is
            // registered.
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        // lateinit lets the callback reach its own launcher, so it can unregister after the single
        // answer.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permission.request", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            // An empty result counts as refused, although all() over no values would give true.
            emitter.onNext(result.isNotEmpty() && result.values.all { it })
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }
}
