/*
 * Checks the settings screens: version display and update offer, logout, the login gate in front
 * of account security and emergency contact, the links out of account security, password change,
 * and saving the emergency contact. text and type read and fill fields by id, tapOpen taps a view
 * and opens the screen that tap started, and settings builds a fresh SettingActivity that has gone
 * through setup. Tests that need a user call signIn first. Several then check what the app wrote
 * to UserApi.USERS, SettingApi.CONTACTS or the preferences, not only what it shows.
 */
package com.torsavik.homeparnter.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.driver.DriverMainActivity;
import com.torsavik.homeparnter.login.LoginActivity;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginCarrier;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.MD5Code;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import backend.SettingApi;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestCase {

    /**
     * The cast to TextView also covers EditText fields, since EditText extends TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces whatever the field held, so a later call overwrites an earlier one instead
     * of appending.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view and opens the screen it starts. */
    private static <T extends Activity> T tapOpen(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // As with the other helpers, the caller's variable decides the screen type, and nothing
        // checks it here.
        return open(nextStarted(screen));
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void settingsShowTheVersionAndAboutUs() {
        SettingActivity setting = settings();
        // The settings row and the about screen show the same version name, with and without the
        // label.
        assertEquals("当前版本：V1.0", text(setting, R.id.setting_version_cur));
        // This test never signs in, and with no user the exit row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.setting_exit).getVisibility());
        AboutUsActivity about = tapOpen(setting, R.id.setting_about);
        assertEquals("V1.0", text(about, R.id.about_version));
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo returns the package info object that the shadow package
        // manager keeps. Setting versionCode on it therefore changes what the app reads for its
        // own installed version.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 2;   // the newest that the stand-in holds
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_version).performClick();
        // The expected outcome is that no dialog appears, and that can't be awaited as a
        // condition, so the test idles a fixed 500 before it checks.
        idleFor(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the installed code lowered to 1, the same tap must now offer the update, with the
        // title and change log checked below.
        installed.versionCode = 1;
        setting.findViewById(R.id.setting_version).performClick();
        // getLatestAlertDialog is global to the test, and the null check above showed that none
        // existed before, so the dialog seen here comes from this second tap.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：1.1", ((TextView) offer.findViewById(R.id.version_title)).getText().toString());
        assertEquals("新增紧急联系人和意见反馈\n修复已知问题", ((TextView) offer.findViewById(R.id.version_log)).getText().toString());
    }

    @Test
    public void logoutClearsTheUserAndGoesHome() {
        signIn(newPhone());
        // A home screen is kept open so the test can check that logout finishes it too, not just
        // the settings screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_exit).performClick();
        // Logout starts the home screen again and finishes both the settings screen and the home
        // screen that was already open.
        assertEquals(MainActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(home.isFinishing());
        // The user id, phone and name keys are removed from the preferences entirely, not set to
        // empty values.
        assertFalse(prefs().contains(LocalInfo.USER_ID));
        assertFalse(prefs().contains(LocalInfo.USER_PHONE));
        assertFalse(prefs().contains(LocalInfo.USER_NAME));
    }

    @Test
    public void accountSecurityAndEmergencyContactAreBehindTheLoginGate() {
        SettingActivity setting = settings();
        // rows and targets run in parallel, so row i must lead to targets[i].
        int[] rows = {R.id.setting_safe, R.id.setting_contact};
        Class<?>[] targets = {UserSafeActivity.class, DangerContactActivity.class};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            Intent gate = nextStarted(setting);
            // While signed out, each row starts the login screen instead of its target.
            assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
            // The LoginCarrier that comes with the login intent names the screen meant to open, in
            // mTargetAction.
            LoginCarrier carrier = gate.getParcelableExtra(LoginInterceptor.mINVOKER);
            assertEquals(targets[i].getName(), carrier.mTargetAction);
        }
        // The same SettingActivity instance is used after signIn. The login state is therefore
        // read when a row is tapped, not when the screen is created.
        signIn(newPhone());
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            assertEquals(targets[i].getName(), nextStarted(setting).getComponent().getClassName());
        }
    }

    @Test
    public void accountSecurityLeadsToItsScreens() {
        signIn(newPhone());
        UserSafeActivity safe = Robolectric.buildActivity(UserSafeActivity.class).setup().get();
        // These arrays run in parallel too: row i must start targets[i].
        int[] rows = {R.id.pwd_layout, R.id.name_layout, R.id.driver_layout};
        Class<?>[] targets = {PwdChangeActivity.class, RealAuthActivity.class, DriverAuthActivity.class};
        for (int i = 0; i < rows.length; i++) {
            safe.findViewById(rows[i]).performClick();
            assertEquals(targets[i].getName(), nextStarted(safe).getComponent().getClassName());
        }
        // The phone-change and account-cancel screens are recognised by their titles rather than
        // by class names.
        assertEquals("修改手机号", text(tapOpen(safe, R.id.phone_layout), R.id.title_back));
        assertEquals("注销账户", text(tapOpen(safe, R.id.user_cancle), R.id.title_back));

        // the driver page, which nothing starts, leads to driver verification too
        DriverMainActivity driver = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        // The driver page is built directly, and its title and its one button are all that is
        // checked.
        assertEquals("成为车主", text(driver, R.id.title_back));
        driver.findViewById(R.id.driver_get).performClick();
        assertEquals(DriverAuthActivity.class.getName(), nextStarted(driver).getComponent().getClassName());
    }

    @Test
    public void changePasswordNeedsTheRightOldOne() {
        String userId = signIn(newPhone());
        PwdChangeActivity change = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();
        // The new password and its confirmation differ here, so the screen refuses at once with
        // error_confirmpwd and sends nothing.
        type(change, R.id.pwd_old, "123456");
        type(change, R.id.pwd_new, "secret7");
        type(change, R.id.pwd_confirm, "secret8");
        change.findViewById(R.id.pwd_commit).performClick();
        assertEquals(change.getString(R.string.error_confirmpwd), toast());

        // Now the confirmation matches but the old password is wrong, so the server refuses. The
        // stored digest stays MD5 of 123456, the password the account started with.
        type(change, R.id.pwd_old, "654321");
        type(change, R.id.pwd_confirm, "secret7");
        change.findViewById(R.id.pwd_commit).performClick();
        waitUntil(() -> "原密码错误".equals(toast()));
        assertEquals(MD5Code.MD5("123456"), UserApi.USERS.get(userId).get("pwd"));

        // With the right old password, the screen finishes and the success toast shows.
        type(change, R.id.pwd_old, "123456");
        change.findViewById(R.id.pwd_commit).performClick();
        waitUntil(change::isFinishing);
        assertEquals(change.getString(R.string.success_edit_pwd), toast());
        // The account's server row now holds MD5 of the new password.
        assertEquals(MD5Code.MD5("secret7"), UserApi.USERS.get(userId).get("pwd"));
        // kept as login keeps it: the digest, never the password itself
        assertEquals(MD5Code.MD5("secret7"), prefs().getString(LocalInfo.USER_PWD, ""));
    }

    @Test
    public void emergencyContactIsSavedAndShown() {
        String userId = signIn(newPhone());
        DangerContactActivity contact = Robolectric.buildActivity(DangerContactActivity.class).setup().get();
        // Saving with every field empty is refused with the name prompt, so the name is checked
        // first.
        contact.findViewById(R.id.dc_save).performClick();
        assertEquals("请输入姓名", toast());
        type(contact, R.id.dc_name, "张三");
        type(contact, R.id.dc_phone, "13800001111");
        contact.findViewById(R.id.dc_save).performClick();
        waitUntil(() -> "保存成功".equals(toast()));
        // CONTACTS is keyed by user id and holds one map per user, with the name under cuName and
        // the phone under cuPhone.
        Map<String, Object> saved = SettingApi.CONTACTS.get(userId);
        assertEquals("张三", saved.get("cuName"));
        assertEquals("13800001111", saved.get("cuPhone"));

        // A new screen instance fills its fields from the stored contact, so the values shown do
        // not come from the screen used for saving.
        DangerContactActivity again = Robolectric.buildActivity(DangerContactActivity.class).setup().get();
        waitUntil(() -> "张三".equals(text(again, R.id.dc_name)));
        assertEquals("13800001111", text(again, R.id.dc_phone));
    }
}
