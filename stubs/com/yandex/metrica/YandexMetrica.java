package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Yandex Metrica analytics: it does nothing.
 */
public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
