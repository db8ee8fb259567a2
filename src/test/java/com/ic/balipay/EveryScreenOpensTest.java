package com.ic.balipay;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens every activity of the manifest after a login: a layout that lacks a view its class looks
 * up, or holds it as another type, fails here. Screens that need their caller's extras may stop
 * on those; only view faults count.
 */
public class EveryScreenOpensTest extends AppTest {
    @Test
    public void everyRegisteredActivityOpens() throws Exception {
        String email = newAccount();
        login(email, "Rahasia#1");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.ic.balipay", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class)).setup();
            } catch (Throwable e) {
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                if (isViewFault(c)) failed.add(info.name + ": " + c);
            }
        }
        assertTrue(activities.length > 160);
        assertTrue(activities.length + " activities, these failed to open:\n" + String.join("\n", failed), failed.isEmpty());
    }

    static boolean isViewFault(Throwable c) {
        String m = String.valueOf(c.getMessage());
        return c instanceof ClassCastException || c instanceof android.view.InflateException
                || c instanceof android.content.res.Resources.NotFoundException
                || c instanceof NullPointerException && m.matches("(?s).*\\b(android\\.(widget|view|webkit)|androidx|com\\.google\\.android|com\\.ic\\.widget|com\\.daimajia|jp\\.wasabeef)\\..*");
    }
}
