/*
 * Stand-in for the proxy engine library "ostrichandroid", which can't be had here. It opens no
 * tunnel and moves no traffic: runOstrich reads the config file, marks the engine running and
 * blocks until stopOstrich; isRunning reports whether it runs.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped = PTHREAD_COND_INITIALIZER;
static int running;

JNIEXPORT void JNICALL Java_com_android_myway_ostrich_NetService_runOstrich(
		JNIEnv *env, jobject self, jstring configPath, jstring protectPath) {
	const char *path = (*env)->GetStringUTFChars(env, configPath, NULL);
	FILE *config = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, configPath, path);
	if (config == NULL) {
		return; /* no config, no engine */
	}
	char buffer[4096];
	while (fread(buffer, 1, sizeof buffer, config) > 0) {
	}
	fclose(config);
	pthread_mutex_lock(&lock);
	running = 1;
	while (running) {
		pthread_cond_wait(&stopped, &lock);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_android_myway_ostrich_NetService_stopOstrich(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	running = 0;
	pthread_cond_broadcast(&stopped);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_android_myway_ostrich_MainActivity_isRunning(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	jboolean result = running ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return result;
}
