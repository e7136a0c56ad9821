// Stand-in for androidx.legacy's WakefulBroadcastReceiver (androidx.legacy:legacy-support-core-utils, AAR only).
package androidx.legacy.content;

import android.content.BroadcastReceiver;

/**
 * Empty, without androidx's static startWakefulService and completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
