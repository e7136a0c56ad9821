/*
 * Server push through FCM: fetching the token, joining and leaving topics, the allow flag and
 * listing subscribed topics, with the asynchronous results delivered through PPCallbackAdapter.
 * Factory builds one PPPushRemoteImpl on first call under a synchronized getter, so every caller
 * shares that instance and any state it keeps.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.List;

public interface PPPushRemote {

    void requestFcmToken(Context context, PPCallbackAdapter<String> ppCallbackAdapter);

    void subscribeToTopic(String topic);

    void unsubscribeFromTopic(String topic);

    boolean isPushAllow();

    void updatePushAllow(boolean allow);

    void getSubscribedToTopicPush(PPCallbackAdapter<List<PushTopic>> ppCallbackAdapter);

    final class Factory {
        private static PPPushRemote instance;

        public static synchronized PPPushRemote getInstance() {
            if (instance == null) {
                instance = new PPPushRemoteImpl();
            }
            return instance;
        }
    }
}
