/*
 * Cancels push notifications by type and reads click info; Factory's synchronized getter builds
 * one PPPushImpl on first use and hands every caller that instance.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushImpl;

public interface PPPush {

    void cancelNotification(Context context, String pushType);

    String getPushClickInfo();

    final class Factory {
        private static PPPush instance;

        public static synchronized PPPush getInstance() {
            if (instance == null) {
                instance = new PPPushImpl();
            }
            return instance;
        }
    }
}
