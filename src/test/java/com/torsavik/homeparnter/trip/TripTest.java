/*
 * Drives the trip screens end to end under Robolectric: trips are posted straight to the backend,
 * then detail, order-success, map and my-trips screens are opened and their status text, button
 * flags, started intents, balances and points are checked. The helpers share no state of their
 * own; everything lives in the backend maps TripApi.TRIPS and UserApi. The action buttons shown
 * differ by who is signed in, so each test signs in the intended user before it opens a detail
 * screen.
 */
package com.torsavik.homeparnter.trip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.android.volley.NetworkDispatcher;
import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.MapLocationActivity;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.person.MyTripsActivity;
import com.torsavik.homeparnter.publish.PublishTest;
import com.torsavik.homeparnter.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.TripApi;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends AppTestCase {

    /**
     * Indexed by trip type 1 to 4; the empty entry at 0 lets the type number be used directly as
     * the index.
     */
    private static final String[] PATHS = {"", "tripDriverApp/v1/addTripDriver", "tripUserApp/v1/addTripUser",
            "tripGoodsApp/v1/addTripGoods", "tripBelongApp/v1/addTripBelong"};
    /**
     * This order fixes the order of the flags buttons() answers, so "0110" means cancel and start
     * are shown.
     */
    static final int[] BUTTONS = {R.id.detail_order, R.id.detail_cancle, R.id.detail_start, R.id.detail_complete};

    /** Publishes a trip of the type (1 car, 2 passenger, 3 goods, 4 charter) from the city in some hours; answers its id. */
    static String publish(String userId, int type, String city, int hours, String seat, String price) {
        // The long literal keeps the product in long arithmetic; for example, 5 hours adds
        // 18000000 ms before formatting to minutes.
        String date = DateUtils.changeTimeFormat(System.currentTimeMillis() + hours * 3600000L, "yyyyMMddHHmm");
        // Every type gets the same fields; the goods and people fields are checked only on goods
        // trips, and seat is blank for them.
        String reply = post(PATHS[type], "userId", userId, "fromAddress", city + "·东站", "fromCity", city,
                "fromCityLat", "22.53", "fromCityLng", "114.05", "toAddress", "广州市天河区·广州东站",
                "toCity", "广州市天河区", "toCityLat", "23.15", "toCityLng", "113.32", "date", date,
                "seat", seat, "price", price, "remark", "", "goods", "家具两件", "people", "王先生",
                "peoplePhone", "13800000000", "phone", "");
        // The reply is the assertion message, so a failed publish shows what the backend answered.
        assertTrue(reply, reply.contains("\"success\":true"));
        // The reply is not parsed; the id is taken as the user's highest numeric tpId in TRIPS, so
        // it is "0" if none is found, and a non-numeric tpId throws NumberFormatException.
        String newest = "0";
        for (Map<String, Object> trip : TripApi.TRIPS.values()) {
            if (userId.equals(trip.get("tpUser")) && Integer.parseInt((String) trip.get("tpId")) > Integer.parseInt(newest)) {
                newest = (String) trip.get("tpId");
            }
        }
        return newest;
    }

    /** Signs the phone in as a driver whose papers the stand-in approved. */
    static String signInDriver(String phone) {
        // The first sign-in makes byPhone able to find the user; the second runs after userIsCar
        // is set, and its answer is the id returned.
        signIn(phone);
        UserApi.byPhone(phone).put("userIsCar", "1");
        return signIn(phone);
    }

    static <T extends Activity> T detail(Class<T> type, String tripId) {
        // setup() takes the activity through create, start and resume with the trip id as its
        // extra.
        T screen = Robolectric.buildActivity(type, new Intent().putExtra("tripId", tripId)).setup().get();
        // The status starts empty and is filled only once the trip has loaded, so a non-empty
        // status means the screen is ready.
        waitUntil(() -> text(screen, R.id.detail_status).length() > 0);
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The action buttons shown, as order/cancel/start/complete flags, e.g. "0100". */
    static String buttons(Activity screen) {
        StringBuilder shown = new StringBuilder();
        for (int id : BUTTONS) {
            shown.append(screen.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return shown.toString();
    }

    /** Taps the button and waits for the reloaded status. */
    static void act(Activity screen, int button, String status) {
        screen.findViewById(button).performClick();
        // Only an exact match with the expected status ends the wait, so a screen that reloads to
        // another status is never accepted.
        waitUntil(() -> status.equals(text(screen, R.id.detail_status)));
    }

    static int rowCount(Activity screen) {
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.common_lrecycleview);
        // The adapter holds two items beyond the rows, the refresh header among them, so in the
        // my-trips test 6 means two status headers and four trips.
        return list.getAdapter().getItemCount() - 2;
    }

    private static String balance(String phone) {
        // A user with no balance counts as "0.00"; String.valueOf also accepts non-string values.
        return String.valueOf(UserApi.byPhone(phone).getOrDefault("balance", "0.00"));
    }

    @Test
    public void passengerTripIsTakenStartedAndCompletedByADriver() throws Exception {
        String passengerPhone = newPhone();
        String tripId = publish(signIn(passengerPhone), 2, "深圳市南山区", 5, "2", "30");
        String driverPhone = newPhone();
        signInDriver(driverPhone);

        // The driver sees the passenger's open trip with only the order button.
        PassengerDetailActivity offered = detail(PassengerDetailActivity.class, tripId);
        assertEquals("待接单", text(offered, R.id.detail_status));
        assertEquals("1000", buttons(offered));
        offered.findViewById(R.id.detail_order).performClick();
        Intent success = nextStarted(offered);
        assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
        // 2 seats at 30 each give 60.00.
        assertEquals("60.00", success.getStringExtra("price"));

        // the order-success screen: its route map and the way to my trips
        OrderSuccessActivity ordered = open(success);
        // The distance is the straight line between the published ends (22.53, 114.05) and (23.15,
        // 113.32); the total is again 2 × 30.
        assertEquals("直线距离：101.6公里，行程总金额：60.00元", text(ordered, R.id.success_info));
        // Two markers: start and end.
        assertEquals(2, ((MapView) ordered.findViewById(R.id.aMapView)).getMap().getMarkers().size());
        ordered.findViewById(R.id.mytrip).performClick();
        MyTripsActivity myTrips = open(nextStarted(ordered));
        waitUntil(() -> rowCount(myTrips) > 0);
        assertEquals("待出行", text(myTrips, R.id.item_title));
        tapRow(myTrips.findViewById(R.id.common_lrecycleview), "深圳市南山区·东站");
        Intent mine = nextStarted(myTrips);
        assertEquals(PassengerDetailActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(tripId, mine.getStringExtra("tripId"));

        signIn(passengerPhone);
        PassengerDetailActivity published = detail(PassengerDetailActivity.class, tripId);
        // Once the trip is ordered, its publisher may only cancel.
        assertEquals("待出行", text(published, R.id.detail_status));
        assertEquals("0100", buttons(published));
        assertEquals(UserApi.byPhone(driverPhone).get("userName"), text(published, R.id.detail_driver_name));
        published.findViewById(R.id.detail_driver_phone).performClick();
        Intent dial = shadowOf(published).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the driver's phone as a tel: URI.
        assertEquals("tel:" + driverPhone, dial.getData().toString());

        signIn(driverPhone);
        PassengerDetailActivity taken = detail(PassengerDetailActivity.class, tripId);
        // The driver who took the trip may cancel or start it.
        assertEquals("0110", buttons(taken));
        act(taken, R.id.detail_start, "出行中");
        assertEquals("0001", buttons(taken));
        act(taken, R.id.detail_complete, "已到达");
        assertEquals("0000", buttons(taken));
        // Both balances start at 0.00, so the whole 60.00 moves from passenger to driver.
        assertEquals("-60.00", balance(passengerPhone));
        assertEquals("60.00", balance(driverPhone));
        // points: 5 for publishing, 10 to each party of a completed trip
        assertEquals("15", UserApi.byPhone(passengerPhone).get("inteCur"));
        assertEquals("10", UserApi.byPhone(driverPhone).get("inteCur"));
    }

    @Test
    public void myTripsListsTheUsersTripsByStateAndOpensEachKind() {
        String userId = signIn(newPhone());
        // Indexed by type like PATHS, with null at 0.
        Class<?>[] details = {null, CarDetailActivity.class, PassengerDetailActivity.class, GoodsDetailActivity.class, BelongDetailActivity.class};
        String[] cities = {null, "北京市海淀区", "北京市朝阳区", "北京市东城区", "北京市西城区"};
        String[] trips = new String[5];
        for (int type = 1; type <= 4; type++) {
            // Each trip is dated as many hours ahead as its type number.
            trips[type] = publish(userId, type, cities[type], type, "2", "80");
        }
        // Having another driver order the goods trip gives the list a second status group.
        post("tripGoodsApp/v1/orderTripGoods", "tripId", trips[3], "userId", signInDriver(newPhone()));
        // The publisher is signed in again by way of the phone stored under its id.
        signIn(UserApi.USERS.get(userId).get("phone").toString());

        ActivityController<MyTripsActivity> controller = Robolectric.buildActivity(MyTripsActivity.class).setup();
        MyTripsActivity myTrips = controller.get();
        waitUntil(() -> rowCount(myTrips) == 6);   // two status headers and four trips
        assertEquals("待接单", text(myTrips, R.id.item_title));
        // the first trip, under the refresh header and its state, tapped while the list reloads on resume
        tapDuringReload(myTrips, ((ViewGroup) myTrips.findViewById(R.id.common_lrecycleview)).getChildAt(2),
                () -> controller.pause().resume());
        // The reload on resume empties and refills the list, so the rows are awaited again before
        // each row is tapped.
        waitUntil(() -> rowCount(myTrips) == 6);
        // Each row must open the detail screen that matches its type, carrying that trip's id.
        for (int type = 1; type <= 4; type++) {
            tapRow(myTrips.findViewById(R.id.common_lrecycleview), cities[type] + "·东站");
            Intent detail = nextStarted(myTrips);
            assertEquals(details[type].getName(), detail.getComponent().getClassName());
            assertEquals(trips[type], detail.getStringExtra("tripId"));
        }
    }

    @Test
    public void carTripTakesPassengersBySeatWithAPickUpPlace() {
        String driverPhone = newPhone();
        String tripId = publish(signInDriver(driverPhone), 1, "深圳市福田区", 6, "3", "20");
        String passengerPhone = newPhone();
        signIn(passengerPhone);

        CarDetailActivity car = detail(CarDetailActivity.class, tripId);
        // All 3 published seats are still free.
        assertEquals("3", text(car, R.id.detail_site));
        assertEquals("1000", buttons(car));
        car.findViewById(R.id.detail_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View seats = dialog.findViewById(R.id.dialog_seat);
        // Decreasing the count here gives 0.
        dialog.findViewById(R.id.dialog_sub).performClick();
        assertEquals("0", ((TextView) seats).getText().toString());
        dialog.findViewById(R.id.set_button).performClick();   // zero seats: nothing is ordered
        assertTrue(dialog.isShowing());
        // Five taps from 0 stop at 3, the seats left.
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.dialog_add).performClick();
        }
        assertEquals("3", ((TextView) seats).getText().toString());   // no more than the seats left
        // 2 seats are ordered.
        dialog.findViewById(R.id.dialog_sub).performClick();
        PublishTest.pickPlace(car, dialog.findViewById(R.id.dialog_location), "北京站");
        dialog.findViewById(R.id.set_button).performClick();
        Intent success = nextStarted(car);
        // 2 seats at 20 each give 40.00.
        assertEquals("40.00", success.getStringExtra("price"));
        OrderSuccessActivity ordered = open(success);
        ordered.findViewById(R.id.knowit).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(ordered).getComponent().getClassName());

        signIn(driverPhone);
        CarDetailActivity driving = detail(CarDetailActivity.class, tripId);
        // 3 seats less the 2 ordered leave 1.
        assertEquals("1", text(driving, R.id.detail_site));
        assertEquals(View.VISIBLE, driving.findViewById(R.id.detail_passenger_layout).getVisibility());
        assertEquals("0110", buttons(driving));
        // the route map: start, end and the passenger's pick-up place
        driving.findViewById(R.id.title_opt).performClick();
        MapLocationActivity map = open(nextStarted(driving));
        // Three markers: start, end and the passenger's pick-up place, which comes third.
        assertEquals(3, ((MapView) map.findViewById(R.id.aMapView)).getMap().getMarkers().size());
        assertEquals(UserApi.byPhone(passengerPhone).get("userName"),
                ((MapView) map.findViewById(R.id.aMapView)).getMap().getMarkers().get(2).getTitle());

        act(driving, R.id.detail_start, "出行中");
        act(driving, R.id.detail_complete, "已到达");
        // The 40.00 moves from passenger to driver.
        assertEquals("-40.00", balance(passengerPhone));
        assertEquals("40.00", balance(driverPhone));

        // leaving a detail screen stops its request queue's threads
        ActivityController<CarDetailActivity> again = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent().putExtra("tripId", tripId)).setup();
        // The count is taken before teardown; Volley's default request queue runs four network
        // dispatcher threads, hence the drop of 4 awaited below.
        long running = dispatchers();
        again.pause().stop().destroy();
        waitUntil(() -> dispatchers() <= running - 4);
    }

    private static long dispatchers() {
        // Counts the live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void goodsTripGivenUpByItsDriverThenCancelledByItsPublisher() {
        String shipperPhone = newPhone();
        String tripId = publish(signIn(shipperPhone), 3, "上海市浦东新区", 3, "", "150");
        signInDriver(newPhone());
        GoodsDetailActivity goods = detail(GoodsDetailActivity.class, tripId);
        assertEquals("家具两件", text(goods, R.id.detail_goods));
        assertEquals("王先生", text(goods, R.id.detail_people));
        goods.findViewById(R.id.detail_order).performClick();
        // The goods price is the published 150, with no seats to multiply it by.
        assertEquals("150.00", nextStarted(goods).getStringExtra("price"));
        // The screen is opened again to get the taking driver's view.
        goods = detail(GoodsDetailActivity.class, tripId);
        assertEquals("0110", buttons(goods));
        // When the driver gives the trip up, it returns to the waiting status and can be ordered
        // again.
        act(goods, R.id.detail_cancle, "待接单");
        assertEquals("1000", buttons(goods));

        signIn(shipperPhone);
        GoodsDetailActivity published = detail(GoodsDetailActivity.class, tripId);
        assertEquals("0100", buttons(published));
        // The publisher's cancel ends the trip, and no buttons remain.
        act(published, R.id.detail_cancle, "已取消");
        assertEquals("0000", buttons(published));
    }

    @Test
    public void charterOrderedAfterSomeoneElseTookItGetsTheCodesAnswerAndIsPaidBySeat() throws Exception {
        String publisherPhone = newPhone();
        String tripId = publish(signIn(publisherPhone), 4, "杭州市西湖区", 4, "4", "200");
        String firstPhone = newPhone();
        String first = signInDriver(firstPhone);
        // A second driver is signed in; this is the one whose screen is opened.
        signInDriver(newPhone());
        BelongDetailActivity belong = detail(BelongDetailActivity.class, tripId);
        // The screen loads before the other driver takes the trip, so it still offers the order
        // button.
        assertEquals("1000", buttons(belong));
        // meanwhile another driver takes it
        assertTrue(new JSONObject(post("tripBelongApp/v1/orderTripBelong", "tripId", tripId, "userId", first,
                "seat", "4")).getBoolean("success"));
        belong.findViewById(R.id.detail_order).performClick();
        // The rejected order makes the screen reload to the taken status, with a toast and no
        // buttons for this driver.
        waitUntil(() -> "待出行".equals(text(belong, R.id.detail_status)));
        assertEquals("行程状态已变化，请刷新后再试", toast());
        assertEquals("0000", buttons(belong));

        // the driver who took it completes it: the publisher pays price × seats, as the app totals it
        signIn(firstPhone);
        BelongDetailActivity taken = detail(BelongDetailActivity.class, tripId);
        act(taken, R.id.detail_start, "出行中");
        act(taken, R.id.detail_complete, "已到达");
        // 200 per seat × 4 seats is 800.00.
        assertEquals("-800.00", balance(publisherPhone));
        assertEquals("800.00", balance(firstPhone));
    }
}
