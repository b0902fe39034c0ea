/*
 * Keeps one XMPP chat connection for the account saved in preferences and connects it to the rest
 * of the app through broadcasts. Login runs on a worker thread that connects, authenticates and
 * announces presence; setConnection then installs the chat message listener. Results go out as
 * login and connectivity broadcasts. Incoming chat messages are handed to the main thread, stored
 * as a message plus a per-sender conversation summary, shown as a notification and re-broadcast.
 * Other components trigger login, logout and sending through permission-protected broadcasts, and
 * the connection field is shared between the main thread and the login thread.
 */
package com.vn.bridara.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.vn.bridara.R;
import com.vn.bridara.constants.XMPPConstant;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.ormlite.adapter.ChatModelDbAdapter;
import com.vn.bridara.ormlite.adapter.ChatUserDbAdapter;
import com.vn.bridara.utils.LogUtility;
import com.vn.bridara.utils.ParserUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.badge.BadgeUltils;
import com.vn.bridara.view.ChatActivity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class XMPPService extends Service {
	private static final String TAG = "XMPPService";
	public static final String HOST = "chatserver.example";
	public static final int PORT = 5222;
	public static final String SERVICE = "chatserver.example";
	// Only apps holding this signature permission (this app) reach the login, logout and send receivers.
	private static final String BROADCAST_PERMISSION = "com.vn.bridara.permission.XMPP_BROADCAST";

	/**
	 * Static flag holding the last result passed to loginSuccessful, readable by other classes
	 * without binding.
	 */
	public static boolean connectivityStatus;
	private Thread loginThread;
	private Intent messageIntent;
	private Intent loginSuccessIntent;
	private Intent connectivityStatusIntent;
	/**
	 * Created in the constructor, which Android runs on the main thread, so Runnables posted here
	 * run on the main thread; packet handling is moved onto it through this handler.
	 */
	private Handler mHandler;
	private final boolean isShowLoged = true;
	private IBinder mBinder = new XMPPServiceBinder();
	private XMPPConnection connection;
	private ConnectionConfiguration connectionConfiguration;
	Account account;
	private ChatModelDbAdapter chatModelDbAdapter;
	private ChatUserDbAdapter chatUserDbAdapter;
	private Handler checkConnectionHandler;
	/**
	 * Each run re-queues itself after XMPPConstant.CHECK_XMPP_ONLINE milliseconds. It retries
	 * login when the socket is connected but not authenticated, and leaves a null or disconnected
	 * connection alone.
	 */
	Runnable checkConnectionRunnable = new Runnable() {
		@Override
		public void run() {
			if (connection != null && connection.isConnected()) {
				LogUtility.W("Authenticate",
						":" + connection.isAuthenticated());
				if (!connection.isAuthenticated()) {
					loginXmpp();
				}
			}
			checkConnectionHandler.postDelayed(checkConnectionRunnable,
					XMPPConstant.CHECK_XMPP_ONLINE);
		}
	};

	public XMPPService() {
		mHandler = new Handler();
		checkConnectionHandler = new Handler();
	}

	@Override
	public void onCreate() {
		LogUtility.W("Start service", "===========");
		// The broadcast intents are built before loginXmpp because the login thread and listeners
		// send through them. Each intent is reused, with its extras overwritten on every send.
		messageIntent = new Intent(XMPPConstant.XMPP_BROADCAST_LISTENER_MESSAGE_ACTION);
		loginSuccessIntent = new Intent(XMPPConstant.XMPP_BROADCAST_LOGIN_SUCCES_ACTION);
		connectivityStatusIntent = new Intent(
				XMPPConstant.XMPP_BROADCAST_CONNECTIVITY_STATUS_ACTION);
		registerReceiver(loginBroadcastReceiver, new IntentFilter(
				XMPPConstant.XMPP_ACTION_LOGIN), BROADCAST_PERMISSION, null);
		registerReceiver(logoutBroadcastReceiver, new IntentFilter(
				XMPPConstant.XMPP_ACTION_LOGOUT), BROADCAST_PERMISSION, null);
		registerReceiver(sendBroadcastReceiver, new IntentFilter(
				XMPPConstant.XMPP_ACTION_SEND_MESSAGE), BROADCAST_PERMISSION, null);
		chatModelDbAdapter = ChatModelDbAdapter.getInstance(this);
		chatUserDbAdapter = ChatUserDbAdapter.getInstance(this);
		loginXmpp();

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	private BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			LogUtility.W(TAG, "Login");
			loginXmpp();
		}
	};

	private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtility.W(TAG, "Logout");
			logout();
		}
	};

	private BroadcastReceiver sendBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String message = intent.getExtras().getString(
					XMPPConstant.XMPP_ACTION_BODY_MESSAGE);
			String receipient = intent.getExtras().getString(
					XMPPConstant.XMPP_ACTION_RECIEPIENT);
			// The account is re-read from preferences on every send, and with no saved account the
			// message is dropped.
			account = SjBuyPreference.getAccountApp(context);
			if (account != null)
				sendMessage(message, receipient);
		}
	};

	/**
	 * Builds a new connection object without connecting it; the connect happens in loginXmpp's
	 * thread.
	 */
	private void setupXmpp() {
		connectionConfiguration = new ConnectionConfiguration(HOST, PORT,
				SERVICE);
		// TLS is required and SASL is switched off. Smack's automatic reconnection is enabled, but
		// the listener in setConnection only logs its events.
		connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connectionConfiguration.setSASLAuthenticationEnabled(false);
		connectionConfiguration.setReconnectionAllowed(true);
		connection = new XMPPConnection(connectionConfiguration);
	}

	public void setConnection() {

		// Proceeds only on a live connection: it reports success first, then adds listeners, so a
		// closed connection reports nothing.
		if (connection != null && connection.isConnected()) {
			loginSuccessful(true);
		} else {
			return;
		}
		PacketFilter filter = new MessageTypeFilter(Message.Type.chat);

		connection.addConnectionListener(new ConnectionListener() {

			@Override
			public void reconnectionSuccessful() {
				if (isShowLoged)
					LogUtility.W(TAG, "reconnectionSuccessful====");
			}

			@Override
			public void reconnectionFailed(Exception arg0) {
				if (isShowLoged)
					LogUtility.W(TAG, "reconnectionFailed====");
			}

			@Override
			public void reconnectingIn(int arg0) {
				if (isShowLoged)
					LogUtility.W(TAG, "reconnectingIn====");
			}

			@Override
			public void connectionClosedOnError(Exception error) {
				if (isShowLoged)
					LogUtility.W(TAG, "connectionClosedOnError==== >>>  "
							+ error.getMessage());
				if (error.getMessage().contains("conflict")) {
				}
			}

			@Override
			public void connectionClosed() {
				if (isShowLoged)
					LogUtility.W(TAG, "connectionClosed====");

			}
		});

		connection.addPacketListener(new PacketListener() {
			public void processPacket(final Packet packet) {
				// The cast holds because the filter passes only chat-type Message packets; packets
				// without a body are ignored.
				final Message message = (Message) packet;
				if (message.getBody() != null) {
					String fromName = StringUtils.parseBareAddress(message
							.getFrom());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The sender is the part of the From address before '@', so
							// "user1@host/res" gives "user1". Storage runs before the
							// re-broadcast.
							String sender = message.getFrom().split("@")[0];
							doAction(message.getBody(), sender);
							broadCastMessage(message.getBody(), sender);
						}
					});
				}
			}
		}, filter);
	}

	public void loginXmpp() {
		// A login still running serves the requests that come meanwhile.
		if (loginThread != null && loginThread.isAlive()) {
			return;
		}
		boolean needLogin = false;
		account = SjBuyPreference.getAccountApp(this);
		if (account != null) {
			if (connection != null && connection.isConnected()) {
				try {
					// If the same account is already connected, no login happens; a different user
					// is disconnected first. If getUser returns null, the exception is swallowed
					// and needLogin stays false, so nothing happens.
					if (connection.getUser().contains(account.getUsername())) {
						needLogin = false;
					} else {
						connection.disconnect();
						connection = null;
						needLogin = true;
					}
				} catch (NullPointerException e) {
				}
			} else {
				needLogin = true;
			}
			if (needLogin == true) {
				// A fresh connection object is built for every login, replacing any previous one.
				setupXmpp();
				if (!connection.isAuthenticated()) {
					loginThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!connection.isConnected()) {
									connection.disconnect();
									connection.connect();
								}
							} catch (XMPPException e) {
								// After a failed connect the field is nulled and failure is
								// broadcast. The next block then meets the null connection, and
								// its RuntimeException catch broadcasts failure again.
								if (connection != null) {
									connection = null;
								}
								loginSuccessful(false);
							} catch (NullPointerException e) {
							}
							try {
								if (!connection.isAuthenticated()) {
									connection.login(account.getUsername(),
											account.getPassword());
									LogUtility.W(TAG, account.getUsername());
									Presence presence = new Presence(
											Presence.Type.available);
									// On success the order is: the ONLINE status broadcast, then
									// the available presence, then setConnection, which broadcasts
									// login success and attaches listeners.
									connectivityStatus(XMPPConstant.ONLINE);
									connection.sendPacket(presence);
									setConnection();
								}
							} catch (XMPPException | RuntimeException e) {
								connection = null;
								loginSuccessful(false);
							}
						}
					});
					loginThread.start();
				}
			}
		}
	}

	private void logout() {
		// Local conversations and messages are wiped even when not connected. The connection field
		// stays set, so a later loginXmpp finds it disconnected and builds a new one.
		chatUserDbAdapter.deleteAllRecords();
		chatModelDbAdapter.deleteAllRecords();
		if (connection != null && connection.isConnected())
			connection.disconnect();
	}

	private void checkUserStatus() {
		Roster roster = connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry entry : entries) {


			LogUtility.D(TAG, "--------------------------------------");
			LogUtility.D(TAG, "RosterEntry " + entry);
			LogUtility.D(TAG, "User: " + entry.getUser());
			LogUtility.D(TAG, "Name: " + entry.getName());
			LogUtility.D(TAG, "Status: " + entry.getStatus());
			LogUtility.D(TAG, "Type: " + entry.getType());

			Presence entryPresence = roster.getPresence(entry.getUser());

			LogUtility.D(TAG, "Presence Status: " + entryPresence.getStatus());
			LogUtility.D(TAG, "Presence Type: " + entryPresence.getType());

			Presence.Type type = entryPresence.getType();
			if (type == Presence.Type.available)
				LogUtility.D(TAG, "Presence AVIALABLE");
			LogUtility.D(TAG, "Presence : " + entryPresence);
			// Success is broadcast once per roster entry rather than once overall, and an empty
			// roster broadcasts nothing.
			loginSuccessful(true);
		}
	}

	private void doAction(String message, String sender) {
		try {

			// Only ACTION_CHAT payloads are stored; any other action just refreshes the badge. Any
			// exception, including a parse failure, is printed and swallowed.
			switch (ParserUtility.parserAction(message)) {
			case XMPPConstant.ACTION_CHAT:
				ChatModel chatModel = ParserUtility.parseChatModel(message);
				if (chatModel != null) {
					Date date = new Date();
					// A sender timestamp within one second of the device clock is replaced by
					// local time. For example, a local 10,000,700 and a message 10,000,000 differ
					// by 700 ms, so the message takes 10,000,700; larger skews keep the sender's
					// time.
					if (Math.abs(date.getTime() - chatModel.getTime()) <= 1000)
						chatModel.setTime(date.getTime());
					chatModel.setClientUserName(sender);
					chatModel.setOwnMessage(false);
					chatModel.setRead(false);

					// One ChatUser per sender serves as the conversation summary. It is created on
					// first contact and overwritten with the latest name, time, profile and
					// "fullName:message" preview.
					ChatUser chatUser = chatUserDbAdapter.findByClientName(chatModel.getClientUserName());
					if (chatUser == null)
						chatUser = new ChatUser();

					chatUser.setClientUserName(sender);
					chatUser.setFullName(chatModel.getFullName());
					chatUser.setTime(chatModel.getTime());
					chatUser.setUserProfile(chatModel.getUserProfile());
					chatUser.setRead(false);
					chatUser.setLastMessage(chatModel.getFullName() + ":"
							+ chatModel.getMessage());
					chatUserDbAdapter.saveOrUpdate(chatUser);

					chatModelDbAdapter.saveOrUpdate(chatModel);
					generateNotification(this, chatModel);
					
				}
				break;
			default:
				break;
			}
			updateBadge();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateBadge() {
		// Counts unread conversations, not unread messages: three senders with two unread
		// summaries give a badge of 2, however many messages they sent.
		int unReadMessage = 0;
		List<ChatUser> chatUsers = chatUserDbAdapter.findAlls();
		if (!CollectionUtils.isEmpty(chatUsers)) {
			for (int i = 0; i < chatUsers.size(); i++) {
				if (!chatUsers.get(i).isRead())
					unReadMessage++;
			}
		}
		BadgeUltils.setBadge(XMPPService.this, unReadMessage);
	}

	@Override
	public void onDestroy() {
		if (connection != null && connection.isConnected())
			connection.disconnect();
		unregisterReceiver(loginBroadcastReceiver);
		unregisterReceiver(logoutBroadcastReceiver);
		unregisterReceiver(sendBroadcastReceiver);
		connectivityStatus(XMPPConstant.OFFLINE);
	}

	private void broadCastMessage(String message, String sender) {
		Bundle bundle = new Bundle();
		bundle = new Bundle();
		bundle.putString(XMPPConstant.XMPP_BROADCAST_LISTENER_MESSAGE_BODY, message);
		bundle.putString(XMPPConstant.XMPP_BROADCAST_LISTENER_MESSAGE_FROM, sender);

		// putExtras merges into the shared intent, so both keys are overwritten on each message.
		messageIntent.putExtras(bundle);
		sendBroadcast(messageIntent);

	}

	@SuppressLint("NewApi")
	private static void generateNotification(Context context,
			ChatModel chatModel) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			Intent notificationIntent = new Intent(context, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("U", chatModel.getClientUserName());
			bundle.putString("PID", "" + chatModel.getProductId());
			bundle.putString("PUN", chatModel.getProductName());
			bundle.putString("UP", chatModel.getUserProfile());
			bundle.putString("FN", chatModel.getFullName());
			notificationIntent.putExtras(bundle);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so
			// tapping opens the chat from the latest message only.
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification(icon,
					context.getString(R.string.message_from) + " "
							+ chatModel.getFullName(), when);
			String title = context.getString(R.string.app_name);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notification.setLatestEventInfo(context, title,
					chatModel.getMessage(), intent);
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// Id 0 is used for every message, so each notification replaces the one before it.
			notificationManager.notify(0, notification);
			// Re-post the same notification with vibration only
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notificationManager.notify(0, notification);
		} catch (Exception e) {

		}

	}

	private void sendMessage(String message, String reciepient) {
		if (connection != null && connection.isConnected()) {
			// The recipient is a bare user name, and the address is formed as name@SERVICE.
			// Without a live connection, a login is started and this message is neither sent nor
			// queued.
			Message msg = new Message(reciepient + "@" + SERVICE, Message.Type.chat);
			msg.setBody(message);
			LogUtility.W("XMPPService", message + "To:" + reciepient);
			connection.sendPacket(msg);

		} else {
			loginXmpp();
		}
	}

	/**
	 * Lets a bound client get the running service instance and call its public methods.
	 */
	public class XMPPServiceBinder extends Binder {
		public XMPPService getService() {
			return XMPPService.this;
		}
	}

	private void loginSuccessful(boolean isSuccesed) {
		LogUtility.W(TAG, "isSuccesed" + isSuccesed);
		// The static flag is updated before the broadcast, so receivers that read it see the new
		// value.
		connectivityStatus = isSuccesed;
		Bundle bundle = new Bundle();
		bundle.putBoolean(XMPPConstant.XMPP_BROADCAST_LOGIN_SUCCES_BODY, isSuccesed);
		loginSuccessIntent.putExtras(bundle);
		sendBroadcast(loginSuccessIntent);
	}

	private void connectivityStatus(int status) {
		Bundle bundle = new Bundle();
		// Carries XMPPConstant.ONLINE after a login, and OFFLINE from onDestroy after the
		// disconnect.
		bundle.putInt(XMPPConstant.XMPP_BROADCAST_CONNECTIVITY_STATUSE_BODY, status);
		connectivityStatusIntent.putExtras(bundle);
		sendBroadcast(connectivityStatusIntent);
	}
}
