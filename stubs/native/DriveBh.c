/*
 * Stands in for the native behaviour library libDriveBh, which can't be had: a small working
 * replacement for the calls that DriveBh makes. It sums the GPS distance of a trip and reports
 * driving events to DriveBhHandler.notifyDriveBhHappened.
 */
#include <math.h>
#include <string.h>
#include "com_dorvotro_drive_dna_libDriveBh_DriveBh.h"

#define PKG "com/dorvotro/drive_dna/libDriveBh/"
#define RESULT_SUCCEED 0
#define RESULT_ERROR 1

/* event ids, as GainDriveData.GainDriveBhListener switches on them */
#define EVENT_DECELERATION 4
#define EVENT_ACCELERATION 5
#define EVENT_TURN 6
#define EVENT_OVERSPEED 7
#define EVENT_FATIGUE 8
#define EVENT_BRAKING 29

#define HARD_ACC 3.0f         /* m/s2 along y (forward) and x (side) */
#define BRAKING_ACC 6.0f      /* m/s2 backwards */
#define OVERSPEED (120 / 3.6) /* m/s */
#define FATIGUE_SECONDS (4 * 3600)
#define EARTH_RADIUS 6371000.0
#define TYPE_LINEAR_ACCELERATION 10

typedef struct { float x, y, z; jint time; } Sample;
typedef struct { int sign; float peakValue; Sample peak; } Burst; /* sign 0: no burst */
typedef struct { double lon, lat, alt; float speed, direction, radius; jlong time; } Point;

static struct {
	double distance;
	int hasGps;
	Point last;        /* newest GPS point */
	jlong firstTime;   /* first GPS time of the trip, in seconds */
	int overspeed, fatigue;
	Burst along, side; /* y and x axis */
} st;

static jobject newObject(JNIEnv *env, const char *name) {
	jclass cls = (*env)->FindClass(env, name);
	return (*env)->AllocObject(env, cls);
}

static jobject gpsObject(JNIEnv *env) {
	if (!st.hasGps)
		return NULL;
	jobject o = newObject(env, PKG "GPSData");
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, "longitude", "D"), st.last.lon);
	(*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, "latitude", "D"), st.last.lat);
	(*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, "altitude", "D"), st.last.alt);
	(*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, "speed", "F"), st.last.speed);
	(*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, "direction", "F"), st.last.direction);
	(*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, "radius", "F"), st.last.radius);
	(*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, "time", "J"), st.last.time);
	return o;
}

static jobject sensorObject(JNIEnv *env, const Sample *s) {
	jobject m = newObject(env, PKG "MotionData");
	jclass mc = (*env)->GetObjectClass(env, m);
	(*env)->SetFloatField(env, m, (*env)->GetFieldID(env, mc, "mx", "F"), s->x);
	(*env)->SetFloatField(env, m, (*env)->GetFieldID(env, mc, "my", "F"), s->y);
	(*env)->SetFloatField(env, m, (*env)->GetFieldID(env, mc, "mz", "F"), s->z);
	(*env)->SetIntField(env, m, (*env)->GetFieldID(env, mc, "time", "I"), s->time);
	jobjectArray arr = (*env)->NewObjectArray(env, 1, mc, m);
	jobject o = newObject(env, PKG "SensorData");
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "sensorType", "I"), TYPE_LINEAR_ACCELERATION);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "motionDatas", "[L" PKG "MotionData;"), arr);
	return o;
}

/* reports one event to every listener; false when a listener threw */
static int notify(JNIEnv *env, int event, const Sample *s) {
	jclass handler = (*env)->FindClass(env, PKG "DriveBhHandler");
	jmethodID m = (*env)->GetStaticMethodID(env, handler, "notifyDriveBhHappened",
			"(IL" PKG "GPSData;L" PKG "SensorData;)V");
	jobject gps = gpsObject(env);
	jobject sensor = s ? sensorObject(env, s) : NULL;
	(*env)->CallStaticVoidMethod(env, handler, m, event, gps, sensor);
	(*env)->DeleteLocalRef(env, gps);
	(*env)->DeleteLocalRef(env, sensor);
	(*env)->DeleteLocalRef(env, handler);
	return !(*env)->ExceptionCheck(env);
}

static void reset(void) {
	memset(&st, 0, sizeof st);
}

/* follows one axis: a burst begins past the threshold and is reported once, with its peak, when
 * the axis comes back */
static int follow(JNIEnv *env, Burst *b, float v, const Sample *s, int positive, int negative) {
	int sign = v > HARD_ACC ? 1 : v < -HARD_ACC ? -1 : 0;
	if (b->sign && sign != b->sign) {
		int event = b->sign > 0 ? positive : b->peakValue < -BRAKING_ACC ? EVENT_BRAKING : negative;
		b->sign = 0;
		if (!notify(env, event, &b->peak))
			return 0;
	}
	if (sign && (!b->sign || fabsf(v) > fabsf(b->peakValue))) {
		b->sign = sign;
		b->peakValue = v;
		b->peak = *s;
	}
	return 1;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeInitDriveBhLib
		(JNIEnv *env, jclass cls, jbyteArray sensors) {
	jbyte linearAcc = 0;
	if (sensors == NULL || (*env)->GetArrayLength(env, sensors) < 2)
		return RESULT_ERROR;
	(*env)->GetByteArrayRegion(env, sensors, 1, 1, &linearAcc);
	if (!linearAcc)
		return RESULT_ERROR;
	reset();
	return RESULT_SUCCEED;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeGetDriveBhParameter
		(JNIEnv *env, jclass cls, jobject parameter) {
	/* accelerometer, gyro, gravity, orientation, GPS: this library uses the first and the last */
	jbyte switches[5] = {1, 0, 0, 0, 1};
	jbyte rates[5] = {1, 1, 1, 1, 1};
	if (parameter == NULL)
		return RESULT_ERROR;
	jclass c = (*env)->GetObjectClass(env, parameter);
	jbyteArray s = (*env)->NewByteArray(env, 5), r = (*env)->NewByteArray(env, 5);
	(*env)->SetByteArrayRegion(env, s, 0, 5, switches);
	(*env)->SetByteArrayRegion(env, r, 0, 5, rates);
	(*env)->SetObjectField(env, parameter, (*env)->GetFieldID(env, c, "sensorSwitchArray", "[B"), s);
	(*env)->SetObjectField(env, parameter, (*env)->GetFieldID(env, c, "sensorRateArray", "[B"), r);
	(*env)->SetIntField(env, parameter, (*env)->GetFieldID(env, c, "intervalForHandler", "I"), 1000);
	return RESULT_SUCCEED;
}

/* hands each element of the array that is not null to take; false when take failed */
static jint each(JNIEnv *env, jobjectArray data, int (*take)(JNIEnv *, jobject, jclass)) {
	if (data == NULL)
		return RESULT_ERROR;
	jsize n = (*env)->GetArrayLength(env, data);
	for (jsize i = 0; i < n; i++) {
		jobject o = (*env)->GetObjectArrayElement(env, data, i);
		if (o == NULL)
			continue;
		jclass c = (*env)->GetObjectClass(env, o);
		int ok = take(env, o, c);
		(*env)->DeleteLocalRef(env, c);
		(*env)->DeleteLocalRef(env, o);
		if (!ok)
			return RESULT_ERROR;
	}
	return RESULT_SUCCEED;
}

static int takeAcc(JNIEnv *env, jobject o, jclass c) {
	Sample s = {
		(*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "mx", "F")),
		(*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "my", "F")),
		(*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "mz", "F")),
		(*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, "time", "I"))};
	return follow(env, &st.along, s.y, &s, EVENT_ACCELERATION, EVENT_DECELERATION)
			&& follow(env, &st.side, s.x, &s, EVENT_TURN, EVENT_TURN);
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeAccDataHandler
		(JNIEnv *env, jclass cls, jobjectArray data) {
	return each(env, data, takeAcc);
}

static double greatCircle(const Point *a, const Point *b) {
	double rad = M_PI / 180;
	double dLat = (b->lat - a->lat) * rad, dLon = (b->lon - a->lon) * rad;
	double h = sin(dLat / 2) * sin(dLat / 2)
			+ cos(a->lat * rad) * cos(b->lat * rad) * sin(dLon / 2) * sin(dLon / 2);
	return 2 * EARTH_RADIUS * asin(sqrt(h));
}

static int takeGps(JNIEnv *env, jobject o, jclass c) {
	Point p = {
		(*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "longitude", "D")),
		(*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "latitude", "D")),
		(*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "altitude", "D")),
		(*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "speed", "F")),
		(*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "direction", "F")),
		(*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, "radius", "F")),
		(*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, "time", "J"))};
	if (st.hasGps)
		st.distance += greatCircle(&st.last, &p);
	else
		st.firstTime = p.time;
	st.last = p;
	st.hasGps = 1;
	if (p.speed <= OVERSPEED) {
		st.overspeed = 0;
	} else if (!st.overspeed) {
		st.overspeed = 1;
		if (!notify(env, EVENT_OVERSPEED, NULL))
			return 0;
	}
	if (p.time - st.firstTime > FATIGUE_SECONDS && !st.fatigue) {
		st.fatigue = 1;
		return notify(env, EVENT_FATIGUE, NULL);
	}
	return 1;
}

/* points in time order; the distance runs on from the last point of the previous call */
JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeGpsDataHandler
		(JNIEnv *env, jclass cls, jobjectArray data) {
	return each(env, data, takeGps);
}

JNIEXPORT jdouble JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeGetDistance
		(JNIEnv *env, jclass cls) {
	return st.distance;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeUninitDriveBhLib
		(JNIEnv *env, jclass cls) {
	reset();
	return RESULT_SUCCEED;
}
