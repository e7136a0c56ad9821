// Stand-in for androidx.legacy's WakefulBroadcastReceiver under its minified name b.j.a.a_2.
package b.j.a;

import android.content.BroadcastReceiver;

public abstract class a_2 extends BroadcastReceiver {
}
