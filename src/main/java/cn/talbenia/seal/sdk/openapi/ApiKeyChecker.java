/*
 * A lazily created singleton that holds the application context and checks whether AppInfo reports
 * an API key, only logging when the key is missing or blank.
 */
package cn.talbenia.seal.sdk.openapi;

import android.content.Context;
import android.util.Log;

import cn.talbenia.seal.sdk.e.AppInfo;

public class ApiKeyChecker {
    private static final String TAG = ApiKeyChecker.class.getSimpleName();

    private Context context;
    private static ApiKeyChecker instance;

    private ApiKeyChecker(Context context) {
        // Keeping the application context rather than the caller's context stops the singleton
        // from holding an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiKeyChecker getInstance(Context context) {
        if (instance == null) {
            // The null check runs only before first creation; later calls ignore the argument,
            // even a null one.
            if (context == null) {
                throw new NullPointerException("context is null");
            }
            instance = new ApiKeyChecker(context);
        }
        return instance;
    }

    public synchronized void checkApiKey() {
        try {
            String apiKey = AppInfo.getInstance(context).getApiKey();
            // Only spaces are stripped, so a key made of tabs counts as present. A missing key is
            // just logged; nothing is returned or thrown.
            if (apiKey == null || apiKey.replaceAll(" ", "").length() == 0) {
                //no api key,error status
                Log.d(TAG, "no api key");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
