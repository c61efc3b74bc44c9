/*
 * Asks for the user's own gender and an optional preferred gender, saves both to AppPrefs and
 * hands them to selectionListener. onViewCreated restores the last choices from AppPrefs. If "do
 * not ask" is set and an own gender was saved, it calls the listener at once and wires no buttons.
 * onResume fetches the user's info to read the point balance and to start a once-per-second
 * free-period countdown that onTick advances. countdownSubscription is shared by these methods and
 * by onConfirmClick: while it runs, a preferred gender costs no points. onDestroyView disposes it.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import app.chat.presenter.Drawables
import app.chat.presenter.LayoutIds
import app.chat.presenter.StringIds
import app.chat.presenter.ViewIds
import app.common.ApiClient
import common.AppPrefs
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.launch
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.hideKeyboard
import kr.pelvara.common.utils.showToast
import java.text.NumberFormat
import java.util.concurrent.TimeUnit

class GenderSelectDialog : LayoutDialogFragment() {
	private var countdownSubscription: Disposable? = null
	/**
	 * Starts as a no-op. It must be set before onViewCreated, because the do-not-ask path calls it
	 * from there. It receives the own gender, the preferred gender and this dialog.
	 */
	var selectionListener: (Gender, Gender, LayoutDialogFragment) -> Unit = { _, _, _ -> }
	/**
	 * Seconds counted since the current countdown started. It is reset to 0 whenever onResume
	 * starts a new one.
	 */
	private var tickCount = 0
	/**
	 * Stays 0 until getUserInfo answers, so a preferred gender is refused until then.
	 */
	private var points = 0

	init {
		setLayoutId(LayoutIds.A)
	}

	private fun onCancelClick(v: View?) {
		hideKeyboard(requireContext())
		dismiss()
	}

	private fun onDoNotAskChanged(buttonView: CompoundButton?, isChecked: Boolean) {
		if (isChecked)
			showToast(requireContext(), StringIds.K)
		// The flag is written on every change, so unchecking the box clears it again.
		AppPrefs.putBoolean("do.not.ask.gender", isChecked)
	}

	private fun onConfirmClick(v: View?) {
		val selectedGender = when {
			requireView().findViewById<RadioGroup>(ViewIds.D2).checkedRadioButtonId == ViewIds.y2 -> Gender.MALE
			requireView().findViewById<RadioGroup>(ViewIds.D2).checkedRadioButtonId == ViewIds.x2 -> Gender.FEMALE
			else -> Gender.UNKNOWN
		}
		// An own gender is required, and nothing is saved without one.
		if (selectedGender == Gender.UNKNOWN) {
			Toast.makeText(activity, StringIds.T0, Toast.LENGTH_SHORT).show()
			return
		}

		val preferredGender = when {
			requireView().findViewById<RadioGroup>(ViewIds.E2).checkedRadioButtonId == ViewIds.B2 -> Gender.MALE
			requireView().findViewById<RadioGroup>(ViewIds.E2).checkedRadioButtonId == ViewIds.A2 -> Gender.FEMALE
			else -> Gender.UNKNOWN
		}
		// Both choices are stored even if the points check below rejects the confirm, so
		// onViewCreated restores them next time.
		AppPrefs.putString("last.gender2", selectedGender.name)
		AppPrefs.putString("last.perfer.gender", preferredGender.name)

		// Outside a running free period, a preferred gender needs at least 10 points
		if (countdownSubscription?.isDisposed != false && preferredGender != Gender.UNKNOWN && points < 10) {
			// The first condition holds when no countdown was ever started (null) and when one has
			// ended. For example, with 9 points and MALE preferred, the toast shows and the
			// listener is not called.
			showToast(requireContext(), StringIds.N0)
			return
		}
		selectionListener.invoke(selectedGender, preferredGender, this)
	}

	private fun updateFreeViews(isFree: Boolean) {
		requireView().findViewById<TextView>(ViewIds.h4).visibility = if (isFree) View.VISIBLE else View.GONE
		requireView().findViewById<TextView>(ViewIds.f3).visibility = if (isFree) View.GONE else View.VISIBLE
		requireView().findViewById<LinearLayout>(ViewIds.p1).visibility = if (isFree) View.GONE else View.VISIBLE
	}
	
	/**
	 * The parameter is the free-period seconds re-emitted unchanged each second. Take 3 as an
	 * example: the ticks show 2, 1 and 0, and the fourth tick (3 - 3 = 0) stops the countdown and
	 * shows the point balance.
	 */
	private fun onTick(millis: Long) {
		val remaining = millis - tickCount
		if (remaining <= 0L) {
			countdownSubscription?.dispose()
			updateFreeViews(false)
			requireView().findViewById<TextView>(ViewIds.e3).text = NumberFormat.getInstance().format(points)
		} else {
			// The pre-increment makes each tick show one second less than the previous display,
			// which started at the full value in onResume.
			requireView().findViewById<TextView>(ViewIds.h4).text = getString(StringIds.b0).format(NumberFormat.getInstance().format(millis - ++tickCount))
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Without this, a pending tick would call requireView after the view is gone and throw.
		countdownSubscription?.dispose()
	}

	override fun onResume() {
		super.onResume()
		if (AppPrefs.getBoolean("do.not.ask.gender", false))
			return
		// A null body leaves the points at 0 and the views unchanged.
		launch {
			ApiClient.apiService.getUserInfo().body()?.let {
				points = it.point
				updateFreeViews(it.freeUntilSeconds > 0L)
				if (it.freeUntilSeconds > 0L) {
					requireView().findViewById<TextView>(ViewIds.h4).text = getString(StringIds.b0).format(NumberFormat.getInstance().format(it.freeUntilSeconds))
					// Re-emits the free seconds once per second; onTick counts down from there. A
					// countdown from an earlier resume is stopped first.
					countdownSubscription?.dispose()
					tickCount = 0
					// observeOn moves each tick to the main thread, because onTick touches views.
					countdownSubscription = Observable.just(it.freeUntilSeconds).delay(1L, TimeUnit.SECONDS).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe { onTick(it) }
				} else {
					requireView().findViewById<TextView>(ViewIds.e3).text = NumberFormat.getInstance().format(points)
				}
			}
		}
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The stored names come from Gender.name in onConfirmClick, so valueOf reads them back. A
		// missing key yields UNKNOWN.
		val selectedGender = Gender.valueOf(AppPrefs.getString("last.gender2", Gender.UNKNOWN.name)!!)
		val preferredGender = Gender.valueOf(AppPrefs.getString("last.perfer.gender", Gender.UNKNOWN.name)!!)
		when {
			// The saved preference is ignored and UNKNOWN is passed, so no points check applies.
			// The return skips all the setup below.
			AppPrefs.getBoolean("do.not.ask.gender", false) && selectedGender != Gender.UNKNOWN -> {
				selectionListener.invoke(selectedGender, Gender.UNKNOWN, this)
				return
			}
			// The own-gender question is hidden once a gender was saved. Its group is still
			// pre-checked below, so onConfirmClick reads the saved value from it.
			AppPrefs.contains("last.gender2") -> {
				requireView().findViewById<TextView>(ViewIds.n4).visibility = View.GONE
				requireView().findViewById<RadioGroup>(ViewIds.D2).visibility = View.GONE
				requireView().findViewById<TextView>(ViewIds.v3).visibility = View.GONE
			}
		}

		requireView().findViewById<RadioButton>(ViewIds.y2).apply {
			isChecked = selectedGender == Gender.MALE
			setButtonDrawable(Drawables.v)
		}
		requireView().findViewById<RadioButton>(ViewIds.x2).apply {
			isChecked = selectedGender == Gender.FEMALE
			setButtonDrawable(Drawables.b)
		}
		requireView().findViewById<RadioButton>(ViewIds.B2).apply {
			isChecked = preferredGender == Gender.MALE
			setButtonDrawable(Drawables.u)
		}
		requireView().findViewById<RadioButton>(ViewIds.A2).apply {
			isChecked = preferredGender == Gender.FEMALE
			setButtonDrawable(Drawables.a)
		}
		// onConfirmClick maps any checked id other than B2 or A2 to UNKNOWN, so this button means
		// no preference.
		requireView().findViewById<RadioButton>(ViewIds.C2).apply {
			isChecked = preferredGender == Gender.UNKNOWN
			setButtonDrawable(Drawables.w)
		}

		requireView().findViewById<Button>(ViewIds.J).setOnClickListener(::onCancelClick)
		requireView().findViewById<CheckBox>(ViewIds.K).setOnCheckedChangeListener(::onDoNotAskChanged)
		requireView().findViewById<Button>(ViewIds.G).setOnClickListener(::onConfirmClick)
	}
}
