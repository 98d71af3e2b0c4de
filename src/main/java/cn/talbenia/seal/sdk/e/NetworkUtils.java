/*
 * Reports whether the device currently has a usable network connection.
 */
package cn.talbenia.seal.sdk.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * 判断网络是否可用
     * 
     * @param ctx
     *            Context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cmanager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active; the result is true only when an active network
        // reports itself available.
        NetworkInfo info = cmanager.getActiveNetworkInfo();
        boolean result;
        if (info != null) {
            result = info.isAvailable();
        } else
            result = false;
        return result;
    }

}
