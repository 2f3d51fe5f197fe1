/*
 * Used only by tests that name it in @Config shadows. Every other TrafficStats call keeps
 * ShadowTrafficStats' behaviour, and every uid reads 0 received bytes.
 */
package com.example.keep_pets_flutter;

import android.net.TrafficStats;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/** Robolectric's TrafficStats, with per-UID stats read as supported. */
@Implements(TrafficStats.class)
public class UidStatsSupported extends ShadowTrafficStats {

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return 0;
    }
}
