/*
 * Checks that the app, as an observer of the process lifecycle, shows an app open ad when the user
 * comes back to it. The test sends one activity to the background and back, then reads the
 * messages logged under the AppOpenAdManager tag. The ProcessLifecycleOwner singleton is shared,
 * so it is reset before and after the test to keep other tests' applications from getting its
 * events.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    /** Leaves the process lifecycle unstarted for the applications of later tests. */
    @After
    public void resetProcessLifecycle() {
        // A fresh registry starts with no observers, which drops any application a test added.
        ReflectionHelpers.setField(ProcessLifecycleOwner.get(), "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
    }

    @Test
    public void comingBackToTheAppShowsTheAppOpenAdLoadedOnTheWayIn() {
        // One process lifecycle serves every test here: give it only this test's application,
        // then start it as the device does before the application starts.
        Application app = RuntimeEnvironment.getApplication();
        resetProcessLifecycle();
        ProcessLifecycleOwner.get().getLifecycle().addObserver((MyApplication) app);
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");

        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        // Stopping the only activity sends the app to the background; idling for a second lets the
        // process lifecycle send its delayed stop event.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> log = ShadowLog.getLogsForTag("AppOpenAdManager").stream().map(l -> l.msg).collect(Collectors.toList());
        // The first foreground finds no ad and loads one, the return shows that ad, and dismissing
        // it loads the next one.
        assertEquals(List.of("The app open ad is not ready yet.", "onAdLoaded.", "Will show ad.",
                "onAdShowedFullScreenContent.", "onAdDismissedFullScreenContent.", "onAdLoaded."), log);
    }
}
