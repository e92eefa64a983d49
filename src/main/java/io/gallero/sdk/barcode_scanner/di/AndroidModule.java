/*
 * Supplies Android framework objects to a Dagger graph, all drawn from the one Application passed
 * to the constructor. Every provider is marked @Singleton, so within a component each object is
 * fetched from the application once and then reused. The matching factory classes call these
 * methods and reject any null result.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AndroidModule {

    /**
     * Kept for the life of the module, and every provider reads from it, so it must not be null
     * when a provider runs.
     */
    private final Application application;

    public AndroidModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application providesApplication() {
        return application;
    }

    @Provides
    @Singleton
    public Context providesContext() {
        // Returns the application itself, so the Context and Application bindings resolve to the
        // same object.
        return application;
    }

    @Provides
    @Singleton
    public Resources providesResources() {
        return application.getResources();
    }

    @Provides
    @Singleton
    public PackageManager providesPackageManager() {
        return application.getPackageManager();
    }

    @Provides
    @Singleton
    public DownloadManager providesDownloadManager() {
        // getSystemService may return null, and this method passes that on unchecked, so the
        // factory's null check is the only guard.
        return (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Provides
    @Singleton
    public SharedPreferences providesSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    public ActivityManager providesActivityManager() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Fails here with a clear message rather than handing null on to the factory's null check.
        if (activityManager == null) {
            throw new UnsupportedOperationException("Could not retrieve ActivityManager");
        }

        return activityManager;
    }

    @Provides
    @Singleton
    public AssetManager providesAssetManager() {
        return application.getAssets();
    }

}
