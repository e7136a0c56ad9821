// Stand-in for Firebase's FirebaseInstanceId (firebase-iid AAR) under its minified names:
// e() the instance, b(senderId, scope) the token for a sender, a(senderId, scope) deletes it.
package com.google.firebase.iid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static FirebaseInstanceId e() {
        return INSTANCE;
    }

    public String b(String senderId, String scope) {
        String key = senderId + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }

    public void a(String senderId, String scope) {
        tokens.remove(senderId + "|" + scope);
    }
}
