/*
 * Collects a new nickname, checks it locally and sends it with the access token to nicknameModify,
 * reporting the outcome through toasts. Only a server result of 1 closes the screen, and it does
 * so with RESULT_OK, which is how ModifyFragment knows to reload its account rows. Any other
 * outcome keeps the form open for another try.
 */
package com.calneren.wekimeki.setup.modify;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneren.wekimeki.MainApplication;
import com.calneren.wekimeki.R;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NickNameChangeFragment extends SingleFragment {

    private static final String TAG = "NickNameChangeFragment";

    private EditText mNickNameEditText;
    private View mProgressContainer;
    private Button mNickNameChangeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the home tap reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("닉네임 변경");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_nickname_change, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Shown only while the request is in flight.
        mProgressContainer.setVisibility(View.INVISIBLE);

        mNickNameEditText = v.findViewById(R.id.nickname_change_editText);
        mNickNameChangeButton = v.findViewById(R.id.nickname_update_button);

        mNickNameChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so surrounding spaces are neither counted nor sent. For example, "  ab
                // " becomes "ab" and passes the two-character minimum.
                String nickNameString = mNickNameEditText.getText().toString().trim();

                // Checks run in order and stop at the first failure: under 2 characters, over 20,
                // then Utils.isInvalidNickName. Lengths count UTF-16 chars, so a single Korean
                // syllable counts as one.
                if (nickNameString.length() < 2){
                    Toast.makeText(getActivity(), "닉네임은 2글자이상 입력하셔야 합니다.", Toast.LENGTH_SHORT).show();
                }else if(nickNameString.length() > 20){
                    Toast.makeText(getActivity(), "닉네임은 20자를 넘을 수 없습니다.", Toast.LENGTH_SHORT).show();
                }else if(Utils.isInvalidNickName(nickNameString)){
                    Toast.makeText(getActivity(), "닉네임은 공백없이 한글, 영문, 숫자만 입력 가능합니다.", Toast.LENGTH_SHORT).show();
                }else{

                    // Shown before the call and hidden at the start of both callbacks.
                    mProgressContainer.setVisibility(View.VISIBLE);

                    MainApplication app = (MainApplication)getActivity().getApplication();

                    APIService apiService = APIService.retrofit.create(APIService.class);
                    Call<JsonModel> call = apiService.nicknameModify(nickNameString, app.getAccessToken());
                    call.enqueue(new Callback<JsonModel>() {
                        @Override
                        public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                            mProgressContainer.setVisibility(View.INVISIBLE);
                            // Closed before the answer came: there is no screen left to show it on.
                            if (getActivity() == null) return;

                            if (response.isSuccessful()) {

                                JsonModel json = response.body();

                                // Result 1 is success. Other codes show the server's msg and leave
                                // the typed text in place for correction.
                                if (json.getInfo().getResult() == 1){

                                    Utils.toastShort(getActivity(), "정상적으로 닉네임이 변경되었습니다.");
                                    // RESULT_OK must be set before finish so ModifyFragment,
                                    // waiting on Codes.REQUEST_NICKNAME_CHANGE, refetches the account rows.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();

                                }else{
                                    Utils.toastShort(getActivity(), json.getInfo().getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonModel> call, Throwable t) {
                            // A transport failure only hides the progress view and shows no
                            // message.
                            mProgressContainer.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            }
        });

        return v;
    }

    /**
     * Factory storing a "tag" argument with the class name; NickNameChangeActivity builds the
     * fragment through it.
     */
    public static NickNameChangeFragment newInstance() {

        Bundle args = new Bundle();

        args.putString("tag", "NickNameChangeFragment");

        NickNameChangeFragment fragment = new NickNameChangeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the host activity without calling setResult, so ModifyFragment
                // receives RESULT_CANCELED and does not refetch.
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
