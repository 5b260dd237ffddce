// Stand-in for the maker's push library: told of push messages and notifications.
package com.plusedroid.fcm.model;

public interface OnFcmMessage {
    void onNotificationShown(String collapseKey);

    void onMessageReceive(String collapseKey);
}
