// Stand-in for the maker's push library: there is no push service, so no message ever arrives.
package com.plusedroid.fcm;

import android.content.Context;
import android.util.Log;

import com.plusedroid.fcm.model.OnFcmMessage;

public class PlusedroidFCMManager {

    private static PlusedroidFCMManager instance;

    public static PlusedroidFCMManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlusedroidFCMManager();
        }
        return instance;
    }

    public void init() {
        init(null);
    }

    public void init(OnFcmMessage listener) {
        Log.i("PlusedroidFCMManager", "push set up; no messages arrive here");
    }
}
