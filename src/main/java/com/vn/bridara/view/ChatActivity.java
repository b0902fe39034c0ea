/*
 * Shows a one-to-one chat with the user named in the launching intent, tied to a product. On start
 * it loads or creates that user's conversation record, marks it read, and draws the stored
 * history. Each sent message is saved, summarised on the conversation record, drawn, and sent over
 * XMPP as JSON. Incoming XMPP broadcasts from the same user are passed to a Handler, parsed, and
 * drawn as the other party's bubbles. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.vn.bridara.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vn.bridara.R;
import com.vn.bridara.component.ChatClientItem;
import com.vn.bridara.component.ChatMeItem;
import com.vn.bridara.constants.XMPPConstant;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.ormlite.adapter.ChatModelDbAdapter;
import com.vn.bridara.ormlite.adapter.ChatUserDbAdapter;
import com.vn.bridara.utils.JsonUltils;
import com.vn.bridara.utils.ParserUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.XMPPUltil;

import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class ChatActivity extends BaseSherlockActivity {

	private LinearLayout chatLayout;
	private ImageButton sendBt;
	private EditText messgaeEd;
	private TextView productNameTv;
	private ScrollView scrollView;

	/**
	 * Shared XMPP helper that sends outgoing messages.
	 */
	private XMPPUltil xmppUltil;

	private Account account;

	private String message;
	/**
	 * XMPP user name of the other party. It filters incoming broadcasts and keys the conversation
	 * record.
	 */
	private String reciepient;
	private String productId;
	private String productName;
	private String userProfile;
	private String fullName;
	/**
	 * Stays null unless the signed-in account is a social one.
	 */
	private String myProfileUrl;
	private String productImg;

	private List<ChatModel> chatModels;
	private ChatModelDbAdapter chatModelDbAdapter;
	/**
	 * Conversation record for this recipient. Its time, last message and read flag are updated as
	 * messages go in and out.
	 */
	private ChatUser chatUser;
	private ChatUserDbAdapter chatUserDbAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the layout that the base class already set.
		setContentView(R.layout.activity_chat);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_actionbar));
		getActionBar().setIcon(R.drawable.ic_chat_normal);

		xmppUltil = XMPPUltil.getInstance(this);
		chatModelDbAdapter = ChatModelDbAdapter.getInstance(this);
		chatUserDbAdapter = ChatUserDbAdapter.getInstance(this);
		account = SjBuyPreference.getAccountApp(this);
		if (account.isSocial()) {
			myProfileUrl = StringUtility.getProfileUrl(account.getUsername());
		}
		// initData must run before initControl, because initControl reads productName and
		// chatModels, which initData fills.
		initData();
		initControl();
		// Registered after initData so that reciepient is already set when the first broadcast
		// arrives.
		registerReceiver(xmppMessageReceiver, new IntentFilter(
				XMPPConstant.XMPP_BROADCAST_LISTENER_MESSAGE_ACTION));

		getActionBar().setTitle(fullName);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Extras are read under short keys. If the intent has no extras, every field stays
			// null.
			reciepient = bundle.getString("U");
			productId = bundle.getString("PID");
			productName = bundle.getString("PUN");
			userProfile = bundle.getString("UP");
			fullName = bundle.getString("FN");
			productImg = bundle.getString("PIMG");
		}
		// Reuses an existing record for this recipient, or starts a new one. The new one is saved
		// by saveOrUpdate below.
		chatUser = chatUserDbAdapter.findByClientName(reciepient);
		if (chatUser == null) {
			chatUser = new ChatUser();
		}
		chatUser.setFullName(fullName);
		chatUser.setClientUserName(reciepient);
		chatUser.setTime(new Date().getTime());
		chatUser.setUserProfile(userProfile);
		// Opening the chat counts as reading it, so the conversation is stored as read.
		chatUser.setRead(true);
		chatUserDbAdapter.saveOrUpdate(chatUser);
		// History is loaded for the record that was just saved, then replayed in initControl.
		chatModels = chatModelDbAdapter.findByClient(chatUser);
	}

	private void initControl() {
		chatLayout = (LinearLayout) findViewById(R.id.myLayoutChat);
		sendBt = (ImageButton) findViewById(R.id.bt_send);
		messgaeEd = (EditText) findViewById(R.id.et_message);
		scrollView = (ScrollView) findViewById(R.id.myScroolView);

		productNameTv = (TextView) findViewById(R.id.myTextViewProductName);
		if (productName != null) {
			productNameTv.setText(productName);
		}

		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		messgaeEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		messgaeEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					handled = true;
				}
				return handled;
			}
		});
		// Replays stored messages in list order. Each one is routed to a "me" or "client" bubble
		// by its own-message flag.
		if (chatModels != null && chatModels.size() > 0) {
			for (int i = 0; i < chatModels.size(); i++) {
				addNewChatItem(chatModels.get(i));
			}
		}
	}

	private void sendMessage() {
		message = messgaeEd.getEditableText().toString();
		// Empty input does nothing. Nothing is saved, sent or cleared.
		if (message != null && !message.equals("")) {
			ChatModel chatModel = new ChatModel();
			chatModel.setMessage(message);
			chatModel.setOwnMessage(true);
			chatModel.setTime(new Date().getTime());
			chatModel.setProductId(productId);
			chatModel.setProductName(productName);
			chatModel.setClientUserName(reciepient);
			chatModel.setFullName(account.getFirstname() + " "
					+ account.getLastname());
			chatModel.setUserProfile(myProfileUrl);
			chatModel.setRead(true);

			// The message is stored locally before it is sent, so it is in history even if the
			// XMPP send fails.
			chatModelDbAdapter.saveOrUpdate(chatModel);

			chatUser.setTime(chatModel.getTime());
			// The summary is the "you" string resource, a colon, then the text, e.g.
			// "<you>:hello".
			chatUser.setLastMessage(getString(R.string.you) + ":" + message);
			chatUserDbAdapter.saveOrUpdate(chatUser);

			addNewChatItem(chatModel);
			xmppUltil.sendXMPPMessage(JsonUltils.toJsonByChatMessage(chatModel),
					reciepient);

			// Clears the field only after a send, so text that was ignored as empty stays in
			// place.
			message = null;
			messgaeEd.setText("");
		}
	}

	/**
	 * Accepts only messages whose sender equals the current recipient. Messages from other users
	 * are dropped here.
	 */
	private BroadcastReceiver xmppMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The raw body travels to handleMessage as msg.obj.
				Message msg = handler.obtainMessage();
				String message = bundle
						.getString(XMPPConstant.XMPP_BROADCAST_LISTENER_MESSAGE_BODY);

				String from = bundle
						.getString(XMPPConstant.XMPP_BROADCAST_LISTENER_MESSAGE_FROM);
				if (from != null && from.equals(reciepient)) {
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String message = (String) msg.obj;
			try {
				// The action code is read from the body. Only chat actions are drawn; any other
				// action, or a parse error caught below, is ignored.
				int action = ParserUtility.parserAction(message);
				switch (action) {
				case XMPPConstant.ACTION_CHAT:
					ChatModel chatModel = ParserUtility
							.parseChatModel(message);
					if (chatModel != null) {
						chatModel.setOwnMessage(false);
						chatModel.setRead(true);
						chatModel.setClientUserName(reciepient);

						// Reloads the record so that the read flag is set on the stored copy.
						chatUser = chatUserDbAdapter.findByClientName(reciepient);
						chatUser.setRead(true);
						chatUserDbAdapter.saveOrUpdate(chatUser);

						addNewChatItem(chatModel);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void addNewChatItem(ChatModel chatModel) {
		// The profile URL is set just before drawing: our own URL for sent messages, the other
		// user's URL for received ones.
		if (chatModel.isOwnMessage()) {
			chatModel.setUserProfile(myProfileUrl);
			ChatMeItem chatMeItem = new ChatMeItem(this, chatModel);
			chatLayout.addView(chatMeItem);
		} else {
			chatModel.setUserProfile(userProfile);
			ChatClientItem chatClientItem = new ChatClientItem(this, chatModel);
			chatLayout.addView(chatClientItem);
		}
		// Posting the scroll lets the new bubble be laid out first, so the scroll reaches the real
		// bottom.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(xmppMessageReceiver);
		super.onDestroy();
	}

}
