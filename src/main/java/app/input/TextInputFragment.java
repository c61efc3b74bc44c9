package app.input;

import app.dialog.LayoutDialogFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.chat.presenter.LayoutIds;
import app.chat.presenter.ViewIds;

import dc.u_2;

import oc.a_2;

import xc.g_2;

import kd.TextStore;

/**
 * Closes after saving non-empty text, then runs the optional confirm callback.
 */
public final class TextInputFragment extends LayoutDialogFragment {
    public TextInputFragment() {
        setLayoutId(LayoutIds.textInputDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextInputFragment this_ = this;
        getView().findViewById(ViewIds.confirmButton).setOnClickListener(v -> {
            handleConfirmClick(this_, v);
        });
    }

    private a_2<u_2> confirmCallback;

    /**
     * Returns early when g_2.p rejects the text, so nothing is saved and the callback does not
     * run. The text is saved before V1 and the callback.
     */
    private static void handleConfirmClick(TextInputFragment this_, View view) {
        String text = ((EditText) this_.getView().findViewById(ViewIds.inputEditText)).getText().toString();
        if (g_2.p(text))
            return;
        TextStore.INSTANCE.save(text);
        this_.V1();
        if (this_.getConfirmCallback() != null) this_.getConfirmCallback().b();
    }

    public final a_2<u_2> getConfirmCallback() {
        return confirmCallback;
    }

    public final void setConfirmCallback(a_2<u_2> confirmCallback) {
        this.confirmCallback = confirmCallback;
    }
}
