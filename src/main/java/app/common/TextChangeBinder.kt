/*
 * Wraps the callback in a TextWatcher that only acts in afterTextChanged, once an edit has been
 * applied.
 */
package app.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Hands the field's text to a callback after each change. */
object TextChangeBinder {
    @JvmStatic
    fun bind(editText: EditText, onChange: (String) -> Unit) {
        // Each call adds another listener, and listeners added earlier stay attached.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Passes the field's whole current text, not just the part that changed.
            override fun afterTextChanged(s: Editable?) = onChange(s.toString())
        })
    }
}
