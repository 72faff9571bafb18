// Stand-in for Google's task API: a task completes once, with a result or a failure, and its
// listeners run on the main looper once it is complete.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception failure;

    public synchronized void complete(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
        complete = true;
        waiting.forEach(mainHandler::post);
        waiting.clear();
    }

    public T getResult() {
        if (failure != null) {
            throw new RuntimeExecutionException(failure);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return whenComplete(() -> {
            if (failure == null) {
                listener.onSuccess(result);
            }
        });
    }

    private synchronized Task<T> whenComplete(Runnable runnable) {
        if (complete) {
            mainHandler.post(runnable);
        } else {
            waiting.add(runnable);
        }
        return this;
    }
}
