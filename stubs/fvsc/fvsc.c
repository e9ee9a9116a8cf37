/*
 * STAND-IN of libfvsc, the camera maker's native video and network core, which is not part of
 * this project and is not rebuilt here. It implements every native method of FvscCoreImpl and
 * FvscCoreFactoryImpl with plain behaviour, so that the app runs in Robolectric:
 *
 * - Its cameras, as if on the network and known to the server, are read at FvscLibInit from the
 *   text file named by the Java system property fvsc.cameras, one a line:
 *   MAC IP SERIAL PASSWORD STATUS UPNP   (status 1 online, 0 offline; '#' starts a comment).
 *   With no such file there is no server.
 * - Events are queued and handed to the listener, in order, by FvscLoop; never from inside the
 *   call that caused them.
 * - The renderer is stood in for: while a camera is shown, it is drawn into the video window as
 *   one solid colour.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_CAMS 32
#define MAX_EVENTS 128
#define STR 64

struct cam {
	char mac[STR], ip[STR], serial[STR], pass[STR];
	int status, upnp;
	/* the settings the camera reports: video size, fps, brightness, contrast, video mode, record */
	int vsize, fps, brightness, contrast, video_mode, pir_switch;
};

enum { EV_CALL, EV_STATUS, EV_INFO };
enum { CALL_CONNECTED, CALL_END, CALL_ERROR }; /* FvscCore.State's constants, in its order */
static const char *state_names[] = { "Call_Connected", "Call_End", "Call_Error" };

struct event {
	int type;
	char s1[STR], s2[STR];
	int v[6];
};

static struct cam cams[MAX_CAMS];
static int ncams, server;
static struct event events[MAX_EVENTS];
static int ev_head, ev_count;
static jobject listener, core, window;
static int win_w, win_h;
static int shown = -1, pending = -1, pending_local, drawn;

static void copy(JNIEnv *env, char *dst, jstring src) {
	dst[0] = 0;
	if (!src)
		return;
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	snprintf(dst, STR, "%s", s);
	(*env)->ReleaseStringUTFChars(env, src, s);
}

static struct event *push(int type) {
	if (ev_count == MAX_EVENTS) {
		fprintf(stderr, "fvsc stand-in: event queue full, event dropped\n");
		return NULL;
	}
	struct event *e = &events[(ev_head + ev_count++) % MAX_EVENTS];
	memset(e, 0, sizeof *e);
	e->type = type;
	return e;
}

static void push_call(int state, int code) {
	struct event *e = push(EV_CALL);
	if (e) {
		e->v[0] = state;
		e->v[1] = code;
	}
}

/* serial may be NULL: the listener then gets a null serial */
static void push_status(const char *serial, const char *mac, int status, int upnp) {
	struct event *e = push(EV_STATUS);
	if (e) {
		snprintf(e->s1, STR, "%s", serial ? serial : "");
		snprintf(e->s2, STR, "%s", mac);
		e->v[0] = status;
		e->v[1] = upnp;
	}
}

static int find_cam(const char *mac) {
	for (int i = 0; i < ncams; i++)
		if (!strcmp(cams[i].mac, mac))
			return i;
	return -1;
}

/* length of the first three numbers of an IPv4 address, with their dots: "10.1.2." */
static int net_prefix(const char *ip) {
	int dots = 0;
	for (int i = 0; ip[i]; i++)
		if (ip[i] == '.' && ++dots == 3)
			return i + 1;
	return -1;
}

static void load_cameras(JNIEnv *env) {
	ncams = 0;
	server = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "fvsc.cameras"));
	char file[1024] = "";
	if (path) {
		const char *s = (*env)->GetStringUTFChars(env, path, NULL);
		snprintf(file, sizeof file, "%s", s);
		(*env)->ReleaseStringUTFChars(env, path, s);
	}
	FILE *f = file[0] ? fopen(file, "r") : NULL;
	if (!f)
		return;
	server = 1;
	char line[512];
	while (ncams < MAX_CAMS && fgets(line, sizeof line, f)) {
		struct cam *c = &cams[ncams];
		if (line[0] == '#' || sscanf(line, "%63s %63s %63s %63s %d %d", c->mac, c->ip, c->serial, c->pass,
				&c->status, &c->upnp) != 6)
			continue;
		c->vsize = 1;
		c->fps = 15;
		c->brightness = 128;
		c->contrast = 128;
		c->video_mode = 0;
		c->pir_switch = 0;
		ncams++;
	}
	fclose(f);
}

static void release_refs(JNIEnv *env) {
	if (listener)
		(*env)->DeleteGlobalRef(env, listener);
	if (core)
		(*env)->DeleteGlobalRef(env, core);
	if (window)
		(*env)->DeleteGlobalRef(env, window);
	listener = core = window = NULL;
	ev_count = 0;
	shown = pending = -1;
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscLibInit(JNIEnv *env, jobject thiz,
		jobject l, jobject userdata, jstring config_file, jstring factory_config) {
	release_refs(env);
	listener = (*env)->NewGlobalRef(env, l);
	core = (*env)->NewGlobalRef(env, thiz);
	load_cameras(env);
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscLibFinishConfig(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscLibStop(JNIEnv *env, jobject thiz) {
	release_refs(env);
}

static int deliver(JNIEnv *env, struct event *e) {
	(*env)->PushLocalFrame(env, 16);
	jclass lc = (*env)->GetObjectClass(env, listener);
	jstring s1 = e->s1[0] ? (*env)->NewStringUTF(env, e->s1) : NULL;
	if (e->type == EV_CALL) {
		jclass sc = (*env)->FindClass(env, "com/garranor/fvsc/core/FvscCore$State");
		jfieldID f = (*env)->GetStaticFieldID(env, sc, state_names[e->v[0]], "Lcom/garranor/fvsc/core/FvscCore$State;");
		jobject state = (*env)->GetStaticObjectField(env, sc, f);
		jmethodID m = (*env)->GetMethodID(env, lc, "callState",
				"(Lcom/garranor/fvsc/core/FvscCore;Lcom/garranor/fvsc/core/FvscCore$State;ILjava/lang/String;)V");
		(*env)->CallVoidMethod(env, listener, m, core, state, e->v[1], (*env)->NewStringUTF(env, state_names[e->v[0]]));
	} else if (e->type == EV_STATUS) {
		jmethodID m = (*env)->GetMethodID(env, lc, "reportCamStatus",
				"(Lcom/garranor/fvsc/core/FvscCore;Ljava/lang/String;Ljava/lang/String;II)V");
		(*env)->CallVoidMethod(env, listener, m, core, s1, (*env)->NewStringUTF(env, e->s2), e->v[0], e->v[1]);
	} else {
		jmethodID m = (*env)->GetMethodID(env, lc, "reportCamInfo",
				"(Lcom/garranor/fvsc/core/FvscCore;IIIIIILjava/lang/String;)V");
		(*env)->CallVoidMethod(env, listener, m, core, e->v[0], e->v[1], e->v[2], e->v[3], e->v[4], e->v[5], s1);
	}
	(*env)->PopLocalFrame(env, NULL);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* the renderer's stand-in: the shown camera is one solid colour, made from its MAC */
static void draw(JNIEnv *env) {
	unsigned int colour = 5381;
	for (const char *p = cams[shown].mac; *p; p++)
		colour = colour * 33 + (unsigned char)*p;
	colour |= 0xff000000u;
	jintArray frame = (*env)->NewIntArray(env, win_w * win_h);
	jint row[win_w];
	for (int x = 0; x < win_w; x++)
		row[x] = (jint)colour;
	for (int y = 0; y < win_h; y++)
		(*env)->SetIntArrayRegion(env, frame, y * win_w, win_w, row);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, window), "drawFrame", "([III)V");
	(*env)->CallVoidMethod(env, window, m, frame, win_w, win_h);
	(*env)->DeleteLocalRef(env, frame);
	drawn = 1;
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscLoop(JNIEnv *env, jobject thiz) {
	if (!listener)
		return;
	if (pending >= 0) {
		struct cam *c = &cams[pending];
		shown = pending;
		pending = -1;
		drawn = 0;
		if (pending_local) {
			struct event *e = push(EV_INFO);
			if (e) {
				int v[6] = { c->vsize, c->fps, c->brightness, c->contrast, c->video_mode, c->pir_switch };
				memcpy(e->v, v, sizeof v);
				snprintf(e->s1, STR, "1.0");
			}
		}
		push_call(CALL_CONNECTED, 0);
	}
	/* only the events queued before this loop: those that callbacks cause wait for the next */
	for (int n = ev_count; n > 0 && ev_count > 0 && listener; n--) {
		struct event e = events[ev_head];
		ev_head = (ev_head + 1) % MAX_EVENTS;
		ev_count--;
		if (deliver(env, &e))
			return;
	}
	if (shown >= 0 && window && win_w > 0 && win_h > 0 && !drawn)
		draw(env);
}

JNIEXPORT jint JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscShowCam(JNIEnv *env, jobject thiz,
		jstring jmac, jstring jtarget, jstring jpass, jint id, jint video_ch) {
	char mac[STR], target[STR], pass[STR], host[STR + 3];
	copy(env, mac, jmac);
	copy(env, target, jtarget);
	copy(env, pass, jpass);
	int i = find_cam(mac);
	int local = (id == 2);
	if (i >= 0)
		snprintf(host, sizeof host, "//%s/", cams[i].ip);
	/* locally by the RTSP URL that names the camera's IP; else through the server by serial */
	if (i < 0 || !cams[i].status || (local ? !strstr(target, host) : strcmp(target, cams[i].serial) != 0)) {
		push_call(CALL_ERROR, 404);
		return -1;
	}
	if (strcmp(pass, cams[i].pass)) {
		push_call(CALL_ERROR, 401);
		return -1;
	}
	shown = -1;
	pending = i;
	pending_local = local;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscStopShowCam(JNIEnv *env, jobject thiz) {
	shown = pending = -1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscControlCam(JNIEnv *env, jobject thiz,
		jint cmd, jstring jpass, jint para) {
	char pass[STR];
	copy(env, pass, jpass);
	return (shown >= 0 && !strcmp(pass, cams[shown].pass)) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscConfigCam(JNIEnv *env, jobject thiz,
		jint video_size, jint fps, jint gplate, jint awb, jstring r_password, jstring l_password, jint video_mode,
		jint pir_switch) {
	char new_pass[STR], old_pass[STR];
	copy(env, new_pass, r_password);
	copy(env, old_pass, l_password);
	if (shown < 0 || strcmp(old_pass, cams[shown].pass))
		return -1;
	struct cam *c = &cams[shown];
	c->vsize = video_size;
	c->fps = fps;
	c->brightness = gplate;
	c->contrast = awb;
	c->video_mode = video_mode;
	if (pir_switch != -1)
		c->pir_switch = pir_switch;
	if (new_pass[0] && strcmp(new_pass, "NULL"))
		snprintf(c->pass, STR, "%s", new_pass);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscQueryCamStatus(JNIEnv *env, jobject thiz,
		jstring jmac) {
	char mac[STR];
	if (!server)
		return -1;
	copy(env, mac, jmac);
	int i = find_cam(mac);
	if (i < 0)
		push_status(NULL, mac, 404, 0);
	else
		push_status(cams[i].serial, mac, cams[i].status, cams[i].upnp);
	return 0;
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_FvscSearchCam(JNIEnv *env, jobject thiz,
		jstring jip) {
	char ip[STR];
	copy(env, ip, jip);
	int n = net_prefix(ip);
	for (int i = 0; i < ncams && n > 0; i++)
		if (net_prefix(cams[i].ip) == n && !strncmp(cams[i].ip, ip, n))
			push_status(cams[i].ip, cams[i].mac, 1000, 0);
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_UaSetVideoWindowId(JNIEnv *env, jobject thiz,
		jobject wid, jint w, jint h) {
	if (window)
		(*env)->DeleteGlobalRef(env, window);
	window = wid ? (*env)->NewGlobalRef(env, wid) : NULL;
	win_w = w;
	win_h = h;
	drawn = 0;
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_UaNetworkReachableDetectedByAndroid(JNIEnv *env,
		jobject thiz, jint reachable) {
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreImpl_UaSetScreenStatusByAndroid(JNIEnv *env,
		jobject thiz, jint screen_on) {
}

JNIEXPORT void JNICALL Java_com_garranor_fvsc_core_FvscCoreFactoryImpl_setDebugMode(JNIEnv *env, jobject thiz,
		jboolean enable) {
}
