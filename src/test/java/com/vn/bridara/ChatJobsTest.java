/*
 * Robolectric tests of the app's chat. XMPPService logs in with the stored account, while a plain
 * Smack XMPPConnection logs in as a seed seller to send and receive. Before each test the chat
 * singletons are cleared by reflection; after each test the service is destroyed and every seller
 * connection is closed. signUp registers a new buyer through RetrofitHelper and stores it as the
 * login. startChat creates the service and waits for a true login broadcast, and receive sends the
 * JSON body the app parses. The tests then check the chat tables, notifications, badge broadcasts
 * and the chat screens' views.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vn.bridara.component.ChatClientItem;
import com.vn.bridara.component.ChatMeItem;
import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.ChatUser;
import com.vn.bridara.model.Product;
import com.vn.bridara.ormlite.adapter.ChatModelDbAdapter;
import com.vn.bridara.ormlite.adapter.ChatUserDbAdapter;
import com.vn.bridara.service.XMPPService;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.JsonUltils;
import com.vn.bridara.utils.ParserUtility;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.XMPPUltil;
import com.vn.bridara.view.ChatActivity;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.ListChatFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Chat with sellers through prosody: the app's XMPPService on one side, a plain Smack
 * connection with the client's own settings as the seller on the other.
 */
public class ChatJobsTest extends AppTestBase {
	/**
	 * Holds the boolean of each login broadcast, in the order received, once listenForLogins has
	 * registered.
	 */
	private final List<Boolean> logins = new ArrayList<Boolean>();
	/**
	 * Every seller connection opened by party(), closed in stopChat.
	 */
	private final List<XMPPConnection> parties = new ArrayList<XMPPConnection>();
	/**
	 * Null in tests that never start the service.
	 */
	private ServiceController<XMPPService> service;

	/** The app's chat tables and XMPPUltil are singletons: give each test its own, on its own app. */
	@Before
	public void freshSingletons() throws Exception {
		// For each of the three classes, the static field instance is set to null by reflection.
		// The next getInstance then builds a fresh object on this test's app.
		for (Class<?> type : new Class<?>[] { ChatModelDbAdapter.class, ChatUserDbAdapter.class, XMPPUltil.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void stopChat() {
		if (service != null) {
			service.destroy();
		}
		for (XMPPConnection party : parties) {
			// Only connections still open are closed.
			if (party.isConnected()) {
				party.disconnect();
			}
		}
	}

	@Test
	public void serviceLogsInWithStoredAccountAndLogoutWipesChats() throws Exception {
		Account buyer = signUp();
		startChat();
		XMPPConnection connection = connection();
		assertTrue(connection.isAuthenticated());
		// parseName keeps the local part of the full JID, which must be the buyer's username.
		assertEquals(buyer.getUsername(), StringUtils.parseName(connection.getUser()));

		// A message from seller2 first creates a ChatUser row, so the logout wipe runs on real
		// data.
		receive(party("seller2", "secret2"), buyer, "Binh Tran", "Hello");
		waitFor(() -> ChatUserDbAdapter.getInstance(app()).findByClientName("seller2") != null);
		MainActivity main = startMain(new Intent());
		((ItemSideMenu) main.findViewById(R.id.sm_logout)).findViewById(R.id.ll_root).performClick();
		// Logout from the side menu must drop the connection, clear the stored account and empty
		// both chat tables.
		waitFor(() -> !connection.isConnected());
		assertNull(SjBuyPreference.getAccountApp(app()));
		assertTrue(ChatUserDbAdapter.getInstance(app()).findAlls().isEmpty());
		assertTrue(ChatModelDbAdapter.getInstance(app()).findAlls().isEmpty());
	}

	@Test
	public void wrongPasswordFailsThenLoginBroadcastLogsInAndSwitchesAccount() throws Exception {
		Account buyer = signUp();
		String password = buyer.getPassword();
		// A wrong password is stored before the service starts, so its login broadcasts false. No
		// true may arrive, and the connection field stays null.
		buyer.setPassword("wrong");
		SjBuyPreference.putAccountApp(buyer, app());
		listenForLogins();
		service = Robolectric.buildService(XMPPService.class).create();
		waitFor(() -> logins.contains(false));
		assertFalse(logins.contains(true));
		assertNull(connection());

		buyer.setPassword(password);
		SjBuyPreference.putAccountApp(buyer, app());
		// With the right password stored again, a direct loginXmpp call must succeed.
		XMPPUltil.getInstance(app()).loginXmpp();
		waitFor(() -> logins.contains(true));
		assertEquals(buyer.getUsername(), StringUtils.parseName(connection().getUser()));

		// signUp stores a second account. The next loginXmpp must move the connection to that
		// user.
		final Account other = signUp();
		XMPPUltil.getInstance(app()).loginXmpp();
		waitFor(() -> connection() != null && connection().isAuthenticated()
				&& other.getUsername().equals(StringUtils.parseName(connection().getUser())));
	}

	/** Login requests close together (service start, then connectivity) make one login. */
	@Test
	public void loginRequestsCloseTogetherLogInOnce() throws Exception {
		signUp();
		listenForLogins();
		service = Robolectric.buildService(XMPPService.class).create();
		// Two more login requests follow the service's own at once.
		XMPPUltil.getInstance(app()).loginXmpp();
		XMPPUltil.getInstance(app()).loginXmpp();
		waitFor(() -> !logins.isEmpty());
		// A real second of sleep plus an idle pass leaves time for any extra login. Exactly one
		// broadcast, true, must remain.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertEquals(List.of(true), logins);
		assertTrue(connection().isAuthenticated());
	}

	/** A message sent after the connection dropped logs in again. */
	@Test
	public void messageSentAfterConnectionDroppedLogsInAgain() throws Exception {
		signUp();
		startChat();
		// The service's own connection is dropped. Sending to seller2 must then bring it back
		// authenticated.
		connection().disconnect();
		XMPPUltil.getInstance(app()).sendXMPPMessage("Hello", "seller2");
		waitFor(() -> connection() != null && connection().isAuthenticated());
	}

	/** Another app's logout broadcast leaves the chat connected and its history kept. */
	@Test
	public void otherAppsLogoutBroadcastIsIgnored() throws Exception {
		Account buyer = signUp();
		startChat();
		receive(party("seller2", "secret2"), buyer, "Binh Tran", "Hello");
		waitFor(() -> ChatUserDbAdapter.getInstance(app()).findByClientName("seller2") != null);
		// A fake package com.example.other is installed, and the logout action is broadcast from
		// its context. The connection and the one ChatUser row must survive.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app().getPackageManager()).installPackage(other);
		app().createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.vn.bridara.constants.XMPP_ACTION_LOOUT"));
		waitFor(() -> true);
		assertTrue(connection().isConnected());
		assertEquals(1, ChatUserDbAdapter.getInstance(app()).findAlls().size());
	}

	@Test
	public void chatButtonOpensChatAndSentMessageReachesSeller() throws Exception {
		Account buyer = signUp();
		// CopyOnWriteArrayList because Smack's listener thread adds messages while the test thread
		// reads them.
		List<Message> sellerInbox = new CopyOnWriteArrayList<Message>();
		// The seller logs in before the chat starts, so it is online when the message is sent.
		party("seller2", "secret2", sellerInbox);
		startChat();
		// Product 1 belongs to seller2, so the chat button opens ChatActivity with seller2 in
		// extra U.
		MainActivity main = openDetail(product(1));
		main.findViewById(R.id.bt_chat).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("seller2", intent.getStringExtra("U"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.et_message)).setText("Is it still for sale?");
		// Sending adds one ChatMeItem bubble and one own stored message. It also sets the last
		// message to R.string.you, a colon and the text.
		chat.findViewById(R.id.bt_send).performClick();
		LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.myLayoutChat);
		assertEquals(1, bubbles.getChildCount());
		assertTrue(bubbles.getChildAt(0) instanceof ChatMeItem);
		assertEquals("Is it still for sale?", text(bubbles.getChildAt(0)));
		ChatUser seller = ChatUserDbAdapter.getInstance(app()).findByClientName("seller2");
		assertEquals(chat.getString(R.string.you) + ":Is it still for sale?", seller.getLastMessage());
		List<ChatModel> stored = ChatModelDbAdapter.getInstance(app()).findByClient(seller);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isOwnMessage());

		waitFor(() -> !sellerInbox.isEmpty());
		// The sender seen by the seller is the buyer's username.
		assertEquals(buyer.getUsername(), StringUtils.parseName(sellerInbox.get(0).getFrom()));
		// The body parses back to a ChatModel carrying product id "1" and the full name "Dung
		// Pham", which is signUp's first and last name.
		ChatModel got = ParserUtility.parseChatModel(sellerInbox.get(0).getBody());
		assertEquals("Is it still for sale?", got.getMessage());
		assertEquals("1", got.getProductId());
		assertEquals("Dung Pham", got.getFullName());
	}

	@Test
	public void chatButtonRefusesOwnProductAndAsksAGuestToLogIn() throws Exception {
		// With no stored account, the chat button sends a guest to the login fragment.
		MainActivity main = openDetail(product(1));
		main.findViewById(R.id.bt_chat).performClick();
		waitFor(() -> main.curFragment == Constants.LOGIN_FRAGMENT);

		// Logged in as seller2, the owner of product 1, the button shows msg_your_product and
		// starts no activity.
		Account seller = new Account();
		seller.setUsername("seller2");
		seller.setPassword("secret2");
		SjBuyPreference.putAccountApp(seller, app());
		MainActivity own = openDetail(product(1));
		own.findViewById(R.id.bt_chat).performClick();
		assertEquals(own.getString(R.string.msg_your_product), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void receivedMessageIsStoredNotifiedBadgedAndShownInOpenChat() throws Exception {
		Account buyer = signUp();
		startChat();
		XMPPConnection seller = party("seller2", "secret2");
		receive(seller, buyer, "Binh Tran", "Still available");
		waitFor(() -> ChatUserDbAdapter.getInstance(app()).findByClientName("seller2") != null);
		ChatUser user = ChatUserDbAdapter.getInstance(app()).findByClientName("seller2");
		assertFalse(user.isRead());
		// The last message is the sender's full name, a colon and the text.
		assertEquals("Binh Tran:Still available", user.getLastMessage());
		assertEquals(1, ChatModelDbAdapter.getInstance(app()).findByClient(user).size());
		// The loop keeps the last BADGE_COUNT_UPDATE broadcast, which must carry a count of 1.
		Intent badge = null;
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
				badge = sent;
			}
		}
		assertEquals(1, badge.getIntExtra("badge_count", -1));

		// The notification with id 0 opens ChatActivity with U for the seller and PID "1", the
		// product id set by receive.
		Notification notice = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("Message from Binh Tran", notice.tickerText.toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("seller2", open.getStringExtra("U"));
		assertEquals("1", open.getStringExtra("PID"));

		// The open chat shows the one stored message. A second message arrives as a ChatClientItem
		// bubble and marks the user read.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.myLayoutChat);
		assertEquals(1, bubbles.getChildCount());
		receive(seller, buyer, "Binh Tran", "Price is firm");
		waitFor(() -> bubbles.getChildCount() == 2);
		assertTrue(bubbles.getChildAt(1) instanceof ChatClientItem);
		assertEquals("Price is firm", text(bubbles.getChildAt(1)));
		user = ChatUserDbAdapter.getInstance(app()).findByClientName("seller2");
		assertTrue(user.isRead());
		assertEquals("Binh Tran:Price is firm", user.getLastMessage());
	}

	/** Received while the chat is open: one bubble after leaving and coming back, one row in its history. */
	@Test
	public void messageReceivedInOpenChatShowsOnceAfterResumeAndInHistory() throws Exception {
		Account buyer = signUp();
		startChat();
		XMPPConnection seller = party("seller2", "secret2");
		// The intent's U and FN extras name the seller.
		Intent intent = new Intent(app(), ChatActivity.class).putExtra("U", "seller2").putExtra("FN", "Binh Tran");
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		// One pause and resume happen before the message arrives. A receiver registered again on
		// resume would add a second bubble.
		controller.pause().resume();
		LinearLayout bubbles = (LinearLayout) controller.get().findViewById(R.id.myLayoutChat);
		receive(seller, buyer, "Binh Tran", "Once only");
		waitFor(() -> bubbles.getChildCount() > 0);
		waitFor(() -> true); // one more idle: a second registration would have its bubble by now
		assertEquals(1, bubbles.getChildCount());
		controller.pause().stop().destroy();

		// A new chat screen built from the same intent must show the message once from history,
		// proving it was stored once.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.myLayoutChat)).getChildCount());
	}

	@Test
	public void chatListShowsCorrespondentsWithLastMessageAndOpensChat() throws Exception {
		Account buyer = signUp();
		startChat();
		receive(party("seller3", "secret3"), buyer, "Chi Le", "Laptop sold");
		receive(party("seller2", "secret2"), buyer, "Binh Tran", "Phone available");
		waitFor(() -> ChatUserDbAdapter.getInstance(app()).findAlls().size() == 2);
		Intent read = new Intent(app(), ChatActivity.class).putExtra("U", "seller3").putExtra("FN", "Chi Le");
		// Opening and closing seller3's chat marks it read. Seller2's stays unread.
		Robolectric.buildActivity(ChatActivity.class, read).setup().pause().stop().destroy();

		MainActivity main = startMain(new Intent());
		((ItemSideMenu) main.findViewById(R.id.sm_chat)).findViewById(R.id.ll_root).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ListChatFragment);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
				.findViewById(R.id.lv_id);
		assertEquals(2, list.getAdapter().getCount());
		int unread = -1;
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView last = (TextView) row.findViewById(R.id.tv_lastMessage);
			String name = ((TextView) row.findViewById(R.id.tv_chatname)).getText().toString();
			if (name.equals("Binh Tran")) {
				unread = i;
				assertEquals("Binh Tran:Phone available", last.getText().toString());
				// The unread row's last message is black; the read row's is 0xFF444444.
				assertEquals(Color.BLACK, last.getCurrentTextColor());
			} else {
				assertEquals("Chi Le", name);
				assertEquals("Chi Le:Laptop sold", last.getText().toString());
				assertEquals(0xFF444444, last.getCurrentTextColor());
			}
		}
		// Tapping the unread row opens ChatActivity with that row's U and FN.
		list.performItemClick(null, unread, 0);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("seller2", open.getStringExtra("U"));
		assertEquals("Binh Tran", open.getStringExtra("FN"));
	}

	@Test
	public void chatListRowReusedForAnotherCorrespondentShowsOnlyItsOwnAvatarAndMessage() throws Exception {
		signUp();
		long now = System.currentTimeMillis();
		// This user has an image on the local server and a message. Seller2, a second earlier, has
		// neither.
		chatUser("seller1", "An Pham", "http://127.0.0.1:8089/images/1e88e5.png", "An Pham:Bike sold", now);
		// A chat opened with a seller who has no picture, nothing said yet.
		chatUser("seller2", "Binh Tran", null, null, now - 1000);
		MainActivity main = startMain(new Intent());
		((ItemSideMenu) main.findViewById(R.id.sm_chat)).findViewById(R.id.ll_root).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ListChatFragment);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
				.findViewById(R.id.lv_id);
		// The first row, still loading its avatar, is reused for the second at once.
		View row = list.getAdapter().getView(0, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.myImageViewProfile);
		list.getAdapter().getView(1, row, list);
		pause(1000);
		assertEquals("Binh Tran", ((TextView) row.findViewById(R.id.tv_chatname)).getText().toString());
		assertEquals(R.drawable.ic_no_one, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_lastMessage)).getText().toString());
	}

	@Test
	public void chatListDateCountsDaysAcrossMonths() {
		// 40 days back the label is 1 or 2 months ago within the same year, or 1 year ago across a
		// year end. Adding 39 days leaves one day back, which must read yesterday.
		Calendar then = Calendar.getInstance();
		then.add(Calendar.DATE, -40);
		// 40 days back crosses a month boundary; in January and early February it crosses the year.
		boolean sameYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		String text = DateUltils.getCustomDetailDate(app(), then.getTime());
		assertTrue(text, text.matches(sameYear ? "[12] " + app().getString(R.string.month_before) : "1 " + app().getString(R.string.year_before)));
		then.add(Calendar.DATE, 39);
		assertEquals(app().getString(R.string.yesterday), DateUltils.getCustomDetailDate(app(), then.getTime()));
	}

	private static void chatUser(String name, String fullName, String picture, String lastMessage, long time) {
		// Saved straight through the adapter, with no chat traffic.
		ChatUser user = new ChatUser();
		user.setClientUserName(name);
		user.setFullName(fullName);
		user.setUserProfile(picture);
		user.setLastMessage(lastMessage);
		user.setTime(time);
		ChatUserDbAdapter.getInstance(app()).saveOrUpdate(user);
	}

	/** A new account made through the REST replacement (which makes its chat account), stored as the login. */
	private Account signUp() throws Exception {
		final Account account = new Account();
		// The nanoTime suffixes keep usernames and passwords distinct across tests and calls.
		account.setUsername("buyer" + System.nanoTime());
		account.setPassword("pw" + System.nanoTime());
		account.setFirstname("Dung");
		account.setLastname("Pham");
		// A one-slot array lets the anonymous callback hand back either the result or the
		// RetrofitError. waitFor blocks until one is set.
		final Object[] reply = new Object[1];
		RetrofitHelper.getRemoteServices().register(account, "", "imei", "en", new Callback<Integer>() {
			@Override
			public void success(Integer result, Response response) {
				reply[0] = result;
			}

			@Override
			public void failure(RetrofitError error) {
				reply[0] = error;
			}
		});
		waitFor(() -> reply[0] != null);
		// Registration must answer 1; an error object fails this assertion.
		assertEquals(1, reply[0]);
		SjBuyPreference.putAccountApp(account, app());
		return account;
	}

	private Product product(int id) throws Exception {
		final Object[] reply = new Object[1];
		// As in signUp, the reply is taken from the callback. A failure leaves a RetrofitError,
		// and the cast throws.
		RetrofitHelper.getRemoteServices().detailProduct(id, "", 0, 0, 0, 5, new Callback<Product>() {
			@Override
			public void success(Product result, Response response) {
				reply[0] = result;
			}

			@Override
			public void failure(RetrofitError error) {
				reply[0] = error;
			}
		});
		waitFor(() -> reply[0] != null);
		return (Product) reply[0];
	}

	private MainActivity openDetail(Product product) throws Exception {
		MainActivity main = startMain(new Intent());
		// The detail screen is shown for the given product. bt_chat must exist and be enabled
		// before it is used.
		main.setDetailProduct(product);
		main.gotoDetailProduct(false);
		waitFor(() -> main.findViewById(R.id.bt_chat) != null && main.findViewById(R.id.bt_chat).isEnabled());
		// Clearing earlier started activities means the next getNextStartedActivity sees only what
		// the chat button starts.
		shadowOf(app()).clearNextStartedActivities();
		return main;
	}

	private void listenForLogins() {
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast missing the extra counts as false.
				logins.add(intent.getBooleanExtra("com.vn.bridara.constants.XMPP_BROADCAST_LOGIN_SUCCES_BODY", false));
			}
		}, new IntentFilter("com.vn.bridara.constants.XMPP_BROADCAST_LOGIN_SUCCES_ACTION"));
	}

	/** Starts the chat service with the stored account and waits for its login. */
	private void startChat() throws Exception {
		listenForLogins();
		service = Robolectric.buildService(XMPPService.class).create();
		waitFor(() -> logins.contains(true));
	}

	private XMPPConnection connection() throws Exception {
		// Reads XMPPService's private connection field by reflection. It is null when no login
		// succeeded.
		Field field = XMPPService.class.getDeclaredField("connection");
		field.setAccessible(true);
		return (XMPPConnection) field.get(service.get());
	}

	/** The other party: a Smack connection with the client's settings; seed accounts are made as the server starts. */
	private XMPPConnection party(String user, String password, final List<Message> inbox) throws Exception {
		// Each attempt builds a new configuration from the service's HOST, PORT and SERVICE, with
		// TLS required and SASL off.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ConnectionConfiguration config = new ConnectionConfiguration(XMPPService.HOST, XMPPService.PORT,
					XMPPService.SERVICE);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			config.setSASLAuthenticationEnabled(false);
			XMPPConnection party = new XMPPConnection(config);
			try {
				party.connect();
				// The listener is added before login, so no chat message sent after login is
				// missed.
				party.addPacketListener(packet -> inbox.add((Message) packet), new MessageTypeFilter(Message.Type.chat));
				party.login(user, password);
				parties.add(party);
				return party;
			} catch (Exception e) {
				// A failed attempt is closed and retried every 200 ms. After 15 seconds the last
				// error is thrown.
				party.disconnect();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private XMPPConnection party(String user, String password) throws Exception {
		return party(user, password, new CopyOnWriteArrayList<Message>());
	}

	/** The seller's app sends the chat body that JsonUltils makes. */
	private static void receive(XMPPConnection from, Account to, String fullName, String text) {
		ChatModel chatModel = new ChatModel();
		chatModel.setTime(System.currentTimeMillis());
		chatModel.setMessage(text);
		chatModel.setProductId("1");
		chatModel.setProductName("Smartphone 64GB");
		chatModel.setUserProfile("");
		chatModel.setFullName(fullName);
		// Addressed to the buyer's username at SERVICE as a chat message. The body is what
		// ParserUtility.parseChatModel reads back.
		Message message = new Message(to.getUsername() + "@" + XMPPService.SERVICE, Message.Type.chat);
		message.setBody(JsonUltils.toJsonByChatMessage(chatModel));
		from.sendPacket(message);
	}

	private static String text(View bubble) {
		return ((TextView) bubble.findViewById(R.id.tv_message)).getText().toString();
	}
}
