package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import dc.u_2;

import java.util.ArrayList;
import java.util.List;

import oc.l_2;
import oc.p_2;

import app.chat.presenter.LayoutIds;
import app.chat.presenter.ViewIds;

import za.b_2;

/**
 * Dialog listing items as text labels. A tap reports the item and its position, then calls V1().
 */
public final class ListDialogFragment<E> extends b_2 {
    private final List<E> items;
    private final l_2<E, String> elementToString;
    private final String headerText;
    private final String footerText;
    private final p_2<E, Integer, u_2> onItemSelected;

    public final List<E> getItems() {
        return this.items;
    }

    public final l_2<E, String> getElementToString() {
        return this.elementToString;
    }

    public final p_2<E, Integer, u_2> getOnItemSelected() {
        return this.onItemSelected;
    }

    public ListDialogFragment(List<? extends E> dataList, String headerText, String footerText, p_2<? super E, ? super Integer, u_2> onItemSelected, l_2<? super E, String> elementToStringFunction) {
        this.items = (List<E>) dataList;
        this.headerText = headerText;
        this.footerText = footerText;
        this.onItemSelected = (p_2<E, Integer, u_2>) onItemSelected;
        this.elementToString = (l_2<E, String>) elementToStringFunction;
    }

    // Bits of the mask select which optional arguments fall back to their defaults
    public ListDialogFragment(List list, String headerText, String footerText, p_2 onItemSelected, l_2 elementToStringFunction, int i, pc.f_2 marker) {
        // Mask example: 6 (2|4) drops both texts, and 16 swaps in DefaultToString. Bit 1 is never
        // checked, so the list always passes through. marker is unused.
        this(list, (i & 2) != 0 ? null : headerText, (i & 4) != 0 ? null : footerText, (i & 8) != 0 ? null : onItemSelected, (i & 16) != 0 ? DefaultToString.INSTANCE : elementToStringFunction);
    }

    /**
     * Position i indexes items directly. The adapter holds labels built from items in the same
     * order, so both must keep the same size and order.
     */
    private static final void onItemClicked(ListDialogFragment fragment, AdapterView adapterView, View view, int i, long j) {
        Object obj = fragment.getItems().get(i);
        p_2 listener = fragment.getOnItemSelected();
        if (listener != null) {
            listener.l(obj, Integer.valueOf(i));
        }
        // V1() runs whether or not a listener is set.
        fragment.V1();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentActivity activity = e();
        int i = LayoutIds.listItem;
        List<E> itemList = getItems();
        // Labels are computed once here, so later changes to items do not show in the list.
        ArrayList arrayList = new ArrayList(ec.l_2.n(itemList, 10));
        for (Object obj : itemList) {
            l_2<E, String> converter = getElementToString();
            arrayList.add(converter.a((E) obj));
        }
        // With no TextView ID given, ArrayAdapter requires the root of listItem to be a TextView.
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, i, arrayList);
        View listRoot = X();
        ((ListView) (listRoot == null ? null : listRoot.findViewById(ViewIds.listView))).setAdapter(arrayAdapter);
        View clickRoot = X();
        ((ListView) (clickRoot == null ? null : clickRoot.findViewById(ViewIds.listView))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view2, int i2, long j) {
                ListDialogFragment.onItemClicked(ListDialogFragment.this, adapterView, view2, i2, j);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before any content is
        // added.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        View root = layoutInflater.inflate(LayoutIds.listDialog, (ViewGroup) null);
        // Header and footer are made visible only when text is supplied; otherwise they keep the
        // visibility the layout gives them.
        if (this.headerText != null) {
            ((TextView) root.findViewById(ViewIds.header)).setVisibility(0);
            ((TextView) root.findViewById(ViewIds.header)).setText(this.headerText);
        }
        if (this.footerText != null) {
            ((TextView) root.findViewById(ViewIds.footer)).setVisibility(0);
            ((TextView) root.findViewById(ViewIds.footer)).setText(this.footerText);
        }
        return root;
    }
}
