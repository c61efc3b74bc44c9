/*
 * A dialog fragment that shows a layout chosen by setLayoutId and serves as a coroutine scope on
 * the main dispatcher. onCreate creates the Job, getCoroutineContext joins it to Dispatchers.Main,
 * and onDestroy cancels it, which ends coroutines launched in this scope.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.trello.rxlifecycle4.components.support.RxDialogFragment;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public class LayoutDialogFragment extends RxDialogFragment implements CoroutineScope {
    private Job job;
    private Integer layoutId;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Integer num = this.layoutId;
        // A null layoutId makes this unboxing throw, so setLayoutId must be called first.
        dialog.setContentView(num.intValue());
        Window window = dialog.getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
            window.setLayout(-1, -2);
        }
        return dialog;
    }

    public final void setLayoutId(Integer num) {
        this.layoutId = num;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.job = JobKt.Job(null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // job is null until onCreate has run.
        CoroutineContext dispatcher = Dispatchers.getMain();
        return dispatcher.plus(this.job);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Integer num = this.layoutId;
        // attachToRoot is false because the fragment adds the returned view itself.
        return layoutInflater.inflate(num.intValue(), viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.job.cancel(null);
    }
}
