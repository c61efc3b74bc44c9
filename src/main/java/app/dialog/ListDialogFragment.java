/*
 * Presents a list of arbitrary items as a dialog of text rows. The constructor stores the items,
 * an optional header and footer, an optional selection callback and a label function. onCreateView
 * inflates the list layout and shows the header or footer only when its text is non-null, and
 * onViewCreated turns each item into a label for an ArrayAdapter. A tap looks up the item at the
 * same position in the stored list, so the list and the labels must stay in the same order.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.trello.rxlifecycle4.components.support.RxDialogFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.chat.presenter.LayoutIds;
import app.chat.presenter.ViewIds;

/**
 * Dialog listing items as text labels. A tap reports the item and its position, then dismisses.
 */
public final class ListDialogFragment<E> extends RxDialogFragment {
    /**
     * This is the caller's list itself, not a copy; changes made after the view is built alter
     * what a tap returns but not the labels shown.
     */
    private final List<E> items;
    private final Function1<E, String> elementToString;
    private final String headerText;
    private final String footerText;
    private final Function2<E, Integer, Unit> onItemSelected;

    public final List<E> getItems() {
        return this.items;
    }

    public final Function1<E, String> getElementToString() {
        return this.elementToString;
    }

    public final Function2<E, Integer, Unit> getOnItemSelected() {
        return this.onItemSelected;
    }

    public ListDialogFragment(List<? extends E> dataList, String headerText, String footerText, Function2<? super E, ? super Integer, Unit> onItemSelected, Function1<? super E, String> elementToStringFunction) {
        this.items = (List<E>) dataList;
        this.headerText = headerText;
        this.footerText = footerText;
        this.onItemSelected = (Function2<E, Integer, Unit>) onItemSelected;
        this.elementToString = (Function1<E, String>) elementToStringFunction;
    }

    // Bits of the mask select which optional arguments fall back to their defaults
    public ListDialogFragment(List list, String headerText, String footerText, Function2 onItemSelected, Function1 elementToStringFunction, int i, DefaultConstructorMarker marker) {
        // The bit with value 1 is never tested, so the list always comes from the argument.
        // Example: i = 18 (2 | 16) sets the header to null and uses DefaultToString for labels,
        // while the footer and callback stay as passed.
        this(list, (i & 2) != 0 ? null : headerText, (i & 4) != 0 ? null : footerText, (i & 8) != 0 ? null : onItemSelected, (i & 16) != 0 ? DefaultToString.INSTANCE : elementToStringFunction);
    }

    private static final void onItemClicked(ListDialogFragment fragment, AdapterView adapterView, View view, int i, long j) {
        Object obj = fragment.getItems().get(i);
        Function2 listener = fragment.getOnItemSelected();
        if (listener != null) {
            listener.invoke(obj, i);
        }
        // dismiss() runs whether or not a listener is set.
        fragment.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentActivity activity = getActivity();
        int i = LayoutIds.listItem;
        List<E> itemList = getItems();
        ArrayList arrayList = new ArrayList(itemList.size());
        for (Object obj : itemList) {
            // The label function runs once per item, in list order, when the view is created.
            arrayList.add(getElementToString().invoke((E) obj));
        }
        // ArrayAdapter given only a resource id needs that layout to be a TextView, or it throws
        // when it draws rows.
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, i, arrayList);
        ListView listView = view.findViewById(ViewIds.listId);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view2, int i2, long j) {
                ListDialogFragment.onItemClicked(ListDialogFragment.this, adapterView, view2, i2, j);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With a null parent, the layout parameters set on the root in XML are not applied.
        View root = layoutInflater.inflate(LayoutIds.listDialog, (ViewGroup) null);
        // 0 is View.VISIBLE; when the text is null, the header keeps the visibility set in the
        // layout.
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
