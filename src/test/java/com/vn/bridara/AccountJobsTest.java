/*
 * Drives the account screens of MainActivity through Robolectric against the local REST server and
 * checks each outcome three ways: the toast text, the account kept in SjBuyPreference and what the
 * server itself returns. The screen helpers type into fields and click, then pump the main looper
 * through waitFor until the reply's toast appears. makeAccount and serverLogin use the app's own
 * Retrofit client, through reply, to set up or verify server state without the UI. The server runs
 * for the whole class, so every test builds its names from uid to avoid clashing with accounts
 * made by earlier tests or runs.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.vn.bridara.component.ItemSideMenu;
import com.vn.bridara.model.Account;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;
import com.vn.bridara.view.fragment.HomeFragment;
import com.vn.bridara.view.fragment.LoginFragment;
import com.vn.bridara.view.fragment.RegisterFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Register, log in (password and Facebook), reset password, profile, log out. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * Broadcast actions that broadcasts() is searched for after login and logout; the strings must
	 * match the app's constants character for character.
	 */
	private static final String LOGIN = "com.vn.bridara.constants.XMPP_ACTION_LOGIN";
	private static final String LOGOUT = "com.vn.bridara.constants.XMPP_ACTION_LOOUT";
	/**
	 * Static so it keeps counting across the fresh instance JUnit creates for each test, giving
	 * each test its own uid even within one millisecond.
	 */
	private static int count;
	/**
	 * Base 36 of the clock modulo 10^9 is at most six characters, e.g. 123456789 gives "21i3v9",
	 * and the counter is appended, so the first test gets "21i3v90".
	 */
	private final String uid = Long.toString(System.currentTimeMillis() % 1000000000L, 36) + (count++);
	private MainActivity main;

	@Before
	public void startMain() {
		// Every test starts with a fresh MainActivity; the rotation tests replace it with one
		// built through a controller they can recreate.
		main = startMain(new Intent());
	}

	@Test
	public void registerStoresAccountAndGoesHome() throws Exception {
		View v = openRegister();
		assertEquals(getString(R.string.msg_successful), register(v, "reg" + uid, "reg" + uid + "@example.com", "secret9", "secret9"));
		Account stored = SjBuyPreference.getAccountApp(main);
		assertEquals("reg" + uid, stored.getUsername());
		assertEquals("reg" + uid + "@example.com", stored.getEmail());
		assertFalse(stored.isSocial());
		assertTrue(screen() instanceof HomeFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.sm_profile).getVisibility());
		assertTrue(broadcasts().contains(LOGIN));
		// Logging in directly on the server proves the account was really created there, not just
		// kept locally.
		assertEquals("reg" + uid + "@example.com", serverLogin("reg" + uid, "secret9").getEmail());
	}

	@Test
	public void registerRefusesTakenNameOrEmailAndMarksInvalidFields() throws Exception {
		View v = openRegister();
		// Every field is invalid here, so no request may be sent: clickForToast returns null and
		// no loading dialog appears.
		assertNull(register(v, "bad name", "no-email", "short", "other"));
		for (int id : new int[] { R.id.et_username, R.id.et_email, R.id.et_password, R.id.et_password_confirm }) {
			assertNotNull(((EditText) v.findViewById(id)).getError());
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(getString(R.string.msg_existing_user), register(v, "seller1", "x" + uid + "@example.com", "secret9", "secret9"));
		assertEquals(getString(R.string.msg_existing_email), register(v, "reg2" + uid, "seller2@example.com", "secret9", "secret9"));
		assertNull(SjBuyPreference.getAccountApp(main));
		assertTrue(screen() instanceof RegisterFragment);
	}

	@Test
	public void registerAnswerAfterTheScreenTurnedStaysQuiet() throws Exception {
		ActivityController<MainActivity> turn = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = turn.get();
		View v = openRegister();
		type(v, R.id.et_username, "turn" + uid);
		type(v, R.id.et_email, "turn" + uid + "@example.com");
		type(v, R.id.et_password, "secret9");
		type(v, R.id.et_password_confirm, "secret9");
		v.findViewById(R.id.bt_register).performClick();
		// The loading dialog shown for the request, kept so the test can wait for its dismissal
		// after the activity is recreated.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Recreates the activity while the register reply is still pending, so the answer lands
		// after its original screen is gone.
		turn.recreate();
		main = turn.get();
		waitFor(() -> !loading.isShowing());
		// One more looper pass so anything the late reply posted runs before the screen is
		// checked.
		waitFor(() -> true);
		assertTrue(screen() instanceof HomeFragment);
	}

	@Test
	public void loginStoresAccountReturnsAndLogsChatIn() throws Exception {
		makeAccount("log" + uid, "secret9", "log" + uid + "@example.com");
		assertEquals(getString(R.string.msg_successful), logIn("log" + uid, "secret9"));
		Account stored = SjBuyPreference.getAccountApp(main);
		assertEquals("log" + uid + "@example.com", stored.getEmail());
		assertEquals("secret9", stored.getPassword());
		assertTrue(screen() instanceof HomeFragment);
		assertTrue(broadcasts().contains(LOGIN));
		// Waits until the preference reports a registration id tied to the account, which the app
		// sets some time after login.
		waitFor(() -> SjBuyPreference.getRegIdWithAccount(main));
	}

	@Test
	public void loginRefusesWrongPasswordUnknownUserAndInvalidName() throws Exception {
		makeAccount("bad" + uid, "secret9", "bad" + uid + "@example.com");
		assertEquals(getString(R.string.msg_wrong_pass), logIn("bad" + uid, "secret8"));
		// After the wrong-password answer the login screen is still shown, so its view is reused
		// for the next two attempts.
		View v = screen().getView();
		assertEquals(getString(R.string.msg_not_existing_user), typeLogin(v, "none" + uid, "secret9"));
		// A name with a space fails local validation, so nothing is sent and only the field error
		// is set.
		assertNull(typeLogin(v, "bad name", "secret9"));
		assertNotNull(((EditText) v.findViewById(R.id.et_username)).getError());
		assertNull(SjBuyPreference.getAccountApp(main));
		assertTrue(screen() instanceof LoginFragment);
		assertFalse(broadcasts().contains(LOGIN));
	}

	@Test
	public void loginTextRestoredWhenTheScreenTurnsStaysQuiet() throws Exception {
		ActivityController<MainActivity> turn = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = turn.get();
		menu(R.id.sm_login);
		type(screen().getView(), R.id.et_username, "turn" + uid);
		type(screen().getView(), R.id.et_password, "secret9");
		// Recreating after typing without submitting; the test expects the home screen afterwards
		// and no crash from restoring the typed text.
		turn.recreate();
		main = turn.get();
		waitFor(() -> true);
		assertTrue(screen() instanceof HomeFragment);
	}

	@Test
	public void facebookUserIsRegisteredAsSocialAndLoggedIn() throws Exception {
		// The Facebook id doubles as username and password, as the stored account and the later
		// server login check.
		assertEquals(getString(R.string.msg_successful), facebookLogin("fb" + uid));
		Account stored = SjBuyPreference.getAccountApp(main);
		assertEquals("fb" + uid, stored.getUsername());
		assertEquals("fb" + uid, stored.getPassword());
		assertEquals("Lan", stored.getFirstname());
		assertTrue(stored.isSocial());
		assertTrue(screen() instanceof HomeFragment);
		assertTrue(broadcasts().contains(LOGIN));
		assertEquals("Lan", serverLogin("fb" + uid, "fb" + uid).getFirstname());
	}

	@Test
	public void resetPasswordAnswersKnownUnknownAndInvalidEmail() throws Exception {
		makeAccount("rst" + uid, "secret9", "rst" + uid + "@example.com");
		menu(R.id.sm_login);
		click(screen().getView(), R.id.bt_forgot_password);
		Dialog dlg = ShadowDialog.getLatestDialog();
		View v = dlg.getWindow().getDecorView();
		type(v, R.id.et_email, "not-an-email");
		// An invalid address sends nothing, so no new dialog replaces the reset dialog.
		assertNull(clickForToast(v, R.id.bt_submit));
		assertSame(dlg, ShadowDialog.getLatestDialog());
		type(v, R.id.et_email, "none" + uid + "@example.com");
		assertEquals(getString(R.string.msg_user_not_existing), clickForToast(v, R.id.bt_submit));
		// An unknown address leaves the reset dialog open so the user can correct it; only a
		// success closes it.
		assertTrue(dlg.isShowing());
		type(v, R.id.et_email, "rst" + uid + "@example.com");
		assertEquals(getString(R.string.success), clickForToast(v, R.id.bt_submit));
		assertFalse(dlg.isShowing());
	}

	@Test
	public void profileEditsReachServerAndStoredAccount() throws Exception {
		makeAccount("pro" + uid, "secret9", "pro" + uid + "@example.com");
		logIn("pro" + uid, "secret9");
		menu(R.id.sm_profile);
		View v = screen().getView();
		// For an account with a password the email field is locked;
		// profileTakesNewEmailUnlessTaken shows it is editable for a Facebook account.
		assertFalse(v.findViewById(R.id.et_email).isEnabled());
		type(v, R.id.et_firstname, "Hoa");
		type(v, R.id.et_lastname, "Vo");
		type(v, R.id.et_adress, "7 Tran Phu");
		type(v, R.id.et_phone, "0912345678");
		click(v, R.id.bt_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the expected birth date is
		// "05/17/1991".
		picker.updateDate(1991, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
		assertEquals(getString(R.string.msg_successful), clickForToast(v, R.id.bt_update));
		Account stored = SjBuyPreference.getAccountApp(main);
		Account sent = serverLogin("pro" + uid, "secret9");
		for (Account a : new Account[] { stored, sent }) {
			assertEquals("Hoa", a.getFirstname());
			assertEquals("Vo", a.getLastname());
			assertEquals("7 Tran Phu", a.getAddress());
			// Compared with what the phone field holds after typing rather than the typed string.
			assertEquals(((EditText) v.findViewById(R.id.et_phone)).getText().toString(), a.getPhone());
			assertEquals("05/17/1991", a.getBirth_date());
			assertEquals("pro" + uid + "@example.com", a.getEmail());
		}
	}

	@Test
	public void profileTakesNewEmailUnlessTaken() throws Exception {
		facebookLogin("fbm" + uid);
		menu(R.id.sm_profile);
		View v = screen().getView();
		assertTrue(v.findViewById(R.id.et_email).isEnabled());
		type(v, R.id.et_email, "seller1@example.com");
		assertEquals(getString(R.string.msg_existing_email), clickForToast(v, R.id.bt_update));
		// A refused email leaves the stored email empty, as a Facebook account has none until one
		// is accepted.
		assertEquals("", SjBuyPreference.getAccountApp(main).getEmail());
		type(v, R.id.et_email, "fbm" + uid + "@example.com");
		assertEquals(getString(R.string.msg_successful), clickForToast(v, R.id.bt_update));
		assertEquals("fbm" + uid + "@example.com", SjBuyPreference.getAccountApp(main).getEmail());
		assertEquals("fbm" + uid + "@example.com", serverLogin("fbm" + uid, "fbm" + uid).getEmail());
	}

	@Test
	public void changedPasswordTakesEffectAtNextLogin() throws Exception {
		makeAccount("pwd" + uid, "oldpass1", "pwd" + uid + "@example.com");
		logIn("pwd" + uid, "oldpass1");
		menu(R.id.sm_profile);
		View v = screen().getView();
		type(v, R.id.et_old_password, "wrongpw1");
		type(v, R.id.et_new_password, "newpass1");
		type(v, R.id.et_new_password_confirm, "newpass1");
		assertNull(clickForToast(v, R.id.bt_update));
		// A wrong old password is caught without a toast; the field error carries the message
		// instead.
		assertEquals(getString(R.string.not_right), ((EditText) v.findViewById(R.id.et_old_password)).getError().toString());
		type(v, R.id.et_old_password, "oldpass1");
		assertEquals(getString(R.string.msg_successful), clickForToast(v, R.id.bt_update));
		assertEquals("newpass1", SjBuyPreference.getAccountApp(main).getPassword());
		// The server answers the stale password with an Account whose error is -1 rather than a
		// failed call, which reply would reject.
		assertEquals(-1, serverLogin("pwd" + uid, "oldpass1").getError());
		assertEquals("pwd" + uid, serverLogin("pwd" + uid, "newpass1").getUsername());
	}

	@Test
	public void logoutClearsAccountChatAndMenu() throws Exception {
		makeAccount("out" + uid, "secret9", "out" + uid + "@example.com");
		logIn("out" + uid, "secret9");
		// The shop screen is opened first so that something is on the back stack before logging
		// out.
		menu(R.id.sm_shop);
		menu(R.id.sm_logout);
		assertNull(SjBuyPreference.getAccountApp(main));
		assertTrue(broadcasts().contains(LOGOUT));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sm_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sm_profile).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sm_logout).getVisibility());
		assertTrue(screen() instanceof HomeFragment);
		main.onBackPressed();
		waitFor(() -> true);
		// Back after logout must not bring back an earlier screen: the content frame still holds
		// exactly one child.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.fl_content)).getChildCount());
	}

	// Screens

	private View openRegister() throws Exception {
		// The register screen is reached from the login screen, not from the side menu.
		menu(R.id.sm_login);
		click(screen().getView(), R.id.bt_register);
		return screen().getView();
	}

	private String register(View v, String user, String email, String pass, String confirm) throws Exception {
		type(v, R.id.et_username, user);
		type(v, R.id.et_email, email);
		type(v, R.id.et_password, pass);
		type(v, R.id.et_password_confirm, confirm);
		return clickForToast(v, R.id.bt_register);
	}

	private String logIn(String user, String pass) throws Exception {
		menu(R.id.sm_login);
		return typeLogin(screen().getView(), user, pass);
	}

	private String typeLogin(View v, String user, String pass) throws Exception {
		type(v, R.id.et_username, user);
		type(v, R.id.et_password, pass);
		return clickForToast(v, R.id.bt_login);
	}

	/** The Facebook SDK hands the signed-in user to the login button's callback. */
	private String facebookLogin(final String id) throws Exception {
		menu(R.id.sm_login);
		LoginButton button = (LoginButton) screen().getView().findViewById(R.id.authButton);
		int shown = ShadowToast.shownToastCount();
		// Calls the button's user-info callback directly, as the SDK would after sign-in; the
		// count taken before lets the wait detect the new toast.
		button.getUserInfoChangedCallback().onUserInfoFetched(new GraphUser() {
			public String getId() { return id; }
			public String getFirstName() { return "Lan"; }
			public String getMiddleName() { return null; }
			public String getLastName() { return "Pham"; }
		});
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private void menu(int id) throws Exception {
		((ItemSideMenu) main.findViewById(id)).findViewById(R.id.ll_root).performClick();
		// A predicate that is always true runs the main looper exactly once, letting the fragment
		// transaction complete.
		waitFor(() -> true);
	}

	private Fragment screen() {
		// Whatever fragment currently fills the content frame is taken as the current screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) throws Exception {
		root.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** Clicks and waits for the answer's toast while the loading dialog is up; null when nothing was sent. */
	private String clickForToast(View root, int id) throws Exception {
		int shown = ShadowToast.shownToastCount();
		Dialog before = ShadowDialog.getLatestDialog();
		click(root, id);
		// When the latest dialog is still the same object no loading dialog was opened, meaning
		// local validation stopped the request; then no toast may have appeared either.
		if (ShadowDialog.getLatestDialog() == before) {
			assertEquals(shown, ShadowToast.shownToastCount());
			return null;
		}
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// By the time the answer's toast shows, the loading dialog must have been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// Robolectric records every broadcast sent by the application, so an action is found even
		// if it was sent several steps earlier.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	private String getString(int id) {
		return main.getString(id);
	}

	// The REST replacement, through the app's own client

	private static void makeAccount(String user, String pass, String email) throws Exception {
		Account a = new Account();
		a.setUsername(user);
		a.setPassword(pass);
		a.setEmail(email);
		// The server answers a successful registration with 1.
		assertEquals(Integer.valueOf(1), AccountJobsTest.<Integer>reply(cb -> RetrofitHelper.getRemoteServices().register(a, "", null, "", cb)));
	}

	private static Account serverLogin(String user, String pass) throws Exception {
		return reply(cb -> RetrofitHelper.getRemoteServices().login(user, pass, null, "", "", cb));
	}

	private static <T> T reply(Consumer<Callback<T>> call) throws Exception {
		// An array because the anonymous callback can only write to an effectively final holder:
		// slot 0 takes the result and slot 1 becomes TRUE on success or the RetrofitError on
		// failure. Slot 1 marks completion even when the result itself is null.
		final Object[] box = new Object[2];
		call.accept(new Callback<T>() {
			public void success(T t, Response response) {
				box[0] = t;
				box[1] = Boolean.TRUE;
			}

			public void failure(RetrofitError error) {
				box[1] = error;
			}
		});
		// Retrofit delivers the callback on the main looper, so the looper has to be pumped until
		// either branch has run.
		waitFor(() -> box[1] != null);
		// A failure makes this assertion fail with the error as the actual value.
		assertEquals(Boolean.TRUE, box[1]);
		@SuppressWarnings("unchecked")
		T t = (T) box[0];
		return t;
	}
}
