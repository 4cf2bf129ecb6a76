/*
 * Stand-in for the app's native "utility" engine (recording, effects, player, upload) that
 * com.yixia.videoeditor.adapter.UtilityAdapter loads: a plain JNI library that records what it is
 * given in a small table (which the matching getters read back), queues the statuses its jobs
 * produce and hands them out through StatusDispatch. A recording's clip file is a short text
 * placeholder; it encodes, plays, downloads and uploads nothing. Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 * -o libutility.so utility.c -lpthread
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

#define FN(name) Java_com_yixia_videoeditor_adapter_UtilityAdapter_##name

/* StatusDispatch modes and the values UtilityAdapter gives them */
#define STATUSDISPATCH_NORMAL 0
#define STATUSDISPATCH_NORMALBLOCK 2
#define STATUSDISPATCH_USECODEC 5
#define STATUSDISPATCH_ISUPLOADING 6
#define BLOCK_WAIT_MS 1000
#define CAPABILITY_VIDEOENCODE_H264_BASE_PROFILE (1 << 13)

/* status actions and codes */
#define STATUSACTION_UIUPDATE 1
#define STATUSACTION_REPORT 2
#define STATUSACTION_VIDEOSTATUSMSG 5
#define STATUSACTION_JOBOPERATIONFINISH 7
#define STATUS_REPORT_LIVEGUID 6
#define STATUS_REPORT_LIVEVIDEOFILE 9
#define STATUS_VIDEOSTATUSMSG_LOCALVIDEOTITLECHANGED 3
#define STATUS_VIDEOSTATUSMSG_SHAREWITHCHANGED 5
#define RECORDMODE_STOP 35
#define RECORDMODE_SOFTRECORD 37
#define RECORDMODE_SOFTLIVE 38
#define RECORDMODE_SOFTSTOP 39
#define STATUS_UIUPDATE_LOCALVIDEOCHANGED 4
#define STATUS_VIDEOSTATUSMSG_UPLOADSTATUSCHANGE 2

/* job operations */
#define JOB_OPERATION_START 1
#define JOB_OPERATION_STOP 2
#define JOB_OPERATION_DELETEUPLOADPROCESS 3
#define JOB_OPERATION_DELETEFILE 4
#define JOB_OPERATION_ADDCOMMITURL 5
#define JOB_OPERATION_CHANGETITLE 6
#define JOB_OPERATION_ADDFINISHCOMMITURL 7
#define JOB_OPERATION_REQUESTDATA 8
#define JOB_OPERATION_CHANGETITLEANDCOMMIT 9
#define JOB_OPERATION_SETUPSHAREWITH 10
#define JOB_OPERATION_APPENDTOSTARTLIST 11
#define JOB_OPERATION_DELETEVIDEO 12
#define JOB_OPERATION_UPDATEDATA 13
#define JOB_OPERATION_REQUESTDOWNLOADDATA 14
#define JOB_OPERATION_UPDATEDOWNLOADDATA 15

/* upload states, as text in the table */
#define UPLOAD_NONE "0"
#define UPLOAD_WAIT "2"
#define UPLOAD_PAUSE "4"

#define EXTTYPE_FILEPATH 3

struct entry {
	char *owner;
	char *key;
	char *value;
};

struct status {
	int act;
	int status;
	char *msg;
	char *msg2;
};

struct buf {
	char *p;
	size_t len;
	size_t cap;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;

static struct entry *table;
static int table_len, table_cap;

static struct status *queue;
static int queue_len, queue_cap;

static int signaled;
static int aborted;
static int capability;
static unsigned guid_counter;

/* ---- table (call with lock held) ---- */

static int table_find(const char *owner, const char *key)
{
	int i;
	for (i = 0; i < table_len; i++)
		if (strcmp(table[i].owner, owner) == 0 && strcmp(table[i].key, key) == 0)
			return i;
	return -1;
}

static void table_set(const char *owner, const char *key, const char *value)
{
	int i = table_find(owner, key);
	if (i >= 0) {
		free(table[i].value);
		table[i].value = strdup(value);
		return;
	}
	if (table_len == table_cap) {
		table_cap = table_cap ? table_cap * 2 : 32;
		table = realloc(table, table_cap * sizeof(*table));
	}
	table[table_len].owner = strdup(owner);
	table[table_len].key = strdup(key);
	table[table_len].value = strdup(value);
	table_len++;
}

static void table_set_int(const char *owner, const char *key, long long value)
{
	char text[32];
	snprintf(text, sizeof(text), "%lld", value);
	table_set(owner, key, text);
}

static const char *table_get(const char *owner, const char *key)
{
	int i = table_find(owner, key);
	return i >= 0 ? table[i].value : NULL;
}

static void table_remove_owner(const char *owner)
{
	int i = 0;
	while (i < table_len) {
		if (strcmp(table[i].owner, owner) == 0) {
			free(table[i].owner);
			free(table[i].key);
			free(table[i].value);
			table[i] = table[--table_len];
		} else {
			i++;
		}
	}
}

static int table_has(const char *key, const char *value)
{
	int i;
	for (i = 0; i < table_len; i++)
		if (strcmp(table[i].key, key) == 0 && strcmp(table[i].value, value) == 0)
			return 1;
	return 0;
}

/* ---- status queue (call with lock held) ---- */

static void push_status(int act, int status, const char *msg, const char *msg2)
{
	if (queue_len == queue_cap) {
		queue_cap = queue_cap ? queue_cap * 2 : 16;
		queue = realloc(queue, queue_cap * sizeof(*queue));
	}
	queue[queue_len].act = act;
	queue[queue_len].status = status;
	queue[queue_len].msg = strdup(msg);
	queue[queue_len].msg2 = strdup(msg2);
	queue_len++;
	signaled = 1;
	pthread_cond_broadcast(&cond);
}

/* a new job's guid, which keeps the file name of its video (call with lock held) */
static void new_job(char *guid, size_t size, const char *filename)
{
	snprintf(guid, size, "%08lx%08x", (unsigned long) time(NULL), ++guid_counter);
	table_set(guid, "filename", filename);
	table_set(guid, "upload", UPLOAD_NONE);
}

/* ---- text ---- */

static void buf_add(struct buf *b, const char *s, size_t n)
{
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->len, s, n);
	b->len += n;
	b->p[b->len] = 0;
}

static void buf_str(struct buf *b, const char *s)
{
	buf_add(b, s, strlen(s));
}

static void buf_json_string(struct buf *b, const char *s)
{
	char esc[8];
	buf_add(b, "\"", 1);
	for (; *s; s++) {
		unsigned char c = (unsigned char) *s;
		if (c == '"' || c == '\\') {
			esc[0] = '\\';
			esc[1] = (char) c;
			buf_add(b, esc, 2);
		} else if (c < 0x20) {
			snprintf(esc, sizeof(esc), "\\u%04x", c);
			buf_add(b, esc, 6);
		} else {
			buf_add(b, (const char *) s, 1);
		}
	}
	buf_add(b, "\"", 1);
}

/* the queued statuses as {"msg":[{"act":..,"status":..,"msg":"..","msg2":".."},...]}; empties the queue and the signal */
static char *drain_queue(void)
{
	struct buf b = { NULL, 0, 0 };
	char num[64];
	int i;
	buf_str(&b, "{\"msg\":[");
	for (i = 0; i < queue_len; i++) {
		snprintf(num, sizeof(num), "%s{\"act\":%d,\"status\":%d,\"msg\":", i ? "," : "", queue[i].act,
				queue[i].status);
		buf_str(&b, num);
		buf_json_string(&b, queue[i].msg);
		buf_str(&b, ",\"msg2\":");
		buf_json_string(&b, queue[i].msg2);
		buf_str(&b, "}");
		free(queue[i].msg);
		free(queue[i].msg2);
	}
	buf_str(&b, "]}");
	queue_len = 0;
	signaled = 0;
	return b.p;
}

static char *jstr_dup(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;
	if (s == NULL)
		return strdup("");
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars ? chars : "");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* ---- natives ---- */

JNIEXPORT void JNICALL FN(Init)(JNIEnv *env, jobject thiz, jint screenwidth, jint screenheight,
		jint defaultVideoFrameRate, jint defaultVideoBitRate, jint cap)
{
	pthread_mutex_lock(&lock);
	table_set_int("engine", "screenwidth", screenwidth);
	table_set_int("engine", "screenheight", screenheight);
	table_set_int("engine", "framerate", defaultVideoFrameRate);
	table_set_int("engine", "bitrate", defaultVideoBitRate);
	table_set_int("engine", "capability", cap);
	capability = cap;
	aborted = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(Uninit)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	aborted = 1;
	pthread_cond_broadcast(&cond);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(glInit)(JNIEnv *env, jobject thiz, jobject view, jobject holder)
{
	pthread_mutex_lock(&lock);
	table_set_int("gl", "initialized", view != NULL && holder != NULL);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(glChange)(JNIEnv *env, jobject thiz, jint w)
{
	pthread_mutex_lock(&lock);
	table_set_int("gl", "width", w);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(StatusDispatch)(JNIEnv *env, jobject thiz, jint timeout)
{
	char *drained = NULL;
	const char *answer = "";
	struct timeval now;
	struct timespec until;
	jstring result;

	pthread_mutex_lock(&lock);
	switch (timeout) {
	case STATUSDISPATCH_NORMALBLOCK:
		gettimeofday(&now, NULL);
		until.tv_sec = now.tv_sec + BLOCK_WAIT_MS / 1000;
		until.tv_nsec = now.tv_usec * 1000L + (BLOCK_WAIT_MS % 1000) * 1000000L;
		if (until.tv_nsec >= 1000000000L) {
			until.tv_sec++;
			until.tv_nsec -= 1000000000L;
		}
		while (!signaled && !aborted) {
			if (pthread_cond_timedwait(&cond, &lock, &until) != 0)
				break;
		}
		if (aborted) {
			answer = "aborted";
		} else if (signaled) {
			signaled = 0;
			answer = "signaled";
		}
		break;
	case STATUSDISPATCH_NORMAL:
		if (queue_len > 0)
			answer = drained = drain_queue();
		break;
	case STATUSDISPATCH_USECODEC:
		answer = (capability & CAPABILITY_VIDEOENCODE_H264_BASE_PROFILE) ? "hardware" : "software";
		break;
	case STATUSDISPATCH_ISUPLOADING:
		answer = table_has("upload", UPLOAD_WAIT) ? "true" : "false";
		break;
	}
	pthread_mutex_unlock(&lock);
	result = (*env)->NewStringUTF(env, answer);
	free(drained);
	return result;
}

JNIEXPORT void JNICALL FN(StartJob)(JNIEnv *env, jobject thiz, jint id)
{
	char key[16];
	snprintf(key, sizeof(key), "%d", id);
	pthread_mutex_lock(&lock);
	table_set("jobs", key, "started");
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(StopJob)(JNIEnv *env, jobject thiz, jint id)
{
	char key[16];
	snprintf(key, sizeof(key), "%d", id);
	pthread_mutex_lock(&lock);
	table_set("jobs", key, "stopped");
	pthread_mutex_unlock(&lock);
}

static void set_upload(const char *guid, const char *state)
{
	table_set(guid, "upload", state);
	push_status(STATUSACTION_VIDEOSTATUSMSG, STATUS_VIDEOSTATUSMSG_UPLOADSTATUSCHANGE, guid, state);
}

/* "key|value" stores value under key; text without '|' stores "" under the whole text */
static void update_data(const char *guid, char *data)
{
	char *bar = strchr(data, '|');
	if (bar) {
		*bar = 0;
		table_set(guid, data, bar + 1);
	} else {
		table_set(guid, data, "");
	}
}

JNIEXPORT jstring JNICALL FN(JobOperation)(JNIEnv *env, jobject thiz, jstring jguid, jint type, jstring jext)
{
	char *guid = jstr_dup(env, jguid);
	char *ext = jstr_dup(env, jext);
	char opkey[16];
	jstring result;
	const char *answer = "";

	pthread_mutex_lock(&lock);
	switch (type) {
	case JOB_OPERATION_START:
		set_upload(guid, UPLOAD_WAIT);
		break;
	case JOB_OPERATION_STOP:
		set_upload(guid, UPLOAD_PAUSE);
		break;
	case JOB_OPERATION_DELETEUPLOADPROCESS:
		set_upload(guid, UPLOAD_NONE);
		break;
	case JOB_OPERATION_DELETEFILE:
	case JOB_OPERATION_DELETEVIDEO:
		table_remove_owner(guid);
		push_status(STATUSACTION_UIUPDATE, STATUS_UIUPDATE_LOCALVIDEOCHANGED, guid, "");
		break;
	case JOB_OPERATION_ADDCOMMITURL:
		table_set(guid, "commiturl", ext);
		break;
	case JOB_OPERATION_CHANGETITLE:
	case JOB_OPERATION_CHANGETITLEANDCOMMIT:
		table_set(guid, "title", ext);
		push_status(STATUSACTION_VIDEOSTATUSMSG, STATUS_VIDEOSTATUSMSG_LOCALVIDEOTITLECHANGED, guid, ext);
		break;
	case JOB_OPERATION_ADDFINISHCOMMITURL:
		table_set(guid, "finishcommiturl", ext);
		break;
	case JOB_OPERATION_SETUPSHAREWITH:
		table_set(guid, "sharewith", ext);
		push_status(STATUSACTION_VIDEOSTATUSMSG, STATUS_VIDEOSTATUSMSG_SHAREWITHCHANGED, guid, ext);
		break;
	case JOB_OPERATION_APPENDTOSTARTLIST:
		table_set(guid, "startlist", "1");
		break;
	case JOB_OPERATION_REQUESTDATA:
	case JOB_OPERATION_REQUESTDOWNLOADDATA:
		answer = table_get(guid, ext);
		if (answer == NULL)
			answer = "";
		break;
	case JOB_OPERATION_UPDATEDATA:
	case JOB_OPERATION_UPDATEDOWNLOADDATA:
		update_data(guid, ext);
		break;
	default:
		snprintf(opkey, sizeof(opkey), "op%d", type);
		table_set(guid, opkey, ext);
		break;
	}
	result = (*env)->NewStringUTF(env, answer);
	pthread_mutex_unlock(&lock);
	free(guid);
	free(ext);
	return result;
}

JNIEXPORT jint JNICALL FN(OrientationSensor)(JNIEnv *env, jobject thiz, jint id, jint x, jint y)
{
	char value[64];
	snprintf(value, sizeof(value), "%d,%d,%d", id, x, y);
	pthread_mutex_lock(&lock);
	table_set("sensor", "orientation", value);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL FN(HitPositionSensor)(JNIEnv *env, jobject thiz, jint x, jint y)
{
	char value[64];
	snprintf(value, sizeof(value), "%d,%d", x, y);
	pthread_mutex_lock(&lock);
	table_set("sensor", "hitposition", value);
	pthread_mutex_unlock(&lock);
	return 0;
}

/* a text setting is kept under "id:ivalue" (e.g. the paths of EXTTYPE_FILEPATH), a number under "id" */
JNIEXPORT void JNICALL FN(SetExtData)(JNIEnv *env, jobject thiz, jint id, jstring svalue, jint ivalue)
{
	char *s = jstr_dup(env, svalue);
	char key[32];
	pthread_mutex_lock(&lock);
	if (s[0] != 0 || id == EXTTYPE_FILEPATH) {
		snprintf(key, sizeof(key), "%d:%d", id, ivalue);
		table_set("ext", key, s);
	} else {
		snprintf(key, sizeof(key), "%d", id);
		table_set_int("ext", key, ivalue);
	}
	pthread_mutex_unlock(&lock);
	free(s);
}

/* tells the Java player (UtilityAdapter's static CallBack* methods) what a real player would */
static void player_callback(JNIEnv *env, const char *name, const char *sig, jint a, jint b)
{
	jclass cls = (*env)->FindClass(env, "com/yixia/videoeditor/adapter/UtilityAdapter");
	jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
	if (m == NULL)
		return;
	if (sig[3] == 'I')
		(*env)->CallStaticObjectMethod(env, cls, m, a, b);
	else
		(*env)->CallStaticVoidMethod(env, cls, m, a);
}

JNIEXPORT void JNICALL FN(PlayerPlay)(JNIEnv *env, jobject thiz, jstring source, jint playerMode,
		jint localVideoWidth, jint localVideoHeight)
{
	char *s = jstr_dup(env, source);
	pthread_mutex_lock(&lock);
	table_set("player", "source", s);
	table_set_int("player", "mode", playerMode);
	table_set_int("player", "width", localVideoWidth);
	table_set_int("player", "height", localVideoHeight);
	table_set("player", "state", "playing");
	pthread_mutex_unlock(&lock);
	free(s);
	player_callback(env, "CallBackVideoInit", "(II)Ljava/lang/Object;", localVideoWidth, localVideoHeight);
	player_callback(env, "CallBackEventBufferState", "(I)V", 1, 0);
}

JNIEXPORT void JNICALL FN(PlayerPause)(JNIEnv *env, jobject thiz, jboolean pause)
{
	pthread_mutex_lock(&lock);
	table_set("player", "state", pause ? "paused" : "playing");
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(PlayerStop)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	table_set("player", "state", "stopped");
	pthread_mutex_unlock(&lock);
	player_callback(env, "CallBackQuit", "()V", 0, 0);
}

JNIEXPORT void JNICALL FN(PlayerSeek)(JNIEnv *env, jobject thiz, jint timeOffsetMsec)
{
	pthread_mutex_lock(&lock);
	table_set_int("player", "position", timeOffsetMsec);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(EffectInit)(JNIEnv *env, jobject thiz, jint defaultRecordWidth, jint defaultRecordHeight)
{
	pthread_mutex_lock(&lock);
	table_set_int("effect", "width", defaultRecordWidth);
	table_set_int("effect", "height", defaultRecordHeight);
	table_set("effect", "state", "initialized");
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(EffectUnInit)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	table_set("effect", "state", "uninitialized");
	pthread_mutex_unlock(&lock);
}

/* the value after "key|" in "key|value|key|value" text, copied into out ("" when missing) */
static void param_value(const char *params, const char *key, char *out, size_t size)
{
	size_t n = strlen(key);
	const char *p = params;
	out[0] = 0;
	while (p && *p) {
		if (strncmp(p, key, n) == 0 && p[n] == '|') {
			const char *end = strchr(p + n + 1, '|');
			size_t len = end ? (size_t) (end - p - n - 1) : strlen(p + n + 1);
			if (len >= size)
				len = size - 1;
			memcpy(out, p + n + 1, len);
			out[len] = 0;
			return;
		}
		p = strchr(p, '|');
		if (p)
			p = strchr(p + 1, '|');
		if (p)
			p++;
	}
}

/* a recording becomes a new job: its guid and file are reported, then the start of the mode */
JNIEXPORT void JNICALL FN(EffectStart)(JNIEnv *env, jobject thiz, jstring guid, jstring params, jint mode)
{
	char *g = jstr_dup(env, guid);
	char *p = jstr_dup(env, params);
	char file[1024], job[40];
	param_value(p, "filename", file, sizeof(file));
	pthread_mutex_lock(&lock);
	if (g[0] == 0) {
		new_job(job, sizeof(job), file);
	} else {
		snprintf(job, sizeof(job), "%s", g);
		table_set(job, "filename", file);
	}
	table_set("effect", "guid", job);
	table_set("effect", "params", p);
	table_set_int("effect", "mode", mode);
	table_set("effect", "state", "started");
	push_status(STATUSACTION_REPORT, STATUS_REPORT_LIVEGUID, job, "");
	push_status(STATUSACTION_REPORT, STATUS_REPORT_LIVEVIDEOFILE, file, "");
	push_status(STATUSACTION_JOBOPERATIONFINISH, mode, job, "");
	pthread_mutex_unlock(&lock);
	free(g);
	free(p);
}

/* the end of a recording: the clip's file is written where the job says (unless the recorder wrote it) */
JNIEXPORT void JNICALL FN(EffectStop)(JNIEnv *env, jobject thiz)
{
	const char *job, *file, *mode;
	FILE *out;
	pthread_mutex_lock(&lock);
	job = table_get("effect", "guid");
	mode = table_get("effect", "mode");
	if (job != NULL && strcmp(table_get("effect", "state"), "started") == 0) {
		file = table_get(job, "filename");
		out = file && file[0] ? fopen(file, "ab") : NULL;
		if (out != NULL) {
			fseek(out, 0, SEEK_END);
			if (ftell(out) == 0) {
				const char *frames = table_get("preview", "length");
				fprintf(out, "stand-in clip of job %s: last frame %s bytes, %s\n", job, frames ? frames : "0",
						table_get("effect", "params"));
			}
			fclose(out);
		}
		table_set("effect", "state", "stopped");
		push_status(STATUSACTION_JOBOPERATIONFINISH,
				atoi(mode) == RECORDMODE_SOFTRECORD || atoi(mode) == RECORDMODE_SOFTLIVE ? RECORDMODE_SOFTSTOP
						: RECORDMODE_STOP, job, "");
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(RenderPreview)(JNIEnv *env, jobject thiz, jbyteArray data, jlong dataTime)
{
	jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
	pthread_mutex_lock(&lock);
	table_set_int("preview", "length", len);
	table_set_int("preview", "time", dataTime);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL FN(EffectGetPreviewData)(JNIEnv *env, jobject thiz, jintArray data, jlong dataTime)
{
	pthread_mutex_lock(&lock);
	table_set_int("preview", "requested", dataTime);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL FN(RenderSoundEffect)(JNIEnv *env, jobject thiz, jbyteArray data, jlong dataTime)
{
	jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
	pthread_mutex_lock(&lock);
	table_set_int("sound", "length", len);
	table_set_int("sound", "time", dataTime);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(SetEffect)(JNIEnv *env, jobject thiz, jint effectType, jint effectID, jint duration,
		jint preFadeOutDuration, jint postFadeInDuration)
{
	char value[96];
	snprintf(value, sizeof(value), "%d,%d,%d,%d,%d", effectType, effectID, duration, preFadeOutDuration,
			postFadeInDuration);
	pthread_mutex_lock(&lock);
	table_set("effect", "effect", value);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(EffectSetEffect)(JNIEnv *env, jobject thiz, jint effectType, jint effectID, jlong dataTime)
{
	char value[96];
	snprintf(value, sizeof(value), "%d,%d,%lld", effectType, effectID, (long long) dataTime);
	pthread_mutex_lock(&lock);
	table_set("effect", "effectat", value);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(TakePhoto)(JNIEnv *env, jobject thiz, jbyteArray filepath, jint videoMetaSizeWidth,
		jint videoMetaSizeHeight)
{
	jsize len = filepath ? (*env)->GetArrayLength(env, filepath) : 0;
	char *path = calloc(len + 1, 1);
	if (len > 0)
		(*env)->GetByteArrayRegion(env, filepath, 0, len, (jbyte *) path);
	pthread_mutex_lock(&lock);
	table_set("photo", "filepath", path);
	table_set_int("photo", "width", videoMetaSizeWidth);
	table_set_int("photo", "height", videoMetaSizeHeight);
	pthread_mutex_unlock(&lock);
	free(path);
}

JNIEXPORT void JNICALL FN(DownloadAddJob)(JNIEnv *env, jobject thiz, jstring source_bgm_url, jstring source_lyric_url)
{
	char *bgm = jstr_dup(env, source_bgm_url);
	char *lyric = jstr_dup(env, source_lyric_url);
	pthread_mutex_lock(&lock);
	table_set(bgm, "lyric", lyric);
	table_set(bgm, "download", "added");
	pthread_mutex_unlock(&lock);
	free(bgm);
	free(lyric);
}

JNIEXPORT jstring JNICALL FN(DownloadGetJobFile)(JNIEnv *env, jobject thiz, jstring source_bgm_url,
		jstring source_lyric_url)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(DownloadDeleteJob)(JNIEnv *env, jobject thiz, jstring source_bgm_url)
{
	char *bgm = jstr_dup(env, source_bgm_url);
	pthread_mutex_lock(&lock);
	table_remove_owner(bgm);
	pthread_mutex_unlock(&lock);
	free(bgm);
}

JNIEXPORT void JNICALL FN(DownloadContinueDownload)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	table_set("download", "continued", "1");
	pthread_mutex_unlock(&lock);
}

/* the jobs handed to upload (upload state set, as their status), as JsonUtils.feedList reads them */
JNIEXPORT jstring JNICALL FN(GetLocalMediaList)(JNIEnv *env, jobject thiz, jint listType, jint sortType)
{
	struct buf b = { NULL, 0, 0 };
	char num[64];
	const char *title, *file, *length;
	jstring result;
	int i, n = 0;
	pthread_mutex_lock(&lock);
	buf_str(&b, "{\"status\":200,\"result\":[");
	for (i = 0; i < table_len; i++) {
		if (strcmp(table[i].key, "upload") != 0 || strcmp(table[i].value, UPLOAD_NONE) == 0)
			continue;
		title = table_get(table[i].owner, "title");
		file = table_get(table[i].owner, "filename");
		length = table_get(table[i].owner, "length");
		buf_str(&b, n++ ? ",{\"guid\":" : "{\"guid\":");
		buf_json_string(&b, table[i].owner);
		buf_str(&b, ",\"t\":");
		buf_json_string(&b, title ? title : "");
		buf_str(&b, ",\"fn\":");
		buf_json_string(&b, file ? file : "");
		snprintf(num, sizeof(num), ",\"length\":%d,\"status\":%d,\"upprocess\":0}", length ? atoi(length) : 0,
				atoi(table[i].value));
		buf_str(&b, num);
	}
	buf_str(&b, "]}");
	pthread_mutex_unlock(&lock);
	result = (*env)->NewStringUTF(env, b.p);
	free(b.p);
	return result;
}

JNIEXPORT jstring JNICALL FN(GetDownloadedList)(JNIEnv *env, jobject thiz, jint itemsInPage, jint pageIndex,
		jstring filter)
{
	return (*env)->NewStringUTF(env, "");
}

/* an imported file becomes a local video job: a new guid that keeps the file name */
JNIEXPORT jstring JNICALL FN(ImportFile)(JNIEnv *env, jobject thiz, jstring filePathName)
{
	char *path = jstr_dup(env, filePathName);
	char guid[40];
	pthread_mutex_lock(&lock);
	new_job(guid, sizeof(guid), path);
	push_status(STATUSACTION_UIUPDATE, STATUS_UIUPDATE_LOCALVIDEOCHANGED, guid, "");
	pthread_mutex_unlock(&lock);
	free(path);
	return (*env)->NewStringUTF(env, guid);
}
