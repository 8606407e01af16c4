/*
 * Exercises trip publishing under Robolectric: the chooser's login and driver gates, the
 * passenger, car, goods and charter forms, their validation toasts and the success screen. Most
 * tests sign in a fresh user and fill a form through pickPlace and pickTime. They publish with
 * publishAndSucceed, then read the stored trip back from TripApi.TRIPS through tripsOf. Places and
 * times go through the real search screen and picker dialog, and results return by receiveResult.
 * So each pick must run tap, read request, build search, hand back result in that order. pickPlace
 * is public and static so PersonTest can reuse it for frequent routes.
 */
package com.torsavik.homeparnter.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.location.AddressInputActivity;
import com.torsavik.homeparnter.login.LoginActivity;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.LocalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.TripApi;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends AppTestCase {

    /** Taps the place button, searches the keyword in the address search and picks that place. */
    public static void pickPlace(Activity host, View button, String keyword) {
        button.performClick();
        // The tap starts the address search for a result. The entry in the plain started queue is
        // also taken, so later nextStarted calls do not see this search.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity();   // the same start, also listed there
        // The search is built from the request intent, the keyword is typed and the row showing it
        // is tapped. The search must finish, and its result is handed to the host under the
        // original request, which fills the host's place views.
        AddressInputActivity search = Robolectric.buildActivity(AddressInputActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.city_edittext)).setText(keyword);
        tapRow(search.findViewById(R.id.lrecycleview), keyword);
        assertTrue(search.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Opens the time picker, turns its wheels to tomorrow 08:30 and confirms. */
    public static void pickTime(View timeView) {
        timeView.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        String[] choice = {"明天", "8点", "30分"};
        for (int i = 0; i < 3; i++) {
            // The wheels are found by the tags options1 to options3. Each is set to the index of
            // its displayed label, so 明天, 8点 and 30分 must appear exactly as written.
            NumberPicker wheel = root.findViewWithTag("options" + (i + 1));
            wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(choice[i]));
        }
        // tv_finish confirms the choice and must close the dialog. The form then shows 明天 08:30
        // and sends TOMORROW_0830.
        root.findViewById(R.id.tv_finish).performClick();
        assertFalse(picker.isShowing());
    }

    /**
     * View ids of the start place, end place and time, in that order, for the pp_, pc_ and pg_
     * forms.
     */
    public static final int[] PP = {R.id.pp_start_city, R.id.pp_end_city, R.id.pp_time};
    public static final int[] PC = {R.id.pc_start_city, R.id.pc_end_city, R.id.pc_time};
    public static final int[] PG = {R.id.pg_start_city, R.id.pg_end_city, R.id.pg_time};

    /** Tomorrow at 08:30, as the picker sends it. */
    public static final String TOMORROW_0830 = DateUtils.getDayAfterSingle(1) + "0830";

    public static List<Map<String, Object>> tripsOf(String userId) {
        List<Map<String, Object>> trips = new ArrayList<>();
        for (Map<String, Object> trip : TripApi.TRIPS.values()) {
            // Keeps only the trips whose tpUser is this user.
            if (userId.equals(trip.get("tpUser"))) {
                trips.add(trip);
            }
        }
        // Sorting by tpId as strings gives a fixed, lexical order: an id of "10" sorts before "9".
        // Each test publishes one trip per user, so get(0) is that trip.
        trips.sort((a, b) -> ((String) a.get("tpId")).compareTo((String) b.get("tpId")));
        return trips;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Publishes, waits for the stand-in's answer, opens the success screen that follows and checks its distance and total. */
    private static PublishSuccessActivity publishAndSucceed(Activity form, String userId, String distance, String total) {
        form.findViewById(R.id.publish).performClick();
        // A stored trip means the publish request has answered. Only then is the success start
        // read, and the form must already be finishing.
        waitUntil(() -> !tripsOf(userId).isEmpty());
        Intent next = nextStarted(form);
        assertTrue(form.isFinishing());
        PublishSuccessActivity success = open(next);
        // The success text joins the straight-line distance with the total, and the total has two
        // decimals.
        assertEquals("直线距离：" + distance + "，行程总金额：" + total + "元", text(success, R.id.success_info));
        return success;
    }

    /** Publishing before a time is picked only asks for one; then the time is picked. */
    private static void timeAskedFor(Activity form, int timeView) {
        // Callers fill every other field first, so the missing time is the only error left and the
        // toast must be publish_time.
        form.findViewById(R.id.publish).performClick();
        assertEquals(form.getString(R.string.publish_time), toast());
        pickTime(form.findViewById(timeView));
    }

    private static String started(Activity screen) {
        return nextStarted(screen).getComponent().getClassName();
    }

    @Test
    public void choosingWhatToPublishGoesThroughTheGates() {
        PublishActivity chooser = Robolectric.buildActivity(PublishActivity.class).setup().get();
        assertEquals("发布行程", text(chooser, R.id.title_back));
        // Logged out, the first type goes to login.
        chooser.findViewById(R.id.type1).performClick();
        assertEquals(LoginActivity.class.getName(), started(chooser));

        signIn(newPhone());
        chooser.findViewById(R.id.type1).performClick();
        assertEquals(PublishPassengerActivity.class.getName(), started(chooser));
        // The fresh user is not marked as a car owner, so type2 goes to driver authentication.
        // type1, type3 and type4 open the passenger, goods and charter forms.
        chooser.findViewById(R.id.type2).performClick();
        assertEquals(DriverAuthActivity.class.getName(), started(chooser));
        chooser.findViewById(R.id.type3).performClick();
        assertEquals(PublishGoodsActivity.class.getName(), started(chooser));
        chooser.findViewById(R.id.type4).performClick();
        assertEquals(PublishBelongActivity.class.getName(), started(chooser));
    }

    @Test
    public void passengerTripWithPlacesTimeSeatsAndSwappedEnds() {
        String userId = signIn(newPhone());
        PublishPassengerActivity form = Robolectric.buildActivity(PublishPassengerActivity.class).setup().get();
        pickPlace(form, form.findViewById(R.id.pp_start_city), "北京南站");
        pickPlace(form, form.findViewById(R.id.pp_end_city), "首都国际机场");
        assertEquals("北京市丰台区·北京南站", text(form, R.id.pp_start_city_textview));
        // address_change swaps the two ends, and the trip is stored with the swapped order.
        form.findViewById(R.id.address_change).performClick();
        assertEquals("北京市朝阳区·首都国际机场", text(form, R.id.pp_start_city_textview));
        assertEquals("北京市丰台区·北京南站", text(form, R.id.pp_end_city_textview));
        pickTime(form.findViewById(R.id.pp_time));
        assertEquals("明天 08:30", text(form, R.id.pp_time));
        // Seats start at one, so two taps make three. The total is price times seats: 25.5 × 3 =
        // 76.50.
        form.findViewById(R.id.seat_add).performClick();
        form.findViewById(R.id.seat_add).performClick();
        type(form, R.id.publish_price, "25.5");
        type(form, R.id.publish_remark, "两件行李");

        PublishSuccessActivity success = publishAndSucceed(form, userId, "30.6公里", "76.50");
        Map<String, Object> trip = tripsOf(userId).get(0);
        assertEquals("2", trip.get("tpType"));
        assertEquals("北京市朝阳区·首都国际机场", trip.get("tpFrom"));
        assertEquals("北京市朝阳区", trip.get("tpFromCity"));
        assertEquals("北京市丰台区·北京南站", trip.get("tpTo"));
        // tpToLat is Beijing South's latitude, because that place became the end after the swap.
        assertEquals("39.865202", trip.get("tpToLat"));
        assertEquals(TOMORROW_0830, trip.get("tpDate"));
        assertEquals("3", trip.get("tpAllSeat"));
        assertEquals("25.5", trip.get("tpPrice"));
        assertEquals("两件行李", trip.get("tpRemark"));

        // The success map carries two markers. knowit returns to MainActivity and finishes the
        // success screen.
        assertEquals(2, ((MapView) success.findViewById(R.id.aMapView)).getMap().getMarkers().size());
        success.findViewById(R.id.knowit).performClick();
        assertEquals(MainActivity.class.getName(), started(success));
        assertTrue(success.isFinishing());
    }

    @Test
    public void carTripWithBothEndsFromASavedFrequentRoute() {
        String userId = signIn(newPhone());
        // The user is marked as a car owner in both the backend entry and prefs, so type2 opens
        // the car form. A saved route is posted directly to the backend for the form to offer.
        UserApi.USERS.get(userId).put("userIsCar", "1");
        prefs().edit().putString(LocalInfo.USER_IS_CAR, "1").commit();
        post("tripOffenApp/v1/addTripOffen", "userId", userId, "toName", "上班",
                "toFrom", "北京市海淀区·清华大学", "toFromCity", "北京市海淀区", "toFromLat", "40.000144", "toFromLng", "116.326696",
                "toTo", "北京市朝阳区·国贸商城", "toToCity", "北京市朝阳区", "toToLat", "39.909127", "toToLng", "116.459876");

        PublishActivity chooser = Robolectric.buildActivity(PublishActivity.class).setup().get();
        chooser.findViewById(R.id.type2).performClick();
        PublishCarActivity form = open(nextStarted(chooser));
        TextView routes = form.findViewById(R.id.title_opt);
        // The title option reads 常用路线 once it is ready. Tapping it opens a dialog of saved routes,
        // and choosing one closes the dialog and fills both ends.
        waitUntil(() -> "常用路线".equals(routes.getText().toString()));
        routes.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog.findViewById(R.id.alert_lrecyclerview), "上班");
        assertFalse(dialog.isShowing());
        assertEquals("北京市海淀区·清华大学", text(form, R.id.pc_start_city_textview));
        assertEquals("北京市朝阳区·国贸商城", text(form, R.id.pc_end_city_textview));
        // One tap gives two seats, so the total is 30 × 2 = 60.00.
        form.findViewById(R.id.seat_add).performClick();
        type(form, R.id.publish_price, "30");
        timeAskedFor(form, R.id.pc_time);

        publishAndSucceed(form, userId, "15.2公里", "60.00");
        Map<String, Object> trip = tripsOf(userId).get(0);
        assertEquals("1", trip.get("tpType"));
        assertEquals("北京市海淀区·清华大学", trip.get("tpFrom"));
        // tpToLng is copied from the saved route's toToLng.
        assertEquals("116.459876", trip.get("tpToLng"));
        assertEquals("2", trip.get("tpAllSeat"));
    }

    @Test
    public void goodsTripWithGoodsReceiverAndPhoneInTheChosenCity() {
        String userId = signIn(newPhone());
        // CURRENT_SELECT_CITY is set to 上海市 before the form is built. The stored ends then carry
        // that city's districts.
        prefs().edit().putString(LocalInfo.CURRENT_SELECT_CITY, "上海市").commit();
        PublishGoodsActivity form = Robolectric.buildActivity(PublishGoodsActivity.class).setup().get();
        pickPlace(form, form.findViewById(R.id.pg_start_city), "上海火车站");
        pickPlace(form, form.findViewById(R.id.pg_end_city), "复旦大学");
        type(form, R.id.pg_goods, "书柜一个");
        type(form, R.id.publish_price, "120");
        type(form, R.id.pg_people, "王先生");
        type(form, R.id.pg_people_phone, "13812345678");
        timeAskedFor(form, R.id.pg_time);

        // The asserted total 120.00 matches the typed price of 120.
        publishAndSucceed(form, userId, "7.0公里", "120.00");
        Map<String, Object> trip = tripsOf(userId).get(0);
        assertEquals("3", trip.get("tpType"));
        assertEquals("上海市静安区·上海火车站", trip.get("tpFrom"));
        assertEquals("上海市杨浦区·复旦大学", trip.get("tpTo"));
        assertEquals("书柜一个", trip.get("tpGoods"));
        assertEquals("王先生", trip.get("tpReveiver"));
        assertEquals("13812345678", trip.get("tpRevePhone"));
        assertEquals("120", trip.get("tpPrice"));
    }

    @Test
    public void charterTripPublished() {
        String userId = signIn(newPhone());
        PublishBelongActivity form = Robolectric.buildActivity(PublishBelongActivity.class).setup().get();
        assertEquals("发布包车", text(form, R.id.title_back));
        // The charter form reuses the pp_ place and time ids. Its trip is stored with tpType "4"
        // and a single seat.
        pickPlace(form, form.findViewById(R.id.pp_start_city), "北京站");
        pickPlace(form, form.findViewById(R.id.pp_end_city), "清华大学");
        type(form, R.id.publish_price, "300");
        timeAskedFor(form, R.id.pp_time);

        // A price of 300 gives the total 300.00.
        publishAndSucceed(form, userId, "13.8公里", "300.00");
        Map<String, Object> trip = tripsOf(userId).get(0);
        assertEquals("4", trip.get("tpType"));
        assertEquals("北京市东城区·北京站", trip.get("tpFrom"));
        assertEquals("1", trip.get("tpAllSeat"));
        assertEquals("300", trip.get("tpPrice"));
    }

    @Test
    public void mistakesShowTheMessageAndPublishNothing() {
        String userId = signIn(newPhone());
        PublishPassengerActivity form = Robolectric.buildActivity(PublishPassengerActivity.class).setup().get();
        View publish = form.findViewById(R.id.publish);
        // Publish checks the start, end, seats, price and time in that order. Each step fills only
        // the field the last toast asked for.
        publish.performClick();
        assertEquals(form.getString(R.string.error_city_from_empty), toast());
        pickPlace(form, form.findViewById(R.id.pp_start_city), "天安门广场");
        publish.performClick();
        assertEquals(form.getString(R.string.error_city_to_empty), toast());
        pickPlace(form, form.findViewById(R.id.pp_end_city), "北京西站");
        // Seats drop from one to zero, which triggers error_site_empty; one tap back restores a
        // single seat.
        form.findViewById(R.id.seat_sub).performClick();
        assertEquals("0", text(form, R.id.publish_seat));
        publish.performClick();
        assertEquals(form.getString(R.string.error_site_empty), toast());
        form.findViewById(R.id.seat_add).performClick();
        publish.performClick();
        assertEquals(form.getString(R.string.error_price_empty), toast());

        // no time picked: the form asks for one and sends nothing
        type(form, R.id.publish_price, "20");
        publish.performClick();
        assertEquals(form.getString(R.string.publish_time), toast());
        // The pause gives any request time to land before the checks that nothing was stored and
        // that the form stayed open.
        idleFor(500);
        assertTrue(tripsOf(userId).isEmpty());
        assertFalse(form.isFinishing());

        // the form takes a second try
        pickTime(form.findViewById(R.id.pp_time));
        // Once the time is picked, the same form publishes: 20 × 1 seat = 20.00.
        publishAndSucceed(form, userId, "6.6公里", "20.00");
        assertEquals(TOMORROW_0830, tripsOf(userId).get(0).get("tpDate"));
    }
}
