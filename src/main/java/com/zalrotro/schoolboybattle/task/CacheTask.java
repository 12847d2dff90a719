/*
 * Delivers cached data first, then fetches fresh data and stores it. onRun parses a JSON file
 * named by the tag in the app cache directory and passes any value to loadFromCache. It then calls
 * onNetworkRun, and overwrites the file with JSON when that result is non-null. The parse type is
 * the runtime class's superclass type argument, so the direct subclass must give a concrete T.
 */
package com.zalrotro.schoolboybattle.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.ParameterizedType;

public abstract class CacheTask<T> implements Task<T> {

    private final Context context;
    private Gson gson = new GsonBuilder().create();

    public CacheTask(Context context) {
        // Keeps the application context rather than the passed one, so an activity is not
        // retained.
        this.context = context.getApplicationContext();
    }

    @Override
    public T onRun() throws Exception {
        T cachedData = getCachedData();
        // Runs on the same thread before the network call, so cached data is delivered even if the
        // network later fails.
        if (cachedData != null) {
            loadFromCache(cachedData);
        }

        T onReturn = onNetworkRun();
        // A null network result leaves the existing cache file as it was.
        if (onReturn != null) {
            writeToCache(onReturn);
        }

        return onReturn;
    }

    protected T getCachedData() {
        try {
            File cacheFile = getCacheFile();
            // Any read or parse failure counts as having no cache. The type is the subclass's T.
            if (cacheFile.exists()) {
                try (FileReader reader = new FileReader(cacheFile)) {
                    // If the direct superclass is not parameterized, the cast throws and the outer
                    // catch turns it into a null result.
                    return gson.fromJson(reader, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private void writeToCache(T t) {
        try {
            File cacheFile = getCacheFile();
            // FileOutputStream opens without append, so old content is replaced, not extended.
            if (cacheFile.exists() || cacheFile.createNewFile()) {
                String json = gson.toJson(t);
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(cacheFile));
                writer.write(json);
                writer.close();
            }
        } catch (Exception e) {

        }
    }

    private File getCacheFile() {
        // The tag is the file name: it must be set before onRun, and tasks sharing a tag share a
        // file.
        return new File(context.getCacheDir(), getTag());
    }

    public abstract T onNetworkRun();

    public abstract void loadFromCache(T data);
}
