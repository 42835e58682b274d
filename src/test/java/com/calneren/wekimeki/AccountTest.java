package com.calneren.wekimeki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.Info;
import com.calneren.wekimeki.setup.SetupActivity;
import com.calneren.wekimeki.setup.modify.ETCChangeActivity;
import com.calneren.wekimeki.setup.modify.EmailChangeActivity;
import com.calneren.wekimeki.setup.modify.LeaveActivity;
import com.calneren.wekimeki.setup.modify.ModifyActivity;
import com.calneren.wekimeki.setup.modify.NickNameChangeActivity;
import com.calneren.wekimeki.setup.modify.PWChangeActivity;
import com.calneren.wekimeki.setup.push.PushActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Account settings, the change screens, other settings, the leave screen and push settings, each
 * while signed in to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MainApplication mApp;
    private String mId;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        mApp = (MainApplication) RuntimeEnvironment.getApplication();
        mId = AppDriver.signedIn();
    }

    /**
     * Reads what the server stored, apart from any screen, so assertions see whether a change was
     * actually sent.
     */
    private Info myPage() throws Exception {
        return APIService.retrofit.create(APIService.class).myPage(mApp.getAccessToken(), "key").execute().body().getInfo();
    }

    /**
     * True only when the server answers result 1; the FCM token is left empty.
     */
    private static boolean loginWorks(String id, String password) throws Exception {
        return APIService.retrofit.create(APIService.class).login(id, password, "", "fcm", "android", "key")
                .execute().body().getInfo().getResult() == 1;
    }

    /**
     * Builds a fresh row view with no view to reuse, so it shows the adapter's current data; the
     * push list uses item_push_switch and any other list uses item_etc_switch.
     */
    private static Switch rowSwitch(ListView list, int position) {
        return (Switch) list.getAdapter().getView(position, null, list).findViewById(
                list.getId() == R.id.list_view_push ? R.id.item_push_switch : R.id.item_etc_switch);
    }

    /**
     * Flips the switch row as a person would and waits for the server's answer.
     */
    private static void flip(ListView list, int position) {
        rowSwitch(list, position).performClick();
        AppDriver.settle();
    }

    @Test
    public void accountRowsShowMemberAndOpenChangeScreens() throws Exception {
        SetupActivity setup = AppDriver.launch(SetupActivity.class);
        AppDriver.clickRow((ListView) setup.findViewById(R.id.list_view_setup), "계정 설정");
        ModifyActivity modify = AppDriver.next();
        ListView list = modify.findViewById(R.id.list_view_modify);

        // Each row is matched as title|subtitle|, for example "아이디|" + id + "|"; member rows must
        // not be enabled, so they can't be clicked.
        for (String row : new String[]{"아이디|" + mId, "이메일|" + mId + "@mail.example", "닉네임|닉" + mId}) {
            assertTrue(row, AppDriver.rows(list).contains(row + "|"));
            assertFalse(list.getAdapter().isEnabled(AppDriver.row(list, row.split("\\|")[0])));
        }
        // Screens and titles pair by index: the row titled titles[i] must open screens[i].
        Class<?>[] screens = {PWChangeActivity.class, EmailChangeActivity.class, NickNameChangeActivity.class, ETCChangeActivity.class};
        String[] titles = {"비밀번호 변경", "이메일 변경", "닉네임 변경", "기타 설정"};
        for (int i = 0; i < screens.length; i++) {
            AppDriver.clickRow(list, titles[i]);
            assertEquals(screens[i], AppDriver.next().getClass());
        }
    }

    @Test
    public void emailAndNicknameChangesShowInAccountRows() throws Exception {
        ModifyActivity modify = AppDriver.launch(ModifyActivity.class);
        ListView list = modify.findViewById(R.id.list_view_modify);

        AppDriver.clickRow(list, "이메일 변경");
        EmailChangeActivity email = AppDriver.next();
        AppDriver.type(email, R.id.email_change_editText, "changed@mail.example");
        AppDriver.click(email, R.id.email_update_button);
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        // Handing the result back to ModifyActivity is what the row check at the end relies on.
        AppDriver.returnResult(email, modify);

        AppDriver.clickRow(list, "닉네임 변경");
        NickNameChangeActivity nickname = AppDriver.next();
        AppDriver.type(nickname, R.id.nickname_change_editText, "바뀐닉");
        AppDriver.click(nickname, R.id.nickname_update_button);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        AppDriver.returnResult(nickname, modify);

        assertTrue(AppDriver.rows(list).contains("이메일|changed@mail.example|"));
        assertTrue(AppDriver.rows(list).contains("닉네임|바뀐닉|"));
        // Still 10 rows after two refreshes, so a refresh replaces the rows instead of adding
        // more.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void badEmailOrNicknameIsNotSent() throws Exception {
        EmailChangeActivity email = AppDriver.launch(EmailChangeActivity.class);
        // This has no domain after the @, so the email pattern rejects it before any call.
        AppDriver.type(email, R.id.email_change_editText, "changed@");
        AppDriver.click(email, R.id.email_update_button);
        assertEquals("이메일 형식이 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());

        NickNameChangeActivity nickname = AppDriver.launch(NickNameChangeActivity.class);
        // Each case breaks one rule: 1 character is under the minimum of 2; 21 digits pass the
        // character rule and fail only the 20 limit; 닉_네임 has a valid length but contains an
        // underscore.
        String[][] cases = {
                {"닉", "닉네임은 2글자이상 입력하셔야 합니다."},
                {"123456789012345678901", "닉네임은 20자를 넘을 수 없습니다."},
                {"닉_네임", "닉네임은 공백없이 한글, 영문, 숫자만 입력 가능합니다."},
        };
        for (String[] c : cases) {
            AppDriver.type(nickname, R.id.nickname_change_editText, c[0]);
            AppDriver.click(nickname, R.id.nickname_update_button);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Rejected input keeps both screens open.
        assertFalse(email.isFinishing() || nickname.isFinishing());
        // The server still holds the sign-in values, so no rejected input was sent.
        assertEquals(mId + "@mail.example", myPage().getEmail());
        assertEquals("닉" + mId, myPage().getNickname());
    }

    @Test
    public void changeScreensClosedBeforeTheAnswerStillChange() throws Exception {
        // The controller is kept so the activity can be destroyed while its call is pending.
        ActivityController<EmailChangeActivity> email = Robolectric.buildActivity(EmailChangeActivity.class).setup();
        AppDriver.type(email.get(), R.id.email_change_editText, "later@mail.example");
        AppDriver.closeBeforeAnswer(email, R.id.email_update_button);

        ActivityController<NickNameChangeActivity> nickname = Robolectric.buildActivity(NickNameChangeActivity.class).setup();
        AppDriver.type(nickname.get(), R.id.nickname_change_editText, "늦은닉");
        AppDriver.closeBeforeAnswer(nickname, R.id.nickname_update_button);

        ActivityController<PWChangeActivity> pw = Robolectric.buildActivity(PWChangeActivity.class).setup();
        AppDriver.type(pw.get(), R.id.old_password_editText, "pass1234");
        AppDriver.type(pw.get(), R.id.new_password_editText, "newpass1");
        AppDriver.type(pw.get(), R.id.confirm_password_editText, "newpass1");
        AppDriver.closeBeforeAnswer(pw, R.id.pwupdate_button);

        // Each change reached the server even though its screen was gone when the answer came.
        assertEquals("later@mail.example", myPage().getEmail());
        assertEquals("늦은닉", myPage().getNickname());
        assertTrue(loginWorks(mId, "newpass1"));
    }

    @Test
    public void passwordChangeChecksThenChangesOnServer() throws Exception {
        PWChangeActivity pw = AppDriver.launch(PWChangeActivity.class);
        // Each case breaks one rule: an old password under 4 characters, a new one under 4, a
        // confirmation mismatch, and a wrong old password that meets the length and match rules.
        String[][] cases = {
                {"abc", "newpass1", "newpass1", "기존 비밀번호가 4자 이상이 아닙니다."},
                {"pass1234", "abc", "abc", "새 비밀번호가 4자 이상이 아닙니다."},
                {"pass1234", "newpass1", "newpass2", "새 비밀번호와 비밀번호 확인값은 일치해야 합니다."},
                {"wrongpass", "newpass1", "newpass1", "기존 비밀번호가 올바르지 않습니다."},
        };
        for (String[] c : cases) {
            AppDriver.type(pw, R.id.old_password_editText, c[0]);
            AppDriver.type(pw, R.id.new_password_editText, c[1]);
            AppDriver.type(pw, R.id.confirm_password_editText, c[2]);
            AppDriver.click(pw, R.id.pwupdate_button);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(pw.isFinishing());
        }
        // After four refusals the password is still the sign-in one.
        assertTrue(loginWorks(mId, "pass1234"));

        // Only the old field is retyped: the new and confirmation fields still hold newpass1 from
        // the last case, so this attempt is valid.
        AppDriver.type(pw, R.id.old_password_editText, "pass1234");
        AppDriver.click(pw, R.id.pwupdate_button);
        assertTrue(pw.isFinishing());
        assertTrue(loginWorks(mId, "newpass1"));
        assertFalse(loginWorks(mId, "pass1234"));
    }

    @Test
    public void openProfileSwitchIsStoredOrFlipsBack() throws Exception {
        // Turns the open profile on at the server first, so the screen starts with the switch on.
        APIService.retrofit.create(APIService.class).openProfileModify("1", mApp.getAccessToken()).execute();
        ETCChangeActivity etc = AppDriver.launch(ETCChangeActivity.class);
        ListView list = etc.findViewById(R.id.list_view_etc);
        assertTrue(rowSwitch(list, 1).isChecked());

        // Turning the switch off is stored on the server.
        flip(list, 1);
        assertFalse(rowSwitch(list, 1).isChecked());
        assertFalse(myPage().getOpenProfile());

        // Refused: the server knows no such token.
        String token = mApp.getAccessToken();
        mApp.setAccessToken("unknown");
        // The switch flips on, the server refuses, and the switch must return to off.
        flip(list, 1);
        assertFalse(rowSwitch(list, 1).isChecked());

        // Unsent: the server is down.
        mApp.setAccessToken(token);
        AppDriver.stopServer();
        // With no answer at all, the switch must also end up off.
        flip(list, 1);
        assertFalse(rowSwitch(list, 1).isChecked());
    }

    @Test
    public void leaveAsksToConfirmThenOpensLeaveScreen() throws Exception {
        ETCChangeActivity etc = AppDriver.launch(ETCChangeActivity.class);
        ListView list = etc.findViewById(R.id.list_view_etc);

        AppDriver.clickRow(list, "계정 탈퇴");
        // Cancel starts nothing.
        AppDriver.press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        AppDriver.clickRow(list, "계정 탈퇴");
        assertEquals("탈퇴", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Only the button labelled 탈퇴 opens LeaveActivity, with its fragment shown.
        AppDriver.press(AlertDialog.BUTTON_POSITIVE);
        LeaveActivity leave = AppDriver.next();
        assertTrue(AppDriver.fragment(leave).getView().isShown());
    }

    @Test
    public void pushSwitchesAreStoredFlipBackAndGateReplies() throws Exception {
        SetupActivity setup = AppDriver.launch(SetupActivity.class);
        AppDriver.clickRow((ListView) setup.findViewById(R.id.list_view_setup), "푸시 알림");
        PushActivity push = AppDriver.next();
        ListView list = push.findViewById(R.id.list_view_push);
        // Row 1 is the all-pushes switch and row 3 is the reply switch; both start on.
        assertTrue(rowSwitch(list, 1).isChecked() && rowSwitch(list, 3).isChecked());

        // The reply switch goes first, while row 1 is still on and row 3 is enabled.
        flip(list, 3);
        assertFalse(myPage().getReceiveReplyPush());
        flip(list, 1);
        assertFalse(myPage().getReceivePush());
        // With all pushes off, the reply switch is disabled.
        assertFalse(rowSwitch(list, 3).isEnabled());
        // A disabled reply row recycled for the all-pushes row leaves that switch usable.
        View recycled = list.getAdapter().getView(3, null, list);
        // Binding row 1 into row 3's disabled view must enable the switch again.
        assertTrue(list.getAdapter().getView(1, recycled, list).findViewById(R.id.item_push_switch).isEnabled());

        mApp.setAccessToken("unknown");
        // A refused flip keeps all pushes off and the reply switch disabled.
        flip(list, 1);
        assertFalse(rowSwitch(list, 1).isChecked());
        assertFalse(rowSwitch(list, 3).isEnabled());
    }

    @Test
    public void unknownTokenIsRefusedWithMessage() {
        mApp.setAccessToken("unknown");
        AppDriver.launch(ModifyActivity.class);
        // A refused token shows this message on the screen still open.
        assertEquals("로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());

        // The refusal comes after the screen was closed: nothing is shown.
        ShadowToast.reset();
        for (Class<? extends Activity> screen : Arrays.asList(ModifyActivity.class, ETCChangeActivity.class, PushActivity.class)) {
            AppDriver.closeBeforeAnswer(Robolectric.buildActivity(screen), 0);
        }
        // No screen showed a toast after being closed.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
