/*
 * Builds the account-settings screen as a list of header and setting rows, then fills in the
 * signed-in account's id, email and nickname from the myPage call. onCreateView seeds the fixed
 * rows through tempData, attaches the adapter and starts getMyPage. The network callback then
 * splices three read-only rows into the same mModifyItems list the adapter holds and notifies the
 * adapter. Tapping a row opens the matching change screen, and when the email or nickname screen
 * returns RESULT_OK, onActivityResult calls getMyPage again so the rows show the new values.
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
import com.calneren.wekimeki.adapter.ModifyAdapter;
import com.calneren.wekimeki.common.SingleFragment;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.Utils;
import com.calneren.wekimeki.model.ModifyHeaderItem;
import com.calneren.wekimeki.model.ModifyItem;
import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyFragment extends SingleFragment {

    private static final String TAG = "ModifyFragment";

    private ListView mModifyListView;
    /**
     * Mixed list of ModifyHeaderItem and ModifyItem objects, shared by reference with
     * mModifyAdapter, so in-place changes appear only after notifyDataSetChanged.
     */
    private ArrayList<Object> mModifyItems;
    private ModifyAdapter mModifyAdapter;
    private View mProgressContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the action-bar home tap. The cast below
        // throws ClassCastException unless the host is an AppCompatActivity.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("계정 설정");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_modify, parent, false);

        mProgressContainer = v.findViewById(R.id.list_view_progressContainer);
        mProgressContainer.setVisibility(View.INVISIBLE);

        mModifyItems = new ArrayList<>();
        // Must run before the adapter is built and before getMyPage, whose callback expects these
        // seven rows with a header at index 1.
        tempData();

        mModifyListView = v.findViewById(R.id.list_view_modify);
        mModifyAdapter = new ModifyAdapter(getActivity(), mModifyItems);
        mModifyListView.setAdapter(mModifyAdapter);

        getMyPage();

        mModifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers fall through here. The account rows added by getMyPage are ModifyItems
                // too, but their titles match no branch, so tapping them does nothing.
                if(mModifyItems.get(position) instanceof ModifyItem){
                    ModifyItem modifyItem = (ModifyItem)mModifyItems.get(position);
                    if(modifyItem.getTitle().equals("비밀번호 변경")){

                        Intent i = new Intent(getActivity(), PWChangeActivity.class);
                        startActivity(i);

                    }else if(modifyItem.getTitle().equals("이메일 변경")){

                        Intent i = new Intent(getActivity(), EmailChangeActivity.class);
                        // These request codes are what onActivityResult checks before
                        // refetching. The password and other-settings screens are started without
                        // one.
                        startActivityForResult(i, Codes.REQUEST_EMAIL_CHANGE);

                    }else if(modifyItem.getTitle().equals("닉네임 변경")){

                        Intent i = new Intent(getActivity(), NickNameChangeActivity.class);
                        startActivityForResult(i, Codes.REQUEST_NICKNAME_CHANGE);

                    }else if(modifyItem.getTitle().equals("기타 설정")){

                        Intent i = new Intent(getActivity(), ETCChangeActivity.class);
                        startActivity(i);

                    }
                }

            }
        });

        return v;
    }

    /**
     * Factory that stores a "tag" string argument equal to the class name before returning the
     * fragment.
     */
    public static ModifyFragment newInstance() {

        Bundle args = new Bundle();

        args.putString("tag", "ModifyFragment");

        ModifyFragment fragment = new ModifyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the whole host activity instead of popping a fragment.
                getActivity().finish();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Builds the fixed layout: index 0 header, 1 header, 2 password, 3 email, 4 nickname, 5
     * header, 6 other settings. These rows differ from the account rows only in the empty second
     * argument and the true third argument.
     */
    public void tempData()
    {
        mModifyItems.add(new ModifyHeaderItem(""));
        mModifyItems.add(new ModifyHeaderItem(""));
        mModifyItems.add(new ModifyItem("비밀번호 변경", "", true));
        mModifyItems.add(new ModifyItem("이메일 변경", "", true));
        mModifyItems.add(new ModifyItem("닉네임 변경", "", true));
        mModifyItems.add(new ModifyHeaderItem(""));
        mModifyItems.add(new ModifyItem("기타 설정", "", true));

    }

    /**
     * Shows the progress view, sends the access token and app key to myPage asynchronously, and
     * returns at once. Retrofit delivers the callback later on the main thread.
     */
    private void getMyPage()
    {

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

                if (response.isSuccessful()) {

                    JsonModel json = response.body();

                    // A result code of 1 means success; any other code shows the server's message
                    // and leaves the list unchanged. A non-successful HTTP response only hides the
                    // progress view.
                    if (json.getInfo().getResult() == 1){

                        // On refresh the account rows already exist and are replaced; on first load they are inserted
                        if (mModifyItems.get(1) instanceof ModifyItem){
                            mModifyItems.set(1, new ModifyItem("아이디", json.getInfo().getId(),false));
                            mModifyItems.set(2, new ModifyItem("이메일", json.getInfo().getEmail(),false));
                            mModifyItems.set(3, new ModifyItem("닉네임", json.getInfo().getNickname(),false));
                        }else {
                            // On first load the list is header, header, password, email, nickname,
                            // header, other settings, so these inserts push the header at 1 down
                            // to 4. The list then reads header, id, email, nickname, header, and
                            // so on. On a later call index 1 already holds the id row, so the set
                            // branch overwrites 1 to 3 without growing the list.
                            mModifyItems.add(1, new ModifyItem("아이디", json.getInfo().getId(),false));
                            mModifyItems.add(2, new ModifyItem("이메일", json.getInfo().getEmail(),false));
                            mModifyItems.add(3, new ModifyItem("닉네임", json.getInfo().getNickname(),false));
                        }
                        // Required because mModifyItems was changed in place; without it the
                        // ListView keeps drawing the old rows.
                        mModifyAdapter.notifyDataSetChanged();

                    }else{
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the email and nickname screens report back here. Only RESULT_OK triggers a refetch,
        // so a cancel or the back button leaves the rows as they are.
        if (requestCode == Codes.REQUEST_EMAIL_CHANGE){

            if (resultCode == Activity.RESULT_OK){
                getMyPage();
            }

        }else if (requestCode == Codes.REQUEST_NICKNAME_CHANGE){

            if (resultCode == Activity.RESULT_OK){
                getMyPage();
            }
        }

    }

}
