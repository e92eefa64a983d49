/*
 * Hands out a SapManager through the javax.inject Provider interface by delegating to
 * SapSingleton.getInstance() rather than building one itself.
 */
package io.gallero.sdk.barcode_scanner.di;

import android.app.Application;

import io.gallero.sap.SapManager;
import io.gallero.sdk.security.SapSingleton;

import javax.inject.Inject;
import javax.inject.Provider;

public class SapProvider implements Provider<SapManager> {

    private final Application context;

    @Inject
    public SapProvider(Application context) {
        this.context = context;
    }

    @Override
    public SapManager get() {
        return SapSingleton.getInstance();
    }

}
