package http.retrofit.coroutines

/** Runs when the button of the sign-in alert is pressed; null does nothing. */
var alertDialogCallback: (() -> Unit)? = null

/** Runs when the button of the service notice is pressed; null does nothing. */
var threeButtonDialogCallback: (() -> Unit)? = null
