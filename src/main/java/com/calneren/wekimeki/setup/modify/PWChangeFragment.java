/*
 * Collects the current password and a new one typed twice, checks them locally and sends all three
 * with the access token to passwordModify. On a server result of 1 it shows a toast and finishes.
 * Unlike the nickname screen it sets no activity result, since ModifyFragment starts it with plain
 * startActivity. Other server codes are shown as toasts and the form stays open.
 */
package com.calneren.wekimeki.setup.modify;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calneren.wekimeki.MainApplication;
import com.calneren.wekimeki.R;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PWChangeFragment extends SingleFragment {

    private static final String TAG = "PWChangeFragment";

    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private View mProgressContainer;
    private Button mPwUpdateButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the home tap reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("비밀번호 변경");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pwchange, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Hidden until a request is sent.
        mProgressContainer.setVisibility(View.INVISIBLE);

        mOldPasswordEditText = v.findViewById(R.id.old_password_editText);
        mNewPasswordEditText = v.findViewById(R.id.new_password_editText);
        mConfirmPasswordEditText = v.findViewById(R.id.confirm_password_editText);
        mPwUpdateButton = v.findViewById(R.id.pwupdate_button);

        mPwUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed before checking and sending, so a password with
                // leading or trailing spaces is sent without them.
                String oldPassword = mOldPasswordEditText.getText().toString().trim();
                String newPassword = mNewPasswordEditText.getText().toString().trim();
                String confirmPassword = mConfirmPasswordEditText.getText().toString().trim();

                // Checks stop at the first failure: current password under 4 characters, then new
                // password under 4, then new differing from confirmation. For example, new "abcd"
                // and confirm "abcd " both trim to "abcd" and pass. No upper length limit is
                // checked here.
                if (oldPassword.length() < 4){
                    Utils.toastShort(getActivity(), "기존 비밀번호가 4자 이상이 아닙니다.");
                }else if(newPassword.length() < 4){
                    Utils.toastShort(getActivity(), "새 비밀번호가 4자 이상이 아닙니다.");
                }else if (!newPassword.equals(confirmPassword)){
                    Utils.toastShort(getActivity(), "새 비밀번호와 비밀번호 확인값은 일치해야 합니다.");
                }else{

                    mProgressContainer.setVisibility(View.VISIBLE);

                    MainApplication app = (MainApplication)getActivity().getApplication();

                    APIService apiService = APIService.retrofit.create(APIService.class);
                    // The confirmation is sent alongside the new password even though equality was
                    // already checked locally.
                    Call<JsonModel> call = apiService.passwordModify(oldPassword, newPassword, confirmPassword, app.getAccessToken());
                    call.enqueue(new Callback<JsonModel>() {

                        @Override
                        public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                            // Hidden before the activity check, so the progress view clears on
                            // every response.
                            mProgressContainer.setVisibility(View.INVISIBLE);
                            // Closed before the answer came: there is no screen left to show it on.
                            if (getActivity() == null) return;

                            if (response.isSuccessful()) {

                                JsonModel json = response.body();

                                // Result 1 means the password changed; any other code shows the
                                // server's msg. A non-successful HTTP response shows nothing.
                                if (json.getInfo().getResult() == 1){

                                    Utils.toastShort(getActivity(), "정상적으로 비밀번호가 변경되었습니다.");
                                    getActivity().finish();

                                }else{
                                    Utils.toastShort(getActivity(), json.getInfo().getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonModel> call, Throwable t) {
                            // A transport failure only hides the progress view.
                            mProgressContainer.setVisibility(View.INVISIBLE);
                        }
                    });

                }

            }
        });

        return v;
    }

    /**
     * Factory storing a "tag" argument with the class name; PWChangeActivity creates the fragment
     * through it.
     */
    public static PWChangeFragment newInstance() {

        Bundle args = new Bundle();

        args.putString("tag", "PWChangeFragment");

        PWChangeFragment fragment = new PWChangeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the host activity; nothing is reported back to ModifyFragment.
                getActivity().finish();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
