/*
 * Static factories that build Android media builders (audio focus, route discovery, playback
 * metrics events) and a DelegateLastClassLoader, passing their arguments straight to the platform
 * constructors. The class holds no state, so the methods can be called in any order.
 */
package com.google.android.gms.common.util;

import android.media.AudioFocusRequest;
import android.media.RouteDiscoveryPreference;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

import dalvik.system.DelegateLastClassLoader;

import java.util.List;

public final class zzc$$ExternalSyntheticApiModelOutline0 {
    /**
     * Empty body, so calling this or m$1 has no effect.
     */
    public static void m_7() {
    }

    public static void m$1() {
    }

    /**
     * i is the focus gain type that AudioFocusRequest.Builder requires.
     */
    public static AudioFocusRequest.Builder m(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static RouteDiscoveryPreference.Builder m(List list, boolean z) {
        return new RouteDiscoveryPreference.Builder(list, z);
    }

    public static NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder m_3() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder m_4() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackStateEvent.Builder m_5() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * i is the track type given to TrackChangeEvent.Builder.
     */
    public static TrackChangeEvent.Builder m_6(int i) {
        return new TrackChangeEvent.Builder(i);
    }

    /**
     * str is the dex path the new loader searches before delegating to classLoader, its parent.
     */
    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }
}
