/*
 * Builds the barcode camera component whose only job in this code is to give a ViewModelInjector
 * its ViewModelProvider.Factory. The Builder collects four modules or components, requires two of
 * them and defaults the others. The component then wires its providers once in initialize: two
 * configuration providers come from BarcodeModule, the scanner factory and context come from the
 * parent BarcodeSDKUIComponent, and dispatchers come from DispatchersModule. The three view model
 * providers are fed by all of these. On inject, a factory is built over a map from view model
 * class to provider and set on the injector.
 */
package io.gallero.sdk.ui_v2.barcode.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule;
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule_ProvideBarcodeScannerConfigurationFactory;
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule_ProvideFindAndPickUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule_ProvideNativeConfigurationFactory;
import io.gallero.sdk.ui_v2.barcode.di.modules.BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.barcode.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.barcode.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.barcode.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.barcode.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;

import java.util.Map;

/**
 * Used only through the static builder(), since the constructor is private.
 */
public final class DaggerBarcodeCameraComponent {
    private DaggerBarcodeCameraComponent() {
    }

    /**
     * Each call returns a fresh Builder, and builders share no state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private BarcodeModule barcodeModule;

        private ViewModelFactoryModule viewModelFactoryModule;

        private DispatchersModule dispatchersModule;

        private BarcodeSDKUIComponent barcodeSDKUIComponent;

        private Builder() {
        }

        public Builder barcodeModule(BarcodeModule barcodeModule) {
            // Null is rejected here by checkNotNull rather than later in build, and calling the
            // setter again replaces the earlier module.
            this.barcodeModule = Preconditions.checkNotNull(barcodeModule);
            return this;
        }

        public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
            this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
            return this;
        }

        public Builder dispatchersModule(DispatchersModule dispatchersModule) {
            this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
            return this;
        }

        public Builder barcodeSDKUIComponent(BarcodeSDKUIComponent barcodeSDKUIComponent) {
            this.barcodeSDKUIComponent = Preconditions.checkNotNull(barcodeSDKUIComponent);
            return this;
        }

        public BarcodeCameraComponent build() {
            // build throws if barcodeModule was never set, because there is no default for it.
            Preconditions.checkBuilderRequirement(barcodeModule, BarcodeModule.class);
            // viewModelFactoryModule and dispatchersModule may be omitted; a new default instance
            // is created for each one left unset.
            if (viewModelFactoryModule == null) {
                this.viewModelFactoryModule = new ViewModelFactoryModule();
            }
            if (dispatchersModule == null) {
                this.dispatchersModule = new DispatchersModule();
            }
            Preconditions.checkBuilderRequirement(barcodeSDKUIComponent, BarcodeSDKUIComponent.class);
            // Each build creates a new component with its own providers, so cached configurations
            // and view models are shared only within one component.
            return new BarcodeCameraComponentImpl(barcodeModule, viewModelFactoryModule, dispatchersModule, barcodeSDKUIComponent);
        }
    }

    private static final class BarcodeCameraComponentImpl implements BarcodeCameraComponent {
        private final BarcodeCameraComponentImpl barcodeCameraComponentImpl = this;

        /**
         * Each provider field is assigned once in initialize and read afterwards by the map and by
         * the view model providers.
         */
        Provider<BarcodeScannerScreenConfiguration> provideBarcodeScannerConfigurationProvider;

        Provider<BarcodeNativeConfiguration> provideNativeConfigurationProvider;

        Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

        Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

        Provider<Context> provideContextProvider;

        Provider<ViewModel> provideSingleScanningUseCaseViewModelProvider;

        Provider<ViewModel> provideMultipleScanningUseCaseViewModelProvider;

        Provider<ViewModel> provideFindAndPickUseCaseViewModelProvider;

        /**
         * Kept as a field because viewModelProviderFactory needs it on every inject, while the
         * other modules are used only during initialize.
         */
        private final ViewModelFactoryModule viewModelFactoryModule;

        BarcodeCameraComponentImpl(BarcodeModule barcodeModuleParam,
                                           ViewModelFactoryModule viewModelFactoryModuleParam,
                                           DispatchersModule dispatchersModuleParam,
                                           BarcodeSDKUIComponent barcodeSDKUIComponentParam) {
            this.viewModelFactoryModule = viewModelFactoryModuleParam;
            // All provider fields stay null until initialize runs, so it must finish in the
            // constructor before any inject call.
            initialize(barcodeModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, barcodeSDKUIComponentParam);
        }

        Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
            // Only these three classes are keyed. The map is rebuilt on each call, but it wraps
            // the same provider instances, so cached view models survive.
            return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(SingleScanningUseCaseViewModel.class, provideSingleScanningUseCaseViewModelProvider, MultipleScanningUseCaseViewModel.class, provideMultipleScanningUseCaseViewModelProvider, FindAndPickUseCaseViewModel.class, provideFindAndPickUseCaseViewModelProvider);
        }

        ViewModelProvider.Factory viewModelProviderFactory() {
            // Returns a new factory on every call; the view models it produces still come from the
            // shared cached providers.
            return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
        }

        @SuppressWarnings("unchecked")
        private void initialize(final BarcodeModule barcodeModuleParam,
                                final ViewModelFactoryModule viewModelFactoryModuleParam,
                                final DispatchersModule dispatchersModuleParam,
                                final BarcodeSDKUIComponent barcodeSDKUIComponentParam) {
            // DoubleCheck makes the first get compute the configuration and every later get return
            // that same instance, so each configuration is built at most once per component.
            this.provideBarcodeScannerConfigurationProvider = DoubleCheck.provider(BarcodeModule_ProvideBarcodeScannerConfigurationFactory.create(barcodeModuleParam));
            this.provideNativeConfigurationProvider = DoubleCheck.provider(BarcodeModule_ProvideNativeConfigurationFactory.create(barcodeModuleParam));
            // Not wrapped in DoubleCheck, so every get calls through to the parent component.
            this.barcodeScannerFactoryProvider = new BarcodeScannerFactoryProvider(barcodeSDKUIComponentParam);
            // Unscoped: every get asks DispatchersModule again.
            this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
            this.provideContextProvider = new ProvideContextProvider(barcodeSDKUIComponentParam);
            // The six dependency providers above must already be assigned, because they are passed
            // here by reference value and a null would be captured. DoubleCheck keeps one view
            // model of each kind per component.
            this.provideSingleScanningUseCaseViewModelProvider = DoubleCheck.provider(BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfigurationProvider, provideNativeConfigurationProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider));
            this.provideMultipleScanningUseCaseViewModelProvider = DoubleCheck.provider(BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfigurationProvider, provideNativeConfigurationProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider));
            this.provideFindAndPickUseCaseViewModelProvider = DoubleCheck.provider(BarcodeModule_ProvideFindAndPickUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfigurationProvider, provideNativeConfigurationProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider));
        }

        @Override
        public void inject(ViewModelInjector component) {
            injectViewModelInjector(component);
        }

        private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
            // Sets the injector's factory; calling inject again replaces it with a new factory
            // over the same providers.
            ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
            return instance;
        }

        private static final class BarcodeScannerFactoryProvider implements Provider<IBarcodeScannerFactory> {
            private final BarcodeSDKUIComponent barcodeSDKUIComponent;

            BarcodeScannerFactoryProvider(BarcodeSDKUIComponent barcodeSDKUIComponent) {
                this.barcodeSDKUIComponent = barcodeSDKUIComponent;
            }

            @Override
            public IBarcodeScannerFactory get() {
                // checkNotNullFromComponent throws a NullPointerException if the parent component
                // returns null.
                return Preconditions.checkNotNullFromComponent(barcodeSDKUIComponent.barcodeScannerFactory());
            }
        }

        private static final class ProvideContextProvider implements Provider<Context> {
            private final BarcodeSDKUIComponent barcodeSDKUIComponent;

            ProvideContextProvider(BarcodeSDKUIComponent barcodeSDKUIComponent) {
                this.barcodeSDKUIComponent = barcodeSDKUIComponent;
            }

            @Override
            public Context get() {
                // The same null check applies to the context, once for each get.
                return Preconditions.checkNotNullFromComponent(barcodeSDKUIComponent.provideContext());
            }
        }
    }
}
