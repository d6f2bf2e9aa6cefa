/*
 * Stand-in for the framework client library's XposedServiceHelper (libxposed service), which no
 * registry serves. It keeps the app's listener; whoever plays the framework (the README's start
 * example, a test) hands it a bound service with bind and reports that service dead with died.
 */
package io.github.libxposed.service;

public final class XposedServiceHelper {
    public interface OnServiceListener {
        void onServiceBind(XposedService service);

        void onServiceDied(XposedService service);
    }

    private static OnServiceListener listener;

    private XposedServiceHelper() {
    }

    public static void registerListener(OnServiceListener serviceListener) {
        listener = serviceListener;
    }

    public static void bind(XposedService service) {
        listener.onServiceBind(service);
    }

    public static void died(XposedService service) {
        listener.onServiceDied(service);
    }
}
