/*
 * Tests real-name and driver verification end to end: sign in, open the form, pick two ID photos
 * through the image picker, wait for both uploads, submit, then check the status text, the toast
 * and the records the backend holds. A second screen opened afterwards must show 认证成功. The driver
 * test first picks a car by brand, model and colour in CarInfoActivity and hands the result back.
 */
package com.torsavik.homeparnter.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.setting.RealAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Map;

import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class VerificationTest extends AppTestCase {

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.idcard_status)).getText().toString();
    }

    /** Picks and uploads both photos; the submit button takes clicks once both are delivered. */
    private static void uploadBoth(Activity screen) {
        // nanoTime keeps the file names unique, so each pick matches only this test's photo in the
        // picker.
        File front = photo("front_" + System.nanoTime() + ".jpg");
        File back = photo("back_" + System.nanoTime() + ".jpg");
        pickPhoto(screen, R.id.idcard_front_photo_imageview, front);
        pickPhoto(screen, R.id.idcard_back_photo_imageview, back);
        View submit = screen.findViewById(R.id.publish);
        // The click listener is the only visible sign that both uploads ended, so the wait polls
        // it.
        waitUntil(submit::hasOnClickListeners);
        assertEquals(View.GONE, screen.findViewById(R.id.idcard_front_progressbar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.idcard_back_progressbar).getVisibility());
        // A fresh File on the same path confirms the original still has its bytes after the
        // upload.
        assertFalse(new File(front.getPath()).length() == 0);   // the user's own photo is kept
    }

    @Test
    public void realNameVerificationUploadsBothSidesAndShowsTheStatus() {
        String userId = signIn(newPhone());
        RealAuthActivity auth = Robolectric.buildActivity(RealAuthActivity.class).setup().get();
        // no submission yet: the form opens
        waitUntil(() -> auth.findViewById(R.id.publish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, auth.findViewById(R.id.idcard_status).getVisibility());

        uploadBoth(auth);
        auth.findViewById(R.id.publish).performClick();
        // The status text changes only after the submit reply arrives, so waitUntil runs the
        // looper until it does.
        waitUntil(() -> "认证中".equals(status(auth)));
        assertEquals("上传成功，等待认证", toast());
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        // After submitting, both the review record and the user's flag must read "1".
        Map<String, Object> review = UserApi.ID_CARDS.get(userId);
        assertEquals("1", review.get("uiStatus"));
        assertEquals("1", UserApi.USERS.get(userId).get("userIsReal"));

        // A fresh screen loads the status again from the backend instead of reusing the first
        // screen's state.
        RealAuthActivity again = Robolectric.buildActivity(RealAuthActivity.class).setup().get();
        waitUntil(() -> "认证成功".equals(status(again)));
        assertEquals(View.GONE, again.findViewById(R.id.publish).getVisibility());
    }

    @Test
    public void driverVerificationWithACarPickedByBrandModelAndColour() {
        String userId = signIn(newPhone());
        DriverAuthActivity auth = Robolectric.buildActivity(DriverAuthActivity.class).setup().get();
        waitUntil(() -> auth.findViewById(R.id.publish).getVisibility() == View.VISIBLE);

        auth.findViewById(R.id.auth_car_info_layout).performClick();
        // The car screen was opened for a result; the request's intent builds it and later routes
        // the result back.
        ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        CarInfoActivity carInfo = Robolectric.buildActivity(CarInfoActivity.class, request.intent).setup().get();
        // Brand rows arrive asynchronously, so tapRow waits and scrolls until 宝马 appears.
        tapRow(carInfo.findViewById(R.id.lrecycleview), "宝马");
        // Model and then colour are chosen in successive popups that share one list id; the screen
        // must then hold RESULT_OK.
        tapPopupItem(R.id.car_listview, "X3");
        tapPopupItem(R.id.car_listview, "白色");
        assertEquals(Activity.RESULT_OK, shadowOf(carInfo).getResultCode());
        Intent result = shadowOf(carInfo).getResultIntent();
        assertEquals("宝马 X3 白色", result.getStringExtra("carinfo"));
        shadowOf(auth).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("宝马 X3 白色", ((TextView) auth.findViewById(R.id.auth_car_info_view)).getText().toString());

        uploadBoth(auth);
        auth.findViewById(R.id.publish).performClick();
        waitUntil(() -> "认证中".equals(status(auth)));
        // The driver record holds the same joined car text that the form showed.
        Map<String, Object> review = UserApi.DRIVER_CARDS.get(userId);
        assertEquals("1", review.get("udiStatus"));
        assertEquals("宝马 X3 白色", review.get("udiCar"));
        assertEquals("1", UserApi.USERS.get(userId).get("userIsCar"));

        DriverAuthActivity again = Robolectric.buildActivity(DriverAuthActivity.class).setup().get();
        waitUntil(() -> "认证成功".equals(status(again)));
        // Reopening also shows the car text again from the stored record.
        assertEquals("宝马 X3 白色", ((TextView) again.findViewById(R.id.auth_car_info_view)).getText().toString());
    }
}
