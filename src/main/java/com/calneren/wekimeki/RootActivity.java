/*
 * Launch screen that decides whether the app may continue. It clears the WebView cookies, asks the
 * server for the latest and required versions, and shows a blocking update dialog or a retry
 * dialog when one is needed. If no dialog is needed, it moves on to auto-login: the stored
 * credentials are posted, the returned access token is saved in MainApplication and as a WebView
 * cookie, and then either the intro pager or MainActivity opens. Dialog buttons come back through
 * the DialogClickListener methods, keyed by request code, and each one resumes this chain, opens
 * the market or ends the process.
 */
package com.calneren.wekimeki;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.wekimeki.dialog.AlertDialogFragment;
import com.calneren.wekimeki.intro.IntroPagerActivity;
import com.calneren.wekimeki.listener.DialogClickListener;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.model.NotificationItem;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RootActivity extends AppCompatActivity implements DialogClickListener {

    private View mProgressContainer;
    /**
     * Keeps the launch intent so that a notification item delivered to this screen can be
     * forwarded to MainActivity.
     */
    private Intent mIntent;

    private static final String TAG = "RootActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        mProgressContainer = findViewById(R.id.list_view_progressContainer);
        mProgressContainer.setVisibility(View.INVISIBLE);

        mIntent = getIntent();

        // WebView의 쿠키 제거
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

        checkUpdate();
    }

    private void loadMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task. Together
        // with finish() below, pressing back never returns to this launch screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(mIntent != null) {
            // The extra is copied only when present, so MainActivity receives a notification item
            // only for launches that carried one.
            NotificationItem item = (NotificationItem)mIntent.getSerializableExtra("com.calneren.wekimeki.notification");
            if(item != null) {
                intent.putExtra("com.calneren.wekimeki.notification", item);
            }
        }
        startActivity(intent);
        // Finishing here means RootActivity is not kept in the task behind MainActivity.
        finish();
    }

    private void loadIntroActivity() {
        Intent intent = new Intent(this, IntroPagerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 메인 Activity 로드, 인트로를 아직 보지 않았으면 인트로 Activity 로드
     */
    private void loadActivity() {
        if(ManagerShared.getIsShownIntro(this)) {
            loadMainActivity();
        } else {
            loadIntroActivity();
        }
    }

    /**
     * Request codes: Codes.REQUEST_REQUIRED is a required update, Codes.REQUEST_NORMAL a
     * recommended update, Codes.REQUEST_ERROR a network retry. The dialogs are non-cancelable, so
     * the flow goes on only through onPositiveClick or onNegativeClick.
     */
    private void checkUpdate() {

        // The progress view stays visible while the request is pending, and each callback hides it
        // first.
        mProgressContainer.setVisibility(View.VISIBLE);

        // API
        APIService api = APIService.retrofit.create(APIService.class);
        Call<JsonModel> call = api.version(getString(R.string.app_key));
        call.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                mProgressContainer.setVisibility(View.INVISIBLE);

                // autoLogin runs when the response was unsuccessful, the result was not 1, or
                // neither version comparison fired. Both dialog branches return before reaching
                // it, so after a dialog the flow waits for a button.
                boolean updateAlertShowCheck = false;
                if(response.isSuccessful()) {
                    JsonModel json = response.body();
                    // A result of 1 is treated as a valid version answer. Any other value skips
                    // both update checks and falls through to autoLogin.
                    if(json.getInfo().getResult() == 1) {
                        String versionLast = json.getInfo().getVersion().getNow();
                        String versionRequired = json.getInfo().getVersion().getRequired();

                        String versionNow = Utils.getVersionName(getApplicationContext());
                        // The required version is checked first. If the installed version trails
                        // both the required and the latest version, only the blocking
                        // required-update dialog is shown, never the recommended one.
                        if(Utils.versionCompare(versionNow, versionRequired) < 0) {
                            final String DIALOG_ALERT = "alert";
                            AlertDialogFragment dialog = AlertDialogFragment.newInstance(versionRequired + " 필수 업데이트", "필수 업데이트는 반드시 업데이트해야 이용하실 수 있습니다.");
                            dialog.setPositiveButtonText("업데이트");
                            dialog.setNegativeButtonText("종료");
                            dialog.setRequestCode(Codes.REQUEST_REQUIRED);
                            dialog.setCancelable(false);
                            dialog.show(getFragmentManager(), DIALOG_ALERT);
                            return;
                        }

                        if(Utils.versionCompare(versionNow, versionLast) < 0) {
                            updateAlertShowCheck = true;
                            final String DIALOG_ALERT = "alert";
                            AlertDialogFragment dialog = AlertDialogFragment.newInstance(versionLast + " 업데이트", "최신버전으로 업데이트하실 것을 권장합니다.");
                            dialog.setPositiveButtonText("업데이트");
                            dialog.setNegativeButtonText("취소");
                            dialog.setRequestCode(Codes.REQUEST_NORMAL);
                            dialog.setCancelable(false);
                            dialog.show(getFragmentManager(), DIALOG_ALERT);
                            return;
                        }
                    }
                }

                if(!updateAlertShowCheck) {
                    autoLogin();
                }
            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {
                // On a request failure the dialog has only a retry button, so the only way on is
                // checkUpdate again through onPositiveClick.
                mProgressContainer.setVisibility(View.INVISIBLE);

                final String DIALOG_ALERT = "alert";
                AlertDialogFragment dialog = AlertDialogFragment.newInstance("알림", "인터넷 연결 상태가 불안정합니다.");
                dialog.setPositiveButtonText("연결 재시도");
                dialog.setRequestCode(Codes.REQUEST_ERROR);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), DIALOG_ALERT);
            }
        });
    }

    private void autoLogin() {

        // Only the stored type "login" triggers a server login. Any other stored type goes
        // straight to loadActivity with no access token.
        if(ManagerShared.getPrefLoginType(RootActivity.this).equals("login")) {
            String idString = ManagerShared.getPrefUserID(RootActivity.this);
            String pwString = "";

            // If decoding throws, pwString stays empty and login still runs with that empty
            // password. A rejection or failure from the server then ends in loadActivity as well.
            try {
                pwString = Utils.decode("ENCRYPTION_KEY_PLACEHOLDER", ManagerShared.getPrefUserPW(RootActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            login(idString, pwString);

        } else {
            loadActivity();
        }
    }

    private void login(String id, String pw) {

        mProgressContainer.setVisibility(View.VISIBLE);

        // API
        APIService api = APIService.retrofit.create(APIService.class);
        // Sends the stored FCM token with the credentials, together with fixed push-type and
        // platform values and the app key.
        Call<JsonModel> call = api.login(id, pw, ManagerShared.getPrefFCM(getApplicationContext()), "fcm", "android", getString(R.string.app_key));
        call.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                mProgressContainer.setVisibility(View.INVISIBLE);

                if(response.isSuccessful()) {
                    JsonModel json = response.body();
                    // The token and cookie are set only when the result is 1. A rejected login, an
                    // unsuccessful response and a failure all still reach loadActivity, leaving no
                    // token in MainApplication.
                    if(json.getInfo().getResult() == 1) {
                        MainApplication app = (MainApplication)getApplication();
                        app.setAccessToken(json.getInfo().getAccessToken());

                        // CookieManager에 access_token 쿠키 저장
                        CookieManager cookieManager = CookieManager.getInstance();
                        // The cookie carries the token with a far-future expiry and is set for
                        // Urls.APP_BASE_URL, the site the WebView loads.
                        String cookie = "access_token=" + app.getAccessToken() + ";" + "expires=Sat, 1 Jan 2999 00:00:01 UTC;";
                        cookieManager.setCookie(Urls.APP_BASE_URL, cookie);
                    }
                }

                loadActivity();
            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {
                mProgressContainer.setVisibility(View.INVISIBLE);

                // 자동로그인 실패하면 메인 액티비티 로트
                loadActivity();
            }
        });
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // The two update codes log a SELECT_CONTENT event, open the market and finish. The retry
        // code runs the version check again.
        if(requestCode == Codes.REQUEST_REQUIRED) {
            // 업데이트 킬링버튼 (필수 업데이트)
            MainApplication app = (MainApplication)getApplication();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-필수업데이트");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "필수업데이트");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_event");
            app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            Utils.goToMarket(this);
            Toast.makeText(this, "마켓으로 이동합니다.", Toast.LENGTH_SHORT).show();
            finish();
        }
        if(requestCode == Codes.REQUEST_NORMAL) {
            // 업데이트 킬링버튼 (일반 업데이트)
            MainApplication app = (MainApplication)getApplication();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-일반업데이트");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "일반업데이트");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_event");
            app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            Utils.goToMarket(this);
            Toast.makeText(this, "마켓으로 이동합니다.", Toast.LENGTH_SHORT).show();
            finish();
        }
        if(requestCode == Codes.REQUEST_ERROR) {
            // 재시도 버튼
            checkUpdate();
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
        if(requestCode == Codes.REQUEST_REQUIRED) {
            // 업데이트 생존버튼 (필수 업데이트)
            MainApplication app = (MainApplication)getApplication();
            // The positive and negative events for the same update type share an ITEM_ID and
            // differ only in ITEM_NAME.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-필수업데이트");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "종료");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_event");
            app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Declining the required update ends the whole process rather than just this activity,
            // so nothing else in the app runs on the outdated version.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if(requestCode == Codes.REQUEST_NORMAL) {
            // 업데이트 생존버튼 (일반 업데이트)
            MainApplication app = (MainApplication)getApplication();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-일반업데이트");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "취소");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button_event");
            app.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Dismissing the recommended update resumes the normal chain at autoLogin, as if no
            // update had been offered.
            autoLogin();
        }
    }

    /**
     * Neutral clicks are ignored for every request code; none of the dialogs built here sets a
     * neutral button.
     */
    @Override
    public void onNeutralClick(int requestCode) {

    }
}
