/*
 * Stand-in for the native library lightcry behind com.module.lightcry.LightCry, which is not available:
 * DES-CBC with PKCS5 padding through the JVM's javax.crypto and hex text, as the mode constants name them,
 * and init's sign, the MD5 hex of the package name. stubs/backend uses the same key and IV.
 */
#include <jni.h>
#include <string.h>

static const char KEY[8] = "LightKey";
static const char IV[8] = "LightIV0";
static const char DIGITS[] = "0123456789abcdef";

static void fail(JNIEnv *env, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

static jbyteArray bytes(JNIEnv *env, const char *data, jsize size) {
    jbyteArray out = (*env)->NewByteArray(env, size);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *) data);
    return out;
}

static jobject new_object(JNIEnv *env, const char *cls, const char *sig, jobject a, jobject b) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", sig), a, b);
}

static jbyteArray des(JNIEnv *env, jbyteArray data, jint opmode) {
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass,
            (*env)->GetStaticMethodID(env, cipherClass, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "DES/CBC/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject key = new_object(env, "javax/crypto/spec/SecretKeySpec", "([BLjava/lang/String;)V",
            bytes(env, KEY, 8), (*env)->NewStringUTF(env, "DES"));
    jobject iv = new_object(env, "javax/crypto/spec/IvParameterSpec", "([B)V", bytes(env, IV, 8), NULL);
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "init",
            "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V"), opmode, key, iv);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray out = (*env)->CallObjectMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B"), data);
    return (*env)->ExceptionCheck(env) ? NULL : out;
}

static void hex(const jbyte *data, jsize size, jbyte *text) {
    for (jsize i = 0; i < size; i++) {
        text[2 * i] = DIGITS[(data[i] >> 4) & 15];
        text[2 * i + 1] = DIGITS[data[i] & 15];
    }
}

static int nibble(jbyte c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Accepts either case: decry receives the text uppercased. */
static jbyteArray from_hex(JNIEnv *env, jbyteArray hexText) {
    jsize size = (*env)->GetArrayLength(env, hexText);
    jbyte *text = (*env)->GetByteArrayElements(env, hexText, NULL);
    jbyteArray out = (*env)->NewByteArray(env, size / 2);
    jbyte *data = out ? (*env)->GetByteArrayElements(env, out, NULL) : NULL;
    int ok = data && size % 2 == 0;
    for (jsize i = 0; ok && i < size / 2; i++) {
        int high = nibble(text[2 * i]), low = nibble(text[2 * i + 1]);
        ok = high >= 0 && low >= 0;
        data[i] = (jbyte) (high << 4 | low);
    }
    if (data) (*env)->ReleaseByteArrayElements(env, out, data, 0);
    (*env)->ReleaseByteArrayElements(env, hexText, text, JNI_ABORT);
    if (!ok && !(*env)->ExceptionCheck(env)) fail(env, "not hex text");
    return ok ? out : NULL;
}

/* LightCry.MODE_DES_CBC (2) with LightCry.MODE_HEX (1) is the one pair there is. */
static int modes_known(JNIEnv *env, jint cryMode, jint codeMode) {
    if (cryMode == 2 && codeMode == 1) return 1;
    fail(env, "only MODE_DES_CBC with MODE_HEX");
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_module_lightcry_LightCry_cry(JNIEnv *env, jobject self, jbyteArray data, jint cryMode, jint codeMode) {
    if (!modes_known(env, cryMode, codeMode)) return NULL;
    jbyteArray sealed = des(env, data, 1 /* Cipher.ENCRYPT_MODE */);
    if (!sealed) return NULL;
    jsize size = (*env)->GetArrayLength(env, sealed);
    jbyte *raw = (*env)->GetByteArrayElements(env, sealed, NULL);
    jbyteArray out = (*env)->NewByteArray(env, size * 2);
    jbyte *text = out ? (*env)->GetByteArrayElements(env, out, NULL) : NULL;
    if (text) {
        hex(raw, size, text);
        (*env)->ReleaseByteArrayElements(env, out, text, 0);
    }
    (*env)->ReleaseByteArrayElements(env, sealed, raw, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_module_lightcry_LightCry_cryFile(JNIEnv *env, jobject self, jbyteArray data, jint cryMode, jint codeMode) {
    return Java_com_module_lightcry_LightCry_cry(env, self, data, cryMode, codeMode);
}

JNIEXPORT jbyteArray JNICALL
Java_com_module_lightcry_LightCry_decry(JNIEnv *env, jobject self, jbyteArray text, jint cryMode, jint codeMode) {
    if (!modes_known(env, cryMode, codeMode)) return NULL;
    jbyteArray sealed = from_hex(env, text);
    return sealed ? des(env, sealed, 2 /* Cipher.DECRYPT_MODE */) : NULL;
}

/* The sign: MD5 of context.getPackageName() as lowercase hex. */
JNIEXPORT jstring JNICALL
Java_com_module_lightcry_LightCry_init(JNIEnv *env, jobject self, jobject context) {
    jmethodID getPackageName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context),
            "getPackageName", "()Ljava/lang/String;");
    if (!getPackageName) return NULL;
    jstring name = (*env)->CallObjectMethod(env, context, getPackageName);
    if ((*env)->ExceptionCheck(env) || !name) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, name, NULL);
    jbyteArray input = bytes(env, utf, (jsize) strlen(utf));
    (*env)->ReleaseStringUTFChars(env, name, utf);
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md5 = (*env)->CallStaticObjectMethod(env, digestClass, (*env)->GetStaticMethodID(env, digestClass,
            "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray digest = (*env)->CallObjectMethod(env, md5,
            (*env)->GetMethodID(env, digestClass, "digest", "([B)[B"), input);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyte raw[16];
    (*env)->GetByteArrayRegion(env, digest, 0, 16, raw);
    char text[33] = {0};
    hex(raw, 16, (jbyte *) text);
    return (*env)->NewStringUTF(env, text);
}
