package com.torsavik.homeparnter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.MD5Code;
import com.torsavik.homeparnter.utils.ServerPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import backend.BackendServer;
import backend.UserApi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once, and drives the app's screens as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
    }

    protected static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    /** A phone number that no account has yet. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** The text of the last toast. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A photo in the device's pictures, as a camera would leave it. */
    protected static File photo(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // the app keeps its compressed copies under the external storage root
        new File(Constants.LOCAL_FILE_PATH).getParentFile().mkdirs();
        return file;
    }

    /** Taps the view that opens the image picker, picks the photo there and hands the result back. */
    protected static void pickPhoto(Activity screen, int viewId, File photo) {
        screen.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().endsWith(photo.getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the row of a list (an LRecyclerView) that shows the text, scrolling down to it once it has come. */
    protected static void tapRow(View list, String text) {
        waitUntil(() -> rowWith(list, text) != null || (list.canScrollVertically(1) && scrollDown(list)));
        rowWith(list, text).performClick();
    }

    private static boolean scrollDown(View list) {
        list.scrollBy(0, list.getHeight() / 2);
        return false;
    }

    private static View rowWith(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowWith(group.getChildAt(i), text);
                if (found != null) {
                    // the row is the list's direct child that holds the text
                    return view instanceof RecyclerView ? group.getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** A finger dragged down from the top of the list and let go. */
    protected static void pullDown(View list) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** Taps a row still shown right after the reload has emptied its list, before the reply: it opens nothing. */
    protected static void tapDuringReload(Activity screen, View row, Runnable reload) {
        shadowOf(screen).clearNextStartedActivities();
        reload.run();
        row.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Taps the item of the last popup's list that shows the text. */
    protected static void tapPopupItem(int listId, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** A form POST to the stand-in, as the app sends them; answers the reply's text. */
    protected static String post(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerPath.PATH + path).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the phone with the stand-in if it is new, and stores the user as login does. */
    protected static String signIn(String phone) {
        if (UserApi.byPhone(phone) == null) {
            post("userApp/v1/sendMessageCode", "type", "1", "client", "1", "phone", phone);
            post("userApp/v2/phoneRegister", "phone", phone, "pwd", MD5Code.MD5("123456"), "type", "1",
                    "msgcode", UserApi.lastCode("1", phone));
        }
        Map<String, Object> user = UserApi.byPhone(phone);
        prefs().edit().putString(LocalInfo.USER_ID, (String) user.get("userId"))
                .putString(LocalInfo.USER_PHONE, phone)
                .putString(LocalInfo.USER_NAME, (String) user.get("userName"))
                .putString(LocalInfo.USER_IS_REAL, (String) user.get("userIsReal"))
                .putString(LocalInfo.USER_IS_CAR, (String) user.get("userIsCar")).commit();
        return (String) user.get("userId");
    }

    /** Runs the main looper (where Volley and timers deliver) until the condition holds, at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, for a reply that changes nothing that a test can wait on. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The next activity that this one started, waited for. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
