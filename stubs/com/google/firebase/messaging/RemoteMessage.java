/*
 * Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase.messaging), a Google
 * cloud service that this app must not reach here.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: its data map and its id, as it was built.
 */
public class RemoteMessage {

    private final Map<String, String> data;
    private final String messageId;

    public RemoteMessage(Map<String, String> data, String messageId) {
        this.data = data;
        this.messageId = messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
