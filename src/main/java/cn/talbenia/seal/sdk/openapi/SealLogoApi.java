/*
 * Fetches a seal logo image from a remote service and keeps the latest one in a local database
 * cache, with signing values produced by native methods. requestLogo builds a SealRequest from the
 * native logo URL, a random request id, a random string and a timestamp, and signs it through gett
 * and getc. It then posts the request and, depending on the response, reuses, replaces or deletes
 * the cached logo. With no network it returns whatever is cached. fetchVerify and getVerifyParams
 * supply the URL and POST data for the verification page.
 */
package cn.talbenia.seal.sdk.openapi;

import android.content.Context;

import java.io.IOException;

import cn.talbenia.seal.sdk.a.BaseSealHttpClient;
import cn.talbenia.seal.sdk.a.DefaultSealHttpClient;
import cn.talbenia.seal.sdk.a.SealHttpClient;
import cn.talbenia.seal.sdk.b.HttpStatusException;
import cn.talbenia.seal.sdk.c.LogoData;
import cn.talbenia.seal.sdk.c.SealRequest;
import cn.talbenia.seal.sdk.d.SealDbHelper;
import cn.talbenia.seal.sdk.e.AppInfo;
import cn.talbenia.seal.sdk.e.CodecUtils;
import cn.talbenia.seal.sdk.e.DeviceInfo;
import cn.talbenia.seal.sdk.e.NetworkUtils;
import cn.talbenia.seal.sdk.e.RandomStrings;
import cn.talbenia.seal.sdk.e.StringHasher;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 验证标签获取
 *
 */
public class SealLogoApi {

    static {
        try {
            // The native methods below are bound from this library. A load failure is only
            // printed, so the class still loads, but any later native call throws
            // UnsatisfiedLinkError.
            System.loadLibrary("seallogo_v1_0");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Static and overwritten by every constructor, so all instances read AppInfo and DeviceInfo
     * through the context passed most recently.
     */
    private static Context appContext;
    private final DefaultHttpClient httpClient = BaseSealHttpClient.createHttpClient();
    private SealHttpClient requester = null;
    /**
     * Created by the first constructor only and shared by every later instance, whatever context
     * those pass.
     */
    private static SealDbHelper logoCache = null;

    /**
     * @param context android context
     */
    public SealLogoApi(Context context) {
        appContext = context;
        requester = new DefaultSealHttpClient(httpClient);
        if (logoCache == null) {
            logoCache = new SealDbHelper(context);
        }
    }

    /**
     * @return unique request id
     */
    private String buildRequestId() {
        // The id is 16 random uppercase alphanumerics with the device id appended directly, with
        // no separator between them.
        StringBuilder builder = new StringBuilder();
        builder.append(RandomStrings
                .randomUpperAlphanumeric(16)).append(this.getDeviceId());
        return builder.toString();
    }

    private String getApiKey() {
        return AppInfo.getInstance(appContext).getApiKey();
    }

    private String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private String getDeviceId() {
        return DeviceInfo.getInstance(appContext).getDeviceId();
    }

    private String getRandomString() {
        return RandomStrings.randomAlphanumeric(16);
    }

    private String getSignKey() {
        return AppInfo.getInstance(appContext).getModulus();
    }

    private String getSecretKey() {
        return AppInfo.getInstance(appContext).getPublicExponent();
    }

    private String getPackageKey() {
        return AppInfo.getInstance(appContext).getPackageName();
    }

    /**
     * @return hex string of the cached logo bytes
     */
    private String getCachedLogo() {
        // Any throwable from reading the cache or converting the bytes is printed and gives null,
        // which requestLogo passes on to getc unchanged.
        try {
            return CodecUtils.bytesToHex(logoCache.getLatestLogo());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private native String getLogo(String ver);

    /**
     * Get seal verification web app url from seal security sdk
     *
     * @return seal verification app url
     */
    private native String getVerify(String ver);

    private synchronized native String getVerifyPara(String requestId, String apiKey, String packageKey,
                                                     String signKey, String secretKey, String timestamp, String randomString);

    private synchronized native String getc(String checkLogoInHex, String clientRandomNumber);

    private synchronized native String gett(String bannerv, String apiKey, String packageKey,
                                            String signKey, String secretKey, String digest, String randomString);

    /**
     * The ver argument is the current time in milliseconds as a decimal string.
     */
    public String fetchLogo() {
        return getLogo("" + System.currentTimeMillis());
    }

    public String fetchVerify() {
        return getVerify("" + System.currentTimeMillis());
    }

    /**
     * Synchronized so that concurrent calls cannot interleave their reads, deletes and inserts on
     * the shared cache.
     */
    public synchronized LogoData requestLogo() throws HttpStatusException, IOException {
        // The "u", "ut" and "rn" values are read back from request.getParams() below, so the
        // signed values are the same ones the request carries.
        SealRequest request = new SealRequest(fetchLogo(), buildRequestId(), getRandomString(), getTimestamp());
        LogoData logoData = new LogoData();
        boolean network = NetworkUtils.isNetworkAvailable(appContext);
        if (network) {
            // When the network is up but there is no API key, nothing is sent and the returned
            // LogoData has no data set.
            if (getApiKey() != null) {
                // k is the lowercased hash of the API key, and t comes from gett over the
                // request's u, ut and rn plus the app keys. rn and ut are sent as they are, and c
                // comes from getc over the cached logo hex and the same rn.
                HttpPost httpPost = requester.createPost(request,
                        new BasicNameValuePair("k", StringHasher.hash(getApiKey()).toLowerCase()),
                        new BasicNameValuePair("t", gett(request.getParams().get("u"), getApiKey(),
                                getPackageKey(), getSignKey(), getSecretKey(), request.getParams().get("ut"),
                                request.getParams().get("rn"))),
                        new BasicNameValuePair("rn", request.getParams().get("rn")),
                        new BasicNameValuePair("ut", request.getParams().get("ut")),
                        new BasicNameValuePair("c",
                                getc(getCachedLogo(), request.getParams().get("rn"))));
                try {
                    String response = (String) requester.executeRequest(httpPost);
                    // A null or blank response, or one not starting with "true", clears the cache
                    // and returns empty LogoData. Exactly "true" returns the cached logo. Anything
                    // longer skips five characters and decodes the rest as hex, e.g. "true:0A0B"
                    // gives the bytes 0x0A 0x0B.
                    if (response == null || response.replaceAll(" ", "").length() == 0 || !response.startsWith("true")) {
                        //delete the cached logo when the response is not a success
                        logoCache.deleteLogo();
                    } else {
                        if (response.equals("true")) {
                            logoData.setData(logoCache.getLatestLogo());
                        } else {
                            logoData.setData(CodecUtils.hexToBytes(response.substring(5)));
                            // The cache is replaced only when decoding produced bytes. The old
                            // logo is deleted first, so the insert stores the new one after it.
                            if (logoData.getData() != null) {
                                logoCache.deleteLogo();
                                logoCache.insertLogo(logoData.getData());
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while sending or handling the response clears the cache and is
                    // rethrown as HttpStatusException, so callers see only that type from this
                    // path.
                    e.printStackTrace();
                    logoCache.deleteLogo();
                    throw new HttpStatusException();
                }
                System.gc();
            }
        } else {
            // Offline, the cached logo is returned, which may be null if nothing was ever stored.
            logoData.setData(logoCache.getLatestLogo());
        }
        return logoData;
    }

    public synchronized String getVerifyParams() {
        return getVerifyPara(buildRequestId(), getApiKey(), getPackageKey(), getSignKey(), getSecretKey(),
                getTimestamp(), getRandomString());
    }
}
