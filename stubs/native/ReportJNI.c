/*
 * STAND-IN for the native report engine's JNI layer (libReportJNI), which can't be had here. Each
 * native method of com.lorvetec.api.report.ReportForm is forwarded to the static method of the
 * same name of the Java engine stubs/java/reportengine/ReportEngine.java, which does the work.
 * libReportForm, the engine's core library, is built empty beside it: the Java engine stands for it.
 */
#include <jni.h>

#define ENGINE "reportengine/ReportEngine"

/* Finds the engine's static method; on failure returns (with the Java exception pending). */
#define ENGINE_METHOD(name, sig, ...)                                   \
    jclass cls = (*env)->FindClass(env, ENGINE);                        \
    if (cls == NULL) return __VA_ARGS__;                                \
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, sig);     \
    if (mid == NULL) return __VA_ARGS__;

#define FN(name) Java_com_lorvetec_api_report_ReportForm_ReportForm_1##name

JNIEXPORT jlong JNICALL FN(Create)(JNIEnv *env, jobject self) {
    ENGINE_METHOD("create", "()J", 0)
    return (*env)->CallStaticLongMethod(env, cls, mid);
}

JNIEXPORT void JNICALL FN(Destroy)(JNIEnv *env, jobject self, jlong ptr) {
    ENGINE_METHOD("destroy", "(J)V")
    (*env)->CallStaticVoidMethod(env, cls, mid, ptr);
}

JNIEXPORT jboolean JNICALL FN(BuildSQL)(JNIEnv *env, jobject self, jlong ptr, jstring json) {
    ENGINE_METHOD("buildSQL", "(JLjava/lang/String;)Z", JNI_FALSE)
    return (*env)->CallStaticBooleanMethod(env, cls, mid, ptr, json);
}

JNIEXPORT jlong JNICALL FN(GetSQLSize)(JNIEnv *env, jobject self, jlong ptr) {
    ENGINE_METHOD("getSQLSize", "(J)J", 0)
    return (*env)->CallStaticLongMethod(env, cls, mid, ptr);
}

JNIEXPORT jstring JNICALL FN(GetSQL)(JNIEnv *env, jobject self, jlong ptr) {
    ENGINE_METHOD("getSQL", "(J)Ljava/lang/String;", NULL)
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, ptr);
}

JNIEXPORT jboolean JNICALL FN(BuidTree)(JNIEnv *env, jobject self, jlong ptr, jstring data) {
    ENGINE_METHOD("buidTree", "(JLjava/lang/String;)Z", JNI_FALSE)
    return (*env)->CallStaticBooleanMethod(env, cls, mid, ptr, data);
}

JNIEXPORT jlong JNICALL FN(GetReportFormSize)(JNIEnv *env, jobject self, jlong ptr) {
    ENGINE_METHOD("getReportFormSize", "(J)J", 0)
    return (*env)->CallStaticLongMethod(env, cls, mid, ptr);
}

JNIEXPORT jstring JNICALL FN(GetReportForm)(JNIEnv *env, jobject self, jlong ptr) {
    ENGINE_METHOD("getReportForm", "(J)Ljava/lang/String;", NULL)
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, ptr);
}

JNIEXPORT void JNICALL FN(SortAndSranslateJson)(JNIEnv *env, jobject self, jlong ptr, jstring json) {
    ENGINE_METHOD("sortAndSranslateJson", "(JLjava/lang/String;)V")
    (*env)->CallStaticVoidMethod(env, cls, mid, ptr, json);
}

JNIEXPORT void JNICALL FN(SetFilter)(JNIEnv *env, jobject self, jlong ptr, jstring filter) {
    ENGINE_METHOD("setFilter", "(JLjava/lang/String;)V")
    (*env)->CallStaticVoidMethod(env, cls, mid, ptr, filter);
}

JNIEXPORT void JNICALL FN(SetStatisticsZQ)(JNIEnv *env, jobject self, jlong ptr, jstring filter) {
    ENGINE_METHOD("setStatisticsZQ", "(JLjava/lang/String;)V")
    (*env)->CallStaticVoidMethod(env, cls, mid, ptr, filter);
}
