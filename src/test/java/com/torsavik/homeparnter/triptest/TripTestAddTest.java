/*
 * Publishes fake trips as the fixed account 13000000000 from each of the four tabs of the
 * fake-data screen, then compares the newest stored trip with what was entered. Each tab is
 * selected in the view pager, its form's own fields are typed in, and the shared helper picks both
 * ends, sets the price, checks that publishing without a time is refused, picks a time and
 * publishes. The test ends by returning to the first tab to check its day picker.
 */
package com.torsavik.homeparnter.triptest;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.torsavik.homeparnter.publish.PublishTest.TOMORROW_0830;
import static com.torsavik.homeparnter.publish.PublishTest.PC;
import static com.torsavik.homeparnter.publish.PublishTest.PG;
import static com.torsavik.homeparnter.publish.PublishTest.PP;
import static com.torsavik.homeparnter.publish.PublishTest.pickPlace;
import static com.torsavik.homeparnter.publish.PublishTest.pickTime;
import static com.torsavik.homeparnter.publish.PublishTest.tripsOf;
import static org.junit.Assert.assertEquals;

public class TripTestAddTest extends AppTestCase {

    /**
     * The pager marks its current page with the user-visible hint, which is how the shown fragment
     * is found; get() throws if none has it.
     */
    private static View tab(TripTestAddActivity screen, int position) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(position);
        waitUntil(() -> true);
        Fragment shown = screen.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getUserVisibleHint()).findFirst().get();
        return shown.getView();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the ends, price and time of a tab's form, publishes, and answers the trip stored. */
    private static Map<String, Object> publish(TripTestAddActivity screen, View form, int[] placesAndTime, String userId) {
        // The count before publishing lets the wait tell the new trip apart from the ones earlier
        // tabs stored.
        int before = tripsOf(userId).size();
        pickPlace(screen, form.findViewById(placesAndTime[0]), "北京站");
        pickPlace(screen, form.findViewById(placesAndTime[1]), "北京大学");
        type(form, R.id.publish_price, "50");
        // no time picked yet: the form asks for one
        form.findViewById(R.id.publish).performClick();
        assertEquals(screen.getString(R.string.publish_time), toast());
        pickTime(form.findViewById(placesAndTime[2]));
        form.findViewById(R.id.publish).performClick();
        // Both the success toast and the grown list are awaited, since either alone can come
        // first.
        waitUntil(() -> "发布成功".equals(toast()) && tripsOf(userId).size() > before);
        List<Map<String, Object>> trips = tripsOf(userId);
        // The last trip listed is taken as the one just published.
        Map<String, Object> trip = trips.get(trips.size() - 1);
        assertEquals("北京市东城区·北京站", trip.get("tpFrom"));
        assertEquals("北京市海淀区·北京大学", trip.get("tpTo"));
        assertEquals(TOMORROW_0830, trip.get("tpDate"));
        assertEquals("50", trip.get("tpPrice"));
        return trip;
    }

    @Test
    public void testAccountPublishesFakeTripsFromItsFourTabs() {
        String userId = signIn("13000000000");
        TripTestAddActivity screen = Robolectric.buildActivity(TripTestAddActivity.class).setup().get();
        assertEquals("假数据添加", ((TextView) screen.findViewById(R.id.title_back)).getText().toString());

        // Tab 0 is the passenger form, which stores type "2"; the tab order does not follow the
        // type numbers.
        View passenger = tab(screen, 0);
        type(passenger, R.id.publish_phone, "13911112222");
        // One tap raises the seat count to 2; tab 1 is left untouched and stores 1.
        passenger.findViewById(R.id.seat_add).performClick();
        Map<String, Object> trip = publish(screen, passenger, PP, userId);
        assertEquals("2", trip.get("tpType"));
        assertEquals("2", trip.get("tpAllSeat"));
        assertEquals("13911112222", trip.get("tpRevePhone"));

        trip = publish(screen, tab(screen, 1), PC, userId);
        assertEquals("1", trip.get("tpType"));
        assertEquals("1", trip.get("tpAllSeat"));

        View goods = tab(screen, 2);
        type(goods, R.id.pg_goods, "水果十箱");
        type(goods, R.id.pg_people, "李女士");
        type(goods, R.id.pg_people_phone, "13700001111");
        trip = publish(screen, goods, PG, userId);
        assertEquals("3", trip.get("tpType"));
        assertEquals("水果十箱", trip.get("tpGoods"));
        assertEquals("李女士", trip.get("tpReveiver"));
        assertEquals("13700001111", trip.get("tpRevePhone"));

        // Tab 3 stores type "4" and reuses the passenger form's place and time ids.
        trip = publish(screen, tab(screen, 3), PP, userId);
        assertEquals("4", trip.get("tpType"));

        // back on the first tab, its rebuilt picker lists each day once
        tab(screen, 0).findViewById(R.id.pp_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker days = picker.getWindow().getDecorView().findViewWithTag("options1");
        // The day picker shows exactly DATES_SIZE values, no more, after the tab has been
        // revisited.
        assertEquals(Constants.DATES_SIZE, days.getDisplayedValues().length);
    }
}
