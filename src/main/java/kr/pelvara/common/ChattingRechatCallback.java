/*
 * Kotlin no-argument function that, when invoked, asks the chat activity's presenter to start a
 * re-chat.
 */
package kr.pelvara.common;

import app.chat.presenter.ChattingPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ChattingRechatCallback extends Lambda<Unit> implements Function0<Unit> {
    @Override
    public Unit invoke() {
        // Delegates to callRechatting, then returns Unit as the result.
        this.callRechatting();
        return Unit.INSTANCE;
    }

    public final void callRechatting() {
        // Fetched on each call through the activity's static accessor and never cached here.
        ChattingPresenter presenter = ChattingActivity.getPresenter(activity);

        presenter.rechatting();
    }

    ChattingRechatCallback(ChattingActivity activity) {
        // An arity of 0 matches Function0, which takes no arguments.
        super(0);
        this.activity = activity;
    }

    final ChattingActivity activity;
}
