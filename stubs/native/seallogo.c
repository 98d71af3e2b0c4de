/*
 * Stand-in for libseallogo_v1_0.so, the seal SDK's native library, which can't be had here: the
 * JNI functions of SealLogoApi's native methods. getLogo and getVerify give the seal service's
 * logo and verify URLs under the base URL in the environment variable SEAL_SERVICE, or else the
 * build's SEAL_SERVICE_DEFAULT. gett, getc and getVerifyPara sign all their inputs: FNV-1a 64 over
 * the inputs joined by '|' (a null input counts as empty), as 16 hex digits, which the seal
 * service stand-in (stubs/server/SealService.java) computes again to check them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef SEAL_SERVICE_DEFAULT
#define SEAL_SERVICE_DEFAULT "http://127.0.0.1:18614"
#endif

static jstring service_url(JNIEnv *env, const char *path) {
    const char *base = getenv("SEAL_SERVICE");
    char url[1024];
    snprintf(url, sizeof url, "%s%s", base != NULL && *base ? base : SEAL_SERVICE_DEFAULT, path);
    return (*env)->NewStringUTF(env, url);
}

/* The inputs' UTF-8 text, "" for a null input; each to be freed. */
static char *text(JNIEnv *env, jstring s) {
    const char *chars = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char *copy = strdup(chars != NULL ? chars : "");
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return copy;
}

/* FNV-1a 64 over the n inputs joined by '|', written to out as 16 hex digits. */
static void sign(JNIEnv *env, int n, const jstring *in, char out[17]) {
    uint64_t hash = 0xcbf29ce484222325ULL;
    for (int i = 0; i < n; i++) {
        char *s = text(env, in[i]);
        if (i > 0) {
            hash = (hash ^ '|') * 0x100000001b3ULL;
        }
        for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
            hash = (hash ^ *p) * 0x100000001b3ULL;
        }
        free(s);
    }
    snprintf(out, 17, "%016llx", (unsigned long long) hash);
}

static jstring signature(JNIEnv *env, int n, const jstring *in) {
    char hex[17];
    sign(env, n, in, hex);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_cn_talbenia_seal_sdk_openapi_SealLogoApi_getLogo(JNIEnv *env, jobject api, jstring ver) {
    return service_url(env, "/logo");
}

JNIEXPORT jstring JNICALL Java_cn_talbenia_seal_sdk_openapi_SealLogoApi_getVerify(JNIEnv *env, jobject api, jstring ver) {
    return service_url(env, "/verify");
}

/* The verify data: a form of the request id, package, timestamp and random string, and s, the
 * signature over all seven inputs. */
JNIEXPORT jstring JNICALL Java_cn_talbenia_seal_sdk_openapi_SealLogoApi_getVerifyPara(JNIEnv *env, jobject api,
        jstring requestId, jstring apiKey, jstring packageKey, jstring signKey, jstring secretKey,
        jstring timestamp, jstring randomString) {
    jstring in[] = { requestId, apiKey, packageKey, signKey, secretKey, timestamp, randomString };
    char hex[17];
    sign(env, 7, in, hex);
    char *id = text(env, requestId), *pkg = text(env, packageKey), *ts = text(env, timestamp),
         *rs = text(env, randomString);
    size_t size = strlen(id) + strlen(pkg) + strlen(ts) + strlen(rs) + 64;
    char *data = malloc(size);
    snprintf(data, size, "id=%s&p=%s&ts=%s&rs=%s&s=%s", id, pkg, ts, rs, hex);
    jstring result = (*env)->NewStringUTF(env, data);
    free(data);
    free(id);
    free(pkg);
    free(ts);
    free(rs);
    return result;
}

JNIEXPORT jstring JNICALL Java_cn_talbenia_seal_sdk_openapi_SealLogoApi_getc(JNIEnv *env, jobject api,
        jstring checkLogoInHex, jstring clientRandomNumber) {
    jstring in[] = { checkLogoInHex, clientRandomNumber };
    return signature(env, 2, in);
}

JNIEXPORT jstring JNICALL Java_cn_talbenia_seal_sdk_openapi_SealLogoApi_gett(JNIEnv *env, jobject api,
        jstring bannerv, jstring apiKey, jstring packageKey, jstring signKey, jstring secretKey,
        jstring digest, jstring randomString) {
    jstring in[] = { bannerv, apiKey, packageKey, signKey, secretKey, digest, randomString };
    return signature(env, 7, in);
}
