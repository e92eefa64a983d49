/*
 * Builds the SDK component from two modules through a fluent builder. Both setters reject null at
 * once. build() refuses to run until both modules are set, then hands them to the component
 * implementation.
 */
package io.gallero.sdk.barcode_scanner.di;

import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class DaggerGalleroBarcodeScannerSDKComponent {
  private DaggerGalleroBarcodeScannerSDKComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private GalleroBarcodeScannerSDKModule galleroBarcodeScannerSDKModule;

    private AndroidModule androidModule;

    private Builder() {
    }

    public Builder galleroBarcodeScannerSDKModule(
        GalleroBarcodeScannerSDKModule galleroBarcodeScannerSDKModule) {
      this.galleroBarcodeScannerSDKModule = Preconditions.checkNotNull(galleroBarcodeScannerSDKModule);
      return this;
    }

    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    public GalleroBarcodeScannerSDKComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing module class, so a
      // caller that forgot a setter fails here rather than later during injection.
      Preconditions.checkBuilderRequirement(androidModule, AndroidModule.class);
      Preconditions.checkBuilderRequirement(galleroBarcodeScannerSDKModule, GalleroBarcodeScannerSDKModule.class);
      return new GalleroBarcodeScannerSDKComponentImpl(androidModule, galleroBarcodeScannerSDKModule);
    }
  }
}
