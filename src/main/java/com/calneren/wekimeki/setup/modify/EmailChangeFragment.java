/*
 * Lets the user submit a new email address: the button handler trims and checks the typed text,
 * then sends it with the access token through APIService.emailModify. The progress view is shown
 * while the request runs. A result of 1 shows a confirmation toast, reports RESULT_OK and closes
 * the activity, while any other result shows the server's message and keeps the screen open. A
 * failed call or a non-successful response only hides the progress view.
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

public class EmailChangeFragment extends SingleFragment {

    private static final String TAG = "EmailChangeFragment";

    private Button mEmailChangeButton;
    private EditText mEmailEditText;
    private View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables menu callbacks so the home press reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("이메일 변경");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_email_change, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Shown only while the email request is in flight.
        mProgressContainer.setVisibility(View.INVISIBLE);

        mEmailEditText = v.findViewById(R.id.email_change_editText);

        mEmailChangeButton = v.findViewById(R.id.email_update_button);
        mEmailChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surrounding whitespace is removed before both the format check and the request,
                // so the trimmed text is what gets sent.
                String emailString = mEmailEditText.getText().toString().trim();

                // When Utils.isInvalidEmail returns true, a format toast is shown and nothing is
                // sent. The request goes out only when it returns false.
                if (Utils.isInvalidEmail(emailString)) {

                    Toast.makeText(getActivity(), "이메일 형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
                    // Focus returns to the field so the user can correct the address at once.
                    mEmailEditText.requestFocus();
                    return;
                }

                mProgressContainer.setVisibility(View.VISIBLE);

                // The access token sent with the request is read from MainApplication.
                MainApplication app = (MainApplication)getActivity().getApplication();

                APIService apiService = APIService.retrofit.create(APIService.class);
                Call<JsonModel> call = apiService.emailModify(emailString, app.getAccessToken());
                call.enqueue(new Callback<JsonModel>() {
                    @Override
                    public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {

                        mProgressContainer.setVisibility(View.INVISIBLE);
                        // Closed before the answer came: there is no screen left to show it on.
                        if (getActivity() == null) return;

                        // A non-successful HTTP response shows no message; the screen stays open
                        // with the typed text.
                        if(response.isSuccessful()) {

                            JsonModel json = response.body();

                            if(json.getInfo().getResult() == 1) {

                                Utils.toastShort(getActivity(), "정상적으로 이메일이 변경되었습니다.");
                                // RESULT_OK lets an activity that started this screen for a result
                                // learn that the address was changed before this one closes.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();

                            } else {
                                Utils.toastShort(getActivity(), json.getInfo().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonModel> call, Throwable t) {
                        mProgressContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        return v;
    }

    /**
     * Puts TAG under the "tag" argument key, as the other fragments in this package do.
     */
    public static EmailChangeFragment newInstance(){

        Bundle args = new Bundle();
        args.putString("tag", TAG);

        EmailChangeFragment fragment = new EmailChangeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The home arrow closes the activity; other items go to the superclass and its answer is
        // returned.
        switch(item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
