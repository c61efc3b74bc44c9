/*
 * Lets the user type a new nickname and sends it to the server. Whitespace is stripped while
 * typing, and the save button is enabled only for non-empty text. A non-null response body closes
 * the dialog and passes the nickname to nicknameListener.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import common.launchWithContext
import app.common.InputValidator
import app.common.TextChangeBinder

class NicknameChangeDialog : LayoutDialogFragment() {
	var nicknameListener: ((String) -> Unit) = {}

	init {
		setLayoutId(LayoutIds.C)
	}

	private fun onSaveClick(v: View?) {
		// This drops leading and trailing characters up to the space, control characters included.
		val nickname = requireView().findViewById<EditText>(ViewIds.Y).text.toString().trim { it <= ' ' }
		if (InputValidator.isBlank(nickname))
			return

		launchWithContext(requireContext()) {
			val response = ApiClient.apiService.updateNickname(nickname)
			// Only a non-null body counts as success. Otherwise the dialog stays open.
			if (response.body() != null) {
				dismiss()
				nicknameListener(nickname)
			}
		}
	}

	private fun onCancelClick(v: View?) {
		dismiss()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val editText = requireView().findViewById<EditText>(ViewIds.Y)
		editText.hint = getString(StringIds.u0)
		TextChangeBinder.bind(editText) { text ->
			val sanitized = text.replace(Regex("\\s+"), "")
			// The text is rewritten only when whitespace was removed, so "a b" becomes "ab" with
			// the cursor at the end, and clean text causes no further rewrite.
			if (text != sanitized) {
				requireView().findViewById<EditText>(ViewIds.Y).setText(sanitized)
				requireView().findViewById<EditText>(ViewIds.Y).setSelection(sanitized.length)
			}
			requireView().findViewById<Button>(ViewIds.v).isEnabled = sanitized.isNotEmpty()
		}
		requireView().findViewById<Button>(ViewIds.v).setOnClickListener(::onSaveClick)
		requireView().findViewById<Button>(ViewIds.u).setOnClickListener(::onCancelClick)
	}
}
