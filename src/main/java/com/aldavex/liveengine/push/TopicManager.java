package com.aldavex.liveengine.push;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes this device to push notification topics.
 */
public class TopicManager {

    public void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
}
