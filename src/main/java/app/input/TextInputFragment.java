/*
 * A dialog fragment with one text field. On a button click it saves non-blank input to TextStore,
 * closes itself, then runs an optional callback. The constructor picks the layout through
 * setLayoutId.
 */
package app.input;

import app.dialog.LayoutDialogFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.chat.presenter.LayoutIds;
import app.chat.presenter.ViewIds;

import database.TextStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class TextInputFragment extends LayoutDialogFragment {
    public TextInputFragment() {
        setLayoutId(LayoutIds.layoutItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is non-null at this point because the view has already been created, so the
        // button can be found.
        final TextInputFragment this_ = this;
        getView().findViewById(ViewIds.buttonId).setOnClickListener(v -> {
            handleConfirmClick(this_, v);
        });
    }

    /**
     * Set by the caller before the user confirms; when it is null, confirming only saves and
     * dismisses.
     */
    private Function0<Unit> confirmCallback;

    /**
     * Returns early when the text is blank, so nothing is saved and the callback does not
     * run. The text is saved before dismiss and the callback.
     */
    private static void handleConfirmClick(TextInputFragment this_, View view) {
        // Reads the field at click time, so the saved text is whatever was typed when the button
        // was pressed.
        String text = ((EditText) this_.getView().findViewById(ViewIds.inputId)).getText().toString();
        if (StringsKt.isBlank(text))
            return;
        TextStore.INSTANCE.save(text);
        this_.dismiss();
        if (this_.getConfirmCallback() != null) this_.getConfirmCallback().invoke();
    }

    public final Function0<Unit> getConfirmCallback() {
        return confirmCallback;
    }

    public final void setConfirmCallback(Function0<Unit> confirmCallback) {
        this.confirmCallback = confirmCallback;
    }
}
