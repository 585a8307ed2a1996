/*
 * Stands in for the native motion library libAutoDriveBh, which can't be had: a small working
 * replacement for the calls that AutoJudgeDriveStateService makes once a second. Each cycle's
 * samples move the motion state when NativeSubmitMotionFinished ends the cycle.
 */
#include <math.h>
#include "com_dorvotro_drive_dna_libDriveBh_AutoDriveBh.h"

#define STATIONARY 1
#define DETECT 2
#define PRESTARTDRIVE 3
#define DRIVING 4

#define GRAVITY 9.80665f
#define MOTION_THRESHOLD 0.6f   /* m/s2 off gravity counts as moving */
#define DRIVING_SPEED (15 / 3.6f) /* m/s */
#define MOVING_SPEED 1.0f       /* m/s */
#define DETECT_CYCLES 2
#define QUIET_CYCLES 3

static int state = STATIONARY;
static int movingCycles, quietCycles;
/* this cycle's samples */
static int moving, fastGps, movingGps;

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_AutoDriveBh_NativeQueryMotionState
		(JNIEnv *env, jclass cls) {
	return state;
}

/* calls take with the three float fields of each element of the array that is not null */
static int each(JNIEnv *env, jobjectArray data, const char *const fields[3],
		void (*take)(float, float, float)) {
	if (data == NULL)
		return 1;
	jsize n = (*env)->GetArrayLength(env, data);
	for (jsize i = 0; i < n; i++) {
		jobject o = (*env)->GetObjectArrayElement(env, data, i);
		if (o == NULL)
			continue;
		jclass c = (*env)->GetObjectClass(env, o);
		float v[3];
		for (int k = 0; k < 3; k++)
			v[k] = (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, fields[k], "F"));
		take(v[0], v[1], v[2]);
		(*env)->DeleteLocalRef(env, c);
		(*env)->DeleteLocalRef(env, o);
	}
	return 0;
}

static const char *const MOTION[3] = {"mx", "my", "mz"};

static void takeAcc(float x, float y, float z) {
	if (fabsf(sqrtf(x * x + y * y + z * z) - GRAVITY) > MOTION_THRESHOLD)
		moving = 1;
}

static void takeGps(float speed, float direction, float radius) {
	if (speed > DRIVING_SPEED)
		fastGps = 1;
	if (speed > MOVING_SPEED)
		movingGps = 1;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_AutoDriveBh_NativeSubmitMotionAcc
		(JNIEnv *env, jclass cls, jobjectArray data) {
	return each(env, data, MOTION, takeAcc);
}

/* world-frame acceleration and the magnetometer are taken but move no state here */
JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_AutoDriveBh_NativeSubmitMotionRRAcc
		(JNIEnv *env, jclass cls, jobjectArray data) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_AutoDriveBh_NativeSubmitMotionMagneto
		(JNIEnv *env, jclass cls, jobjectArray data) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_AutoDriveBh_NativeSubmitMotionGPS
		(JNIEnv *env, jclass cls, jobjectArray data) {
	static const char *const GPS[3] = {"speed", "direction", "radius"};
	return each(env, data, GPS, takeGps);
}

JNIEXPORT void JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_AutoDriveBh_NativeSubmitMotionFinished
		(JNIEnv *env, jclass cls, jint cur_state) {
	switch (cur_state) {
	case STATIONARY:
		if (moving) {
			state = DETECT;
			movingCycles = 0;
		}
		break;
	case DETECT:
		if (!moving)
			state = STATIONARY;
		else if (++movingCycles >= DETECT_CYCLES)
			state = PRESTARTDRIVE;
		break;
	case PRESTARTDRIVE:
		if (fastGps) {
			state = DRIVING;
			quietCycles = 0;
		} else if (!moving) {
			state = DETECT;
			movingCycles = 0;
		}
		break;
	case DRIVING:
		quietCycles = movingGps ? 0 : quietCycles + 1;
		if (quietCycles >= QUIET_CYCLES) {
			state = DETECT;
			movingCycles = 0;
		}
		break;
	}
	moving = fastGps = movingGps = 0;
}
