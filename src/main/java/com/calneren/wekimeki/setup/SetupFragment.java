/*
 * Builds the settings list shown by SetupActivity and acts on its rows. onCreateView fills
 * mSetupsItems through tempData, choosing logged-in or logged-out rows by whether the application
 * holds an access token. It then hands the list to SetupAdapter with this fragment as the switch
 * listener. Row clicks are matched by title: some rows open other screens, sign-in and sign-up
 * wait for a result, and logout clears the stored login. A successful sign-in, sign-up or logout
 * ends the activity with RESULT_OK. Toggling the switch at position 4 sends the new push setting
 * to the server and flips it back if the server rejects the change or the call fails.
 */
package com.calneren.wekimeki.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calneren.wekimeki.MainApplication;
import com.calneren.wekimeki.R;
import com.calneren.wekimeki.adapter.SetupAdapter;
import com.calneren.wekimeki.login.LoginActivity;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.listener.SwitchChangeListener;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.ManagerShared;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.model.SetupHeaderItem;
import com.calneren.wekimeki.model.SetupItem;
import com.calneren.wekimeki.model.SetupSwitchItem;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;
import com.calneren.wekimeki.setup.modify.ModifyActivity;
import com.calneren.wekimeki.setup.push.PushActivity;
import com.calneren.wekimeki.setup.sign.SignUpActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupFragment extends SingleFragment implements SwitchChangeListener {

    private static final String TAG = "SetupFragment";

    private ListView mSetupListView;
    private ArrayList<Object> mSetupsItems;
    private SetupAdapter mSetupAdapter;

    private View mProgressContainer;

    public SetupFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onOptionsItemSelected to receive the up press; the cast below requires the
        // host to be an AppCompatActivity with a support action bar.
        setHasOptionsMenu(true);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("설정");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup, parent, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Hidden until a request starts; getMyPage and setReceivePush show it and hide it again in
        // both of their callbacks.
        mProgressContainer.setVisibility(View.INVISIBLE);

        // Must run before the adapter is built, because it assigns mSetupsItems, which is null
        // until then.
        tempData();

        mSetupListView = v.findViewById(R.id.list_view_setup);
        // Passing this fragment as the SwitchChangeListener sends switch toggles to
        // onSwitchChange.
        mSetupAdapter = new SetupAdapter(getActivity(), mSetupsItems, this);
        mSetupListView.setAdapter(mSetupAdapter);

        mSetupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Header and switch rows are not SetupItem, so clicking them does nothing. Titles
                // are compared to the exact strings in tempData, so renaming a row there needs the
                // same change here.
                if(mSetupsItems.get(position) instanceof SetupItem) {
                    SetupItem setupItem = (SetupItem)mSetupsItems.get(position);
                    if (setupItem.getTitle().equals("문의 및 제안")) {
                        String recipientEmail = "contact@support.example";
                        // ACTION_SENDTO with a mailto URI offers only mail apps, with the
                        // recipient and subject prefilled.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + recipientEmail));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "[트둥이 동영상] ㅇㅇㅇ님이 문의 혹은 제안을 드립니다");
                        startActivity(intent);
                    } else if (setupItem.getTitle().equals("로그인")) {
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        // Launched for a result so that onActivityResult can close this screen
                        // after a successful sign-in.
                        startActivityForResult(i, Codes.REQUEST_SIGNIN);
                    } else if (setupItem.getTitle().equals("회원가입")) {
                        Intent i = new Intent(getActivity(), SignUpActivity.class);
                        startActivityForResult(i, Codes.REQUEST_SIGNUP);
                    } else if (setupItem.getTitle().equals("로그아웃")) {

                        // Logout clears, in order, the in-memory token, the access_token cookie,
                        // and the stored ID, password and login type, then closes with RESULT_OK.
                        // The nulls given to ManagerShared remove those keys, so their getters
                        // then return empty strings.
                        MainApplication app = (MainApplication)getActivity().getApplication();
                        app.setAccessToken(null);

                        Utils.deleteCookie(Urls.APP_BASE_URL, "access_token");

                        ManagerShared.setPrefUserID(getActivity(), null);
                        ManagerShared.setPrefUserPW(getActivity(), null);
                        ManagerShared.setPrefLoginType(getActivity(), null);

                        Utils.toastShort(getActivity(), "정상적으로 로그아웃되었습니다.");
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();

                    } else if (setupItem.getTitle().equals("계정 설정")) {
                        Intent i = new Intent(getActivity(), ModifyActivity.class);
                        startActivity(i);
                    } else if (setupItem.getTitle().equals("푸시 알림")) {
                        Intent i = new Intent(getActivity(), PushActivity.class);
                        startActivity(i);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Stores the tag string in the arguments; SetupActivity creates the fragment through this
     * method.
     */
    public static SetupFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("tag", "SetupFragment");

        SetupFragment fragment = new SetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // 상단 항목 클릭 이벤트
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreateView finishes the activity rather than navigating to
            // a parent.
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new list each call. With a token it has 7 rows, and index 4 is 푸시 알림 (header, 계정
     * 설정, 로그아웃, header, 푸시 알림, header, 문의 및 제안). Without one it has 5 rows, and index 4 is 문의 및
     * 제안.
     */
    public void tempData() {
        MainApplication app = (MainApplication)getActivity().getApplication();
        ArrayList<Object> items = new ArrayList<>();
        // Only null counts as logged out; an empty-string token still selects the logged-in rows.
        if (app.getAccessToken() != null) {
            items.add(new SetupHeaderItem("로그인 정보"));
            items.add(new SetupItem("계정 설정", "", true));
            items.add(new SetupItem("로그아웃", "", false));

            items.add(new SetupHeaderItem("알림 설정"));
            items.add(new SetupItem("푸시 알림", "", true));

            items.add(new SetupHeaderItem("프로그램 정보"));
            items.add(new SetupItem("문의 및 제안", "", false));

        } else {
            items.add(new SetupHeaderItem("로그인 정보"));
            items.add(new SetupItem("로그인", "로그인하세요", true));
            items.add(new SetupItem("회원가입", "아이디가 없나요?", true));

            items.add(new SetupHeaderItem("프로그램 정보"));
            items.add(new SetupItem("문의 및 제안", "", false));
        }

        mSetupsItems = items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in and sign-up both pass RESULT_OK up and finish; any other result leaves this
        // screen open with its list unchanged.
        if (requestCode == Codes.REQUEST_SIGNIN) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (requestCode == Codes.REQUEST_SIGNUP) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSwitchChange(int position, boolean isChecked) {
        // Acts only when the toggled row is a SetupSwitchItem at index 4. tempData puts no switch
        // there, and getMyPage is what places one.
        if(mSetupsItems.get(position) instanceof SetupSwitchItem) {
            if (position == 4) {
                // Stores the new state before the request, so a revert in setReceivePush goes back
                // to the state before the toggle. Example: switching off to on stores true; if the
                // server replies with result 0, the callback stores !true = false.
                mSetupsItems.set(4, new SetupSwitchItem("Push 알림", isChecked));
                if (isChecked) {
                    setReceivePush(true);
                } else {
                    setReceivePush(false);
                }
            }
        }
    }

    private void getMyPage() {
        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication app = (MainApplication)getActivity().getApplication();

        APIService apiService = APIService.retrofit.create(APIService.class);
        // Posts the in-memory access token and the app_key resource; a result of 1 in the reply's
        // info counts as success.
        Call<JsonModel> call = apiService.myPage(app.getAccessToken(), getString(R.string.app_key));
        call.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                // Hidden first in both callbacks, so the progress view goes away whatever the
                // outcome.
                mProgressContainer.setVisibility(View.INVISIBLE);
                if (response.isSuccessful()) {
                    JsonModel json = response.body();
                    if (json.getInfo().getResult() == 1) {
                        mSetupsItems.set(4, new SetupSwitchItem("Push 알림", json.getInfo().getReceivePush()));
                        mSetupAdapter.notifyDataSetChanged();
                    }
                    else {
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


    private void setReceivePush(boolean isChecked) {
        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication app = (MainApplication)getActivity().getApplication();
        String onOffString;
        // The server takes the flag as the string "1" for on and "0" for off.
        if (isChecked) onOffString = "1";
        else onOffString = "0";

        APIService apiService = APIService.retrofit.create(APIService.class);
        Call<JsonModel> call = apiService.receivePushModify(onOffString, app.getAccessToken(), getString(R.string.app_key));
        call.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {
                mProgressContainer.setVisibility(View.INVISIBLE);
                if (response.isSuccessful()) {
                    JsonModel json = response.body();
                    // revert the switch when the server rejects the change
                    if (json.getInfo().getResult() != 1) {
                        // Reads the state that onSwitchChange already set to the requested value
                        // and stores its negation; an unsuccessful HTTP status changes nothing.
                        SetupSwitchItem setupSwitchItem = (SetupSwitchItem)mSetupsItems.get(4);
                        mSetupsItems.set(4, new SetupSwitchItem("Push 알림", !setupSwitchItem.getCheck()));
                        mSetupAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {
                mProgressContainer.setVisibility(View.INVISIBLE);
                // A network failure reverts row 4 the same way a rejected change does.
                SetupSwitchItem setupSwitchItem = (SetupSwitchItem)mSetupsItems.get(4);
                mSetupsItems.set(4, new SetupSwitchItem("Push 알림", !setupSwitchItem.getCheck()));
                mSetupAdapter.notifyDataSetChanged();
            }
        });
    }

}
