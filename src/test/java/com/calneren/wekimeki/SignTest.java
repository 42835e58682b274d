/*
 * Tests login, sign-up, logout and auto-login through the app's own screens against BoardServer.
 * Many tests first register a member with AppDriver.signedIn and then clear the in-memory token,
 * which leaves an account on the server while the app is signed out. signIn drives the settings
 * screen's login row, and fillSignUp drives SignUpActivity directly. assertSignedIn checks every
 * trace a successful sign-in must leave: the application's token, the web cookie, and the stored
 * id, login type and encoded password. Device tokens recorded by the server show which
 * registrations and sign-ins reached it.
 */
package com.calneren.wekimeki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneren.wekimeki.fcm.MyFirebaseMessagingService;
import com.calneren.wekimeki.login.LoginActivity;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.setup.SetupActivity;
import com.calneren.wekimeki.setup.sign.AgreeActivity;
import com.calneren.wekimeki.setup.sign.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BoardServer;

/**
 * Sign-in, sign-up, the terms pages, logout, auto-login and the device token.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    /**
     * Kept in order to read back the device token the server stored for an id.
     */
    private BoardServer mServer;
    private MainApplication mApp;

    @Before
    public void setUp() throws Exception {
        // Ids from AppDriver.signedIn grow with each call, so accounts left on the shared server
        // by earlier tests do not collide with new ones.
        mServer = AppDriver.server();
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in from the settings screen's 로그인 row.
     */
    private LoginActivity signIn(SetupActivity setup, String id, String password) throws Exception {
        // The row is found by its visible text, so this works only while the app is signed out.
        AppDriver.clickRow((ListView) setup.findViewById(R.id.list_view_setup), "로그인");
        // The row click only starts LoginActivity, and next builds it from that intent.
        LoginActivity login = AppDriver.next();
        AppDriver.type(login, R.id.id_editText, id);
        AppDriver.type(login, R.id.password_editText, password);
        // click settles, so the login call has answered and its callback has run before the caller
        // asserts.
        AppDriver.click(login, R.id.login_button);
        return login;
    }

    private void assertSignedIn(String id, String password) throws Exception {
        assertTrue(mApp.getAccessToken() != null);
        // The same token is set as a cookie for the board's base URL, and the cookie string must
        // be exactly that one pair.
        assertEquals("access_token=" + mApp.getAccessToken(), CookieManager.getInstance().getCookie(Urls.APP_BASE_URL));
        assertEquals(id, ManagerShared.getPrefUserID(mApp));
        assertEquals("login", ManagerShared.getPrefLoginType(mApp));
        // The stored password is encoded with Utils and must decode back to what was typed, which
        // storedCredentialsSignInAgainAtLaunch relies on.
        assertEquals(password, Utils.decode("ENCRYPTION_KEY_PLACEHOLDER", ManagerShared.getPrefUserPW(mApp)));
    }

    @Test
    public void signInFromSettingsKeepsTokenAndClosesSettings() throws Exception {
        // Registers the account, and clearing the token next leaves the app signed out.
        String id = AppDriver.signedIn();
        mApp.setAccessToken(null);
        SetupActivity setup = AppDriver.launch(SetupActivity.class);
        LoginActivity login = signIn(setup, id, "pass1234");

        // A successful login finishes LoginActivity with RESULT_OK.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertSignedIn(id, "pass1234");
        // Handing the login result back makes SetupActivity close with RESULT_OK as well, so the
        // screen that opened settings sees a change.
        AppDriver.returnResult(login, setup);
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        String id = AppDriver.signedIn();
        mApp.setAccessToken(null);
        LoginActivity login = signIn(AppDriver.launch(SetupActivity.class), id, "wrong");

        // The toast text comes from the server's answer. The screen stays open and no token is
        // kept.
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(mApp.getAccessToken());
    }

    /**
     * Built directly rather than from settings, so it has no caller to receive its result.
     */
    private SignUpActivity fillSignUp(String id, String email, String password, String passwordRe, String nick) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        AppDriver.type(signUp, R.id.id_editText, id);
        AppDriver.type(signUp, R.id.email_editText, email);
        AppDriver.type(signUp, R.id.password_editText, password);
        AppDriver.type(signUp, R.id.password_re_editText, passwordRe);
        AppDriver.type(signUp, R.id.nick_editText, nick);
        AppDriver.click(signUp, R.id.signup_button);
        return signUp;
    }

    @Test
    public void eachSignUpCheckShowsItsToastAndSendsNothing() {
        // Each case breaks one rule and keeps the others valid, with the expected toast last. The
        // rules broken are a 2-letter id against the minimum of 3, a 21-letter id against the
        // maximum of 20, a hyphen in the id, an email without a domain, a 3-character password,
        // passwords that differ, a 1-character nickname, a 21-character nickname made of seven
        // 3-character repeats, and a space in the nickname.
        String[][] cases = {
                {"ab", "new@mail.example", "pass1234", "pass1234", "새닉", "아이디가 3자 이상이 아닙니다."},
                {"abcdefghijklmnopqrstu", "new@mail.example", "pass1234", "pass1234", "새닉", "아이디가 20자를 넘을 수 없습니다."},
                {"new-id", "new@mail.example", "pass1234", "pass1234", "새닉", "아이디는 영문자, 숫자, _만 입력가능합니다."},
                {"newid1", "new@", "pass1234", "pass1234", "새닉", "이메일 형식이 올바르지 않습니다."},
                {"newid2", "new@mail.example", "abc", "abc", "새닉", "비밀번호가 4자 이상이 아닙니다."},
                {"newid3", "new@mail.example", "pass1234", "pass4321", "새닉", "비밀번호와 비밀번호 확인값은 일치해야 합니다."},
                {"newid4", "new@mail.example", "pass1234", "pass1234", "새", "닉네임은 2글자이상 입력하셔야 합니다."},
                {"newid5", "new@mail.example", "pass1234", "pass1234", "닉네임닉네임닉네임닉네임닉네임닉네임닉네임", "닉네임은 20자를 넘을 수 없습니다."},
                {"newid6", "new@mail.example", "pass1234", "pass1234", "새 닉", "닉네임은 공백없이 한글, 영문, 숫자만 입력 가능합니다."},
        };
        for (String[] c : cases) {
            SignUpActivity signUp = fillSignUp(c[0], c[1], c[2], c[3], c[4]);
            // Only the latest toast is read, so each case checks the message from its own click.
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            assertFalse(signUp.isFinishing());
            // No device token under the id means no registration reached the server. The id also
            // serves as the failure message.
            assertNull(c[0], mServer.getDeviceToken(c[0]));
        }
    }

    @Test
    public void signUpRegistersSignsInAndRefusesTakenId() throws Exception {
        SetupActivity setup = AppDriver.launch(SetupActivity.class);
        // Opening sign-up from settings gives SignUpActivity a caller, so its result can be
        // returned below.
        AppDriver.clickRow((ListView) setup.findViewById(R.id.list_view_setup), "회원가입");
        SignUpActivity signUp = AppDriver.next();
        AppDriver.type(signUp, R.id.id_editText, "newcomer");
        AppDriver.type(signUp, R.id.email_editText, "newcomer@mail.example");
        AppDriver.type(signUp, R.id.password_editText, "secret1");
        AppDriver.type(signUp, R.id.password_re_editText, "secret1");
        AppDriver.type(signUp, R.id.nick_editText, "새회원");
        AppDriver.click(signUp, R.id.signup_button);

        // A successful sign-up returns RESULT_OK and signs in at once with the new credentials.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertSignedIn("newcomer", "secret1");
        AppDriver.returnResult(signUp, setup);
        assertTrue(setup.isFinishing());

        // The new account signs in, and its id can't be taken again.
        mApp.setAccessToken(null);
        // A login with the new credentials proves that the server stored the account.
        LoginActivity login = signIn(AppDriver.launch(SetupActivity.class), "newcomer", "secret1");
        assertTrue(login.isFinishing());

        // Every client-side check passes here, so the refusal and its toast come from the server.
        SignUpActivity again = fillSignUp("newcomer", "other@mail.example", "secret2", "secret2", "다른회원");
        assertEquals("이미 사용중인 아이디입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void signInOrSignUpClosedBeforeTheAnswerLeavesAppSignedOut() throws Exception {
        String id = AppDriver.signedIn();
        mApp.setAccessToken(null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver.type(login.get(), R.id.id_editText, id);
        AppDriver.type(login.get(), R.id.password_editText, "pass1234");
        // closeBeforeAnswer holds the server's lock while it presses login, goes back and destroys
        // the screen, so the answer arrives only after the screen is gone.
        AppDriver.closeBeforeAnswer(login, R.id.login_button);

        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        AppDriver.type(signUp.get(), R.id.id_editText, "lateone");
        AppDriver.type(signUp.get(), R.id.email_editText, "late@mail.example");
        AppDriver.type(signUp.get(), R.id.password_editText, "pass1234");
        AppDriver.type(signUp.get(), R.id.password_re_editText, "pass1234");
        AppDriver.type(signUp.get(), R.id.nick_editText, "늦은이");
        AppDriver.closeBeforeAnswer(signUp, R.id.signup_button);

        // Neither late answer set a token or stored an id.
        assertNull(mApp.getAccessToken());
        // An empty stored id reads as "", not null.
        assertEquals("", ManagerShared.getPrefUserID(mApp));
    }

    @Test
    public void agreeLinksOpenTermsAndPrivacyPages() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView agree = signUp.findViewById(R.id.agree_textView);
        // Both links in the agreement text are ClickableSpans, taken in text order: terms first,
        // then privacy.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        String[] pages = {Urls.TOS, Urls.PRIVACY};
        for (int i = 0; i < 2; i++) {
            // onClick is called directly, as a tap on the span would call it.
            links[i].onClick(agree);
            AgreeActivity page = AppDriver.next();
            WebView webView = page.findViewById(R.id.webView);
            assertEquals(Urls.APP_BASE_URL + pages[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void logoutForgetsTokenCookieAndCredentials() throws Exception {
        String id = AppDriver.signedIn();
        mApp.setAccessToken(null);
        // A real sign-in stores the credentials, whereas AppDriver.signedIn only sets the token.
        signIn(AppDriver.launch(SetupActivity.class), id, "pass1234");

        String token = mApp.getAccessToken();
        SetupActivity setup = AppDriver.launch(SetupActivity.class);
        AppDriver.clickRow((ListView) setup.findViewById(R.id.list_view_setup), "로그아웃");

        assertNull(mApp.getAccessToken());
        // valueOf turns a missing cookie into "null", so the check passes whether the cookie was
        // removed or replaced.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(Urls.APP_BASE_URL)).contains(token));
        assertEquals("", ManagerShared.getPrefUserID(mApp));
        assertEquals("", ManagerShared.getPrefUserPW(mApp));
        assertEquals("", ManagerShared.getPrefLoginType(mApp));
        // RESULT_OK tells the caller to reload, as MainTest checks.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        SetupActivity reopened = AppDriver.launch(SetupActivity.class);
        // row throws an AssertionError when no row matches, so this call alone asserts that the
        // login row is back.
        AppDriver.row((ListView) reopened.findViewById(R.id.list_view_setup), "로그인");
    }

    @Test
    public void storedCredentialsSignInAgainAtLaunch() throws Exception {
        String id = AppDriver.signedIn();
        mApp.setAccessToken(null);
        // Stores the id and password, and clearing the token again leaves only those stored
        // credentials.
        signIn(AppDriver.launch(SetupActivity.class), id, "pass1234");
        mApp.setAccessToken(null);
        ManagerShared.setShownIntro(mApp, true);

        // RootActivity signs in again from the stored credentials before it opens MainActivity.
        AppDriver.launch(RootActivity.class);

        assertTrue(AppDriver.next() instanceof MainActivity);
        assertTrue(mApp.getAccessToken() != null);
        assertEquals("access_token=" + mApp.getAccessToken(), CookieManager.getInstance().getCookie(Urls.APP_BASE_URL));
    }

    @Test
    public void newDeviceTokenIsSentAtSignUpAndSignIn() throws Exception {
        // onNewToken is called directly, as the messaging library would call it when the token
        // changes.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("device-token-1");

        SignUpActivity signUp = fillSignUp("tokenholder", "token@mail.example", "pass1234", "pass1234", "토큰");
        assertTrue(signUp.isFinishing());
        // The token received before sign-up was sent with the registration.
        assertEquals("device-token-1", mServer.getDeviceToken("tokenholder"));

        service.onNewToken("device-token-2");
        mApp.setAccessToken(null);
        signIn(AppDriver.launch(SetupActivity.class), "tokenholder", "pass1234");
        // A newer token is sent with the next sign-in and replaces the one the server held.
        assertEquals("device-token-2", mServer.getDeviceToken("tokenholder"));
    }
}
