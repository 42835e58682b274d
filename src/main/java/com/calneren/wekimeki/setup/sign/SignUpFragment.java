/*
 * Shows the sign-up form, checks the entered values on the device, and sends them to the server's
 * register call through Retrofit. The checks run in the button's click listener as a chain: the
 * first rule that fails shows a toast and stops the rest, and only when all pass is the progress
 * view shown and the request queued. On a result code of 1, the returned access token is kept on
 * the application object, and the ID and encoded password go to shared preferences. The token is
 * then set as a WebView cookie, and the host activity finishes with RESULT_OK. The agreement
 * sentence below the form gets two clickable blue spans that open AgreeActivity for the terms or
 * the privacy policy.
 */
package com.calneren.wekimeki.setup.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class SignUpFragment extends SingleFragment {
    private static final String TAG = "SignUpFragment";

    private EditText mIdEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordReEditText;
    private EditText mNickEditText;
    private Button mSignUpButton;
    private TextView mAgreeTextView;

    /**
     * Hidden at start, shown while the register request is in flight, and hidden again by either
     * callback.
     */
    private View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected is not called, so the Up arrow handling below would
        // not run. The title line needs the host to be an AppCompatActivity with a non-null
        // support action bar.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("회원가입");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_signup, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        mProgressContainer.setVisibility(View.INVISIBLE);

        mIdEditText = v.findViewById(R.id.id_editText);
        mEmailEditText = v.findViewById(R.id.email_editText);
        mPasswordEditText = v.findViewById(R.id.password_editText);
        mPasswordReEditText = v.findViewById(R.id.password_re_editText);
        mNickEditText = v.findViewById(R.id.nick_editText);
        mSignUpButton = v.findViewById(R.id.signup_button);
        mAgreeTextView = v.findViewById(R.id.agree_textView);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is trimmed before it is checked and sent, so surrounding spaces
                // never count. For example, "  abc  " becomes "abc" and passes the three-character
                // ID minimum, and "abcd " in the confirm field still matches "abcd".
                String idString = mIdEditText.getText().toString().trim();
                String emailString = mEmailEditText.getText().toString().trim();
                String password = mPasswordEditText.getText().toString().trim();
                String passwordRe = mPasswordReEditText.getText().toString().trim();
                String nick = mNickEditText.getText().toString().trim();

                // Checks run in this order and only the first failure is reported, so an ID "ab"
                // (length 2) stops here even if the email is also wrong. Lengths are
                // String.length() in UTF-16 units, so a nickname like "가나" counts as 2 and passes
                // its minimum.
                if (idString.length() < 3) {
                    Toast.makeText(getActivity(), "아이디가 3자 이상이 아닙니다.", Toast.LENGTH_SHORT).show();
                } else if (idString.length() > 20) {
                    Toast.makeText(getActivity(),
                            "아이디가 20자를 넘을 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else if (Utils.isInvalidID(idString)) {
                    Toast.makeText(getActivity(),
                            "아이디는 영문자, 숫자, _만 입력가능합니다.", Toast.LENGTH_SHORT).show();
                } else if (Utils.isInvalidEmail(emailString)) {
                    Toast.makeText(getActivity(), "이메일 형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
                    // Only the email failure moves focus to its field; other failures leave focus
                    // where it is.
                    mEmailEditText.requestFocus();
                } else if (password.length() < 4) {
                    Toast.makeText(getActivity(), "비밀번호가 4자 이상이 아닙니다.", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordRe)){
                    Toast.makeText(getActivity(),
                            "비밀번호와 비밀번호 확인값은 일치해야 합니다.", Toast.LENGTH_SHORT).show();
                } else if (nick.length() < 2) {
                    Toast.makeText(getActivity(),
                            "닉네임은 2글자이상 입력하셔야 합니다.", Toast.LENGTH_SHORT).show();
                } else if (nick.length() > 20) {
                    Toast.makeText(getActivity(),
                            "닉네임은 20자를 넘을 수 없습니다.", Toast.LENGTH_SHORT).show();
                } else if (Utils.isInvalidNickName(nick)) {
                    Toast.makeText(getActivity(),
                            "닉네임은 공백없이 한글, 영문, 숫자만 입력 가능합니다.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Each callback below hides this again, whatever the outcome.
                    mProgressContainer.setVisibility(View.VISIBLE);
                    APIService apiService = APIService.retrofit.create(APIService.class);
                    // Sends both password fields, the FCM token saved in preferences, the fixed
                    // strings "fcm" and "android", and the app_key string resource.
                    Call<JsonModel> call = apiService.register(idString, emailString,
                            password, passwordRe, nick,
                            ManagerShared.getPrefFCM(getActivity()),"fcm", "android",
                            getString(R.string.app_key));
                    // enqueue runs the request off the main thread and, on Android, delivers
                    // onResponse or onFailure on the main thread, so the callbacks may touch
                    // views.
                    call.enqueue(new Callback<JsonModel>() {
                        @Override
                        public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                            mProgressContainer.setVisibility(View.INVISIBLE);
                            // Closed before the answer came: there is no screen left to show it on.
                            if (getActivity() == null) return;
                            // A non-2xx status skips both branches below, so the form stays open
                            // with no message. A 2xx body whose result is not 1 shows the server's
                            // msg instead.
                            if(response.isSuccessful()) {
                                JsonModel json = response.body();
                                if(json.getInfo().getResult() == 1) {
                                    // The token is kept on the MainApplication instance so that
                                    // later code in the same process can read it.
                                    MainApplication app = (MainApplication)getActivity().getApplication();
                                    app.setAccessToken(json.getInfo().getAccessToken());

                                    // Values are read again from the fields rather than taken from
                                    // the strings captured at submit time, so an edit made while
                                    // waiting would be the one saved. Any exception while saving
                                    // is printed and ignored, and the cookie, toast and finish
                                    // still run.
                                    try {
                                        // 아이디, 비밀번호(암호화) 저장
                                        ManagerShared.setPrefUserID(getActivity(), mIdEditText.getText().toString().trim());
                                        ManagerShared.setPrefUserPW(getActivity(),
                                                Utils.encode("ENCRYPTION_KEY_PLACEHOLDER",
                                                        mPasswordEditText.getText().toString().trim()));
                                        ManagerShared.setPrefLoginType(getActivity(), "login");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    // Puts the token in a cookie for APP_BASE_URL with a
                                    // far-future expiry, so WebView requests to that site carry
                                    // it.
                                    cookieManager.setCookie(Urls.APP_BASE_URL, "access_token=" + app.getAccessToken()
                                            + ";expires=Sat, 1 Jan 2999 00:00:01 UTC;");
                                    Utils.toastShort(getActivity(), "정상적으로 회원가입되었습니다.");
                                    // RESULT_OK tells the activity that started this one that
                                    // registration succeeded.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    Utils.toastShort(getActivity(), json.getInfo().getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonModel> call, Throwable t) {
                            // A network or conversion failure only hides the progress view; no
                            // message is shown and the form stays filled for another try.
                            mProgressContainer.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });

        // Both link words must appear in this sentence exactly as written. indexOf takes the first
        // occurrence, here 이용약관 at [10,14) and 개인정보 취급 방침 at [17,27); a missing word would give -1
        // and make setSpan throw.
        String agreeString = "회원가입을 하시면 이용약관 및 개인정보 취급 방침에 동의한 것으로 간주합니다.";
        String tosString = "이용약관";
        String privacyString = "개인정보 취급 방침";
        SpannableString spanString = new SpannableString(agreeString);

        // Setting Clickable Text
        ClickableSpan tosClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both spans open AgreeActivity and differ only in the AgreeType value passed
                // under the com.calneren.wekimeki.type extra.
                Intent i = new Intent(getActivity(), AgreeActivity.class);
                i.putExtra("com.calneren.wekimeki.type", AgreeFragment.AgreeType.TOS);
                startActivity(i);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(getActivity(), AgreeActivity.class);
                i.putExtra("com.calneren.wekimeki.type", AgreeFragment.AgreeType.PRIVACY);
                startActivity(i);
            }
        };
        spanString.setSpan(tosClickableSpan, agreeString.indexOf(tosString),
                (agreeString.indexOf(tosString) + tosString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(privacyClickableSpan, agreeString.indexOf(privacyString),
                (agreeString.indexOf(privacyString) + privacyString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting Text Color
        ForegroundColorSpan tosForegroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan privacyForegroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        // The inclusive flags only matter if text is later inserted at a span edge, which never
        // happens here, so the color covers the same ranges as the click spans.
        spanString.setSpan(tosForegroundColorSpan, agreeString.indexOf(tosString),
                (agreeString.indexOf(tosString) + tosString.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(privacyForegroundColorSpan, agreeString.indexOf(privacyString),
                (agreeString.indexOf(privacyString) + privacyString.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mAgreeTextView.setText(spanString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans. The
        // transparent highlight hides the background otherwise drawn on a tapped link.
        mAgreeTextView.setMovementMethod(LinkMovementMethod.getInstance()); // Clickable
        mAgreeTextView.setHighlightColor(Color.TRANSPARENT);

        return v;
    }

    public static SignUpFragment newInstance() {
        Bundle args = new Bundle();
        // The class tag goes into the arguments Bundle, which Android keeps when the fragment is
        // recreated.
        args.putString("tag", TAG);
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch(item.getItemId()) {
            // The action bar's Up arrow finishes the host activity without calling setResult, so
            // the caller gets the default canceled result; other items go to the superclass.
            case android.R.id.home:
                getActivity().finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
