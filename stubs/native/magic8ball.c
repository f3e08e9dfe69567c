/*
 * Stand-in for the native renderer libmagic8ball (not available here). It implements the natives of
 * com.belrera.magic8ballshared.GLESProxy plainly and draws nothing: it keeps what it is given
 * (skin, background, answer, orientation, camera texture), reports it through
 * MainActivity.logMessage, picks answers and calls MainActivity back as the renderer does, and
 * counts frames for the FPS figure.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define ANSWER_KINDS 20
#define TAP_SLOP_PX 10.0f

static jclass g_activityClass = NULL;

static int g_answer = -1;
static int g_displayOrientation = 0;
static int g_surfaceWidth = 0, g_surfaceHeight = 0;
static int g_cameraWidth = 0, g_cameraHeight = 0, g_cameraRotation = 0;
static char g_skin[256] = "", g_background[256] = "";
static float g_dragX = 0.0f, g_dragY = 0.0f;
static int g_dragMoved = 0;
static long g_frames = 0;
static double g_windowStart = 0.0, g_fps = 0.0;

/* Called only from natives that Java calls, so FindClass resolves through the app's class loader. */
static jclass activityClass(JNIEnv *env)
{
    if (g_activityClass == NULL) {
        jclass localClass = (*env)->FindClass(env, "com/belrera/magic8ballshared/MainActivity");
        g_activityClass = (jclass)(*env)->NewGlobalRef(env, localClass);
        (*env)->DeleteLocalRef(env, localClass);
        srand((unsigned)time(NULL));
    }
    return g_activityClass;
}

static void logMessage(JNIEnv *env, const char *format, ...) __attribute__((format(printf, 2, 3)));

static void logMessage(JNIEnv *env, const char *format, ...)
{
    char text[512];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof(text), format, args);
    va_end(args);

    jclass cls = activityClass(env);
    jmethodID method = (*env)->GetStaticMethodID(env, cls, "logMessage", "(Ljava/lang/String;)V");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, cls, method, message);
    (*env)->DeleteLocalRef(env, message);
}

static int situationAnswer(JNIEnv *env)
{
    jclass cls = activityClass(env);
    return (*env)->CallStaticIntMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "getSituationAnswer", "()I"));
}

/* One answer: MainActivity.onStartAnswer decides whether it may start; a refusal shows the
 * situation message instead. answer < 0 picks one of the twenty answers at random. */
static void runAnswer(JNIEnv *env, int answer, jboolean doShake, jboolean isClick)
{
    jclass cls = activityClass(env);
    jmethodID onStart = (*env)->GetStaticMethodID(env, cls, "onStartAnswer", "(ZZ)Z");
    if (!(*env)->CallStaticBooleanMethod(env, cls, onStart, doShake, isClick)) {
        g_answer = situationAnswer(env);
        logMessage(env, "renderer: answer refused, showing situation %d", g_answer);
        return;
    }

    int kind = answer < 0 ? rand() % ANSWER_KINDS : answer;
    jboolean up = (*env)->CallStaticBooleanMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "getAnswerDirection", "(I)Z"), kind);
    g_answer = kind;
    logMessage(env, "renderer: answer %d direction %s", kind, up ? "up" : "down");

    (*env)->CallStaticVoidMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "onEndAnswer", "(I)V"), kind);
}

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void keepString(JNIEnv *env, jstring value, char *dest, size_t size)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(dest, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_belrera_magic8ballshared_GLESProxy_##name

NATIVE(void, onSurfaceCreated)(JNIEnv *env, jclass cls, jint textureId, jboolean isTablet)
{
    logMessage(env, "renderer: surface created, camera texture %d, tablet %d", textureId, isTablet);
}

NATIVE(void, onSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
    g_surfaceWidth = width;
    g_surfaceHeight = height;
    logMessage(env, "renderer: surface %dx%d", width, height);
}

/* Frames per second over the current window of at most one second. */
NATIVE(jdouble, onDrawFrame)(JNIEnv *env, jclass cls, jboolean renderCamera)
{
    double t = now();
    if (g_windowStart == 0.0) {
        g_windowStart = t;
        g_frames = 0;
    }
    ++g_frames;
    double elapsed = t - g_windowStart;
    if (elapsed > 0.0) {
        g_fps = g_frames / elapsed;
    }
    if (elapsed >= 1.0) {
        g_windowStart = t;
        g_frames = 0;
    }
    return g_fps;
}

static int withinSlop(float dx, float dy)
{
    return dx <= TAP_SLOP_PX && dx >= -TAP_SLOP_PX && dy <= TAP_SLOP_PX && dy >= -TAP_SLOP_PX;
}

NATIVE(void, beginDrag)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    g_dragX = x;
    g_dragY = y;
    g_dragMoved = 0;
}

NATIVE(void, drag)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    if (!withinSlop(x - g_dragX, y - g_dragY)) {
        g_dragMoved = 1;
    }
}

/* A tap on the ball shakes it and starts an answer. */
NATIVE(void, endDrag)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    if (!g_dragMoved && withinSlop(x - g_dragX, y - g_dragY)) {
        runAnswer(env, -1, JNI_TRUE, JNI_TRUE);
    }
}

NATIVE(void, startAnswer)(JNIEnv *env, jclass cls, jint answer, jboolean doShake)
{
    runAnswer(env, answer, doShake, JNI_FALSE);
}

NATIVE(void, setAnswer)(JNIEnv *env, jclass cls, jint answer)
{
    g_answer = answer;
    logMessage(env, "renderer: answer set to %d", answer);
}

NATIVE(void, startProgress)(JNIEnv *env, jclass cls, jboolean start)
{
    logMessage(env, "renderer: progress %s", start ? "started" : "stopped");
}

NATIVE(void, setUseBackgroundTexture)(JNIEnv *env, jclass cls, jboolean use)
{
    logMessage(env, "renderer: background texture %s", use ? "on" : "off");
}

NATIVE(void, setDisplayOrientation)(JNIEnv *env, jclass cls, jint rotation)
{
    g_displayOrientation = rotation;
    logMessage(env, "renderer: display rotation %d", rotation);
}

NATIVE(void, setCameraTextureSizeAndRotation)(JNIEnv *env, jclass cls, jint width, jint height, jint rotation)
{
    g_cameraWidth = width;
    g_cameraHeight = height;
    g_cameraRotation = rotation;
    logMessage(env, "renderer: camera texture %dx%d rotation %d", width, height, rotation);
}

NATIVE(void, setSkin)(JNIEnv *env, jclass cls, jstring name, jstring imagePath)
{
    char path[512];
    keepString(env, name, g_skin, sizeof(g_skin));
    keepString(env, imagePath, path, sizeof(path));
    logMessage(env, "renderer: skin %s from %s", g_skin, path);
}

NATIVE(void, setBackground)(JNIEnv *env, jclass cls, jstring name, jstring imagePath)
{
    char path[512];
    keepString(env, name, g_background, sizeof(g_background));
    keepString(env, imagePath, path, sizeof(path));
    logMessage(env, "renderer: background %s from %s", g_background, path);
}
