/*
 * DeviceCtrlProtocolJni.c - a STAND-IN replacement for the native library DeviceCtrlProtocolJni
 * behind com.lanrator.androiddevicectrl.NativeInterface. It is not the real product library: it
 * speaks a small plain-text UDP protocol that stubs/BoxStandIn.java understands.
 *
 * Wire format: UTF-8, one UDP datagram per message.
 *   phone (port 48020) -> box (port 48001): "CMD arg1 arg2 ...", arguments separated by one space;
 *     string arguments are escaped: bytes <= 0x20, '%' and 0x7f become %XX (hex).
 *   box -> phone (to the sender's address and port):
 *     "FOUND <seq> <type> <ip> <name...>"  search answer (name is the rest of the datagram)
 *     "MSG <id> <value...>"                handed to OnJniStringCallBack(id, value)
 * The search goes to the addresses in env DEVICECTRL_SEARCH_ADDRS (comma-separated), default
 * 255.255.255.255.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>
#include <unistd.h>
#include <fcntl.h>
#include <errno.h>
#include <poll.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define PHONE_PORT 48020
#define BOX_PORT 48001
#define SERVER_PORT 48030
#define MSG_CONNECTING 10021
#define MSG_INTERRUPT 10022
#define MAX_DEV 64

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_lanrator_androiddevicectrl_NativeInterface_##name

typedef struct { int type; char ip[64]; char name[256]; } Dev;

static JavaVM *g_vm;
static jclass g_cls;
static jmethodID g_cb;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;	/* socket, device list */
static pthread_mutex_t g_life = PTHREAD_MUTEX_INITIALIZER;	/* init, release, checker */
static int g_sock = -1;
static volatile int g_run;
static int g_rx_on;
static pthread_t g_rx;
static Dev g_dev[MAX_DEV];
static int g_ndev;
static unsigned g_seq;
static volatile int g_chk_run;
static int g_chk_on;
static pthread_t g_chk;
static char g_chk_ip[64];
static int g_chk_port;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

/* The class handed to the first static native is kept: a native thread can't find it itself. */
static void remember(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	if (!g_vm)
		(*env)->GetJavaVM(env, &g_vm);
	if (!g_cls && cls) {
		g_cls = (*env)->NewGlobalRef(env, cls);
		g_cb = (*env)->GetStaticMethodID(env, g_cls, "OnJniStringCallBack", "(ILjava/lang/String;)V");
		if (!g_cb)
			(*env)->ExceptionClear(env);
	}
	pthread_mutex_unlock(&g_lock);
}

/* Java string -> malloc'd UTF-8 (never NULL). */
static char *jutf8(JNIEnv *env, jstring s)
{
	jsize n = s ? (*env)->GetStringLength(env, s) : 0, i;
	jchar *u = malloc((n + 1) * sizeof(jchar));
	unsigned char *o = malloc(n * 3 + 1), *p = o;

	if (n)
		(*env)->GetStringRegion(env, s, 0, n, u);
	for (i = 0; i < n; i++) {
		unsigned c = u[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
		else if (c >= 0xD800 && c < 0xE000)
			c = 0xFFFD;
		if (c < 0x80) {
			*p++ = c;
		} else if (c < 0x800) {
			*p++ = 0xC0 | c >> 6;
			*p++ = 0x80 | (c & 0x3F);
		} else if (c < 0x10000) {
			*p++ = 0xE0 | c >> 12;
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		} else {
			*p++ = 0xF0 | c >> 18;
			*p++ = 0x80 | (c >> 12 & 0x3F);
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		}
	}
	*p = 0;
	free(u);
	return (char *)o;
}

/* UTF-8 -> Java string (bad bytes become U+FFFD); a local ref. */
static jstring jstr(JNIEnv *env, const char *s)
{
	const unsigned char *b = (const unsigned char *)s;
	size_t n = strlen(s), i = 0, k = 0, j, need;
	jchar *u = malloc((n + 1) * sizeof(jchar));
	jstring r;

	while (i < n) {
		unsigned c = b[i];
		need = c < 0x80 ? 0 : c >= 0xC2 && c < 0xE0 ? 1 : c >= 0xE0 && c < 0xF0 ? 2 : c >= 0xF0 && c < 0xF5 ? 3 : 9;
		if (need)
			c &= 0x3F >> need;
		for (j = 1; j <= need && need < 9 && i + j < n && (b[i + j] & 0xC0) == 0x80; j++)
			c = c << 6 | (b[i + j] & 0x3F);
		if (need && j <= need) {
			u[k++] = 0xFFFD;
			i++;
			continue;
		}
		i += need + 1;
		if (c >= 0x10000) {
			c -= 0x10000;
			u[k++] = 0xD800 + (c >> 10);
			u[k++] = 0xDC00 + (c & 0x3FF);
		} else {
			u[k++] = c;
		}
	}
	r = (*env)->NewString(env, u, k);
	free(u);
	return r;
}

/* Java string -> malloc'd wire token. */
static char *esc(JNIEnv *env, jstring s)
{
	char *t = jutf8(env, s), *o = malloc(strlen(t) * 3 + 1), *p = o;
	unsigned char *q;

	for (q = (unsigned char *)t; *q; q++) {
		if (*q <= 0x20 || *q == '%' || *q == 0x7f)
			p += sprintf(p, "%%%02X", *q);
		else
			*p++ = *q;
	}
	*p = 0;
	free(t);
	return o;
}

static void send_to(const char *ip, const char *msg)
{
	struct sockaddr_in a;

	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(BOX_PORT);
	if (inet_pton(AF_INET, ip, &a.sin_addr) != 1)
		return;
	pthread_mutex_lock(&g_lock);
	if (g_sock >= 0)
		sendto(g_sock, msg, strlen(msg), 0, (struct sockaddr *)&a, sizeof a);
	pthread_mutex_unlock(&g_lock);
}

/* Formats one command and sends it to ip:48001; nothing happens before Init or after Release. */
static void cmd(JNIEnv *env, jclass cls, jstring ip, const char *fmt, ...)
{
	va_list ap;
	char *m, *host;
	int n;

	remember(env, cls);
	if (!ip || g_sock < 0)
		return;
	va_start(ap, fmt);
	n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	m = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(m, n + 1, fmt, ap);
	va_end(ap);
	host = jutf8(env, ip);
	send_to(host, m);
	free(host);
	free(m);
}

static JNIEnv *attach(const char *name)
{
	JNIEnv *env = NULL;
	JavaVMAttachArgs a = { JNI_VERSION_1_6, (char *)name, NULL };

	if (!g_vm || (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &a) != JNI_OK)
		return NULL;
	return env;
}

static void callback(JNIEnv *env, int id, const char *val)
{
	jstring s;

	if (!env || !g_cls || !g_cb)
		return;
	s = jstr(env, val);
	(*env)->CallStaticVoidMethod(env, g_cls, g_cb, (jint)id, s);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, s);
}

static void found(const char *p)
{
	unsigned seq;
	int type, off = 0, i;
	char ip[64];

	if (sscanf(p, "%u %d %63s %n", &seq, &type, ip, &off) < 3 || !off)
		return;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < g_ndev && strcmp(g_dev[i].ip, ip); i++)
		;
	if (seq == g_seq && i == g_ndev && i < MAX_DEV) {
		g_dev[i].type = type;
		strcpy(g_dev[i].ip, ip);
		snprintf(g_dev[i].name, sizeof g_dev[i].name, "%s", p + off);
		g_ndev++;
	}
	pthread_mutex_unlock(&g_lock);
}

static void *rx_main(void *arg)
{
	int s = (int)(long)arg;
	JNIEnv *env = attach("DeviceCtrlRx");
	char *buf = malloc(65536), *end;
	long id;
	ssize_t n;

	while (g_run) {
		struct pollfd p = { s, POLLIN, 0 };
		if (poll(&p, 1, 200) <= 0 || (n = recv(s, buf, 65535, 0)) <= 0)
			continue;
		buf[n] = 0;
		if (!strncmp(buf, "FOUND ", 6)) {
			found(buf + 6);
		} else if (!strncmp(buf, "MSG ", 4)) {
			id = strtol(buf + 4, &end, 10);
			if (*end == ' ')
				end++;
			callback(env, (int)id, end);
		}
	}
	free(buf);
	if (env)
		(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static int tcp_ok(const char *ip, int port)
{
	struct sockaddr_in a;
	int s, r = 0, err = 1;
	socklen_t len = sizeof err;
	struct pollfd p;

	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	if (inet_pton(AF_INET, ip, &a.sin_addr) != 1 || (s = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return 0;
	fcntl(s, F_SETFL, O_NONBLOCK);
	if (connect(s, (struct sockaddr *)&a, sizeof a) == 0) {
		r = 1;
	} else if (errno == EINPROGRESS) {
		p.fd = s;
		p.events = POLLOUT;
		p.revents = 0;
		r = poll(&p, 1, 500) == 1 && !getsockopt(s, SOL_SOCKET, SO_ERROR, &err, &len) && !err;
	}
	close(s);
	return r;
}

static void *chk_main(void *arg)
{
	JNIEnv *env = attach("DeviceCtrlCheck");
	int last = -1, ok, i;

	while (g_chk_run) {
		ok = tcp_ok(g_chk_ip, g_chk_port);
		if (ok != last && g_chk_run) {
			callback(env, ok ? MSG_CONNECTING : MSG_INTERRUPT, g_chk_ip);
			last = ok;
		}
		for (i = 0; i < 10 && g_chk_run; i++)
			usleep(100000);
	}
	if (env)
		(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* Callers hold g_life. */
static void stop_check(void)
{
	if (g_chk_on) {
		g_chk_run = 0;
		pthread_join(g_chk, NULL);
		g_chk_on = 0;
	}
}

static void release_all(void)
{
	int s;

	stop_check();
	pthread_mutex_lock(&g_lock);
	s = g_sock;
	g_sock = -1;
	g_ndev = 0;
	pthread_mutex_unlock(&g_lock);
	if (g_rx_on) {
		g_run = 0;
		pthread_join(g_rx, NULL);
		g_rx_on = 0;
	}
	if (s >= 0)
		close(s);
}

static void start_rx(void)
{
	if (g_sock >= 0 && !g_rx_on) {
		g_run = 1;
		g_rx_on = !pthread_create(&g_rx, NULL, rx_main, (void *)(long)g_sock);
	}
}

F(void, NativeDeviceCtrlInit)(JNIEnv *env, jclass cls, jint type, jstring model)
{
	int s, on = 1;
	struct sockaddr_in a;

	remember(env, cls);
	pthread_mutex_lock(&g_life);
	release_all();
	s = socket(AF_INET, SOCK_DGRAM, 0);
	if (s >= 0) {
		setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
		setsockopt(s, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
		memset(&a, 0, sizeof a);
		a.sin_family = AF_INET;
		a.sin_port = htons(PHONE_PORT);
		a.sin_addr.s_addr = htonl(INADDR_ANY);
		if (bind(s, (struct sockaddr *)&a, sizeof a) < 0)
			fprintf(stderr, "DeviceCtrlProtocolJni: bind %d: %s\n", PHONE_PORT, strerror(errno));
		pthread_mutex_lock(&g_lock);
		g_sock = s;
		pthread_mutex_unlock(&g_lock);
		start_rx();
	}
	pthread_mutex_unlock(&g_life);
}

F(void, NativeDeviceCtrlStart)(JNIEnv *env, jclass cls)
{
	remember(env, cls);
	pthread_mutex_lock(&g_life);
	start_rx();
	pthread_mutex_unlock(&g_life);
}

F(void, NativeDeviceCtrlRelease)(JNIEnv *env, jclass cls)
{
	remember(env, cls);
	pthread_mutex_lock(&g_life);
	release_all();
	pthread_mutex_unlock(&g_life);
}

static char *jsonesc(char *p, const char *s)
{
	for (; *s; s++) {
		if (*s == '"' || *s == '\\')
			p += sprintf(p, "\\%c", *s);
		else if ((unsigned char)*s < 0x20)
			p += sprintf(p, "\\u%04x", *s);
		else
			*p++ = *s;
	}
	return p;
}

F(jstring, NativeGetDevices)(JNIEnv *env, jclass cls)
{
	char *o, *p;
	int i;
	jstring r;

	remember(env, cls);
	pthread_mutex_lock(&g_lock);
	p = o = malloc(g_ndev * 2048 + 3);
	*p++ = '[';
	for (i = 0; i < g_ndev; i++) {
		p += sprintf(p, "%s{\"Type\":%d,\"Name\":\"", i ? "," : "", g_dev[i].type);
		p = jsonesc(p, g_dev[i].name);
		p += sprintf(p, "\",\"IP\":\"");
		p = jsonesc(p, g_dev[i].ip);
		p += sprintf(p, "\"}");
	}
	pthread_mutex_unlock(&g_lock);
	strcpy(p, "]");
	r = jstr(env, o);
	free(o);
	return r;
}

F(void, NativeDeviceCtrlSearchDevice)(JNIEnv *env, jclass cls, jint type)
{
	const char *addrs = getenv("DEVICECTRL_SEARCH_ADDRS");
	char msg[64], *list, *tok, *save;
	unsigned seq;

	remember(env, cls);
	if (g_sock < 0)
		return;
	pthread_mutex_lock(&g_lock);
	g_ndev = 0;
	seq = ++g_seq;
	pthread_mutex_unlock(&g_lock);
	snprintf(msg, sizeof msg, "SEARCH %u %d", seq, (int)type);
	list = strdup(addrs && *addrs ? addrs : "255.255.255.255");
	for (tok = strtok_r(list, ", ", &save); tok; tok = strtok_r(NULL, ", ", &save))
		send_to(tok, msg);
	free(list);
}

F(void, NativeStartCheckConnection)(JNIEnv *env, jclass cls, jstring ip, jint port)
{
	char *host = jutf8(env, ip);

	remember(env, cls);
	pthread_mutex_lock(&g_life);
	stop_check();
	snprintf(g_chk_ip, sizeof g_chk_ip, "%s", host);
	g_chk_port = port > 0 && port < 65536 ? port : SERVER_PORT;
	g_chk_run = 1;
	g_chk_on = ip && !pthread_create(&g_chk, NULL, chk_main, NULL);
	pthread_mutex_unlock(&g_life);
	free(host);
}

#define CMD0(fn, word) F(void, fn)(JNIEnv *e, jclass c, jstring ip) { cmd(e, c, ip, word); }
#define CMDB(fn, word) F(void, fn)(JNIEnv *e, jclass c, jstring ip, jboolean b) { cmd(e, c, ip, word " %d", b ? 1 : 0); }
#define CMDI(fn, word) F(void, fn)(JNIEnv *e, jclass c, jstring ip, jint v) { cmd(e, c, ip, word " %d", (int)v); }
#define CMDII(fn, word) F(void, fn)(JNIEnv *e, jclass c, jstring ip, jint a, jint b) { cmd(e, c, ip, word " %d %d", (int)a, (int)b); }

CMDB(NativeDeviceCtrlLogInDevice, "LOGIN")
CMDII(NativeDeviceCtrlSendKeyDown, "KEY")
CMDB(NativeDeviceCtrlCtrlLive, "LIVE")
CMDB(NativeDeviceCtrlCtrlInteract, "INTERACT")
CMDB(NativeDeviceCtrlCtrlAutoTrace, "TRACE")
CMDB(NativeDeviceCtrlCtrlAutoBroadcast, "BROADCAST")
CMDII(NativeDeviceCtrlRecordVolume, "VOLUME")
CMD0(NativeDeviceCtrlAskStatus, "ASKSTATUS")
CMDI(NativeCtrlSpeek, "SPEAK")
CMDI(NativePauseRecord, "PAUSE")
CMDB(NativeCameraPanLeft, "CAMERA PANLEFT")
CMDB(NativeCameraPanRight, "CAMERA PANRIGHT")
CMDB(NativeCameraZoomIn, "CAMERA ZOOMIN")
CMDB(NativeCameraZoomOut, "CAMERA ZOOMOUT")
CMDB(NativeCameraTiltUp, "CAMERA TILTUP")
CMDB(NativeCameraTiltDown, "CAMERA TILTDOWN")
CMDII(NativeCameraPanPreset, "PRESET")
CMDI(NativeSendBroadcastChannel, "CHANNEL")
CMDII(NativeStartApp, "STARTAPP")
CMD0(NativeDeviceCtrlAskRunningApp, "ASKAPP")
CMD0(NativeAskEditText, "ASKTEXT")
CMDB(NativeLockPPT, "LOCKPPT")
CMD0(NativeAskSpeekStatus, "ASKSPEAK")

F(void, NativeDeviceCtrlCtrlRecord)(JNIEnv *e, jclass c, jstring ip, jboolean start, jstring name, jint mode, jint store)
{
	char *n = esc(e, name);

	cmd(e, c, ip, "RECORD %d %d %d %s", start ? 1 : 0, (int)mode, (int)store, n);
	free(n);
}

F(void, NativeSendText)(JNIEnv *e, jclass c, jstring ip, jstring text)
{
	char *t = esc(e, text);

	cmd(e, c, ip, "TEXT %s", t);
	free(t);
}

F(void, NativeSendFtpParam)(JNIEnv *e, jclass c, jstring ip, jint mode, jstring url, jint port, jstring user, jstring pass)
{
	char *u = esc(e, url), *n = esc(e, user), *p = esc(e, pass);

	cmd(e, c, ip, "FTP %d %s %d %s %s", (int)mode, u, (int)port, n, p);
	free(u);
	free(n);
	free(p);
}
