/*
 * Creates the BarcodeSDKUIComponent that DaggerBarcodeCameraComponent's builder takes as its
 * parent. The builder requires a GalleroBarcodeScannerSDKComponent, and build wraps it in an
 * implementation whose six accessors forward to the same-purpose methods on it and reject a null
 * result.
 */
package io.gallero.sdk.ui_v2.barcode.di.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.barcode_scanner.di.GalleroBarcodeScannerSDKComponent;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;

/**
 * Builds BarcodeSDKUIComponent as a thin layer over GalleroBarcodeScannerSDKComponent. Nothing is
 * cached here, and each accessor calls through on every use.
 */
public final class DaggerBarcodeSDKUIComponent {
    private DaggerBarcodeSDKUIComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private GalleroBarcodeScannerSDKComponent galleroBarcodeScannerSDKComponent;

        private Builder() {
        }

        public Builder galleroBarcodeScannerSDKComponent(
                GalleroBarcodeScannerSDKComponent galleroBarcodeScannerSDKComponent) {
            // Null is rejected at the setter, and a second call replaces the first component.
            this.galleroBarcodeScannerSDKComponent = Preconditions.checkNotNull(galleroBarcodeScannerSDKComponent);
            return this;
        }

        public BarcodeSDKUIComponent build() {
            // build throws if the SDK component setter was never called.
            Preconditions.checkBuilderRequirement(galleroBarcodeScannerSDKComponent, GalleroBarcodeScannerSDKComponent.class);
            // Each build returns a new wrapper. Two wrappers over one SDK component hand out
            // whatever that component returns, so any sharing of instances is decided there.
            return new BarcodeSDKUIComponentImpl(galleroBarcodeScannerSDKComponent);
        }
    }

    private static final class BarcodeSDKUIComponentImpl implements BarcodeSDKUIComponent {
        private final GalleroBarcodeScannerSDKComponent galleroBarcodeScannerSDKComponent;

        private final BarcodeSDKUIComponentImpl barcodeSDKUIComponentImpl = this;

        BarcodeSDKUIComponentImpl(GalleroBarcodeScannerSDKComponent galleroBarcodeScannerSDKComponentParam) {
            this.galleroBarcodeScannerSDKComponent = galleroBarcodeScannerSDKComponentParam;
        }

        @Override
        public IBarcodeScannerFactory barcodeScannerFactory() {
            // checkNotNullFromComponent throws a NullPointerException when the SDK component
            // returns null, so callers never receive null from this accessor.
            return Preconditions.checkNotNullFromComponent(galleroBarcodeScannerSDKComponent.barcodeScannerFactory());
        }

        @Override
        public BarcodeFileStorage barcodeFileStorage() {
            // The storage and the two file processors map onto SDK methods whose names carry a
            // provide prefix, so the names differ between the two interfaces.
            return Preconditions.checkNotNullFromComponent(galleroBarcodeScannerSDKComponent.provideBarcodeFileStorage());
        }

        @Override
        public FileIOProcessor fileIOProcessor() {
            return Preconditions.checkNotNullFromComponent(galleroBarcodeScannerSDKComponent.provideFileIOProcessor());
        }

        @Override
        public ImageFileIOProcessor imageFileIOProcessor() {
            return Preconditions.checkNotNullFromComponent(galleroBarcodeScannerSDKComponent.provideImageFileIOProcessor());
        }

        @Override
        public Context provideContext() {
            // Context and Application are fetched through separate SDK calls, and nothing here
            // checks that they are related.
            return Preconditions.checkNotNullFromComponent(galleroBarcodeScannerSDKComponent.provideContext());
        }

        @Override
        public Application provideApplication() {
            return Preconditions.checkNotNullFromComponent(galleroBarcodeScannerSDKComponent.provideApplication());
        }
    }
}
