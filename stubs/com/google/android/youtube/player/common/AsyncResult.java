// Plain stand-in for part of the YouTube embed player (the classes the project's
// com.google.android.youtube.player files refer to), for this project's build and tests under
// Robolectric.
package com.google.android.youtube.player.common;

/** The answer of a player call; the stand-in player answers at once. */
public class AsyncResult<T> {

    private final T value;

    public AsyncResult(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
