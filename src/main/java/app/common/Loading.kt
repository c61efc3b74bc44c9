package app.common

import android.content.Context
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs this loader off the main thread; its result arrives on the main thread. */
fun <T : Any> ((Context) -> T).load(context: Context): Observable<T> =
    Observable.fromCallable { this(context) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
