// Stand-in for com.google.android.gms.tasks.Task of Google Play services (not to be had here): a
// task that is already complete, with a result or an exception; listeners are called on the main
// thread, as Play services does.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	public Task(final TResult result, final Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/**
	 * The activity is ignored; Play services drops the listener once it stops.
	 */
	public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
		if (exception == null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		}

		return this;
	}

	public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
		if (exception != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
		}

		return this;
	}

	public <X extends Throwable> TResult getResult(final Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(exception)) {
			throw exceptionType.cast(exception);
		}

		if (exception != null) {
			throw new IllegalStateException(exception);
		}

		return result;
	}
}
