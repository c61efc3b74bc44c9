package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.appcompat.view.ContextThemeWrapper;

import app.chat.presenter.ThemeIds;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Bottom sheet whose coroutine context is the main dispatcher plus a job that is created in onCreate
 * and cancelled in onDestroy.
 */
public class SheetFragment extends BottomSheetDialogFragment implements CoroutineScope {
    private Job job;
    private Integer layoutId;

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
        CoroutineContext dispatcher = Dispatchers.getMain();
        return dispatcher.plus(this.job);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflate with the sheet's own theme applied
        LayoutInflater cloneInContext = layoutInflater.cloneInContext(new ContextThemeWrapper(getActivity(), ThemeIds.theme));
        // layoutId must be set before the view is created, because a null value throws
        // NullPointerException on intValue().
        Integer num = this.layoutId;
        return cloneInContext.inflate(num.intValue(), viewGroup, false);
    }

    /** The sheet's view with the given id; null before the view is created or when it has none. */
    public final <T extends View> T view(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.job.cancel(null);
    }
}
