package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import gc.a_2;
import gc.g_2;

import k.d_2;

import app.chat.presenter.ThemeIds;

import yc.j0_2;
import yc.k1_2;
import yc.o1_2;
import yc.u0_2;

/**
 * Bottom sheet whose coroutine context is the u0_2.c() dispatcher plus a job that is created in u0
 * and passed to k1_2.a_2.a in z0.
 */
public class SheetFragment extends BottomSheetDialogFragment implements j0_2 {
    private k1_2 job;
    private Integer layoutId;

    public final void setLayoutId(Integer num) {
        this.layoutId = num;
    }

    @Override
    public void u0(Bundle bundle) {
        super.u0(bundle);
        this.job = o1_2.b(null, 1, null);
    }

    @Override
    public g_2 w() {
        a_2 dispatcher = u0_2.c();
        return dispatcher.plus(this.job);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflate with the sheet's own theme applied
        LayoutInflater cloneInContext = layoutInflater.cloneInContext(new d_2(e(), ThemeIds.theme));
        // layoutId must be set before the view is created, because a null value throws
        // NullPointerException on intValue().
        Integer num = this.layoutId;
        return cloneInContext.inflate(num.intValue(), viewGroup, false);
    }

    @Override
    public void z0() {
        super.z0();
        k1_2.a_2.a(this.job, null, 1, null);
    }
}
