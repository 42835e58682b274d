/*
 * Builds the miscellaneous-settings screen: a four-row list whose profile-visibility switch is
 * kept in step with the server and whose account-withdrawal row leads to LeaveActivity.
 * onCreateView fills mETCItems locally, binds the list to ETCAdapter, then asks the server for the
 * stored visibility flag and overwrites row 1. A switch toggle reaches onSwitchChange through the
 * SwitchChangeListener handed to the adapter, which records the new state and sends it; a rejected
 * or failed request flips row 1 back. Tapping the withdrawal row opens a confirmation dialog, and
 * an accepted answer arriving in onActivityResult as RESULT_OK starts LeaveActivity.
 */
package com.calneren.wekimeki.setup.modify;

import android.app.Activity;
import android.content.Intent;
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
import com.calneren.wekimeki.adapter.ETCAdapter;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.dialog.AlertDialogFragment;
import com.calneren.wekimeki.listener.SwitchChangeListener;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.model.ETCHeaderItem;
import com.calneren.wekimeki.model.ETCItem;
import com.calneren.wekimeki.model.ETCSwitchItem;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ETCChangeFragment extends SingleFragment implements SwitchChangeListener {

    private static final String TAG = "ETCChangeFragment";
    private static final String DIALOG_ALERT = "alert";

    private ListView mETCListView;
    private View mProgressContainer;
    /**
     * Rows shown by the list, mixing ETCHeaderItem, ETCSwitchItem and ETCItem; index 1 holds the
     * visibility switch in tempData and in every later set call, and onSwitchChange, getMyPage and
     * setOpenProfile all address it by that fixed index.
     */
    private ArrayList<Object> mETCItems;
    private ETCAdapter mETCAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables menu callbacks so that the action-bar home press reaches onOptionsItemSelected
        // below.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("기타 설정");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_etc, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        // Hidden until a request is in flight; each network call shows it and hides it again in
        // both of its callbacks.
        mProgressContainer.setVisibility(View.INVISIBLE);

        // Must run before the adapter is built, since mETCItems is null until this call and is
        // passed to the adapter constructor.
        tempData();


        mETCListView = v.findViewById(R.id.list_view_etc);
        mETCAdapter = new ETCAdapter(getActivity(), mETCItems, this);
        mETCListView.setAdapter(mETCAdapter);

        // Until this answer arrives the switch shows the local default of off from tempData.
        getMyPage();

        mETCListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header and switch rows ignore taps; only plain ETCItem rows are checked, and of
                // those only the account-withdrawal row, matched by its title, opens the dialog.
                if(mETCItems.get(position) instanceof ETCItem) {

                    ETCItem etcItem = (ETCItem) mETCItems.get(position);

                    if(etcItem.getTitle().equals("계정 탈퇴")) {

                        AlertDialogFragment alertDialogFragment =
                                AlertDialogFragment.newInstance(null, "탈퇴하면 회원정보는 복구할 수 없으므로 신중히 선택해주시기 바랍니다.\n정말로 탈퇴하시겠습니까?");
                        // The request code must match the check in onActivityResult.
                        alertDialogFragment.setTargetFragment(ETCChangeFragment.this, Codes.REQUEST_ETCChange);
                        alertDialogFragment.setPositiveButtonText("탈퇴");
                        alertDialogFragment.setNegativeButtonText("취소");
                        alertDialogFragment.show(getFragmentManager(), DIALOG_ALERT);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Puts TAG under the "tag" argument key; ETCChangeActivity builds the fragment through this
     * factory.
     */
    public static ETCChangeFragment newInstance(){

        Bundle args = new Bundle();
        args.putString("tag", TAG);

        ETCChangeFragment fragment = new ETCChangeFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // The home arrow closes the activity and reports the item as handled; any other item goes
        // to the superclass and its answer is returned.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Leave confirmation dialog accepted
        if(requestCode == Codes.REQUEST_ETCChange && resultCode == Activity.RESULT_OK){
            Intent intent = new Intent(getActivity(), LeaveActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Local default rows in order: header, visibility switch (off), header, withdrawal row.
     */
    public void tempData() {

        ArrayList<Object> items = new ArrayList<>();

        items.add(new ETCHeaderItem(""));
        items.add(new ETCSwitchItem("정보 공개", "다른분들이 나의 정보를 볼 수 있도록 합니다.", false));
        items.add(new ETCHeaderItem(""));
        items.add(new ETCItem("계정 탈퇴", "", false));

        mETCItems = items;
    }

    @Override
    public void onSwitchChange(int position, boolean isChecked) {

        if(mETCItems.get(position) instanceof ETCSwitchItem) {

            // Only position 1 is handled; with the list from tempData that is the visibility
            // switch. Example: turning it on stores a checked item at index 1, then
            // setOpenProfile(true) sends "1".
            switch(position) {
                case 1:

                    // The list is updated before the request so that a revert in setOpenProfile
                    // can negate the state it finds at index 1 and land on the previous value.
                    mETCItems.set(1, new ETCSwitchItem("정보 공개", "다른분들이 나의 정보를 볼 수 있도록 합니다.", isChecked));

                    if(isChecked) {
                        setOpenProfile(true);
                    } else {
                        setOpenProfile(false);
                    }

                    break;
            }
        }
    }

    private void getMyPage() {

        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication app = (MainApplication)getActivity().getApplication();

        APIService apiService = APIService.retrofit.create(APIService.class);
        Call<JsonModel> call = apiService.myPage(app.getAccessToken(), getString(R.string.app_key));
        call.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {

                mProgressContainer.setVisibility(View.INVISIBLE);
                // Closed before the answer came: there is no screen left to show it on.
                if (getActivity() == null) return;

                // A non-successful HTTP response does nothing beyond hiding the progress view, so
                // the switch keeps its current state.
                if(response.isSuccessful()) {

                    JsonModel json = response.body();

                    // A result of 1 is treated as success; any other value shows the server's
                    // message as a toast instead of touching the list.
                    if(json.getInfo().getResult() == 1) {

                        // Row 1 is replaced with a new item carrying the server's flag, and
                        // notifyDataSetChanged makes the list redraw it.
                        mETCItems.set(1, new ETCSwitchItem("정보 공개", "다른분들이 나의 정보를 볼 수 있도록 합니다.", json.getInfo().getOpenProfile()));
                        mETCAdapter.notifyDataSetChanged();

                    } else {
                        Utils.toastShort(getActivity(), json.getInfo().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {
                // A network failure only hides the progress view; the switch keeps the local
                // default.
                mProgressContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setOpenProfile(boolean isChecked) {

        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication app = (MainApplication)getActivity().getApplication();

        // The flag is sent as text, "1" when on and "0" when off.
        String onOffString = "0";

        if(isChecked) onOffString = "1";

        APIService apiService = APIService.retrofit.create(APIService.class);
        Call<JsonModel> call = apiService.openProfileModify(onOffString, app.getAccessToken());
        call.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {

                mProgressContainer.setVisibility(View.INVISIBLE);

                // Revert the switch when the server rejects the change or answers with an error
                if(!response.isSuccessful() || response.body().getInfo().getResult() != 1) {
                    // Index 1 already holds the new state written by onSwitchChange, so negating
                    // it restores the old one: turning the switch on stores true, and a rejection
                    // sets it back to false.
                    ETCSwitchItem etcSwitchItem = (ETCSwitchItem)mETCItems.get(1);
                    mETCItems.set(1, new ETCSwitchItem("정보 공개", "다른분들이 나의 정보를 볼 수 있도록 합니다.", !etcSwitchItem.getCheck()));
                    mETCAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {
                mProgressContainer.setVisibility(View.INVISIBLE);
                // A network failure also reverts the switch.
                ETCSwitchItem etcSwitchItem = (ETCSwitchItem)mETCItems.get(1);
                // Same negation as in onResponse, so the switch ends in the state it had before
                // the toggle.
                mETCItems.set(1, new ETCSwitchItem("정보 공개", "다른분들이 나의 정보를 볼 수 있도록 합니다.", !etcSwitchItem.getCheck()));
                mETCAdapter.notifyDataSetChanged();
            }
        });
    }
}
