/*
 * Shows a dialog whose body sentence links two phrases to policy web pages and whose button closes
 * it. The constructor hands LayoutDialogFragment the layout to inflate. Once the view exists,
 * onViewCreated finds the agree button, builds a SpannableString from three string entries,
 * attaches one ClickableSpan per phrase and installs LinkMovementMethod so that taps reach the
 * spans. Agreeing only dismisses; nothing here records the choice.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.chat.presenter.LayoutIds;
import app.chat.presenter.StringIds;
import app.chat.presenter.ViewIds;

public final class AgreementFragment extends LayoutDialogFragment {
    public AgreementFragment() {
        // Must run before onCreateDialog and onCreateView, which both unbox this id.
        setLayoutId(Integer.valueOf(LayoutIds.agreementDialog));
    }

    private static final void onAgreeClicked(AgreementFragment fragment, View view) {
        fragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // If getView() returns null, the ternary yields null and the chained call throws
        // NullPointerException.
        View buttonRoot = getView();
        ((Button) (buttonRoot == null ? null : buttonRoot.findViewById(ViewIds.agreeButton))).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AgreementFragment.onAgreeClicked(AgreementFragment.this, view2);
            }
        });
        String agreeText = getString(StringIds.agreePrivatePolicy);
        String termsText = getString(StringIds.termsOfService);
        String privacyText = getString(StringIds.privacyPolicy);
        // Positions of the two linked phrases inside the agreement text
        final int termsStart = agreeText.indexOf(termsText);
        final int privacyStart = agreeText.indexOf(privacyText);
        SpannableString spannableString = new SpannableString(agreeText);
        // The end index is exclusive; flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, while the
        // privacy span below passes 0.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_VIEW on an https Uri goes to whichever app handles web links; if none
                // does, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://docs.example/policy/eula-last.html"));
                AgreementFragment.this.startActivity(intent);
            }
        }, termsStart, termsText.length() + termsStart, 18);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://docs.example/policy/privacy-last.html"));
                AgreementFragment.this.startActivity(intent);
            }
        }, privacyStart, privacyText.length() + privacyStart, 0);
        View textRoot = getView();
        ((TextView) (textRoot == null ? null : textRoot.findViewById(ViewIds.policyText))).setText(spannableString);
        // Without a LinkMovementMethod the TextView draws the spans but never passes taps to them.
        View movementRoot = getView();
        ((TextView) (movementRoot != null ? movementRoot.findViewById(ViewIds.policyText) : null)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
