/*
 * Native side of org.dallevan.impl.avahi.AvahiListener: browses for a service type through
 * avahi-daemon on an event loop of its own, resolves each service found, browses its TXT record,
 * and reports all of it to the Java listener object from the loop's thread.
 * Only IPv4 is browsed and resolved: the Java side uses IPv4 addresses only.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <avahi-client/client.h>
#include <avahi-client/lookup.h>
#include <avahi-common/domain.h>
#include <avahi-common/error.h>
#include <avahi-common/thread-watch.h>

#include "org_dallevan_impl_avahi_AvahiListener.h"

/* The Java callbacks, in the order of the table below */
enum { FOUND, LOST, RESOLVED, UPDATED, ERROR, CALLBACKS };

static const char *const callbacks[CALLBACKS][2] = {
	{ "serviceFound", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V" },
	{ "serviceLost", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V" },
	{ "serviceResolved", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V" },
	{ "recordUpdated", "(Ljava/lang/String;Ljava/lang/String;)V" },
	{ "error", "(Ljava/lang/String;)V" },
};

struct listener {
	jobject obj;			/* global ref to the Java listener */
	jmethodID m[CALLBACKS];
	AvahiThreadedPoll *poll;
	AvahiClient *client;
	AvahiServiceBrowser *browser;
	struct service *services;
};

/* A service found: its resolver and the browser of its TXT record, until it is lost */
struct service {
	struct service *next;
	struct listener *listener;
	AvahiIfIndex interface;
	char full_name[AVAHI_DOMAIN_NAME_MAX];
	AvahiServiceResolver *resolver;
	AvahiRecordBrowser *records;
};

static JavaVM *vm;
/* Set in each loop thread that attached itself, so that it detaches when it ends */
static pthread_key_t detach_key;

static void detach(void *unused)
{
	(*vm)->DetachCurrentThread(vm);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	vm = jvm;
	if (pthread_key_create(&detach_key, detach) != 0)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}

/* The JNIEnv of this thread, attaching it the first time, with a new local frame */
static JNIEnv *enter(void)
{
	JNIEnv *env;

	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) {
		if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL) != JNI_OK)
			return NULL;
		pthread_setspecific(detach_key, vm);
	}
	if ((*env)->PushLocalFrame(env, 8) < 0)
		return NULL;
	return env;
}

/* Ends a callback: prints and clears what the Java side threw, frees the local refs */
static void leave(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*env)->PopLocalFrame(env, NULL);
}

#define S(s) (*env)->NewStringUTF(env, s)

static void report(struct listener *l, const char *what, int error)
{
	char msg[256];
	JNIEnv *env = enter();

	if (!env)
		return;
	snprintf(msg, sizeof msg, "%s: %s", what, avahi_strerror(error));
	(*env)->CallVoidMethod(env, l->obj, l->m[ERROR], S(msg));
	leave(env);
}

/* Looks up the callbacks in the listener's class; 0 when it has them all */
static int find_callbacks(JNIEnv *env, jobject obj, jmethodID *m)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	int i;

	for (i = 0; i < CALLBACKS; i++) {
		if (!(m[i] = (*env)->GetMethodID(env, c, callbacks[i][0], callbacks[i][1]))) {
			(*env)->ExceptionClear(env);
			return -1;
		}
	}
	return 0;
}

static void free_service(struct service *s)
{
	if (s->resolver)
		avahi_service_resolver_free(s->resolver);
	if (s->records)
		avahi_record_browser_free(s->records);
	free(s);
}

/* The TXT entries as AvahiServiceInfo reads them: each in double quotes with its bytes unchanged,
 * separated by a space */
static char *txt_string(AvahiStringList *txt)
{
	AvahiStringList *n;
	size_t size = 1;
	char *t, *p;

	for (n = txt; n; n = n->next)
		size += n->size + 3;
	if (!(t = p = malloc(size)))
		return NULL;
	for (n = txt; n; n = n->next) {
		if (p != t)
			*p++ = ' ';
		*p++ = '"';
		memcpy(p, n->text, n->size);
		p += n->size;
		*p++ = '"';
	}
	*p = '\0';
	return t;
}

static void resolve_callback(AvahiServiceResolver *r, AvahiIfIndex interface, AvahiProtocol protocol,
		AvahiResolverEvent event, const char *name, const char *type, const char *domain,
		const char *host_name, const AvahiAddress *address, uint16_t port, AvahiStringList *txt,
		AvahiLookupResultFlags flags, void *userdata)
{
	struct service *s = userdata;
	char a[AVAHI_ADDRESS_STR_MAX];
	char *t;
	JNIEnv *env;

	if (event == AVAHI_RESOLVER_FAILURE) {
		report(s->listener, "Resolving failed", avahi_client_errno(avahi_service_resolver_get_client(r)));
		return;
	}
	if (!(t = txt_string(txt)))
		return;
	if ((env = enter())) {
		avahi_address_snprint(a, sizeof a, address);
		(*env)->CallVoidMethod(env, s->listener->obj, s->listener->m[RESOLVED],
				S(name), S(host_name), S(a), (jint)port, S(t));
		leave(env);
	}
	free(t);
}

/* Passes the raw TXT rdata on, one Java char per byte */
static void record_callback(AvahiRecordBrowser *b, AvahiIfIndex interface, AvahiProtocol protocol,
		AvahiBrowserEvent event, const char *name, uint16_t clazz, uint16_t type,
		const void *rdata, size_t size, AvahiLookupResultFlags flags, void *userdata)
{
	struct service *s = userdata;
	const unsigned char *bytes = rdata;
	jchar *chars;
	JNIEnv *env;
	size_t i;

	if (event == AVAHI_BROWSER_FAILURE) {
		report(s->listener, "Browsing the TXT record failed", avahi_client_errno(avahi_record_browser_get_client(b)));
		return;
	}
	if (event != AVAHI_BROWSER_NEW || !(chars = malloc((size + 1) * sizeof *chars)))
		return;
	for (i = 0; i < size; i++)
		chars[i] = bytes[i];
	if ((env = enter())) {
		(*env)->CallVoidMethod(env, s->listener->obj, s->listener->m[UPDATED],
				S(s->full_name), (*env)->NewString(env, chars, size));
		leave(env);
	}
	free(chars);
}

static void browse_callback(AvahiServiceBrowser *b, AvahiIfIndex interface, AvahiProtocol protocol,
		AvahiBrowserEvent event, const char *name, const char *type, const char *domain,
		AvahiLookupResultFlags flags, void *userdata)
{
	struct listener *l = userdata;
	struct service *s, **p;
	char full_name[AVAHI_DOMAIN_NAME_MAX];
	JNIEnv *env;

	if (event == AVAHI_BROWSER_FAILURE) {
		report(l, "Browsing failed", avahi_client_errno(l->client));
		return;
	}
	if ((event != AVAHI_BROWSER_NEW && event != AVAHI_BROWSER_REMOVE)
			|| avahi_service_name_join(full_name, sizeof full_name, name, type, domain) < 0)
		return;
	if ((env = enter())) {
		(*env)->CallVoidMethod(env, l->obj, l->m[event == AVAHI_BROWSER_NEW ? FOUND : LOST],
				S(name), S(type), S(domain));
		leave(env);
	}
	if (event == AVAHI_BROWSER_REMOVE) {
		for (p = &l->services; (s = *p); p = &s->next) {
			if (s->interface == interface && !strcmp(s->full_name, full_name)) {
				*p = s->next;
				free_service(s);
				break;
			}
		}
		return;
	}
	if (!(s = calloc(1, sizeof *s)))
		return;
	s->listener = l;
	s->interface = interface;
	strcpy(s->full_name, full_name);
	s->resolver = avahi_service_resolver_new(l->client, interface, protocol, name, type, domain,
			AVAHI_PROTO_INET, 0, resolve_callback, s);
	s->records = avahi_record_browser_new(l->client, interface, protocol, full_name,
			AVAHI_DNS_CLASS_IN, AVAHI_DNS_TYPE_TXT, 0, record_callback, s);
	if (!s->resolver || !s->records)
		report(l, "Looking up a service failed", avahi_client_errno(l->client));
	s->next = l->services;
	l->services = s;
}

static void client_callback(AvahiClient *c, AvahiClientState state, void *userdata)
{
	if (state == AVAHI_CLIENT_FAILURE)
		report(userdata, "Avahi client failed", avahi_client_errno(c));
}

/* Frees all the listener holds; its loop must not run */
static void release(JNIEnv *env, struct listener *l)
{
	struct service *s;

	while ((s = l->services)) {
		l->services = s->next;
		free_service(s);
	}
	if (l->browser)
		avahi_service_browser_free(l->browser);
	if (l->client)
		avahi_client_free(l->client);
	if (l->poll)
		avahi_threaded_poll_free(l->poll);
	(*env)->DeleteGlobalRef(env, l->obj);
	free(l);
}

JNIEXPORT jint JNICALL Java_org_dallevan_impl_avahi_AvahiListener_Init(JNIEnv *env, jobject obj)
{
	jmethodID m[CALLBACKS];

	return find_callbacks(env, obj, m);
}

JNIEXPORT jlong JNICALL Java_org_dallevan_impl_avahi_AvahiListener_cListen(JNIEnv *env, jobject obj,
		jstring regtype, jstring domain)
{
	struct listener *l;
	const char *t, *d;
	int error = AVAHI_OK;

	if (!(l = calloc(1, sizeof *l)))
		return 0;
	if (find_callbacks(env, obj, l->m) < 0) {
		free(l);
		return 0;
	}
	l->obj = (*env)->NewGlobalRef(env, obj);
	t = (*env)->GetStringUTFChars(env, regtype, NULL);
	d = (*env)->GetStringUTFChars(env, domain, NULL);
	if (!(l->poll = avahi_threaded_poll_new()))
		error = AVAHI_ERR_NO_MEMORY;
	else if (!(l->client = avahi_client_new(avahi_threaded_poll_get(l->poll), 0, client_callback, l, &error)))
		;
	else if (!(l->browser = avahi_service_browser_new(l->client, AVAHI_IF_UNSPEC, AVAHI_PROTO_INET, t, d, 0,
			browse_callback, l)))
		error = avahi_client_errno(l->client);
	else if (avahi_threaded_poll_start(l->poll) < 0)
		error = AVAHI_ERR_FAILURE;
	(*env)->ReleaseStringUTFChars(env, regtype, t);
	(*env)->ReleaseStringUTFChars(env, domain, d);
	if (error == AVAHI_OK)
		return (jlong)(intptr_t)l;
	report(l, "Listening failed", error);
	release(env, l);
	return 0;
}

JNIEXPORT void JNICALL Java_org_dallevan_impl_avahi_AvahiListener_cFini(JNIEnv *env, jobject obj, jlong handle)
{
	struct listener *l = (struct listener *)(intptr_t)handle;

	avahi_threaded_poll_stop(l->poll);
	release(env, l);
}
