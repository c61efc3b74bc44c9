package kr.pelvara.common;

import app.chat.presenter.ChattingPresenter;

import dc.u_2;

import oc.a_2;

import pc.i_2;

final class ChattingRechatCallback extends i_2 implements a_2 {
    @Override
    public Object b() {
        // Delegates to callRechatting, then returns u_2.a as the result.
        this.callRechatting();
        return u_2.a;
    }

    public final void callRechatting() {
        // Fetched on every call rather than cached.
        ChattingPresenter presenter = ChattingActivity.getPresenter(activity);

        presenter.rechatting();
    }

    ChattingRechatCallback(ChattingActivity activity) {
        super(0);
        this.activity = activity;
    }

    final ChattingActivity activity;
}
