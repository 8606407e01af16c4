/*
 * Drives registration, login, the login gate, password reset, code resend and the agreement screen
 * through their activities against the test backend. Each test makes a fresh phone number, often
 * registers it through signIn, and then clears the preferences so the screens start logged out.
 * Form checks are asserted from the toast right after a tap, while server refusals are awaited
 * with waitUntil until the matching toast shows. Successful flows are confirmed by the next
 * started activity and by the user fields in preferences or in the backend.
 */
package com.torsavik.homeparnter.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginCarrier;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.MD5Code;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * Sets an EditText's text directly, without key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithSmsCodeLandsHomeLoggedIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty phone is refused at once, so the toast is checked without waiting.
        register.findViewById(R.id.reg_next_button).performClick();
        assertEquals(register.getString(R.string.error_no_phone), toast());

        String phone = newPhone();
        type(register, R.id.reg_phone_view, phone);
        register.findViewById(R.id.reg_next_button).performClick();
        Intent next = nextStarted(register);
        assertEquals(phone, next.getStringExtra("phone"));
        RegisterNextActivity registerNext = open(next);
        assertEquals("已向手机号【" + phone + "】发送验证码",
                ((TextView) registerNext.findViewById(R.id.reg_phone)).getText().toString());
        // A second fresh phone is sent from the same first screen, leaving the first
        // RegisterNextActivity unused.
        phone = newPhone();
        type(register, R.id.reg_phone_view, phone);
        register.findViewById(R.id.reg_next_button).performClick();
        registerNext = open(nextStarted(register));

        // UserApi.lastCode with type "1", the type signIn passes when registering, supplies the
        // code to type in.
        String code = UserApi.lastCode("1", phone);
        // A two-digit code with a valid password isolates the code-format check.
        type(registerNext, R.id.reg_msgcode_view, "12");
        type(registerNext, R.id.reg_pwd_editview, "secret1");
        registerNext.findViewById(R.id.reg_button).performClick();
        assertEquals(registerNext.getString(R.string.error_msgcode_format), toast());
        type(registerNext, R.id.reg_msgcode_view, code);
        // Five characters fall below the 6–18 range of StringUtils.isPwd, while the correct code
        // isolates the password check.
        type(registerNext, R.id.reg_pwd_editview, "12345");
        registerNext.findViewById(R.id.reg_button).performClick();
        assertEquals(registerNext.getString(R.string.pwd_set), toast());

        type(registerNext, R.id.reg_pwd_editview, "secret1");
        registerNext.findViewById(R.id.reg_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(registerNext).getComponent().getClassName());
        Map<String, Object> user = UserApi.byPhone(phone);
        // The stored password equals the MD5 of the typed one, so the screen sends the digest.
        assertEquals(MD5Code.MD5("secret1"), user.get("pwd"));
        assertEquals(user.get("userId"), prefs().getString(LocalInfo.USER_ID, ""));
        assertEquals(phone, prefs().getString(LocalInfo.USER_PHONE, ""));
        // A new account starts with userIsReal "0".
        assertEquals("0", prefs().getString(LocalInfo.USER_IS_REAL, ""));
    }

    @Test
    public void registerRefusesAWrongCodeAndATakenPhone() {
        String phone = newPhone();
        // signIn registers the phone and stores the user; clearing the preferences keeps the
        // account but logs out.
        signIn(phone);
        prefs().edit().clear().commit();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.reg_phone_view, phone);
        register.findViewById(R.id.reg_next_button).performClick();
        // The taken phone is refused by the server, so the test waits for the toast instead of a
        // new screen.
        waitUntil(() -> "该手机号已注册".equals(toast()));

        // RegisterNextActivity is built directly with a fresh phone, skipping the first screen.
        Intent intent = new Intent().putExtra("phone", newPhone());
        RegisterNextActivity registerNext = Robolectric.buildActivity(RegisterNextActivity.class, intent).setup().get();
        type(registerNext, R.id.reg_msgcode_view, "0000");
        type(registerNext, R.id.reg_pwd_editview, "secret1");
        registerNext.findViewById(R.id.reg_button).performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        // A refused registration stores no user id.
        assertEquals("", prefs().getString(LocalInfo.USER_ID, ""));
    }

    @Test
    public void loginRefusesAWrongPasswordAndStoresTheUser() {
        String phone = newPhone();
        String userId = signIn(phone);
        prefs().edit().clear().commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone, and then an empty password, are each refused with an immediate toast.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_no_phone), toast());
        type(login, R.id.login_name_exittext_name, phone);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_no_pwd), toast());

        type(login, R.id.login_name_exittext_pwd, "wrong-pwd");
        login.findViewById(R.id.login_button).performClick();
        // The wrong password is refused by the server, so the toast is awaited, and no user id may
        // be stored.
        waitUntil(() -> "密码错误".equals(toast()));
        assertEquals("", prefs().getString(LocalInfo.USER_ID, ""));

        type(login, R.id.login_name_exittext_pwd, "123456");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(userId, prefs().getString(LocalInfo.USER_ID, ""));
        // Login also stores the MD5 password digest, not the typed text.
        assertEquals(MD5Code.MD5("123456"), prefs().getString(LocalInfo.USER_PWD, ""));
        assertEquals("0", prefs().getString(LocalInfo.USER_IS_CAR, ""));
    }

    @Test
    public void gatedTargetOpensLoginThenTheTarget() {
        String phone = newPhone();
        signIn(phone);
        prefs().edit().clear().commit();
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The bundle carries a trip id that must reach the target after login.
        Bundle bundle = new Bundle();
        bundle.putString("tripId", "42");
        // While logged out, the interceptor opens LoginActivity instead of the target, with the
        // target name in a LoginCarrier extra.
        LoginInterceptor.interceptor(from, DriverAuthActivity.class.getName(), bundle);
        Intent gate = nextStarted(from);
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        LoginCarrier carrier = gate.getParcelableExtra(LoginInterceptor.mINVOKER);
        assertEquals(DriverAuthActivity.class.getName(), carrier.mTargetAction);

        LoginActivity login = open(gate);
        type(login, R.id.login_name_exittext_name, phone);
        type(login, R.id.login_name_exittext_pwd, "123456");
        login.findViewById(R.id.login_button).performClick();
        // After login, the screen starts the carried target with the bundle's extras and finishes
        // itself.
        Intent target = nextStarted(login);
        assertTrue(login.isFinishing());
        assertEquals(DriverAuthActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("42", target.getStringExtra("tripId"));

        // once logged in, the gate opens the target straight away
        LoginInterceptor.interceptor(from, DriverAuthActivity.class.getName(), new Bundle());
        assertEquals(DriverAuthActivity.class.getName(), nextStarted(from).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() {
        String phone = newPhone();
        signIn(phone);
        prefs().edit().clear().commit();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.forget_phone_view, phone);
        forget.findViewById(R.id.forget_next_button).performClick();
        ForgetPwdNextActivity forgetNext = open(nextStarted(forget));
        // Type "2" is passed for the password-reset code, against "1" for registering.
        type(forgetNext, R.id.forget_msgcode_view, UserApi.lastCode("2", phone));
        // The toast for a short password is checked right after the tap, without waiting.
        type(forgetNext, R.id.forget_pwd_view, "abc");
        forgetNext.findViewById(R.id.forget_button).performClick();
        assertEquals(forgetNext.getString(R.string.pwd_set), toast());
        type(forgetNext, R.id.forget_pwd_view, "newpass1");
        forgetNext.findViewById(R.id.forget_button).performClick();
        // A successful reset starts LoginActivity, which is then used to log in with the new
        // password.
        LoginActivity login = open(nextStarted(forgetNext));
        assertEquals(MD5Code.MD5("newpass1"), UserApi.byPhone(phone).get("pwd"));

        type(login, R.id.login_name_exittext_name, phone);
        type(login, R.id.login_name_exittext_pwd, "newpass1");
        login.findViewById(R.id.login_button).performClick();
        // Success is taken as a stored user id, since login completes asynchronously.
        waitUntil(() -> !prefs().getString(LocalInfo.USER_ID, "").isEmpty());
    }

    /** Waits out the countdown, then taps resend twice: each tap asks again and is refused. */
    private static void resendTwice(android.app.Activity screen, int id, String refusal) {
        TextView resend = screen.findViewById(id);
        // The button shows the resend label once the countdown ends.
        waitUntil(() -> screen.getString(R.string.msgcode_again).equals(resend.getText().toString()));
        // Two taps show that the button takes another tap after a refused request.
        for (int i = 0; i < 2; i++) {
            // Counts toasts before the tap, so the wait sees a new toast even when its text
            // repeats.
            int shown = ShadowToast.shownToastCount();
            resend.performClick();
            waitUntil(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(refusal, toast());
        }
    }

    @Test
    public void aCodeResendThatFailsCanBeTappedAgain() {
        // Shrinking the static MSG_TIME shortens the countdown; finally restores it for later
        // tests.
        int wait = LocalInfo.MSG_TIME;
        LocalInfo.MSG_TIME = 1;
        try {
            // the phone got an account meanwhile, so a register code is refused
            String phone = newPhone();
            RegisterNextActivity registerNext = Robolectric.buildActivity(RegisterNextActivity.class,
                    new Intent().putExtra("phone", phone)).setup().get();
            // The account is created after the screen opened, so the screen's phone is now taken.
            signIn(phone);
            resendTwice(registerNext, R.id.reg_getcode_button, "该手机号已注册");
            // no account has the phone, so a password code is refused
            ForgetPwdNextActivity forgetNext = Robolectric.buildActivity(ForgetPwdNextActivity.class,
                    new Intent().putExtra("phone", newPhone())).setup().get();
            resendTwice(forgetNext, R.id.forget_getcode_view, "该手机号未注册");
        } finally {
            LocalInfo.MSG_TIME = wait;
        }
    }

    @Test
    public void agreementOpensFromRegister() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.agreement_button).performClick();
        AgreementActivity agreement = open(nextStarted(register));
        // The agreement screen titles itself with the agreement string.
        assertEquals(agreement.getString(R.string.agreement),
                ((TextView) agreement.findViewById(R.id.title_back)).getText().toString());
        assertNotNull(agreement.getString(R.string.agreement_text));
    }
}
