// Stand-in for Firebase Remote Config: there is no config server, so fetch fails and every getter
// answers the defaults read from the app's defaults XML.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads entries of the form {@code <entry><key>k</key><value>v</value></entry>}. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    public Task<Void> fetch() {
        return new Task<>(false);
    }

    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true here, unlike Firebase, which also reads values such
        // as "1", "yes" or "on" as true.
        return Boolean.parseBoolean(values.get(key));
    }

    public long getLong(String key) {
        // A value that is not a number throws here; Firebase returns 0 instead.
        return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0L;
    }

    public double getDouble(String key) {
        return values.containsKey(key) ? Double.parseDouble(values.get(key)) : 0d;
    }
}
