/*
 * Holds the device's ANDROID_ID, read from Settings.Secure when the single instance is first
 * built. Later getInstance calls return that same instance and ignore the context they pass.
 */
package cn.talbenia.seal.sdk.e;

import android.content.Context;
import android.provider.Settings;

/**
 * device
 */
public class DeviceInfo {

    private static DeviceInfo instance = null;

    /**
     * The device's ANDROID_ID, read once.
     */
    private final String deviceId;

    private DeviceInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // The instance keeps only the ID string, not the context.
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
