// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging AAR): topic
// subscriptions kept in this process.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** Test hook: the topics this app is subscribed to now. */
    public Set<String> topics() {
        return new HashSet<>(topics);
    }
}
