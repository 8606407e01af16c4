/*
 * Drives one Robolectric run as a phone would. It loads saved preferences, builds LaunchActivity,
 * then loops every 50 ms: it idles the main looper and grants each new permission request. It
 * replaces the screen with any activity that was started and taps the next id from start.tap. It
 * prints the screen whenever its class name or visible texts change. The run stops after 5 seconds
 * with no change, and the preferences are then written back, each value prefixed "b:" or "s:".
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavik.homeparnter.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part that a phone would. Robolectric creates App and LaunchActivity
 * from the manifest; this runs the main looper through the countdown, allows the permissions that
 * the app asks for, follows the screens that it starts and prints the one it ends on with its
 * visible texts. The app's preferences are kept in target/start-prefs.properties between runs, as
 * a phone keeps them. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dstart.tap=id1,id2 it also taps those views, in order, as a user would, paging a ViewPager
 * forward until the view is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final File SAVED = new File("target/start-prefs.properties");

    @Test
    public void start() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE);
        restore(prefs);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + texts(screen));
        String shown = "";
        ShadowActivity.PermissionsRequest answered = null;
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.tap", "").split(",")));
        taps.remove("");
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                shadow.getNextStartedActivity();   // the system's permission dialog
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                System.out.println("Permissions allowed: " + String.join(", ", asked.requestedPermissions));
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(type, next).setup().get();
                shown = "";
            }
            if (!taps.isEmpty() && tap(screen, taps.get(0))) {
                System.out.println("Tapped: " + taps.remove(0));
            }
            String now = screen.getClass().getSimpleName() + " " + texts(screen);
            if (!now.equals(shown)) {
                System.out.println("Screen: " + now);
                shown = now;
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("Ends on: " + shown);
        save(prefs);
    }

    private static boolean tap(Activity screen, String idName) {
        View view = screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
        if (view != null && view.isShown()) {
            return view.performClick();
        }
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
        if (pager != null) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void restore(SharedPreferences prefs) throws Exception {
        if (!SAVED.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(SAVED)) {
            saved.load(in);
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : saved.stringPropertyNames()) {
            String value = saved.getProperty(key);
            if (value.startsWith("b:")) {
                editor.putBoolean(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                editor.putString(key, value.substring(2));
            }
        }
        editor.commit();
    }

    private static void save(SharedPreferences prefs) throws Exception {
        Properties saved = new Properties();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            saved.setProperty(entry.getKey(), (value instanceof Boolean ? "b:" : "s:") + value);
        }
        try (FileOutputStream out = new FileOutputStream(SAVED)) {
            saved.store(out, "the app's preferences, kept between starts");
        }
    }
}
