/*
 * Stand-in for FirebaseMessaging of Firebase Cloud Messaging (com.google.firebase.messaging), a
 * Google cloud service that this app must not reach here. It only keeps the set of topics.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps the topics the app subscribes to. There is no server: subscribing only records the topic,
 * in memory for the life of the process (the stand-in gets no Context to store it with), and
 * getSubscribedTopics tells which topics are on.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
    }

    /** The topics subscribed to now, sorted; a copy. */
    public static Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new TreeSet<>(topics));
        }
    }
}
