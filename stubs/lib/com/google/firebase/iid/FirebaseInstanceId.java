// Stand-in for Firebase's FirebaseInstanceId (firebase-iid AAR): getInstance(), getToken(senderId, scope)
// the token for a sender (made up once and kept in this process), deleteToken(senderId, scope) forgets it.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        String key = senderId + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        tokens.remove(senderId + "|" + scope);
    }
}
