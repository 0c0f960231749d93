// Plain stand-in for the Cxense SDK's LoadCallback, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk;

/** Answer to one SDK request. */
public interface LoadCallback<T> {

    void onSuccess(T response);

    void onError(Throwable throwable);
}
