package com.brareno.badge;

import android.content.Context;

import com.brareno.badge.internal.PPBadgeImpl;

public interface PPBadge {

    int getBadgeCount();

    void setBadgeCount(Context context, int count, long intervalTime);

    final class Factory {
        private static PPBadge instance;

        public static synchronized PPBadge getInstance() {
            if (instance == null) {
                instance = new PPBadgeImpl();
            }
            return instance;
        }
    }
}
