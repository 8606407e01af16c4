/*
 * Drives LaunchActivity through a first start and a later start, and checks the crash-report send
 * at app start. The first start answers the permission request, walks GuideActivity to
 * MainActivity and checks the launch mark the backend recorded. The crash test points the report
 * URL at a missing path and then restores it, expecting the saved report to stay until a send is
 * accepted.
 */
package com.torsavik.homeparnter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.SystemApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheGuideThenHome() {
        // Counts the marks before the launch, so the check below sees only the new one.
        int marks = SystemApi.APP_MARKS.size();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the countdown ends by asking for the permissions; the user answers
        waitUntil(() -> shadowOf(launch).getLastRequestedPermission() != null);
        // When the request arrives, the countdown label reads 0秒.
        assertEquals("0秒", ((TextView) launch.findViewById(R.id.count_time)).getText().toString());
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        // Drops the dialog's start, so nextStarted below returns the guide and not the permission
        // dialog.
        shadowOf(launch).getNextStartedActivity();   // the system's permission dialog
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every requested permission
        // counts as granted.
        launch.onRequestPermissionsResult(1, asked, new int[asked.length]);
        Intent next = nextStarted(launch);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        GuideActivity guide = open(next);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        guide.findViewById(R.id.toMain).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(prefs().getBoolean(LocalInfo.IS_WELCOME, false));

        // the launch was reported with the device
        waitUntil(() -> SystemApi.APP_MARKS.size() > marks);
        Map<String, String> mark = SystemApi.APP_MARKS.get(SystemApi.APP_MARKS.size() - 1);
        assertEquals("1", mark.get("source"));
        assertFalse(mark.get("device").isEmpty());
    }

    @Test
    public void laterLaunchGoesHome() {
        // With the welcome flag set and the permissions already granted, the test expects
        // MainActivity next, with no guide.
        prefs().edit().putBoolean(LocalInfo.IS_WELCOME, true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
        assertEquals(PackageManager.PERMISSION_GRANTED, launch.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void savedCrashReportIsSentAndRemovedOnlyWhenAccepted() {
        App app = (App) RuntimeEnvironment.getApplication();
        // nanoTime makes the report unique, so the later match cannot hit a report from another
        // test.
        String report = "boom " + System.nanoTime();
        prefs().edit().putString(LocalInfo.EXCEPTION_INFO, report).commit();

        // the server can't take it: the report stays for the next start
        String url = ServerPath.URL_EXCEPTION;
        // The static URL is swapped before onCreate and restored in finally, so other tests send
        // to the usual path.
        ServerPath.URL_EXCEPTION = ServerPath.PATH + "systemApp/v1/missing";
        try {
            // onCreate is called by hand on the existing App to rerun the start-up send.
            app.onCreate();
            // A failed send changes nothing a test can wait on, so the looper just runs for 1.5 s.
            idleFor(1500);
        } finally {
            ServerPath.URL_EXCEPTION = url;
        }
        assertEquals(report, prefs().getString(LocalInfo.EXCEPTION_INFO, ""));

        // the next start sends it, and it is removed once accepted
        app.onCreate();
        // The removal is the sign that the send was accepted.
        waitUntil(() -> prefs().getString(LocalInfo.EXCEPTION_INFO, "").isEmpty());
        assertTrue(SystemApi.CRASH_REPORTS.stream().anyMatch(r -> report.equals(r.get("info"))));
    }
}
