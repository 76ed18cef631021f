/*
 * Checks two bindings of the app's RoboGuice module through the injector of a started
 * HomeActivity: the display metrics for a fixed device configuration, and the named version
 * string. The second test also loads VersionProvider again in a class loader that hides
 * version.properties, to reach its fallback.
 */
package com.lorvidex.micoach.client.inject;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.lorvidex.micoach.client.service.net.communication.task.util.DisplayMetricsProvider;
import com.lorvidex.micoach.ui.home.HomeActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/**
 * What the app's module gives an injected caller: the screen's measures and the version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MiCoachModuleTest {

    @Test
    public void displayMetricsMeasureTheScreen() {
        // Setting up the activity creates its RoboGuice injector, from which the provider is
        // taken.
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DisplayMetricsProvider metrics = RoboGuice.getInjector(activity).getInstance(DisplayMetricsProvider.class);

        // The configured screen is 480×800 dp at mdpi, where one dp is one pixel, hence 480, 800
        // and density 1.
        assertEquals(480, metrics.getScreenWidth());
        assertEquals(800, metrics.getScreenHeight());
        assertEquals(1f, metrics.getScreenDensity(), 0f);
        // the reference width and height, with an xl height defined
        assertEquals(0, metrics.getScreenMode());
        assertEquals(1.5f, metrics.getPixelScaleMultiplier(), 0f);
        // the short side over the width of the tour image
        assertEquals(1f, metrics.getImgResourceScaleFactor(), 0f);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void versionComesFromPropertiesOrIsUnknown() throws Exception {
        Injector injector = RoboGuice.getInjector(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // With version.properties on the test classpath, the named binding gives 1.0.
        assertEquals("1.0", injector.getInstance(Key.get(String.class, Names.named(VersionProvider.LIBRARY_VERSION))));

        // the same class loaded where version.properties can't be found
        final ClassLoader parent = VersionProvider.class.getClassLoader();
        // Only getResource is overridden; ClassLoader's getResourceAsStream goes through it, so
        // the properties file can't be opened through this loader either.
        ClassLoader withoutProperties = new ClassLoader(parent) {
            @Override
            public URL getResource(String name) {
                return "version.properties".equals(name) ? null : super.getResource(name);
            }

            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other class is delegated to the parent, so interfaces such as Provider
                // stay the parent's classes.
                if (!name.equals(VersionProvider.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    // Defining VersionProvider here from the parent's bytes makes this loader its
                    // loader, so its resource lookups pass through the override above.
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // The new class differs from the parent's VersionProvider and can't be cast to it, but the
        // Provider interface is shared, so this cast works; the class needs a no-argument
        // constructor.
        Provider<String> provider = (Provider<String>) withoutProperties.loadClass(VersionProvider.class.getName())
                .getDeclaredConstructor().newInstance();
        // With the resource missing, the provider falls back to UnknownVersion.
        assertEquals("UnknownVersion", provider.get());
    }
}
