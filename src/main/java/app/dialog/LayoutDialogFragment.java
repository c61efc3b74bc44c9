package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import gc.a_2;
import gc.g_2;

import yc.j0_2;
import yc.k1_2;
import yc.o1_2;
import yc.u0_2;

import za.b_2;

/**
 * setLayoutId must run before onCreateDialog or onCreateView, because both unbox layoutId and a
 * null value throws NullPointerException.
 */
public class LayoutDialogFragment extends b_2 implements j0_2 {
    private k1_2 job;
    private Integer layoutId;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // This must precede setContentView, since requesting a window feature after content is
        // added throws.
        dialog.requestWindowFeature(1);
        Integer num = this.layoutId;
        dialog.setContentView(num.intValue());
        Window window = dialog.getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height, applied after the content is
            // set.
            window.setLayout(-1, -2);
        }
        return dialog;
    }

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
        // job is null until u0 has run.
        a_2 dispatcher = u0_2.c();
        return dispatcher.plus(this.job);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Integer num = this.layoutId;
        return layoutInflater.inflate(num.intValue(), viewGroup, false);
    }

    @Override
    public void z0() {
        super.z0();
        k1_2.a_2.a(this.job, null, 1, null);
    }
}
