package no.vg.pluss.services;

import android.content.Context;

/**
 * Holds the application context for the services; each activity sets it early in onCreate.
 */
public class AppContextHolder {

    /**
     * Null until the first init; getContext returns whatever was set last.
     */
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }
}
