// Stand-in for the push service SDK's PushManager, which no registry here serves: it keeps the
// api key that the app registered with and whether one of its screens is in front, nothing more.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

public class PushManager {

    private static String apiKey;
    private static Activity front;

    /** Starts the (stand-in) push service for the app, logging in with the api key. */
    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }

    public static void activityStarted(Activity activity) {
        front = activity;
    }

    public static void activityStoped(Activity activity) {
        if (front == activity) {
            front = null;
        }
    }
}
