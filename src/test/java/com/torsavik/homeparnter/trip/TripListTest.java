/*
 * Checks the trip lists: the home screen's type tabs with refresh and paging, the city picker and
 * the filter, and the four list screens that lead to detail screens. Trips come from
 * TripTest.publish, most of them in a city name made fresh by city() so that trips published by
 * other tests stay out of the counts. rows reads the adapter's item count without the header and
 * footer. scrollToEnd drives paging from inside a waitUntil condition. pickCity plays out a
 * CityChoiseActivity request that a host started and hands its result back to that host.
 */
package com.torsavik.homeparnter.trip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.CityChoiseActivity;
import com.torsavik.homeparnter.main.FilterActivity;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.publish.PublishTest;
import com.torsavik.homeparnter.utils.LocalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.torsavik.homeparnter.trip.TripTest.publish;
import static com.torsavik.homeparnter.trip.TripTest.signInDriver;
import static com.torsavik.homeparnter.trip.TripTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripListTest extends AppTestCase {

    /** A city of its own for each test, so that trips from other tests stay out of its lists. */
    private static String city() {
        // Each call gives a new name as long as System.nanoTime has moved on since the last call.
        return "测试" + System.nanoTime() + "市";
    }

    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.common_lrecyclerview);
        // For example, a header, ten trips and a footer give 12 items and a rows value of 10.
        return list.getAdapter().getItemCount() - 2;   // less the refresh header and the load-more footer
    }

    private static boolean scrollToEnd(View list) {
        // Scrolling up a little and then far down makes each call a fresh move towards the end,
        // even when the list is already there.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // Because it returns false, a waitUntil condition that ends with this call keeps scrolling
        // on every check until the row test before it holds.
        return false;
    }

    /** The city picked in CityChoiseActivity, handed back to the screen that asked for it. */
    private static void pickCity(Activity host, String city) {
        // getNextStartedActivityForResult takes the request off the host's queue, so each request
        // can be answered only once.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        CityChoiseActivity choice = Robolectric.buildActivity(CityChoiseActivity.class, request.intent).setup().get();
        // The city row is found and tapped by its text.
        tapRow(choice.findViewById(R.id.lrecycleview), city);
        // The request intent and the choice screen's result code and intent are passed to the host
        // as if the system had delivered them.
        shadowOf(host).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    @Test
    public void homeTabBrowsesByTypeWithRefreshAndLoadMore() {
        String city = city();
        String userId = signIn(newPhone());
        // Twelve trips of type 2 fill a first page of ten, and the next page brings the last two,
        // for 12 rows.
        for (int i = 0; i < 12; i++) {
            publish(userId, 2, city, 2 + i, "1", "25");
        }
        // A single type-1 trip gives the main_top_3 tab exactly one row.
        publish(userId, 1, city, 3, "4", "40");
        // The city is set before the home screen is built, and the home title then shows it.
        prefs().edit().putString(LocalInfo.CURRENT_SELECT_CITY, city).commit();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(city, text(home, R.id.title_name));
        waitUntil(() -> rows(home) == 10);
        // text finds the first item_seat view, which belongs to the first type-2 trip.
        assertEquals("1人", text(home, R.id.item_seat));
        RecyclerView list = home.findViewById(R.id.common_lrecyclerview);
        // the first trip, under the refresh header, tapped while its tab reloads
        tapDuringReload(home, list.getChildAt(1), () -> home.findViewById(R.id.main_top_2).performClick());
        waitUntil(() -> rows(home) == 10);
        // the user scrolls to the end until the next page has come
        waitUntil(() -> rows(home) == 12 || scrollToEnd(list));

        home.findViewById(R.id.main_top_3).performClick();
        waitUntil(() -> rows(home) == 1);
        assertEquals("余座：4个", text(home, R.id.item_seat));
        // This trip is published after the tab has loaded and appears only after the pull-down
        // refresh, taking the count from 1 to 2.
        publish(userId, 1, city, 4, "2", "40");
        pullDown(list);
        waitUntil(() -> rows(home) == 2);

        // no goods trips here: the empty view offers to publish one
        home.findViewById(R.id.main_top_4).performClick();
        waitUntil(() -> home.findViewById(R.id.novalue).getVisibility() == View.VISIBLE);
        assertEquals("暂无符合条件的行程", text(home, R.id.novalue_info));
        // The empty view replaces the loading spinner, and the two are not shown together.
        assertEquals(View.GONE, home.findViewById(R.id.loading_layout).getVisibility());
        home.findViewById(R.id.novalue_add).performClick();
        assertEquals("com.torsavik.homeparnter.publish.PublishGoodsActivity", nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void cityAndFilterNarrowTheHomeTabAndTheFilterClears() {
        String userId = signIn(newPhone());
        // The trip's start place begins with 成都市, the city the filter picks below, and the row
        // text checked later starts with the same place.
        String tripId = publish(userId, 2, "成都市武侯区", 50, "2", "50");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This test sets no current city before building the home screen, and the title shows the
        // location failure text.
        assertEquals("定位失败", text(home, R.id.title_name));

        home.findViewById(R.id.title_name).performClick();
        // nothing located: its entry, 定位失败, is no city to pick
        CityChoiseActivity choice = Robolectric.buildActivity(CityChoiseActivity.class,
                shadowOf(home).peekNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> choice.findViewById(R.id.city_location_city) != null);
        assertEquals("定位失败", text(choice, R.id.city_location_city));
        choice.findViewById(R.id.city_location_city).performClick();
        // Tapping that entry does not finish the choice screen.
        assertFalse(choice.isFinishing());
        pickCity(home, "杭州市");
        assertEquals("杭州市", text(home, R.id.title_name));
        assertEquals("杭州市", prefs().getString(LocalInfo.CURRENT_SELECT_CITY, ""));
        // Picking a city also stores it as OFFEN_CITY, alongside the current selection.
        assertEquals("杭州市", prefs().getString(LocalInfo.OFFEN_CITY, ""));

        home.findViewById(R.id.title_filter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        filter.findViewById(R.id.filter_from_city).performClick();
        pickCity(filter, "成都市");
        PublishTest.pickTime(filter.findViewById(R.id.filter_time_start));
        assertEquals("成都市", text(filter, R.id.filter_from_city));
        // filter_reset still ends with a result that keeps the picked time, both as dateStart and
        // as the dateStartShow text, and the home screen shows the picked city as well.
        filter.findViewById(R.id.filter_reset).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(PublishTest.TOMORROW_0830, result.getStringExtra("dateStart"));
        assertEquals("明天 08:30", result.getStringExtra("dateStartShow"));
        // Results are not delivered by themselves here, so the filter's result is handed to the
        // home screen explicitly.
        shadowOf(home).receiveResult(request.intent, shadowOf(filter).getResultCode(), result);

        assertEquals(View.VISIBLE, home.findViewById(R.id.filter_layout).getVisibility());
        assertEquals("出发城市：成都市", text(home, R.id.filter_city_view));
        // The home bar shows the time's display text followed by 以后.
        assertEquals("明天 08:30 以后", text(home, R.id.filter_time_view));
        // The filter's start city brings up the 成都市 trip even though the selected city is 杭州市.
        waitUntil(() -> rows(home) > 0);
        tapRow(home.findViewById(R.id.common_lrecyclerview), "成都市武侯区·东站");
        // The detail intent names the published trip by its tripId extra.
        assertEquals(tripId, nextStarted(home).getStringExtra("tripId"));
        // the filter opens again on the time it holds, not on its display text
        home.findViewById(R.id.title_filter).performClick();
        assertEquals(PublishTest.TOMORROW_0830, shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("dateStart"));

        // Deleting the filter hides its bar and reloads the list without it.
        home.findViewById(R.id.filter_delete).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.filter_layout).getVisibility());
        waitUntil(() -> home.findViewById(R.id.novalue).getVisibility() == View.VISIBLE);   // nothing from 杭州市
    }

    @Test
    public void eachListShowsItsKindAndOpensItsDetailBehindItsGate() {
        String city = city();
        String publisher = signIn(newPhone());
        // Index 0 is left null so that the arrays can be indexed directly by trip type, from 1 to
        // 4.
        Class<?>[] lists = {null, CarListActivity.class, PassengerListActivity.class, GoodsListActivity.class, BelongListActivity.class};
        Class<?>[] details = {null, CarDetailActivity.class, PassengerDetailActivity.class, GoodsDetailActivity.class, BelongDetailActivity.class};
        String[] titles = {null, "车找人", "人找车", "货找车", "包车"};
        String[] trips = new String[5];
        for (int type = 1; type <= 4; type++) {
            // One trip of each type is published, all in the same fresh city.
            trips[type] = publish(publisher, type, city, type, "3", "60");
        }
        // The lists are browsed from a second account, signed in through signInDriver.
        signInDriver(newPhone());
        for (int type = 1; type <= 4; type++) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) lists[type]).setup();
            Activity list = controller.get();
            assertEquals(titles[type], text(list, R.id.title_back));
            // the list's own first loads (it asks on create and again on resume) have come in
            waitUntil(() -> list.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
            // A further idle of 1000 lets any late answer to those first loads arrive before the
            // filter is applied.
            idleFor(1000);
            list.findViewById(R.id.title_filter).performClick();
            ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(FilterActivity.class.getName(), request.intent.getComponent().getClassName());
            // A filter result is handed back directly, with result code 2 and only a fromCity
            // extra, without opening FilterActivity.
            shadowOf(list).receiveResult(request.intent, 2, new Intent().putExtra("fromCity", city));
            assertEquals("出发城市：" + city, text(list, R.id.filter_city_view));
            // Only this type's trip from the fresh city remains, which gives one row.
            waitUntil(() -> rows(list) == 1);
            // the row tapped while the list reloads on resume
            tapDuringReload(list, ((ViewGroup) list.findViewById(R.id.common_lrecyclerview)).getChildAt(1),
                    () -> controller.pause().resume());
            waitUntil(() -> rows(list) == 1);
            tapRow(list.findViewById(R.id.common_lrecyclerview), city + "·东站");
            Intent detail = nextStarted(list);
            // Each list opens the detail screen of its own type, carrying the id of the trip
            // published for that type.
            assertEquals(details[type].getName(), detail.getComponent().getClassName());
            assertEquals(trips[type], detail.getStringExtra("tripId"));
            // a first page that fails (nothing from here) leaves no spinner over its message
            shadowOf(list).receiveResult(request.intent, 2, new Intent().putExtra("fromCity", city()));
            // The new fromCity from city() has no trips, so the first page comes back empty.
            waitUntil(() -> list.findViewById(R.id.novalue).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.findViewById(R.id.loading_layout).getVisibility());
        }
    }
}
