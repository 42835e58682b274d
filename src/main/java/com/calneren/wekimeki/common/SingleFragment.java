/*
 * Base fragment that reacts when an alert dialog reports a positive answer with
 * Codes.REQUEST_NOTIFICATION. If the app's current activity is not MainActivity, it brings
 * MainActivity forward and passes along any notification item. Otherwise it finds the fragment
 * tagged "MainFragment" and loads that item's post page into its web view.
 */
package com.calneren.wekimeki.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.calneren.wekimeki.MainActivity;
import com.calneren.wekimeki.MainApplication;
import com.calneren.wekimeki.MainFragment;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.manager.Urls;
import com.calneren.wekimeki.model.NotificationItem;

public class SingleFragment extends Fragment {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 옵션 - alert dialog
		super.onActivityResult(requestCode, resultCode, data);

		// Codes.REQUEST_NOTIFICATION is the request code this fragment expects from its alert
		// dialog. Other codes are ignored.
		if (requestCode == Codes.REQUEST_NOTIFICATION) {

			if (resultCode == Activity.RESULT_OK) {
				MainApplication app = (MainApplication) getActivity().getApplication();
				// Compares fully qualified class names, so a subclass of MainActivity takes the
				// first branch and is not treated as MainActivity.
				if (!app.getCurrentActivity().getClass().getName().equals(MainActivity.class.getName())) {
					Intent returnIntent = new Intent(getActivity(), MainActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is kept
					// and gets this intent. Activities above it are finished.
					returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					NotificationItem newItem = (NotificationItem) data.getSerializableExtra("com.calneren.wekimeki.notification");

					if(newItem != null) {
						returnIntent.putExtra("com.calneren.wekimeki.notification", newItem);
					}
					startActivity(returnIntent);
				} else {
					MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment");

					NotificationItem newItem = (NotificationItem) data.getSerializableExtra("com.calneren.wekimeki.notification");
					if(newItem != null) {
						// The address is Urls.APP_BASE_URL, then Urls.POST, a slash and the post
						// value. A post of "42" gives the two constants followed by "/42".
						mainFragment.mWebView.loadUrl(Urls.APP_BASE_URL + Urls.POST + "/" + newItem.getPost());
					}

				}
			}
		}
	}
}
