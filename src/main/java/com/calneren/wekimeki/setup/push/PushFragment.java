/*
 * Shows and edits two push notification settings, an overall switch and a comment-reply switch, as
 * a list of header and switch rows. onCreateView builds a fixed four-row list with both switches
 * off, binds it to PushAdapter, then fetches the user's stored settings into rows 1 and 3. When
 * the adapter reports a toggle through onSwitchChange, the row takes the new value at once and a
 * matching modify request is sent. A refused or failed request flips that row back. Every request
 * carries the application's access token and the app key string, and a shared progress view shows
 * while a call is pending.
 */
package com.calneren.wekimeki.setup.push;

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
import com.calneren.wekimeki.adapter.PushAdapter;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.listener.SwitchChangeListener;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.model.PushHeaderItem;
import com.calneren.wekimeki.model.PushSwitchItem;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushFragment extends SingleFragment implements SwitchChangeListener {

    private static final String TAG = "PushFragment";

    private PushAdapter mPushAdapter;
    private ListView mPushListView;
    /**
     * Row model shared with the adapter: indexes 0 and 2 hold PushHeaderItem, and indexes 1 and 3
     * hold PushSwitchItem. The rest of the class reads and replaces rows by these fixed indexes.
     */
    private ArrayList<Object> mPushItems;

    /**
     * Progress overlay shown when a request starts and hidden when its callback runs. Overlapping
     * requests share it, so the first one to finish hides it.
     */
    private View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("푸시 알림");

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = layoutInflater.inflate(R.layout.fragment_push, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);

        // Starts hidden, and getMyPage shows it as soon as it begins loading.
        mProgressContainer.setVisibility(View.INVISIBLE);

        // Must run before the adapter is built, because PushAdapter receives this list. The
        // placeholder rows keep indexes 1 and 3 valid when getMyPage's callback replaces them.
        tempData();

        mPushListView = v.findViewById(R.id.list_view_push);

        mPushAdapter = new PushAdapter(getActivity(), mPushItems, this);

        mPushListView.setAdapter(mPushAdapter);

        // Runs after the adapter is attached so that the callback's notifyDataSetChanged refreshes
        // the bound list.
        getMyPage();

        mPushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        return v;
    }

    /**
     * Create PushFragment method
     * @return PushFragment
     */
    public static PushFragment newInstance() {

        Bundle args = new Bundle();

        args.putString("tag", TAG);

        PushFragment fragment = new PushFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:

                // Up navigation closes the hosting activity instead of navigating to a parent
                // screen.
                getActivity().finish();

                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the default rows with both switches off. They show until getMyPage writes the server
     * values into rows 1 and 3.
     */
    public void tempData() {

        ArrayList<Object> items = new ArrayList<>();

        items.add(new PushHeaderItem("전체 알림"));
        items.add(new PushSwitchItem("전체 알림", "전체 알람을 끌 경우, 사운드 및 진동 알림이 오지 않습니다.\n회원정보 등 중요 알림은 OFF상태에서도 발송됩니다.", false));

        items.add(new PushHeaderItem("활동 알림"));
        items.add(new PushSwitchItem("댓글, 답댓글", "게시글의 댓글, 답댓글이 달리면 알람을 받습니다.", false));

        mPushItems = items;

    }

    @Override
    public void onSwitchChange(int position, boolean isSwitchChecked) {

        // Header rows are ignored. Only positions 1 and 3 map to a setting, so a switch at any
        // other position changes nothing.
        if (mPushItems.get(position) instanceof PushSwitchItem) {

            if (position == 1) {

                // The row is replaced before the request is sent, so the switch keeps its new
                // state while the call is pending. The callbacks flip this stored value to undo
                // the change.
                mPushItems.set(position, new PushSwitchItem("전체 알림", "전체 알람을 끌 경우, 사운드 및 진동 알림이 오지 않습니다.\n회원정보 등 중요 알림은 OFF상태에서도 발송됩니다.", isSwitchChecked));

                // 전체 알림
                if (isSwitchChecked) {

                    setReceivePush(true);

                } else {

                    setReceivePush(false);
                }


            } else if (position == 3) {

                mPushItems.set(position, new PushSwitchItem("댓글, 답댓글", "게시글의 댓글, 답댓글이 달리면 알람을 받습니다.", isSwitchChecked));

                // 댓글, 답댓글
                if (isSwitchChecked) {

                    setReceiveReplyPush(true);

                } else {

                    setReceiveReplyPush(false);
                }

            }

        }

    }

    /**
     * Loads the user's current settings. A result code of 1 means success, and any other code
     * shows the server's message as a toast. An unsuccessful HTTP response changes nothing.
     */
    private void getMyPage() {

        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication mainApplication = (MainApplication) getActivity().getApplication();

        APIService service = APIService.retrofit.create(APIService.class);

        Call<JsonModel> mypage = service.myPage(mainApplication.getAccessToken(), getString(R.string.app_key));

        mypage.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {

                mProgressContainer.setVisibility(View.INVISIBLE);
                // Closed before the answer came: there is no screen left to show it on.
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    JsonModel json = response.body();

                    if (json.getInfo().getResult() == 1) {

                        // getReceivePush fills row 1 and getReceiveReplyPush fills row 3, the same
                        // indexes that onSwitchChange and the modify callbacks use.
                        mPushItems.set(1, new PushSwitchItem("전체 알림", "전체 알람을 끌 경우, 사운드 및 진동 알림이 오지 않습니다.\n회원정보 등 중요 알림은 OFF상태에서도 발송됩니다.", json.getInfo().getReceivePush()));
                        mPushItems.set(3, new PushSwitchItem("댓글, 답댓글", "게시글의 댓글, 답댓글이 달리면 알람을 받습니다.", json.getInfo().getReceiveReplyPush()));

                        mPushAdapter.notifyDataSetChanged();


                    } else {

                        Utils.toastShort(getActivity(), json.getInfo().getMsg());
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {

                // A failed load keeps the default off values and shows no message.
                mProgressContainer.setVisibility(View.INVISIBLE);

            }
        });

    }

    /**
     * Sends the overall setting as the string "1" for on or "0" for off. For example, turning the
     * switch off sends "0".
     */
    private void setReceivePush(boolean isSwitchChecked) {

        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication mainApplication = (MainApplication) getActivity().getApplication();

        String receivePush;

        if (isSwitchChecked) {

            receivePush = "1";

        } else {

            receivePush = "0";
        }

        APIService service = APIService.retrofit.create(APIService.class);

        Call<JsonModel> jsonModelCall = service.receivePushModify(receivePush, mainApplication.getAccessToken(), getString(R.string.app_key));

        jsonModelCall.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {

                mProgressContainer.setVisibility(View.INVISIBLE);

                // Success needs both an HTTP success and a result of 1. The row already holds the
                // new value, so only a redraw is needed.
                if (response.isSuccessful() && response.body().getInfo().getResult() == 1) {

                    mPushAdapter.notifyDataSetChanged();

                } else {

                    // The server refused the change or answered with an error, so the row is
                    // flipped back. Example: the user turns it on, row 1 holds true, and this sets
                    // it back to false.
                    PushSwitchItem pushSwitchItem = (PushSwitchItem)mPushItems.get(1);

                    mPushItems.set(1, new PushSwitchItem("전체 알림", "전체 알람을 끌 경우, 사운드 및 진동 알림이 오지 않습니다.\n회원정보 등 중요 알림은 OFF상태에서도 발송됩니다.", !pushSwitchItem.getCheck()));

                    mPushAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {

                mProgressContainer.setVisibility(View.INVISIBLE);

                // A network failure undoes the change the same way as a refusal, by flipping row 1
                // back to its state before the tap.
                PushSwitchItem pushSwitchItem = (PushSwitchItem)mPushItems.get(1);

                mPushItems.set(1, new PushSwitchItem("전체 알림", "전체 알람을 끌 경우, 사운드 및 진동 알림이 오지 않습니다.\n회원정보 등 중요 알림은 OFF상태에서도 발송됩니다.", !pushSwitchItem.getCheck()));

                mPushAdapter.notifyDataSetChanged();

            }
        });


    }

    /**
     * Same flow as setReceivePush, but for the reply setting on row 3, sent through
     * receiveReplyPushModify with "1" or "0".
     */
    private void setReceiveReplyPush(boolean isSwitchChecked) {

        mProgressContainer.setVisibility(View.VISIBLE);

        MainApplication mainApplication = (MainApplication) getActivity().getApplication();

        String receiveReplyPush;

        if (isSwitchChecked) {

            receiveReplyPush = "1";

        } else {

            receiveReplyPush = "0";
        }

        APIService service = APIService.retrofit.create(APIService.class);

        Call<JsonModel> jsonModelCall = service.receiveReplyPushModify(receiveReplyPush, mainApplication.getAccessToken(), getString(R.string.app_key));

        jsonModelCall.enqueue(new Callback<JsonModel>() {
            @Override
            public void onResponse(Call<JsonModel> call, Response<JsonModel> response) {

                mProgressContainer.setVisibility(View.INVISIBLE);

                // Both an HTTP success and a result code of 1 are required. Otherwise the
                // optimistic row update is reverted.
                if (response.isSuccessful() && response.body().getInfo().getResult() == 1) {

                    mPushAdapter.notifyDataSetChanged();

                } else {
                    // Rejected change or error answer: flipping the stored value restores the
                    // state from before the tap.
                    PushSwitchItem pushSwitchItem = (PushSwitchItem)mPushItems.get(3);

                    mPushItems.set(3, new PushSwitchItem("댓글, 답댓글", "게시글의 댓글, 답댓글이 달리면 알람을 받습니다.", !pushSwitchItem.getCheck()));

                    mPushAdapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFailure(Call<JsonModel> call, Throwable t) {

                mProgressContainer.setVisibility(View.INVISIBLE);

                // On a network failure row 3 is flipped back as in the refusal branch. For
                // example, a tap from off to on leaves true in the row, and this restores false.
                PushSwitchItem pushSwitchItem = (PushSwitchItem)mPushItems.get(3);

                mPushItems.set(3, new PushSwitchItem("댓글, 답댓글", "게시글의 댓글, 답댓글이 달리면 알람을 받습니다.", !pushSwitchItem.getCheck()));

                mPushAdapter.notifyDataSetChanged();

            }
        });


    }

}
