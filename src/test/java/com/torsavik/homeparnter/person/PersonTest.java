/*
 * Drives the person-area screens under Robolectric and checks them against the backend's in-memory
 * maps (UserApi.USERS, TripOffenApi.ROUTES, TripApi.TRIPS and others), which the app's requests
 * read and write. Most tests sign in a fresh phone number through the AppTestCase helpers, build a
 * screen, tap its views, and use waitUntil for asynchronous answers before asserting both the
 * shown text and the stored entries. The private helpers find text in view trees (showing, row),
 * read the next started screen (started) and open the me tab (meTab), and PublishTest.pickPlace is
 * reused to pick addresses. nextStarted consumes started intents in order, so each tap that starts
 * a screen is read before the next such tap.
 */
package com.torsavik.homeparnter.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.login.LoginActivity;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.member.IntegralActivity;
import com.torsavik.homeparnter.member.MemberMainActivity;
import com.torsavik.homeparnter.msg.ChatActivity;
import com.torsavik.homeparnter.msg.RemindPayActivity;
import com.torsavik.homeparnter.msg.RemindTripActivity;
import com.torsavik.homeparnter.service.ServiceMainActivity;
import com.torsavik.homeparnter.setting.SettingActivity;
import com.torsavik.homeparnter.share.ShareMainActivity;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginCarrier;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.wallet.CouponMainActivity;
import com.torsavik.homeparnter.wallet.WalletMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.PersonApi;
import backend.SettingApi;
import backend.TripApi;
import backend.TripOffenApi;
import backend.UserApi;

import static com.torsavik.homeparnter.publish.PublishTest.pickPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonTest extends AppTestCase {

    /**
     * Reads a TextView's current text by view id; the cast throws if the id names another kind of
     * view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes one intent from nextStarted and returns its target class name, so each call consumes
     * one queued start.
     */
    private static String started(Activity screen) {
        return nextStarted(screen).getComponent().getClassName();
    }

    /** The view under root that shows the text, or null. */
    private static View showing(View root, String text) {
        // Depth-first search that needs the whole text to be equal: a view showing "上班 " with a
        // trailing space does not match "上班". The root is tested before its children, and the
        // first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = showing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row that shows the text, once laid out. */
    private static View row(ViewGroup list, String text) {
        waitUntil(() -> showing(list, text) != null);
        // The wait ensures a match somewhere in the list. This loop narrows it to the direct child
        // whose subtree holds the text, so callers get the whole row and can look up its other
        // views, such as item_more.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showing(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** The home screen on its me tab. */
    private static ActivityController<MainActivity> meTab() {
        // setup() takes the activity through create, start and resume. The click switches to the
        // me tab, and the visibility check fails at once if it did not switch. The controller is
        // returned so callers can cycle pause and resume.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.main_tab_me).performClick();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.main_me_content).getVisibility());
        return home;
    }

    /**
     * GATED and GATED_SCREENS are parallel arrays: the view at index i should lead to the screen
     * at index i, first behind the login gate and later directly. Both must keep the same length
     * and order.
     */
    private static final int[] GATED = {R.id.four_huiyuan, R.id.four_trip, R.id.four_trip_offen, R.id.four_wallet,
            R.id.four_service, R.id.four_car, R.id.integral_layout};
    private static final String[] GATED_SCREENS = {MemberMainActivity.class.getName(),
            "com.torsavik.homeparnter.person.MyTripsActivity", TripOffenActivity.class.getName(),
            WalletMainActivity.class.getName(), ServiceMainActivity.class.getName(),
            DriverAuthActivity.class.getName(), IntegralActivity.class.getName()};

    @Test
    public void meTabShowsTheLoginEntryOrTheUserWithBalanceAndPoints() {
        ActivityController<MainActivity> controller = meTab();
        MainActivity home = controller.get();
        // With nobody signed in, the login entry shows instead of the user block.
        assertEquals(View.VISIBLE, home.findViewById(R.id.four_login_layout).getVisibility());
        // the stand-in refuses the empty user, so nobody is logged in behind the user's back
        idleFor(500);
        assertFalse(prefs().contains(LocalInfo.USER_ID));
        // Logged out, every gated entry starts LoginActivity. The start carries a LoginCarrier
        // under LoginInterceptor.mINVOKER, and its mTargetAction names the screen the tap was
        // meant to open.
        for (int i = 0; i < GATED.length; i++) {
            home.findViewById(GATED[i]).performClick();
            Intent gate = nextStarted(home);
            assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
            LoginCarrier carrier = gate.getParcelableExtra(LoginInterceptor.mINVOKER);
            assertEquals(GATED_SCREENS[i], carrier.mTargetAction);
        }
        home.findViewById(R.id.four_login_layout).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));

        // The balance is written straight into the user's backend entry and 10 points are added
        // through PersonApi. The pause and resume cycle then makes the tab show them. The balance
        // is awaited because it arrives by request, and the points read "10" because a new user
        // starts with none.
        String userId = signIn(newPhone());
        UserApi.USERS.get(userId).put("balance", "12.50");
        PersonApi.addIntegral(userId, 10, "+", "完成行程");
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.four_userinfo_layout).getVisibility());
        assertEquals(UserApi.USERS.get(userId).get("userName"), text(home, R.id.user_name_view));
        waitUntil(() -> "12.50".equals(text(home, R.id.money_value)));
        assertEquals("10", text(home, R.id.integral_value));
        // After the reload the member type name is also cached in prefs.
        assertEquals("普通会员", prefs().getString(LocalInfo.USER_TYPE_NAME, ""));

        // Signed in, each gated entry opens its own screen without the login detour.
        for (int i = 0; i < GATED.length; i++) {
            home.findViewById(GATED[i]).performClick();
            assertEquals(GATED_SCREENS[i], started(home));
        }
        // These three entries are checked only while signed in, and each opens its screen
        // directly.
        int[] direct = {R.id.four_userinfo_layout, R.id.four_share, R.id.user_setting_view};
        Class<?>[] screens = {UserInfoActivity.class, ShareMainActivity.class, SettingActivity.class};
        for (int i = 0; i < direct.length; i++) {
            home.findViewById(direct[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        // four_data stays hidden for an ordinary account;
        // statisticsOfTheTestAccountShowTheStandInsCounts opens it for another account.
        assertEquals(View.GONE, home.findViewById(R.id.four_data).getVisibility());
    }

    private static AlertDialog tapForDialog(Activity screen, int id) {
        // Returns the most recent AlertDialog Robolectric has recorded. That is the dialog this
        // tap opened only if the tap opens one; otherwise it may be an older dialog or null.
        screen.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void profileEditsNameSexAndAgeKeptAfterAReload() {
        String userId = signIn(newPhone());
        MainActivity home = meTab().get();
        // Opens the profile from the me tab. A new user's real-name field reads auth_no.
        home.findViewById(R.id.four_userinfo_layout).performClick();
        UserInfoActivity info = open(nextStarted(home));
        assertEquals("基本信息", text(info, R.id.title_back));
        assertEquals(info.getString(R.string.auth_no), text(info, R.id.name_auth));

        // Each field is edited through its own dialog. Every label is awaited because the screen
        // updates it asynchronously after the tap.
        AlertDialog name = tapForDialog(info, R.id.name_layout);
        ((EditText) name.findViewById(R.id.set_name)).setText("小周");
        name.findViewById(R.id.set_button).performClick();
        waitUntil(() -> "小周".equals(text(info, R.id.user_name)));
        tapForDialog(info, R.id.sex_layout).findViewById(R.id.sex_woman).performClick();
        waitUntil(() -> "女".equals(text(info, R.id.sex)));
        tapForDialog(info, R.id.age_layout).findViewById(R.id.age_90).performClick();
        waitUntil(() -> "90后".equals(text(info, R.id.age)));
        // The backend stores the woman choice as gender "2" and the 90 choice as userAge "90",
        // while the screen shows them as 女 and 90后.
        Map<String, Object> user = UserApi.USERS.get(userId);
        assertEquals("小周", user.get("userName"));
        assertEquals("2", user.get("gender"));
        assertEquals("90", user.get("userAge"));

        // a reload of the me tab takes the profile from the stand-in again
        prefs().edit().remove(LocalInfo.USER_NAME).remove(LocalInfo.USER_SEX).remove(LocalInfo.USER_AGE).commit();
        // The cached fields were removed first, so the labels below can only come from the fresh
        // fetch. The wait for USER_AGE to reappear must come before building the new
        // UserInfoActivity, which would otherwise read the emptied prefs.
        meTab();
        waitUntil(() -> prefs().contains(LocalInfo.USER_AGE));
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("小周", text(again, R.id.user_name));
        assertEquals("女", text(again, R.id.sex));
        assertEquals("90后", text(again, R.id.age));
    }

    private static Bitmap served(String url) {
        // Downloads and decodes the image at the URL. An IOException becomes an AssertionError, so
        // a missing upload fails the test and callers need no checked exception.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() {
        String userId = signIn(newPhone());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // pickPhoto and photo come from AppTestCase; the nanoTime suffix gives each run its own
        // file name.
        pickPhoto(info, R.id.photo_layout, photo("avatar_" + System.nanoTime() + ".jpg"));
        // A one-element array holds the crop request because the lambda given to waitUntil can
        // only capture effectively final locals. Each poll takes the next started-for-result entry
        // until one appears.
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (crop[0] = shadowOf(info).getNextStartedActivityForResult()) != null);
        // The crop screen is built from the crop request. title_opt confirms the crop and finishes
        // it with a result intent that carries the newfile and oldfile paths.
        ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, crop[0].intent).setup().get();
        assertEquals("裁剪图片", text(clip, R.id.title_back));
        clip.findViewById(R.id.title_opt).performClick();
        assertTrue(clip.isFinishing());
        Intent cropped = shadowOf(clip).getResultIntent();
        // the compressed photo (1280 x 960) cut to the square's part of it
        Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("newfile"));
        assertEquals(960, square.getWidth());
        assertEquals(960, square.getHeight());

        // The crop result goes back to the profile screen together with the original request, and
        // that starts the upload. The stored USER_IMAGE URL must equal the backend's userImage and
        // serve the 960-pixel square.
        shadowOf(info).receiveResult(crop[0].intent, shadowOf(clip).getResultCode(), cropped);
        waitUntil(() -> prefs().contains(LocalInfo.USER_IMAGE));
        String url = prefs().getString(LocalInfo.USER_IMAGE, "");
        assertEquals(UserApi.USERS.get(userId).get("userImage"), url);
        assertEquals(960, served(url).getWidth());
        ImageView photoView = info.findViewById(R.id.user_image_view);
        // getCreatedFromResId() is -1 for a drawable not built from a resource, so this waits
        // until the view shows the loaded bitmap rather than a resource placeholder.
        waitUntil(() -> photoView.getDrawable() instanceof BitmapDrawable
                && shadowOf(photoView.getDrawable()).getCreatedFromResId() == -1);
        // After the upload, both the cropped file and the originally picked file are gone.
        assertFalse(new File(cropped.getStringExtra("newfile")).exists());
        assertFalse(new File(cropped.getStringExtra("oldfile")).exists());
    }

    /** The route list's row that shows the text: its "more" button, then the popup's option. */
    private static void routeOption(TripOffenActivity list, String name, int option) {
        // item_more opens the row's popup, and the option is then tapped in the latest PopupWindow
        // that the application shadow recorded. The popup must be showing when this runs.
        row(list.findViewById(R.id.common_lrecyclerview), name).findViewById(R.id.item_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(option).performClick();
    }

    private static List<Map<String, Object>> routesOf(String userId) {
        // Collects the routes whose toUser equals the id, in the map's iteration order. Each test
        // user saves at most one route here, so get(0) is that route.
        List<Map<String, Object>> routes = new ArrayList<>();
        for (Map<String, Object> route : TripOffenApi.ROUTES.values()) {
            if (userId.equals(route.get("toUser"))) {
                routes.add(route);
            }
        }
        return routes;
    }

    @Test
    public void frequentRoutesAreListedAddedEditedAndDeleted() {
        String userId = signIn(newPhone());
        ActivityController<TripOffenActivity> controller = Robolectric.buildActivity(TripOffenActivity.class).setup();
        TripOffenActivity list = controller.get();
        // A new user has no routes, so the empty message shows.
        waitUntil(() -> "暂无常用路线".equals(text(list, R.id.novalue_info)));

        list.findViewById(R.id.add).performClick();
        TripOffenAddActivity add = open(nextStarted(list));
        // Save checks the name, then the start place, then the end place. Each missing field stops
        // the save with its own toast, so the fields are filled one at a time to reach each
        // message.
        add.findViewById(R.id.save).performClick();
        assertEquals("输入名称", toast());
        ((EditText) add.findViewById(R.id.to_name_view)).setText("上班");
        add.findViewById(R.id.save).performClick();
        assertEquals("请输入出发地点", toast());
        pickPlace(add, add.findViewById(R.id.to_start_city), "清华大学");
        add.findViewById(R.id.save).performClick();
        assertEquals("请输入到达地点", toast());
        pickPlace(add, add.findViewById(R.id.to_end_city), "国贸商城");
        // A chosen place shows as its district, a middle dot, then the place name.
        assertEquals("北京市朝阳区·国贸商城", text(add, R.id.to_end_city_textview));
        add.findViewById(R.id.save).performClick();
        waitUntil(add::isFinishing);
        assertEquals("新增成功", toast());
        // The stored route keeps the start's full address and district, and the end's latitude,
        // all as strings.
        Map<String, Object> route = routesOf(userId).get(0);
        assertEquals("北京市海淀区·清华大学", route.get("toFrom"));
        assertEquals("北京市海淀区", route.get("toFromCity"));
        assertEquals("39.909127", route.get("toToLat"));

        // After pause and resume the list shows the new route. Its edit screen opens with the
        // saved start already filled in.
        controller.pause().resume();
        routeOption(list, "上班", R.id.edit);
        TripOffenAddActivity edit = open(nextStarted(list));
        assertEquals("北京市海淀区·清华大学", text(edit, R.id.to_start_city_textview));
        ((EditText) edit.findViewById(R.id.to_name_view)).setText("去机场");
        pickPlace(edit, edit.findViewById(R.id.to_end_city), "首都国际机场");
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        // route is the map fetched after the add, so these pass only if the edit updates that same
        // entry. toFromCity is unchanged because only the end was picked again.
        assertEquals("去机场", route.get("toName"));
        assertEquals("北京市朝阳区·首都国际机场", route.get("toTo"));
        assertEquals("北京市海淀区", route.get("toFromCity"));

        controller.pause().resume();
        // The reloaded row shows the edited end address.
        assertNotNull(row(list.findViewById(R.id.common_lrecyclerview), "北京市朝阳区·首都国际机场"));
        routeOption(list, "去机场", R.id.delete);
        // Deleting the only route brings back the empty view with its background, drops the row
        // and removes the route from the backend.
        waitUntil(() -> list.findViewById(R.id.novalue).getVisibility() == View.VISIBLE);
        assertNotNull(list.findViewById(R.id.novalue).getBackground());
        assertNull(showing(list.findViewById(R.id.common_lrecyclerview), "去机场"));   // the deleted row is gone
        assertEquals("删除成功", toast());
        assertTrue(routesOf(userId).isEmpty());
    }

    @Test
    public void membershipOpensThePointsHistory() {
        String userId = signIn(newPhone());
        MemberMainActivity member = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        assertEquals("我的会员", text(member, R.id.title_back));
        // title_opt on the membership screen opens the points history.
        member.findViewById(R.id.title_opt).performClick();
        IntegralActivity points = open(nextStarted(member));
        waitUntil(() -> "暂无积分记录".equals(text(points, R.id.novalue_info)));
        // a tap retries; a retry that fails again leaves no spinner over the message
        points.findViewById(R.id.novalue).performClick();
        // The retry is judged done when the empty view shows again, and by then loading_layout
        // must be hidden.
        waitUntil(() -> points.findViewById(R.id.novalue).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, points.findViewById(R.id.loading_layout).getVisibility());

        // A trip posted straight to the backend for this user earns the publish points, so the
        // next retry should list a 发布行程 record.
        post("tripUserApp/v1/addTripUser", "userId", userId, "fromAddress", "北京市丰台区·北京南站",
                "fromCity", "北京市丰台区", "fromCityLat", "39.865202", "fromCityLng", "116.378545",
                "toAddress", "北京市朝阳区·首都国际机场", "toCity", "北京市朝阳区", "toCityLat", "40.079857",
                "toCityLng", "116.603112", "date", "209901010830", "seat", "1", "price", "20");
        points.findViewById(R.id.novalue).performClick();
        View record = row(points.findViewById(R.id.common_lrecycleview), "发布行程");
        // The record shows the amount with a plus sign, and its time is formatted rather than a
        // bare number. inteCur equals PUBLISH_POINTS because the new user had no points before.
        assertEquals("+" + PersonApi.PUBLISH_POINTS, ((TextView) record.findViewById(R.id.item_value)).getText().toString());
        assertFalse(((TextView) record.findViewById(R.id.item_time)).getText().toString().matches("\\d+"));
        assertEquals(View.GONE, points.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(String.valueOf(PersonApi.PUBLISH_POINTS), UserApi.USERS.get(userId).get("inteCur"));
    }

    private static long trips(String type) {
        // Counts the trips of one tpType across all users. Per PublishTest, "1" is a car trip, "2"
        // a passenger trip and "3" goods.
        return TripApi.TRIPS.values().stream().filter(trip -> type.equals(trip.get("tpType"))).count();
    }

    @Test
    public void statisticsOfTheTestAccountShowTheStandInsCounts() {
        // For this account the me tab shows four_trip_demo and a clickable four_data.
        signIn("13000000000");
        MainActivity home = meTab().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.four_trip_demo).getVisibility());
        home.findViewById(R.id.four_data).performClick();
        MyActivity counts = open(nextStarted(home));
        assertEquals(counts.getString(R.string.count), text(counts, R.id.title_back));
        // my_appmark reads "-" until the counts arrive. Each count then equals the size of its
        // backend map or the number of trips of that type.
        waitUntil(() -> !"-".equals(text(counts, R.id.my_appmark)));
        assertEquals(String.valueOf(UserApi.USERS.size()), text(counts, R.id.my_users));
        assertEquals(String.valueOf(UserApi.ID_CARDS.size()), text(counts, R.id.my_realauth));
        assertEquals(String.valueOf(trips("2")), text(counts, R.id.my_trips_passenger));
        assertEquals(String.valueOf(trips("1")), text(counts, R.id.my_trips_car));
        assertEquals(String.valueOf(trips("3")), text(counts, R.id.my_trips_goods));
        assertEquals(String.valueOf(SettingApi.FEEDBACKS.size()), text(counts, R.id.my_feedback));
    }

    @Test
    public void walletAndCouponsOpen() {
        signIn(newPhone());
        WalletMainActivity wallet = Robolectric.buildActivity(WalletMainActivity.class).setup().get();
        assertEquals(wallet.getString(R.string.wallet), text(wallet, R.id.title_back));
        // The coupon entry sits inside the list row that shows 余额明细.
        View coupons = row(wallet.findViewById(R.id.lrecycleview), "余额明细").findViewById(R.id.coupon_layout);
        coupons.performClick();
        // The wallet list's refresh is exercised before the coupon screen is read. The coupon
        // start stays queued until nextStarted takes it.
        refreshEnds(wallet.findViewById(R.id.lrecycleview));
        CouponMainActivity coupon = open(nextStarted(wallet));
        assertEquals("优惠券", text(coupon, R.id.title_back));
        // The coupon list shows a ¥5 coupon, and its own list also finishes two refreshes.
        assertNotNull(row(coupon.findViewById(R.id.common_lrecycleview), "¥5"));
        refreshEnds(coupon.findViewById(R.id.common_lrecycleview));
    }

    /** A pull refreshes the list; once its request has answered, the list takes another pull. */
    private static void refreshEnds(RecyclerView list) {
        // Two rounds: the second pull can only show the header and end with a toast if the first
        // refresh finished and reset the list.
        for (int i = 0; i < 2; i++) {
            // The toast count is read before the pull, so the wait below reacts only to a new
            // toast.
            int toasts = ShadowToast.shownToastCount();
            list.scrollToPosition(0);
            waitUntil(() -> list.getChildAt(0) instanceof TextView);   // the refresh header, at the top
            pullDown(list);
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);   // the screen's request fails
        }
    }

    @Test
    public void chatRemindersAndTheUserPageOpenWhenStarted() {
        // This test calls no signIn; each screen is built and set up directly.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals("路人甲", text(chat, R.id.title_back));
        ViewGroup messages = chat.findViewById(R.id.common_lrecycleview);
        // With more than two children, the item at index 1 exists, and it must hold a chat text.
        waitUntil(() -> messages.getChildCount() > 2);
        assertNotNull(messages.getChildAt(1).findViewById(R.id.chat_text));

        RemindTripActivity trips = Robolectric.buildActivity(RemindTripActivity.class).setup().get();
        assertEquals(trips.getString(R.string.remind_trip), text(trips, R.id.title_back));
        // Each reminder screen lists a row with its fixed sentence.
        assertNotNull(row(trips.findViewById(R.id.common_lrecycleview), "您有行程即将出发，请准时到达出发地点"));
        RemindPayActivity pay = Robolectric.buildActivity(RemindPayActivity.class).setup().get();
        assertEquals(pay.getString(R.string.remind_pay), text(pay, R.id.title_back));
        assertNotNull(row(pay.findViewById(R.id.common_lrecycleview), "您有行程待支付，请及时完成支付"));

        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        assertEquals("个人主页", text(page, R.id.title_back));
        // title_opt on the user page opens the profile editor.
        page.findViewById(R.id.title_opt).performClick();
        assertEquals(UserInfoActivity.class.getName(), started(page));
    }
}
