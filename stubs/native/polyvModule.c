/*
 * polyvModule.c - a stand-in of the vendor's native library libpolyvModule.so, written only from
 * what its Java callers (PolyvSDKClient, PolyvDownloader, PolyvScreencastHelper) need. It is not
 * the vendor's code.
 *
 * It keeps the account (user id, secret key, read/write tokens, child-account app id) and the
 * download root in C globals, decrypts configs through the Java helper PolyvSDKClient.getAES,
 * signs through PolyvSDKClient.getSHA1, decodes the Base64 video JSON body and fetches HLS keys
 * over HTTP through the JDK. Checks kept in force: a config counts only when it decrypts into a
 * valid record, a child account only with well-formed values, and a key file is written only with
 * the 16 bytes the key server answered (a key is never invented).
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libpolyvModule.so stubs/native/polyvModule.c
 */
#define _GNU_SOURCE /* memmem */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_##name
#define KEY_LEN 16
#define TIMEOUT_MS 10000

/* Results of downloadKeyToPath / downloadKeyToPathWithConfig. */
enum { KEY_OK = 0,        /* key written to <saveDir>/<vpid>_<bitrate>.key */
       KEY_NO_ACCOUNT,    /* 1: no secret/user id set, or config not a valid record */
       KEY_NET,           /* 2: URL building, connection or I/O failure (Java exception) */
       KEY_HTTP,          /* 3: HTTP status not 200 */
       KEY_SIZE,          /* 4: body not exactly 16 bytes */
       KEY_WRITE,         /* 5: cannot create saveDir or write the key file */
       KEY_BAD_ARG };     /* 6: null/empty saveDir, vpid not [0-9a-zA-Z_-]{1,128}, bitrate < 0,
                             null token */

/* State. The lock is never held across a call into Java, so Java may call back in. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *g_userid, *g_secret, *g_readtoken, *g_writetoken, *g_appid, *g_localpath;

static void put(char **slot, const char *v) /* caller holds the lock */
{
    free(*slot);
    *slot = strdup(v ? v : "");
}

static char *get(char **slot) /* malloc'd copy; NULL when unset or empty */
{
    pthread_mutex_lock(&lock);
    char *r = *slot && **slot ? strdup(*slot) : NULL;
    pthread_mutex_unlock(&lock);
    return r;
}

static void clear_exc(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* malloc'd modified-UTF-8 copy of a Java string; NULL for null or on failure */
static char *jdup(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) { clear_exc(env); return NULL; }
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* malloc'd concatenation of a NULL-terminated list of strings */
static char *cat(const char *first, ...)
{
    va_list ap;
    size_t n = 0;
    va_start(ap, first);
    for (const char *p = first; p; p = va_arg(ap, const char *)) n += strlen(p);
    va_end(ap);
    char *r = malloc(n + 1);
    if (!r) return NULL;
    *r = 0;
    va_start(ap, first);
    for (const char *p = first; p; p = va_arg(ap, const char *)) strcat(r, p);
    va_end(ap);
    return r;
}

static jbyteArray bytes(JNIEnv *env, const void *p, size_t n)
{
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a && n) (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
    return a; /* NULL only with an OutOfMemoryError pending, which Java then sees */
}

static int is_alnum(int c)
{
    return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
}

/* every char alnum (or in extra), length in [min, max] */
static int is_word(const char *s, const char *extra, size_t min, size_t max)
{
    if (!s) return 0;
    size_t n = strlen(s);
    for (const char *p = s; *p; p++)
        if (!is_alnum((unsigned char)*p) && !strchr(extra, *p)) return 0;
    return n >= min && n <= max;
}

static int is_userid(const char *s) { return is_word(s, "", 10, 10); }
static int is_appid(const char *s) { return is_word(s, "_-", 1, 64); }
static int is_token(const char *s) { return s && *s && !strpbrk(s, " \t\r\n\v\f"); }

/* ---- config records: getAES(config, aeskey, iv) split by ',' ---- */
struct rec { char *buf; char **f; int n; };

static void rec_free(struct rec *r)
{
    free(r->buf); free(r->f);
    r->buf = NULL; r->f = NULL; r->n = 0;
}

/* decrypt and split; 1 when a non-empty plaintext came back */
static int rec_load(JNIEnv *env, jobject thiz, jstring cfg, jstring key, jstring iv, struct rec *r)
{
    r->buf = NULL; r->f = NULL; r->n = 0;
    if (!cfg || !key || !iv || (*env)->PushLocalFrame(env, 4) < 0) { clear_exc(env); return 0; }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getAES",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring plain = m ? (*env)->CallStaticObjectMethod(env, cls, m, cfg, key, iv) : NULL;
    clear_exc(env); /* e.g. IllegalArgumentException for an empty key */
    r->buf = jdup(env, plain);
    (*env)->PopLocalFrame(env, NULL);
    if (!r->buf || !*r->buf) { rec_free(r); return 0; }
    int n = 1;
    for (char *p = r->buf; *p; p++) n += *p == ',';
    if (!(r->f = malloc(sizeof(char *) * (size_t)n))) { rec_free(r); return 0; }
    r->f[r->n++] = r->buf;
    for (char *p = r->buf; *p; p++)
        if (*p == ',') { *p = 0; r->f[r->n++] = p + 1; }
    return 1;
}

/* [0] user id, [1] secret key, [2] readtoken, [3] writetoken; more fields are allowed; every
   field printable ASCII */
static int rec_valid(const struct rec *r)
{
    for (int i = 0; i < r->n; i++)
        for (const char *p = r->f[i]; *p; p++)
            if ((unsigned char)*p < ' ' || (unsigned char)*p > '~') return 0;
    return r->n >= 4 && is_userid(r->f[0]) && is_token(r->f[1]) && is_token(r->f[2])
        && is_token(r->f[3]);
}

/* malloc'd secret of a valid config, else NULL */
static char *secret_of(JNIEnv *env, jobject thiz, jstring cfg, jstring key, jstring iv)
{
    struct rec r;
    char *s = rec_load(env, thiz, cfg, key, iv, &r) && rec_valid(&r) ? strdup(r.f[1]) : NULL;
    rec_free(&r);
    return s;
}

/* ---- signatures: upper-case hex SHA-1 from Java getSHA1, as ASCII bytes ---- */
static jbyteArray sha1(JNIEnv *env, jobject thiz, char *text /* freed here */)
{
    char *hex = NULL;
    if (text && (*env)->PushLocalFrame(env, 4) == 0) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID m = (*env)->GetStaticMethodID(env, cls, "getSHA1",
                "(Ljava/lang/String;)Ljava/lang/String;");
        jstring js = m ? (*env)->NewStringUTF(env, text) : NULL;
        jstring h = js ? (*env)->CallStaticObjectMethod(env, cls, m, js) : NULL;
        clear_exc(env);
        hex = jdup(env, h);
        (*env)->PopLocalFrame(env, NULL);
    }
    clear_exc(env);
    free(text);
    jbyteArray out = hex ? bytes(env, hex, strlen(hex)) : bytes(env, "", 0);
    free(hex);
    return out;
}

/* SHA1([secret +] x + y + secret), a null x/y counting as ""; empty byte[] without a secret */
static jbyteArray sign(JNIEnv *env, jobject thiz, char *secret /* freed here */, jstring x,
                       jstring y, int secret_first)
{
    if (!secret) return bytes(env, "", 0);
    char *sx = jdup(env, x), *sy = jdup(env, y);
    char *text = cat(secret_first ? secret : "", sx ? sx : "", sy ? sy : "", secret, (char *)NULL);
    free(sx); free(sy); free(secret);
    return sha1(env, thiz, text);
}

/* ---- Base64 (RFC 4648 alphabet, whitespace ignored, '=' padding checked if present) ---- */
static int b64v(int c)
{
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    return c == '+' ? 62 : c == '/' ? 63 : -1;
}

/* decodes into out (capacity >= strlen(in)); returns the length or -1 */
static long b64_decode(const char *in, unsigned char *out)
{
    unsigned long acc = 0;
    long q = 0, o = 0, pad = 0;
    int bits = 0, v;
    for (; *in; in++) {
        if (strchr(" \t\r\n\v\f", *in)) continue;
        if (*in == '=') { pad++; continue; }
        if (pad || (v = b64v((unsigned char)*in)) < 0) return -1; /* data after '=' / bad char */
        acc = (acc << 6) | (unsigned long)v;
        bits += 6; q++;
        if (bits >= 8) { bits -= 8; out[o++] = (unsigned char)(acc >> bits); }
        acc &= (1UL << bits) - 1;
    }
    if (q % 4 == 1 || (pad && pad != (4 - q % 4) % 4)) return -1;
    return o;
}

/* ---- HLS key over HTTP through the JDK ---- */
#define CHK(x) do { if (!(x) || (*env)->ExceptionCheck(env)) goto out; } while (0)

/* GET String.format(HTTPS_URL_CAST_SIGN, name) + "?token=" + URLEncoder.encode(token, "UTF-8") */
static int fetch_key(JNIEnv *env, const char *name, jstring token, unsigned char key[KEY_LEN])
{
    int rc = KEY_NET;
    jclass c, s;
    jfieldID f;
    jmethodID m, disc = NULL;
    jobject o, o2, args, url, conn = NULL, in, body = NULL;
    jint code;
    char *b = NULL, *e = NULL, *u = NULL;
    if ((*env)->PushLocalFrame(env, 32) < 0) { clear_exc(env); return KEY_NET; }
    CHK(c = (*env)->FindClass(env, "com/easefun/polyvsdk/constant/PolyvHttpUrlConstant"));
    CHK(f = (*env)->GetStaticFieldID(env, c, "HTTPS_URL_CAST_SIGN", "Ljava/lang/String;"));
    CHK(o = (*env)->GetStaticObjectField(env, c, f));
    CHK(s = (*env)->FindClass(env, "java/lang/String"));
    CHK(o2 = (*env)->NewStringUTF(env, name));
    CHK(args = (*env)->NewObjectArray(env, 1, s, o2));
    CHK(m = (*env)->GetStaticMethodID(env, s, "format",
            "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;"));
    CHK(o = (*env)->CallStaticObjectMethod(env, s, m, o, args));
    CHK(b = jdup(env, o));
    CHK(c = (*env)->FindClass(env, "java/net/URLEncoder"));
    CHK(m = (*env)->GetStaticMethodID(env, c, "encode",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"));
    CHK(o2 = (*env)->NewStringUTF(env, "UTF-8"));
    CHK(o = (*env)->CallStaticObjectMethod(env, c, m, token, o2));
    CHK((e = jdup(env, o)) && (u = cat(b, "?token=", e, (char *)NULL)));
    CHK(o = (*env)->NewStringUTF(env, u));
    /* (HttpURLConnection) new URL(u).openConnection() */
    CHK(c = (*env)->FindClass(env, "java/net/URL"));
    CHK(m = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"));
    CHK(url = (*env)->NewObject(env, c, m, o));
    CHK(m = (*env)->GetMethodID(env, c, "openConnection", "()Ljava/net/URLConnection;"));
    CHK(o = (*env)->CallObjectMethod(env, url, m));
    CHK(c = (*env)->FindClass(env, "java/net/HttpURLConnection"));
    CHK((*env)->IsInstanceOf(env, o, c));
    conn = o;
    CHK(disc = (*env)->GetMethodID(env, c, "disconnect", "()V"));
    CHK(m = (*env)->GetMethodID(env, c, "setConnectTimeout", "(I)V"));
    (*env)->CallVoidMethod(env, conn, m, (jint)TIMEOUT_MS);
    CHK(1);
    CHK(m = (*env)->GetMethodID(env, c, "setReadTimeout", "(I)V"));
    (*env)->CallVoidMethod(env, conn, m, (jint)TIMEOUT_MS);
    CHK(1);
    CHK(m = (*env)->GetMethodID(env, c, "getResponseCode", "()I"));
    code = (*env)->CallIntMethod(env, conn, m);
    CHK(1);
    if (code != 200) { rc = KEY_HTTP; goto out; }
    CHK(m = (*env)->GetMethodID(env, c, "getInputStream", "()Ljava/io/InputStream;"));
    CHK(in = (*env)->CallObjectMethod(env, conn, m));
    CHK(c = (*env)->FindClass(env, "java/io/InputStream"));
    if ((m = (*env)->GetMethodID(env, c, "readAllBytes", "()[B"))) /* the whole body */
        body = (*env)->CallObjectMethod(env, in, m);
    clear_exc(env);
    if ((m = (*env)->GetMethodID(env, c, "close", "()V"))) (*env)->CallVoidMethod(env, in, m);
    clear_exc(env);
    CHK(body);
    if ((*env)->GetArrayLength(env, body) != KEY_LEN) { rc = KEY_SIZE; goto out; }
    (*env)->GetByteArrayRegion(env, body, 0, KEY_LEN, (jbyte *)key);
    CHK(1);
    rc = KEY_OK;
out:
    clear_exc(env);
    if (conn && disc) (*env)->CallVoidMethod(env, conn, disc);
    clear_exc(env);
    (*env)->PopLocalFrame(env, NULL);
    free(b); free(e); free(u);
    return rc;
}

static int mkdir_p(char *dir) /* dir is restored before returning */
{
    struct stat st;
    for (char *p = dir + 1; *p; p++) {
        if (*p != '/') continue;
        *p = 0;
        int bad = mkdir(dir, 0777) != 0 && errno != EEXIST;
        *p = '/';
        if (bad) return 0;
    }
    return (mkdir(dir, 0777) == 0 || errno == EEXIST) && stat(dir, &st) == 0 && S_ISDIR(st.st_mode);
}

/* fetches and writes <dir>/<vpid>_<bitrate>.key; the account check is the caller's */
static int download_key(JNIEnv *env, jstring jdir, jstring jvpid, jint bitrate, jstring token)
{
    char *dir = jdup(env, jdir), *vpid = jdup(env, jvpid), *path = NULL, *tmp = NULL, name[160];
    unsigned char key[KEY_LEN] = {0};
    int rc = KEY_BAD_ARG;
    size_t n;
    FILE *fp;
    /* vpid goes into a URL path and a file name */
    if (!dir || !*dir || !is_word(vpid, "_-", 1, 128) || bitrate < 0 || !token) goto out;
    snprintf(name, sizeof name, "%s_%d", vpid, (int)bitrate);
    if ((rc = fetch_key(env, name, token, key)) != KEY_OK) goto out;
    rc = KEY_WRITE;
    if (!mkdir_p(dir) || !(path = cat(dir, "/", name, ".key", (char *)NULL))
        || !(tmp = cat(path, ".tmp", (char *)NULL)) || !(fp = fopen(tmp, "wb")))
        goto out;
    n = fwrite(key, 1, KEY_LEN, fp); /* written whole, then renamed: no partial key file */
    if (fclose(fp) != 0 || n != KEY_LEN || rename(tmp, path) != 0) { unlink(tmp); goto out; }
    rc = KEY_OK;
out:
    memset(key, 0, sizeof key);
    free(dir); free(vpid); free(path); free(tmp);
    return rc;
}

/* ---- the natives ---- */
/* A rejected account leaves none behind, as the Java side has cleared its fields too. */
static void clear_account(void)
{
    pthread_mutex_lock(&lock);
    put(&g_userid, ""); put(&g_secret, ""); put(&g_readtoken, "");
    put(&g_writetoken, ""); put(&g_appid, "");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint FN(setConfig2)(JNIEnv *env, jobject thiz, jstring cfg, jstring key, jstring iv)
{
    struct rec r;
    int ok = 0;
    if (rec_load(env, thiz, cfg, key, iv, &r) && rec_valid(&r)
        && (*env)->PushLocalFrame(env, 8) == 0) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jfieldID fu = (*env)->GetFieldID(env, cls, "userId", "Ljava/lang/String;");
        jfieldID fr = fu ? (*env)->GetFieldID(env, cls, "readtoken", "Ljava/lang/String;") : NULL;
        jfieldID fw = fr ? (*env)->GetFieldID(env, cls, "writetoken", "Ljava/lang/String;") : NULL;
        jstring su = fw ? (*env)->NewStringUTF(env, r.f[0]) : NULL;
        jstring sr = su ? (*env)->NewStringUTF(env, r.f[2]) : NULL;
        jstring sw = sr ? (*env)->NewStringUTF(env, r.f[3]) : NULL;
        if (sw) {
            pthread_mutex_lock(&lock);
            put(&g_userid, r.f[0]); put(&g_secret, r.f[1]);
            put(&g_readtoken, r.f[2]); put(&g_writetoken, r.f[3]); put(&g_appid, "");
            pthread_mutex_unlock(&lock);
            (*env)->SetObjectField(env, thiz, fu, su);
            (*env)->SetObjectField(env, thiz, fr, sr);
            (*env)->SetObjectField(env, thiz, fw, sw);
            ok = 1;
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    clear_exc(env);
    rec_free(&r);
    if (!ok)
        clear_account();
    return ok;
}

JNIEXPORT jint FN(nSettingsWithAppId)(JNIEnv *env, jobject thiz, jstring japp, jstring jsec,
                                      jstring juid)
{
    char *app = jdup(env, japp), *sec = jdup(env, jsec), *uid = jdup(env, juid);
    int ok = is_appid(app) && is_token(sec) && is_userid(uid);
    (void)thiz;
    if (ok) {
        pthread_mutex_lock(&lock);
        put(&g_appid, app); put(&g_secret, sec); put(&g_userid, uid);
        put(&g_readtoken, ""); put(&g_writetoken, "");
        pthread_mutex_unlock(&lock);
    } else {
        clear_account();
    }
    free(app); free(sec); free(uid);
    return ok;
}

JNIEXPORT void FN(initVideoSettings)(JNIEnv *env, jobject thiz, jstring ju, jstring js,
                                     jstring jr, jstring jw)
{
    char *u = jdup(env, ju), *s = jdup(env, js), *r = jdup(env, jr), *w = jdup(env, jw);
    (void)thiz;
    pthread_mutex_lock(&lock);
    put(&g_userid, u); put(&g_secret, s); put(&g_readtoken, r); put(&g_writetoken, w);
    put(&g_appid, "");
    pthread_mutex_unlock(&lock);
    free(u); free(s); free(r); free(w);
}

JNIEXPORT jbyteArray FN(getConfigData)(JNIEnv *env, jobject thiz, jstring cfg, jstring key,
                                       jstring iv, jint index)
{
    struct rec r;
    int ok = rec_load(env, thiz, cfg, key, iv, &r) && rec_valid(&r) && index >= 0 && index < r.n;
    jbyteArray out = ok ? bytes(env, r.f[index], strlen(r.f[index])) : bytes(env, "", 0);
    rec_free(&r);
    return out;
}

JNIEXPORT void FN(setLocalPath)(JNIEnv *env, jobject thiz, jstring jpath)
{
    char *p = jdup(env, jpath);
    (void)thiz;
    pthread_mutex_lock(&lock);
    put(&g_localpath, p);
    pthread_mutex_unlock(&lock);
    free(p);
}

JNIEXPORT jbyteArray FN(getSign1)(JNIEnv *env, jobject thiz, jstring params)
{ return sign(env, thiz, get(&g_secret), params, NULL, 0); }

JNIEXPORT jbyteArray FN(getSign)(JNIEnv *env, jobject thiz, jstring ts, jstring vpids)
{ return sign(env, thiz, get(&g_secret), ts, vpids, 0); }

JNIEXPORT jbyteArray FN(getWebSign)(JNIEnv *env, jobject thiz, jstring ts, jstring vid)
{ return sign(env, thiz, get(&g_secret), ts, vid, 0); }

JNIEXPORT jbyteArray FN(getTokenSign)(JNIEnv *env, jobject thiz, jstring concated)
{ return sign(env, thiz, get(&g_secret), concated, NULL, 1); }

JNIEXPORT jbyteArray FN(getVideoPoolIdSign)(JNIEnv *env, jobject thiz, jstring vpids)
{ return sign(env, thiz, get(&g_secret), vpids, NULL, 0); }

JNIEXPORT jbyteArray FN(getSignWithConfig)(JNIEnv *env, jobject thiz, jstring params,
                                           jstring cfg, jstring key, jstring iv)
{ return sign(env, thiz, secret_of(env, thiz, cfg, key, iv), params, NULL, 0); }

JNIEXPORT jbyteArray FN(getTokenSignForAccount)(JNIEnv *env, jobject thiz, jstring cfg,
                                                jstring key, jstring iv, jstring concated)
{ return sign(env, thiz, secret_of(env, thiz, cfg, key, iv), concated, NULL, 1); }

JNIEXPORT jbyteArray FN(getData)(JNIEnv *env, jobject thiz, jstring vid, jstring body)
{
    char *in = jdup(env, body);
    unsigned char *out = in ? malloc(strlen(in) + 1) : NULL;
    long n = out ? b64_decode(in, out) : -1;
    jbyteArray r = n > 0 ? bytes(env, out, (size_t)n) : bytes(env, "", 0);
    (void)thiz; (void)vid;
    free(in); free(out);
    return r;
}

JNIEXPORT jint FN(downloadKeyToPath)(JNIEnv *env, jobject thiz, jstring dir, jstring vpid,
                                     jint bitrate, jstring token)
{
    char *sec = get(&g_secret), *uid = get(&g_userid);
    int known = sec && uid;
    (void)thiz;
    free(sec); free(uid);
    return known ? download_key(env, dir, vpid, bitrate, token) : KEY_NO_ACCOUNT;
}

JNIEXPORT jint FN(downloadKeyToPathWithConfig)(JNIEnv *env, jobject thiz, jstring dir,
                                               jstring vpid, jint bitrate, jstring cfg,
                                               jstring key, jstring iv, jstring token)
{
    char *sec = secret_of(env, thiz, cfg, key, iv);
    if (!sec) return KEY_NO_ACCOUNT;
    free(sec);
    return download_key(env, dir, vpid, bitrate, token);
}

JNIEXPORT void FN(tryRunLocalVideoMigrate)(JNIEnv *env, jobject thiz)
{
    char *sec = get(&g_secret), *path = get(&g_localpath);
    if (sec && path && (*env)->PushLocalFrame(env, 4) == 0) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID m = (*env)->GetStaticMethodID(env, cls, "runLocalVideoMigrateInner",
                "(Ljava/lang/String;)V");
        jstring js = m ? (*env)->NewStringUTF(env, sec) : NULL;
        if (js) (*env)->CallStaticVoidMethod(env, cls, m, js);
        if ((*env)->ExceptionCheck(env)) {
            fprintf(stderr, "polyvModule: runLocalVideoMigrateInner failed\n");
            (*env)->ExceptionDescribe(env); /* prints the stack trace and clears it */
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    clear_exc(env);
    free(sec); free(path);
}

/* ---- server.AndroidServer (the old local playback server) ---- */

/* The file <dl>/<name>, else <dl>/<stem>/<name> (stem = name up to its last '.'); malloc'd. */
static unsigned char *read_local(const char *name, size_t *len)
{
    char *dl = get(&g_localpath), *stem = strdup(name), *path;
    unsigned char *data = NULL;
    FILE *f = NULL;
    if (strrchr(stem, '.'))
        *strrchr(stem, '.') = '\0';
    if (dl && (path = cat(dl, "/", name, NULL))) {
        f = fopen(path, "rb");
        free(path);
        if (!f && (path = cat(dl, "/", stem, "/", name, NULL))) {
            f = fopen(path, "rb");
            free(path);
        }
    }
    if (f) {
        fseek(f, 0, SEEK_END);
        long n = ftell(f);
        fseek(f, 0, SEEK_SET);
        if (n >= 0 && (data = malloc((size_t)n + 1)) && fread(data, 1, (size_t)n, f) == (size_t)n) {
            *len = (size_t)n;
        } else {
            free(data);
            data = NULL;
        }
        fclose(f);
    }
    free(dl);
    free(stem);
    return data;
}

/* "/x/y/name?q" -> "name" (a copy) */
static char *base_name(const char *s, size_t n)
{
    const char *end = memchr(s, '?', n) ? memchr(s, '?', n) : s + n, *b = s;
    for (const char *p = s; p < end; p++)
        if (*p == '/')
            b = p + 1;
    char *r = malloc((size_t)(end - b) + 1);
    memcpy(r, b, (size_t)(end - b));
    r[end - b] = '\0';
    return r;
}

/*
 * The playlist of a downloaded video with every segment and key URI pointed at this server
 * ("/<file name>"), or the 16 bytes of its downloaded key; null for anything else. Keys come only
 * from the download folder.
 */
JNIEXPORT jbyteArray JNICALL Java_com_easefun_polyvsdk_server_AndroidServer_getHlsData(JNIEnv *env, jobject thiz,
                                                                                      jstring jurl)
{
    char *url = jdup(env, jurl), *name = url ? base_name(url, strlen(url)) : NULL, *ext;
    jbyteArray result = NULL;
    size_t n = 0;
    unsigned char *data;
    (void)thiz;
    ext = name ? strrchr(name, '.') : NULL;
    if (!ext || strstr(name, "..") || (strcmp(ext, ".m3u8") && strcmp(ext, ".key"))
        || !(data = read_local(name, &n))) {
        free(url);
        free(name);
        return NULL;
    }
    if (!strcmp(ext, ".key")) {
        if (n == KEY_LEN)
            result = bytes(env, data, n);
    } else {
        /* each line: a URI line becomes "/" + its file name; a key tag gets URI="/<file name>" */
        size_t cap = n * 2 + 64, used = 0;
        char *out = malloc(cap), *text = (char *)data;
        data[n] = '\0';
        for (char *line = text, *next; line && *line; line = next) {
            next = strchr(line, '\n');
            size_t len = next ? (size_t)(next - line) : strlen(line);
            if (next)
                next++;
            while (len && line[len - 1] == '\r')
                len--;
            char *uri = memmem(line, len, "URI=\"", 5), *piece;
            if (len && line[0] != '#') {
                piece = base_name(line, len);
                used += (size_t)snprintf(out + used, cap - used, "/%s\n", piece);
                free(piece);
            } else if (uri && memchr(uri + 5, '"', len - (size_t)(uri + 5 - line))) {
                char *close = memchr(uri + 5, '"', len - (size_t)(uri + 5 - line));
                piece = base_name(uri + 5, (size_t)(close - uri - 5));
                used += (size_t)snprintf(out + used, cap - used, "%.*s/%s%.*s\n", (int)(uri + 5 - line), line,
                                         piece, (int)(len - (size_t)(close - line)), close);
                free(piece);
            } else {
                used += (size_t)snprintf(out + used, cap - used, "%.*s\n", (int)len, line);
            }
            if (used >= cap)
                used = cap - 1;
        }
        result = bytes(env, out, used);
        free(out);
    }
    free(data);
    free(url);
    free(name);
    return result;
}

/* ---- screencast: a native of PolyvScreencastHelper, which loads no library itself ---- */
/*
 * screencastPlayerInfoTransmit(Object castObject, String sign, String ts, byte[] dataArr,
 * boolean isEncrypted): hands the key data that the sign server answered to the cast player
 * object before the caller gets the play path. The cast receivers' API is not known here, so the
 * stand-in passes nothing on: it checks what it is given and throws IllegalArgumentException (the
 * caller's onFailed) for a null object, an empty sign or ts, or no key data.
 */
JNIEXPORT void JNICALL Java_com_easefun_polyvsdk_screencast_PolyvScreencastHelper_screencastPlayerInfoTransmit(
        JNIEnv *env, jobject thiz, jobject cast, jstring jsign, jstring jts, jbyteArray data,
        jboolean encrypted)
{
    char *sign = jdup(env, jsign), *ts = jdup(env, jts);
    const char *bad = !cast ? "cast object is null"
                    : !sign || !*sign || !ts || !*ts ? "sign or ts is empty"
                    : !data || (*env)->GetArrayLength(env, data) <= 0 ? "no key data" : NULL;
    (void)thiz; (void)encrypted;
    free(sign); free(ts);
    if (bad) {
        jclass c = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (c) (*env)->ThrowNew(env, c, bad);
    }
}
