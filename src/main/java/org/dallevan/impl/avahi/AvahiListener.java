/*
 * Java side of a native mDNS browser. Loading the class loads the avahilistener library, Init
 * prepares native state, and Listen starts a browse whose handle stays in avahiCPtr until fini
 * releases it. The callback methods here only log and are meant to be overridden by subclasses.
 */
package org.dallevan.impl.avahi;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.dallevan.api.IServiceInfo;

public class AvahiListener {
	private static final Logger log = Logger.getLogger(AvahiListener.class.getCanonicalName());
	/**
	 * Native handle returned by cListen; zero means no browse is running.
	 */
	protected long avahiCPtr;

	static {
		log.setLevel(Level.OFF);
		log.info("Loading the library...");
		System.loadLibrary("avahilistener");
		log.info("Library loaded...");
	}

	AvahiListener() {
		avahiCPtr = 0;
	}

	/**
	 * Native initialisation; 0 means success
	 */
	public native int Init();

	/**
	 * Stops the native listener, if one is running
	 */
	public void fini(){
		log.info("Stopping a listener.");
		if (avahiCPtr!=0){
			cFini(avahiCPtr);
		}
		avahiCPtr = 0;
	}

	/**
	 * @param regtype
	 * @param domain
	 * @return 1 if successful
	 */
	public int Listen(String regtype, String domain) {
		// A second Listen while a handle is held returns 0 without starting another browse.
		if (avahiCPtr == 0) {
			avahiCPtr = cListen(regtype,domain);
			if (avahiCPtr!=0)
				return 1;
		}
		return 0;
	}

	/**
	 * Callback methods, overridden in child classes
	 */
	public synchronized void serviceFound(String serviceName, String regType, String domain){
		log.info("Service found : " + serviceName);
	}
	/**
	 * InternalAvahiListener's two-argument recordUpdated is an overload, not an override of this
	 * one.
	 */
	public synchronized void recordUpdated(String serviceName){
		log.info("Record updated : " + serviceName);
	}
	public synchronized void serviceLost(String serviceName, String regType, String domain){
		log.info ("Service lost : " + serviceName);
	}

	public synchronized void serviceResolved(String serviceName, String hostname, String address, int port, String properties) {
		log.info ("Service resolved: " + serviceName);
	}

	public void unregisterService (IServiceInfo info) {
	}
	protected void error(String message){
		log.severe(message);
	}

	 /**
     * Native method to kick off searching
     */
    private synchronized native long cListen (String regtype, String domain);
    private native void cFini(long mainLoopPointer);
}
