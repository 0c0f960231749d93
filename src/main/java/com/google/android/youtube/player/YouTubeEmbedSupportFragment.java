/*
 * Hosts an embedded YouTube player inside an AndroidX Fragment and hands all of its work to a
 * single delegate built in the field initializer. Each lifecycle callback runs the Fragment
 * superclass first and then forwards to the delegate, so the delegate sees events in the order the
 * framework delivers them. Playback, seek, sign-in and fullscreen commands go through the object
 * returned by delegate.b(). The listener sets for ad, playback and error events live in
 * package-visible fields, and each set is built with this fragment.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.common.AsyncResult;
import com.google.android.youtube.player.internal.ad;
import com.google.android.youtube.player.internal.i;
import com.google.android.youtube.player.internal.j;
import com.google.android.youtube.player.internal.k;

public final class YouTubeEmbedSupportFragment extends Fragment {
    /**
     * Starts as NOOP. setFullscreenHandler replaces a null argument with NOOP, so that setter
     * never leaves this field null.
     */
    YouTubeEmbedFullscreenHandler fullscreenHandler = YouTubeEmbedFullscreenHandler.NOOP;
    /**
     * Built once per fragment. It receives this fragment plus four helper objects, and each helper
     * is also constructed with this fragment; all lifecycle forwarding and player commands below
     * go through it.
     */
    private final ad delegate = new ad(this, new e(this), new h(this), new f(this), new g(this));
    /**
     * Within this class, these three collections are changed only through the synchronized
     * register and unregister methods.
     */
    final i adEventListeners = new i(this);
    final k playbackEventListeners = new k(this);
    final j errorListeners = new j(this);

    public void autoplayMuted() {
        this.delegate.b().g();
    }

    public AsyncResult<Long> getDuration() {
        return this.delegate.b().o();
    }

    /**
     * Unlike the player commands, initialization goes to the delegate itself rather than to
     * delegate.b().
     */
    public AsyncResult<YouTubeInitializationResult> initialize(String apiKey) {
        return this.delegate.a(apiKey);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.delegate.K();
    }

    /**
     * AndroidX's onAttach(Context) calls this overload when the host has an activity. With an
     * activity host, delegate.L() therefore runs inside super.onAttach(context), before
     * delegate.M().
     */
    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.delegate.L();
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        this.delegate.M();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.delegate.N();
    }

    /**
     * The view returned by the superclass is ignored; the player view comes from the delegate.
     */
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return this.delegate.O();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        this.delegate.k();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.delegate.j();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        super.onDetach();
        this.delegate.l();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        this.delegate.f();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        this.delegate.e();
    }

    /**
     * The delegate writes its own state into the same bundle after the superclass has saved the
     * fragment's state, and onViewStateRestored passes the restored bundle back to it.
     */
    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.delegate.g(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        this.delegate.d();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        this.delegate.i();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.delegate.P();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        this.delegate.c(bundle);
    }

    public void pause() {
        this.delegate.b().i();
    }

    public void play() {
        this.delegate.b().h();
    }

    /**
     * All six register and unregister methods synchronize on this fragment, so concurrent changes
     * to any of the listener sets are serialized against each other.
     */
    public synchronized void registerAdEventListener(YouTubeAdEvent.Listener listener) {
        this.adEventListeners.a(listener);
    }

    public synchronized void registerErrorListener(YouTubeEmbedError.Listener listener) {
        this.errorListeners.a(listener);
    }

    public synchronized void registerPlaybackEventListener(YouTubePlaybackEvent.Listener listener) {
        this.playbackEventListeners.a(listener);
    }

    public void seekRelative(int i) {
        this.delegate.b().l(i);
    }

    public void seekTo(int i) {
        this.delegate.b().k(i);
    }

    public void setEmbedConfigProvider(YouTubeEmbedConfigProvider youTubeEmbedConfigProvider) {
        this.delegate.m(youTubeEmbedConfigProvider);
    }

    public void setFullscreen(boolean fullscreen) {
        this.delegate.b().n(fullscreen);
    }

    /**
     * The field gets NOOP when the argument is null, but the delegate's player object receives the
     * argument unchanged.
     */
    public void setFullscreenHandler(YouTubeEmbedFullscreenHandler youTubeEmbedFullscreenHandler) {
        this.fullscreenHandler = youTubeEmbedFullscreenHandler != null ? youTubeEmbedFullscreenHandler
                : YouTubeEmbedFullscreenHandler.NOOP;
        this.delegate.b().m(youTubeEmbedFullscreenHandler);
    }

    public AsyncResult<Boolean> setUri(String uri) {
        return this.delegate.b().f(uri);
    }

    public void setVideo(String videoId) {
        this.delegate.b().e(videoId);
    }

    public void signInWithAccountName(String accountName) {
        this.delegate.b().c(accountName);
    }

    public void signOut() {
        this.delegate.b().d();
    }

    public void stop() {
        this.delegate.b().j();
    }

    public synchronized void unregisterAdEventListener(YouTubeAdEvent.Listener listener) {
        this.adEventListeners.b(listener);
    }

    public synchronized void unregisterErrorListener(YouTubeEmbedError.Listener listener) {
        this.errorListeners.b(listener);
    }

    public synchronized void unregisterPlaybackEventListener(YouTubePlaybackEvent.Listener listener) {
        this.playbackEventListeners.b(listener);
    }
}
