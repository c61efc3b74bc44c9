// Stand-in for Google Play services' Task (push and sign-in services are not rebuilt): a result
// or a failure that arrives later and is handed to the listeners.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (complete) {
            if (exception == null) listener.onSuccess(result);
        } else successListeners.add(listener);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (complete) {
            if (exception != null) listener.onFailure(exception);
        } else failureListeners.add(listener);
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) listener.onComplete(this);
        else completeListeners.add(listener);
        return this;
    }

    /** The activity scope of the real service is not kept: the listener is called as above. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** Called by the stand-in service that produced the result. */
    public void setResult(T result) {
        this.result = result;
        complete = true;
        for (OnSuccessListener<? super T> listener : successListeners) listener.onSuccess(result);
        successListeners.clear();
        failureListeners.clear();
        notifyComplete();
    }

    /** Called by the stand-in service whose work failed. */
    public void setException(Exception exception) {
        this.exception = exception;
        complete = true;
        for (OnFailureListener listener : failureListeners) listener.onFailure(exception);
        failureListeners.clear();
        successListeners.clear();
        notifyComplete();
    }

    private void notifyComplete() {
        for (OnCompleteListener<T> listener : completeListeners) listener.onComplete(this);
        completeListeners.clear();
    }
}
