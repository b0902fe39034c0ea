/*
 * Lists chat users held on MainActivity and opens ChatActivity for the tapped user. On view
 * creation it marks LIST_CHAT as current and calls updateListChatUser. It then binds the adapter
 * to the activity's chat user list. On resume it calls setVisibleFloat(false), the reverse of
 * HomeFragment's onResume.
 */
package com.vn.bridara.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vn.bridara.R;
import com.vn.bridara.adapter.ListChatAdapter;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.view.ChatActivity;
import com.vn.bridara.view.MainActivity;

public class ListChatFragment extends BaseFragment {
	private final String TAG = "ListChatFragment";
	private ListView lisView;
	private ListChatAdapter listChatAdapter;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.activity_list_chat, container, false);
		 mainActivity = (MainActivity) getActivity();
		 mainActivity.curFragment = Constants.LIST_CHAT; 
		 // Called before initControl, so the adapter is built after the activity has been asked to
		 // update its chat users.
		 mainActivity.updateListChatUser();
		 initControl(view);
		 return view;
	}
	
	private void initControl(View view) {
		initFooter();
		 
		 lisView = (ListView) view.findViewById(R.id.lv_id);
		 initTitleLayout(view);
		 initData();
		 
		 setTitle(getString(R.string.str_list_chat));

        lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
                gotoChat(pos);
            }
        });

		 
	}
	
	
	private void initData() {
		// The adapter is given the activity's list itself, so the rows and gotoChat both index
		// into the same getChatUsers() list.
		listChatAdapter = new ListChatAdapter(mainActivity, mainActivity.getChatUsers());
		lisView.setAdapter(listChatAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mainActivity.setVisibleFloat(false);
	}
	
	
	private void gotoChat(int pos) {
		Intent intent = new Intent(mainActivity, ChatActivity.class);
		Bundle bundle = new Bundle();
		// Each value comes from the user at the tapped position and is passed to ChatActivity
		// under short keys. PID and PUN are always empty strings when the chat starts from this
		// list.
		bundle.putString("U", mainActivity.getChatUsers().get(pos).getClientUserName());
		bundle.putString("PID", "");
		bundle.putString("PUN", "");
		bundle.putString("UP", mainActivity.getChatUsers().get(pos).getUserProfile());
		bundle.putString("FN", mainActivity.getChatUsers().get(pos).getFullName());
		intent.putExtras(bundle);
		mainActivity.startActivity(intent);
	}
	
}
