// Stand-in for Google Play services' Task (push and sign-in services are not rebuilt): a result
// that arrives later and is handed to the success listeners.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private boolean complete;
    private T result;

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (complete) listener.onSuccess(result);
        else successListeners.add(listener);
        return this;
    }

    /** Called by the stand-in service that produced the result. */
    public void setResult(T result) {
        this.result = result;
        complete = true;
        for (OnSuccessListener<? super T> listener : successListeners) listener.onSuccess(result);
        successListeners.clear();
    }
}
