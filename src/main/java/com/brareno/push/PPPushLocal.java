/*
 * Schedules local pushes by id and interval, cancels them by id and holds an allow flag; Factory's
 * synchronized getter builds one PPPushLocalImpl on first call, so concurrent callers never create
 * two.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

public interface PPPushLocal {

    void registerPush(Context context, int pushId, long intervalTime, String jsonMessage);

    void cancelPush(Context context, int id);

    void setPushAllow(boolean isAllow);

    boolean isPushAllow();

    final class Factory {
        private static PPPushLocal instance;

        public static synchronized PPPushLocal getInstance() {
            if (instance == null) {
                instance = new PPPushLocalImpl();
            }
            return instance;
        }
    }
}
