// Stand-in for HeyCenter, the registry of the HTTP stack: process-wide services by type, and per
// instance the context, the HTTP logger, components by type, the request-header handlers and
// response-header listeners, the default user agent and the unexpected-error callback.
package com.heytap.nearx.taphttp.core;

import android.content.Context;

import com.dalvilix.cloudconfig.oppo.HeaderResponseListener;
import com.dalvilix.cloudconfig.oppo.Logger;
import com.dalvilix.cloudconfig.oppo.RequestHeaderHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class HeyCenter {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile ExecutorService ioPool;

    private final Context context;
    private final Logger logger;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private final List<RequestHeaderHandler> reqHeaderInterceptors = new CopyOnWriteArrayList<>();
    private final List<HeaderResponseListener> rspHeaderInterceptors = new CopyOnWriteArrayList<>();
    private volatile String defaultUserAgent;
    private volatile UnexpectedCallback unexpectedCallback;

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /** The service registered under clazz, or null. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }

    /** Registers impl as the service of type clazz, replacing an earlier one. */
    public static <T> void addService(Class<T> clazz, T impl) {
        SERVICES.put(clazz, clazz.cast(impl));
    }

    /** The shared pool for IO work, made on first use; its threads do not keep the process alive. */
    public static ExecutorService getIOExcPool() {
        if (ioPool == null) {
            synchronized (HeyCenter.class) {
                if (ioPool == null) {
                    AtomicInteger count = new AtomicInteger();
                    ioPool = Executors.newCachedThreadPool(runnable -> {
                        Thread thread = new Thread(runnable, "hey-io-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    });
                }
            }
        }
        return ioPool;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The component registered under clazz, or null. */
    public <T> T getComponent(Class<T> clazz) {
        return clazz.cast(components.get(clazz));
    }

    /** Registers impl as the component of type clazz, replacing an earlier one. */
    public <T> void regComponent(Class<T> clazz, T impl) {
        components.put(clazz, clazz.cast(impl));
    }

    /** The request-header handlers, in the order they were added. */
    public List<RequestHeaderHandler> getReqHeaderInterceptors() {
        return reqHeaderInterceptors;
    }

    /** The response-header listeners, in the order they were added. */
    public List<HeaderResponseListener> getRspHeaderInterceptors() {
        return rspHeaderInterceptors;
    }

    public void addResponseHeaderInterceptors(HeaderResponseListener listener) {
        rspHeaderInterceptors.add(listener);
    }

    public void addRequestHeaderHandle(RequestHeaderHandler handler) {
        reqHeaderInterceptors.add(handler);
    }

    public void setDefaultUserAgent(String userAgent) {
        this.defaultUserAgent = userAgent;
    }

    /** The User-Agent sent by requests that set none, or null. */
    public String getDefaultUserAgent() {
        return defaultUserAgent;
    }

    public void setUnexpectedCallback(UnexpectedCallback callback) {
        this.unexpectedCallback = callback;
    }
}
