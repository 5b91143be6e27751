/*
 * A Robolectric test runner with two changes. Robolectric's instrumenting class loader does not
 * take over org.apache.http, so that package comes from the test classpath. Before each test,
 * every content provider the app's package declares is created and registered, so content URIs
 * resolve as they would on a device.
 */
package com.velvalin.velvalin;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * Robolectric's runner, with org.apache.http taken from httpclient rather than from the legacy
 * copy inside android-all, and the manifest's content providers created before each test, as
 * Android creates them when the app's process starts.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage makes classes under this prefix load from the parent class loader
        // rather than from Robolectric's instrumented android-all classes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // JUnit's lifecycle then calls ProcessStart.beforeTest ahead of each test method.
        return ProcessStart.class;
    }

    public static class ProcessStart extends DefaultTestLifecycle {
        @Override
        @SuppressWarnings("unchecked")
        public void beforeTest(Method method) {
            // The default setup runs first, so the application that the providers are attached to
            // already exists.
            super.beforeTest(method);
            Context app = RuntimeEnvironment.getApplication();
            try {
                for (ProviderInfo provider : app.getPackageManager().getPackageInfo(
                        app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    // Each provider is instantiated from the class name in its ProviderInfo and
                    // registered under that entry's authority.
                    Robolectric.setupContentProvider(
                            (Class<ContentProvider>) Class.forName(provider.name), provider.authority);
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                // A provider class that cannot be found or created, or an unknown package, fails
                // the test before it runs, instead of letting it run without the provider.
                throw new IllegalStateException(e);
            }
        }
    }
}
