/*
 * A click on the login button reads both fields, shows the progress view and sends them through
 * Retrofit with the stored FCM token and app_key; the callback runs on the main thread. Only an
 * HTTP success whose info result is 1 goes on. In that case the token goes into MainApplication,
 * the id and encoded password into ManagerShared and the token into a cookie, and then the
 * activity finishes. Any other result shows the server's msg and keeps the form. An HTTP error or
 * a network failure only hides the progress view.
 */
package com.calneren.wekimeki.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;

import com.calneren.wekimeki.MainApplication;
import com.calneren.wekimeki.R;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in form. A good id and password keep the access token, the cookie and the stored
 * credentials (password encoded, as SignUpFragment stores them) and finish with RESULT_OK.
 */
public class LoginFragment extends SingleFragment {
    private static final String TAG = "LoginFragment";

    private EditText mIdEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;

    private View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("로그인");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Shown only while a login call is pending.
        mProgressContainer.setVisibility(View.INVISIBLE);

        mIdEditText = v.findViewById(R.id.id_editText);
        mPasswordEditText = v.findViewById(R.id.password_editText);
        mLoginButton = v.findViewById(R.id.login_button);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String idString = mIdEditText.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces are dropped both from
                // what is sent and from what is stored.
                final String password = mPasswordEditText.getText().toString().trim();

                mProgressContainer.setVisibility(View.VISIBLE);
                APIService apiService = APIService.retrofit.create(APIService.class);
                Call<JsonModel> call = apiService.login(idString, password,
                        ManagerShared.getPrefFCM(getActivity()), "fcm", "android",
                        getString(R.string.app_key));
                call.enqueue(new Callback<JsonModel>() {
                    @Override
                    public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                        mProgressContainer.setVisibility(View.INVISIBLE);
                        // Closed before the answer came: there is no screen left to show it on.
                        if (getActivity() == null) return;
                        if(response.isSuccessful()) {
                            JsonModel json = response.body();
                            if(json.getInfo().getResult() == 1) {
                                MainApplication app = (MainApplication)getActivity().getApplication();
                                // Stored first, because the cookie below is built from
                                // app.getAccessToken().
                                app.setAccessToken(json.getInfo().getAccessToken());

                                // Utils.encode can throw, and setPrefUserID has already run by
                                // then; such a failure keeps the id but not the password or login
                                // type, and the login still completes.
                                try {
                                    // 아이디, 비밀번호(암호화) 저장
                                    ManagerShared.setPrefUserID(getActivity(), idString);
                                    // AES under a key made from the SHA-256 of this string;
                                    // Utils.decode needs the same string to read it back.
                                    ManagerShared.setPrefUserPW(getActivity(),
                                            Utils.encode("ENCRYPTION_KEY_PLACEHOLDER", password));
                                    ManagerShared.setPrefLoginType(getActivity(), "login");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CookieManager cookieManager = CookieManager.getInstance();
                                // The far-future expiry keeps the cookie across sessions;
                                // Utils.deleteCookie with the name access_token removes it.
                                cookieManager.setCookie(Urls.APP_BASE_URL, "access_token=" + app.getAccessToken()
                                        + ";expires=Sat, 1 Jan 2999 00:00:01 UTC;");
                                Utils.toastShort(getActivity(), "정상적으로 로그인되었습니다.");
                                // Set before finish so the starting activity's onActivityResult
                                // receives RESULT_OK.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                Utils.toastShort(getActivity(), json.getInfo().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonModel> call, Throwable t) {
                        // No message: the fields keep their text for another try.
                        mProgressContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        return v;
    }

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        // SingleFragmentActivity adds the fragment under this tag.
        args.putString("tag", TAG);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes without setResult, so the caller sees RESULT_CANCELED.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
