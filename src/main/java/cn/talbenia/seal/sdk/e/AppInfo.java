/*
 * Collects facts about the host app once: its lower-cased package name, the API key from manifest
 * meta-data, and the modulus and public exponent taken from its signing certificate. getInstance
 * builds the single instance on its first call, using the Context given then, and returns that
 * instance to every later caller. The constructor reads package data first, then asks
 * getSignatures for the certificates and runs parseCertificate on each until one yields a
 * non-empty modulus and exponent. parseCertificate writes those two fields directly, and failures
 * are printed, leaving the affected fields null.
 */
package cn.talbenia.seal.sdk.e;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * application
 *
 */
public class AppInfo {

    private AppInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            this.versionName = pi.versionName;
            // The numeric versionCode is stored as a decimal string, for example 12 becomes "12".
            this.versionCode = pi.versionCode + "";
            // The package name is kept lower-cased; the metadata and signature lookups use it as
            // installed.
            this.packageName = pi.packageName.toLowerCase();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pi.packageName,
                            PackageManager.GET_META_DATA);
            // A manifest that declares no meta-data at all gives no key.
            this.apiKey = appInfo.metaData == null ? null : appInfo.metaData.getString("cn.talbenia.seal.sdk.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String _modulus;
        String _publicExponent;
        // When the lookup fails signs is null and no certificate is read.
        Signature[] signs = getSignatures(context.getPackageName(), context);
        for (Signature s : signs == null ? new Signature[0] : signs) {
            // parseCertificate overwrites modulus and publicExponent on success; the loop stops at
            // the first certificate that gives both non-empty values, and otherwise tries the next
            // one.
            parseCertificate(s.toByteArray());
            _modulus = getModulus();
            _publicExponent = getPublicExponent();
            if (_modulus != null && _modulus.length() > 0 &&
                _publicExponent != null && _publicExponent.length() > 0)
                break;
        }
    }





    /**
     * Cached for the life of the class, so package and certificate data are read only once.
     */
    private static AppInfo instance = null;


    public static AppInfo getInstance(Context context){
        // The Context is used only on the first call; contexts passed in later calls are ignored.
        if(instance == null){
            instance = new AppInfo(context);
        }
        return instance;
    }


    private String versionName;
    private String versionCode;
    private String packageName;
    private String modulus;
    private String publicExponent;
    private String apiKey;

    public String getPackageName() {
        return packageName;
    }

    public String getModulus() {
        return modulus;
    }

    public String getPublicExponent() {
        return publicExponent;
    }

    public String getApiKey() {
        return apiKey;
    }

    private static String stripWhitespace(String str) {
        // The \s* alternative matches every whitespace run, tabs and line breaks included. After
        // whitespace, commas and braces are also removed, so "{ a, b }" becomes "ab".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);
        str = m.replaceAll("");
        str = str.replaceAll(",","");
        str = str.replaceAll("\\{","");
        str = str.replaceAll("\\}","");
        return str;
    }

    private void parseCertificate(byte[] cert) {
        Map<String,String> result = new HashMap<String,String>();
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(cert);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(in);
            // The key's text form is parsed for its labelled fields instead of reading numeric key
            // properties.
            String key = x509Cert.getPublicKey().toString();

            key = stripWhitespace(key);
            // Lower-casing lets the labels below match whatever case the key text uses.
            key = key.toLowerCase();
            // If either label is missing (a key that is not RSA), indexOf returns -1 and substring
            // throws; that failure is printed like the others.
            int modulusIndex = key.indexOf("modulus");
            int publicExponentIndex = key.indexOf("publicexponent");
            // The +1 skips one separator character after each label. For a stripped string such as
            // "modulus=ab12publicexponent=10001", modulus becomes "ab12" and publicExponent
            // becomes "10001".
            this.modulus = key.substring(modulusIndex + "modulus".length() + 1,
                    publicExponentIndex);
            this.publicExponent = key.substring(publicExponentIndex + "publicexponent".length() + 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private Signature[] getSignatures(String packageName, Context ctx) {
        Signature[] sigs = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            // GET_SIGNATURES is needed for packageInfo.signatures to be filled in.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            sigs = packageInfo.signatures;
        } catch (Exception e) {
            // Any failure is printed and null is returned, which the constructor treats as no
            // certificates.
            e.printStackTrace();
        }
        return sigs;
    }

}
