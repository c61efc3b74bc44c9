/*
 * Shows a confirm-style alert on a given activity, falling back to a long toast when no activity
 * is passed, and adds dialog fragments through an activity's fragment manager. A missing message
 * or button label is replaced by a default before display.
 */
package app.common;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import kr.pelvara.common.utils.ContextKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogUtils {
    
    public static void showAlert(
        FragmentActivity activity, String title, String message, String confirmTitle, 
        Function0<Unit> onConfirm, Function0<Unit> onCancel) {
        // The dialog stays null only when activity is null, and that is what triggers the toast
        // fallback below.
        AlertDialog dialog = null;
        if(activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (title != null) builder.setTitle(title);
            builder.setMessage(message != null ? message : "unknown error");
            // The button label defaults to the StringIds.confirm resource, read from the
            // application context.
            builder.setPositiveButton(confirmTitle != null ? confirmTitle : AppHolder.INSTANCE.getApplication().getString(StringIds.confirm), (dialogInterface, i) -> {
                if (onConfirm != null) onConfirm.invoke();
            });
            // The cancel callback runs on back press or an outside tap, not on the positive
            // button, and the dialog has no negative button.
            builder.setOnCancelListener(dialogInterface -> {
                if (onCancel != null) onCancel.invoke();
            });
            dialog = builder.show();
        }
        if(dialog == null)
            ContextKt.showToast(AppHolder.INSTANCE.getApplication(), message != null ? message : "unknown error", Toast.LENGTH_LONG);
    }
    
    /**
     * The name becomes the fragment's tag, and commit() schedules the transaction rather than
     * running it at once.
     */
    public static void addDialogFragment(FragmentActivity activity, DialogFragment dialog, String name) {
        activity.getSupportFragmentManager().beginTransaction()
            .add(dialog, name)
            .commit();
    }
}
