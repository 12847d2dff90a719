package com.zalrotro.schoolboybattle.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotro.schoolboybattle.BuildConfig;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.squareup.picasso.Transformation;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Small helpers shared by the screens: device id, number and countdown texts, randomness and sizes.
 */
public class CodeUtils {

    public static final Random RANDOM = new Random();

    private static final String DEVICE_PREFS = "device";
    private static final String DEVICE_ID = "DEVICE_ID";

    /**
     * Server images are drawn for xhdpi (density 2). This scales them to the density of this
     * screen, e.g. to half their size on an mdpi screen.
     */
    public static final Transformation XHDPI_TRANSFORM = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            float scale = Resources.getSystem().getDisplayMetrics().density / 2f;
            int width = Math.max(1, Math.round(source.getWidth() * scale));
            int height = Math.max(1, Math.round(source.getHeight() * scale));
            if (width == source.getWidth() && height == source.getHeight()) {
                return source;
            }
            Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
            // Picasso wants the source recycled whenever a new bitmap is returned.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "xhdpi";
        }
    };

    /**
     * The device id sent with every request. It is made on the first call and kept in the
     * preferences, so it stays the same across launches.
     */
    public static String deviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(DEVICE_ID, null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            sp.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * Digits grouped by thousands with spaces: 1250000 gives "1 250 000".
     */
    public static String amountToString(long amount) {
        return String.format(Locale.US, "%,d", amount).replace(',', ' ');
    }

    /**
     * With shortForm, amounts of 10 000 and more are cut to whole thousands or millions for narrow
     * labels: 25300 gives "25K", 3400000 gives "3M". Smaller amounts are written in full.
     */
    public static String amountToString(long amount, boolean shortForm) {
        if (shortForm && Math.abs(amount) >= 1000000) {
            return amount / 1000000 + "M";
        }
        if (shortForm && Math.abs(amount) >= 10000) {
            return amount / 1000 + "K";
        }
        return amountToString(amount);
    }

    public static String amountToString(SBCost cost) {
        return amountToString(cost.getAmount());
    }

    /**
     * True with the given probability: 0 never, 1 always, 0.3 in about three calls of ten.
     */
    public static boolean checkLimit(float limit) {
        return RANDOM.nextFloat() < limit;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Countdown text from the time left in milliseconds, as hours, minutes and seconds:
     * 3723000 gives "01:02:03". Hours go on past 24, and a negative time shows "00:00:00".
     */
    public static String formatTimer(Context context, long milliseconds) {
        long seconds = Math.max(0, milliseconds / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The same countdown text from the time left in seconds.
     */
    public static String formatTimerSeconds(Context context, long seconds) {
        return formatTimer(context, seconds * 1000L);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * One item of a non-empty list, picked at random.
     */
    public static <T> T getRandomItem(List<T> list) {
        return list.get(RANDOM.nextInt(list.size()));
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    public static void width0(View view) {
        setWidth(view, 0);
    }

    public static void widthWrap(View view) {
        setWidth(view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }
}
