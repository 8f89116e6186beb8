/*
 * Shows a login screen that fills in the account and password saved in shared preferences, reads
 * the trimmed field text, and checks it with the server on a background thread. It talks to the
 * hosting Activity_Main through Bundles in both directions. ObjectReceiver takes back-press and
 * menu-removed events, and ObjectSender posts EVENT_CLOSEAPP and EVENT_FRAGMENTCHANGE requests.
 * When the server reply holds a success marker, the credentials are saved, the main table of
 * Database_Main is rebuilt from the reply, and a change to the tower or referral account screen is
 * requested. The Menuopen flag tracks the slide menu, so any touch closes it first.
 */
package com.dratelix.cashforjunkcars;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.Service_Main;
import com.dratelix.helper.Sub_EditText;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class Fragment_Login extends Fragment implements Activity_Main.ObjectInterface, View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = "FragmentLogin";
	/**
	 * True while the slide menu is taken to be shown; the action bar image click flips it, and
	 * CheckToCloseMenu and the EVENT_REMOVEMENU message clear it.
	 */
	private boolean Menuopen = false;
	private InputMethodManager keyboard;
	/**
	 * The application context, set in onCreateView; toasts, preferences, the keyboard service and
	 * the database all use it.
	 */
	private static Context context;
	private ViewGroup viewgroup;
	private static final String DATA_FILE = "DATA_FILE";
	private View FRAGMENTLEADLOGIN;
	private ImageView FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image;
	private Sub_EditText FRAGMENTLEADLOGIN_login_edittext;
	private Sub_EditText FRAGMENTLEADLOGIN_password_editext;
	private Button FRAGMENTLEADLOGIN_login_part2_login;
	private Button FRAGMENTLEADLOGIN_login_part3_createaccount;
	/**
	 * Last trimmed field values from StoreStrings, or values loaded from preferences; CheckUP and
	 * LoginToAccount read these, not the fields.
	 */
	private String String_username;
	private String String_password;
	private Activity_Main mainAct;

	@Override
	public void ObjectReceiver(Bundle Data) {
		Log.d(TAG, "FragmentReceivedData");
		// Data must carry a "TYPE" string; types other than the two below are ignored.
		String type = Data.getString("TYPE");
		if (type.equals("EVENT_BACKPRESS")) {
			CloseEvent();
		} else if (type.equals("EVENT_REMOVEMENU")) {
			MenuWasRemoved();
		}
	}

	public void ObjectSender(Bundle Data) {
		mainAct.ObjectReciver(Data);
	}

	/**
	 * True adds this fragment to the activity's receivers with the argument 1, and false removes
	 * it; onCreateView and onDestroyView pair these calls so messages stop once the view is gone.
	 */
	private void Instance(boolean register) {
		if (register) {
			mainAct.registerObject(this, 1);
		} else {
			mainAct.unregisterObject(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
		Instance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// mainAct must be set before Instance and before context, since both read it.
		mainAct = (Activity_Main) getActivity();
		Instance(true);
		viewgroup = (ViewGroup) inflater.inflate(R.layout.fragment_lead_login, container, false);
		context = mainAct.getApplicationContext();
		// InitializeFragment must run before LoadAccount, which writes into the edit text fields
		// that InitializeFragment looks up.
		InitializeFragment();
		LoadAccount();
		return viewgroup;
	}

	/**
	 * A back press on this screen asks the activity to close the app, with DATA set to true.
	 */
	private void CloseEvent() {
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LOGIN");
		Data.putString("TYPE", "EVENT_CLOSEAPP");
		Data.putBoolean("DATA", true);
		ObjectSender(Data);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void InitializeFragment() {
		FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image = (ImageView) viewgroup
				.findViewById(R.id.FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image);
		FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image.setOnClickListener(this);
		FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
		// The delayed focus runnables and ChangeFocus use this to show or hide the soft keyboard.
		keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		FRAGMENTLEADLOGIN = viewgroup.findViewById(R.id.FRAGMENTLEADLOGIN);
		// Focus starts on the root layout, the same place ChangeFocus returns it to.
		FRAGMENTLEADLOGIN.requestFocus();

		FRAGMENTLEADLOGIN_login_edittext = (Sub_EditText) viewgroup
				.findViewById(R.id.FRAGMENTLEADLOGIN_login_edittext);
		FRAGMENTLEADLOGIN_password_editext = (Sub_EditText) viewgroup
				.findViewById(R.id.FRAGMENTLEADLOGIN_password_editext);
		// The root and both fields share onTouch, which dispatches by view id.
		FRAGMENTLEADLOGIN.setOnTouchListener(this);
		FRAGMENTLEADLOGIN_login_edittext.setOnTouchListener(this);
		FRAGMENTLEADLOGIN_password_editext.setOnTouchListener(this);
		SetActionListeners();

		FRAGMENTLEADLOGIN_login_part2_login = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADLOGIN_login_part2_login);
		FRAGMENTLEADLOGIN_login_part3_createaccount = (Button) viewgroup
				.findViewById(R.id.FRAGMENTLEADLOGIN_login_part3_createaccount);
		FRAGMENTLEADLOGIN_login_part2_login.setOnClickListener(this);
		FRAGMENTLEADLOGIN_login_part3_createaccount.setOnClickListener(this);
	}

	private void LoadAccount() {
		// Same private DATA_FILE that SaveAccount writes.
		SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		// 1st parameter is just a descriptive key defined in this class
		// 2nd parameter is what comes back if the settings are not defined
		String_username = prefs.getString("UserAccount", null);
		String_password = prefs.getString("UserPassword", null);
		// A missing key gives null, which leaves the field as laid out; the String fields then
		// stay null until StoreStrings runs.
		if (String_username != null) {
			FRAGMENTLEADLOGIN_login_edittext.setText(String_username);
		}
		if (String_password != null) {
			FRAGMENTLEADLOGIN_password_editext.setText(String_password);
		}
	}

	private void SetActionListeners() {
		FRAGMENTLEADLOGIN_login_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Next on the account field moves focus to the password field after a 50 ms post,
				// then shows the keyboard for it; returning true marks the action as consumed.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					FRAGMENTLEADLOGIN_password_editext.postDelayed(new Runnable() {
						public void run() {
							FRAGMENTLEADLOGIN_password_editext.requestFocus();
							keyboard.showSoftInput(FRAGMENTLEADLOGIN_password_editext, 0);
						}
					}, 50);
					handled = true;
				}
				return handled;
			}
		});
		FRAGMENTLEADLOGIN_password_editext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Done stores the text, hides the keyboard and parks focus on the root.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ChangeFocus();
					handled = true;
				}
				return handled;
			}
		});
		// Back while a field is being edited only drops focus; returning true reports the press as
		// handled.
		FRAGMENTLEADLOGIN_login_edittext.setOnBackButtonListener(new Sub_EditText.IOnBackButtonListener() {
			public boolean OnEditTextBackButton() {
				ChangeFocus();
				return true;
			}
		});
		FRAGMENTLEADLOGIN_password_editext.setOnBackButtonListener(new Sub_EditText.IOnBackButtonListener() {
			public boolean OnEditTextBackButton() {
				ChangeFocus();
				return true;
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the root or a field first closes an open slide menu.
		CheckToCloseMenu();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "TOUCHUP");
			// Only ACTION_UP is acted on per view, but every action returns true, so this listener
			// consumes the whole gesture; that is why focus and keyboard for the fields are
			// requested by hand here.
			switch (v.getId()) {
			case R.id.FRAGMENTLEADLOGIN: {
				Log.d(TAG, "FRAGMENTLEADLOGIN");
				ChangeFocus();
				return true;
			}
			case R.id.FRAGMENTLEADLOGIN_login_edittext: {
				// Focus and the keyboard are requested 50 ms later through the view's message
				// queue rather than at once.
				FRAGMENTLEADLOGIN_login_edittext.postDelayed(new Runnable() {
					public void run() {
						FRAGMENTLEADLOGIN_login_edittext.requestFocus();
						keyboard.showSoftInput(FRAGMENTLEADLOGIN_login_edittext, 0);
					}
				}, 50);
				return true;
			}
			case R.id.FRAGMENTLEADLOGIN_password_editext: {
				FRAGMENTLEADLOGIN_password_editext.postDelayed(new Runnable() {
					public void run() {
						FRAGMENTLEADLOGIN_password_editext.requestFocus();
						keyboard.showSoftInput(FRAGMENTLEADLOGIN_password_editext, 0);
					}
				}, 50);
				return true;
			}
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// ChangeFocus runs before dispatch so String_username and String_password hold the current
		// trimmed text when CheckUP reads them; without it they could still be null from
		// LoadAccount.
		ChangeFocus();
		switch (v.getId()) {
		case R.id.FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image: {
			Log.d(TAG, "menu click");
			// Toggle first, then send; the new flag value picks FRAGMENT_MENU or FRAGMENT_DUMMY in
			// HandleMentEvent.
			Menuopen = !Menuopen;
			HandleMentEvent();
			break;
		}
		case R.id.FRAGMENTLEADLOGIN_login_part2_login: {
			Log.d(TAG, "FRAGMENTLEADLOGIN_login_part2_login click");
			CheckUP();
			break;
		}
		case R.id.FRAGMENTLEADLOGIN_login_part3_createaccount: {
			Log.d(TAG, "FRAGMENTLEADLOGIN_login_part3_createaccount click");
			HandleEvent("FRAGMENT_CREATEACCOUNT");
			break;
		}
		}
	}

	private void CheckUP() {
		// Local check only: the account needs at least one character and the password at least
		// three, after trimming; for example, password "ab" gets the password toast and "abc" goes
		// to the server.
		if (String_username.length() < 1) {
			Toast.makeText(context, "Please enter valid Account.", Toast.LENGTH_SHORT).show();
		} else if (String_password.length() < 3) {
			Toast.makeText(context, "Please enter valid Password.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Logging in please wait.", Toast.LENGTH_SHORT).show();
			LoginToAccount();
		}
	}

	private void LoginToAccount() {
		// The network call runs off the UI thread, and all feedback from it goes through
		// ToastToUi.
		new Thread(new Runnable() {
			public void run() {
				String data = Service_Main.UserGetDataFromServer(String_username, String_password);
				if (data != null) {
					Log.d(TAG, data);
					// The reply is matched by substring in this order, so the first marker found
					// wins; a reply holding both TOWER_LOGIN_SUCCESS and LOGIN_INVALID counts as a
					// tower login. A null reply and unmatched text both give the timeout message.
					if (data.contains("TOWER_LOGIN_SUCCESS")) {
						StartAccount("TOWER_LOGIN_SUCCESS", data);
					} else if (data.contains("REFERRAL_LOGIN_SUCCESS")) {
						StartAccount("REFERRAL_LOGIN_SUCCESS", data);
					} else if (data.contains("LOGIN_INVALID")) {
						ToastToUi("Your account or password is incorrect.");
					} else if (data.contains("INVALIDPARAMETERSACCOUNT")) {
						ToastToUi("Account must be between 2 and 20 characters.");
					} else if (data.contains("INVALIDPARAMETERSPASSWORD")) {
						ToastToUi("Password must be between 3 and 20 characters.");
					} else if (data.contains("NON_SUPER_USER")) {
						ToastToUi("Your account isn't a super user.");
					} else {
						ToastToUi("Something went wrong you may have timed out.");
					}
				} else {
					ToastToUi("Something went wrong you may have timed out.");
				}
			}
		}).start();
	}

	private void ToastToUi(final String text) {
		// Toasts must be shown on the UI thread, so calls from the login thread are posted to the
		// activity.
		mainAct.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs on the login thread; type picks the next screen and data is the whole server reply.
	 */
	private void StartAccount(String type, String data) {
		SaveAccount();
		ToastToUi("Login complete.");
		Database_Main db = new Database_Main(context);
		// Retries every 50 ms until openWriteDB returns non-null, blocking the login thread
		// meanwhile.
		while (db.openWriteDB(TAG) == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {

			}
		}
		// Remove the current main table to be replaced
		db.removeMainTable();
		// send the server info to the table
		try {
			// If parsing fails, the table stays removed and the error toast shows, but the
			// database is still closed and the screen change below still happens.
			db.addingJsonToTable(data);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastToUi("Error parsing json.");
		}
		db.close(TAG);
		// contentEquals compares against the exact markers passed in by LoginToAccount.
		if (type.contentEquals("TOWER_LOGIN_SUCCESS")) {
			HandleEvent("FRAGMENT_TOWERACCOUNT");
		} else if (type.contentEquals("REFERRAL_LOGIN_SUCCESS")) {
			HandleEvent("FRAGMENT_REFERRALACCOUNT");
		}
	}

	private void SaveAccount() {
		SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsE = prefs.edit();
		prefsE.putString("UserAccount", String_username);
		prefsE.putString("UserPassword", String_password);
		// commit writes synchronously; here it runs on the login thread.
		prefsE.commit();
	}

	/**
	 * Saves the field text, hides the keyboard for whichever field had focus, clears that focus
	 * and returns it to the root; it runs before every click and on Done or back.
	 */
	public void ChangeFocus() {
		StoreStrings();
		if (FRAGMENTLEADLOGIN_login_edittext.hasFocus()) {
			keyboard.hideSoftInputFromWindow(FRAGMENTLEADLOGIN_login_edittext.getWindowToken(), 0);
			FRAGMENTLEADLOGIN_login_edittext.clearFocus();
		} else if (FRAGMENTLEADLOGIN_password_editext.hasFocus()) {
			keyboard.hideSoftInputFromWindow(FRAGMENTLEADLOGIN_password_editext.getWindowToken(), 0);
			FRAGMENTLEADLOGIN_password_editext.clearFocus();
		}
		FRAGMENTLEADLOGIN.requestFocus();
	}

	private void MenuWasRemoved() {
		Menuopen = false;
	}

	private void StoreStrings() {
		// Trimming means "  bob " is stored and sent as "bob".
		String_username = FRAGMENTLEADLOGIN_login_edittext.getText().toString().trim();
		String_password = FRAGMENTLEADLOGIN_password_editext.getText().toString().trim();
	}

	private void CheckToCloseMenu() {
		if (Menuopen) {
			Menuopen = !Menuopen;
			HandleMentEvent();
		}
	}

	/**
	 * Sends a fragment change for the menu container, with DATA as {fragment name, transition,
	 * container}: FRAGMENT_DUMMY when closing and FRAGMENT_MENU when opening.
	 */
	private void HandleMentEvent() {
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LOGIN");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		if (!Menuopen) {
			String data[] = { "FRAGMENT_DUMMY", "FRAGMENTCHANGE_SLIDEMENU", "CONTAINERMENU" };
			Data.putStringArray("DATA", data);
		} else if (Menuopen) {
			String data[] = { "FRAGMENT_MENU", "FRAGMENTCHANGE_SLIDEMENU", "CONTAINERMENU" };
			Data.putStringArray("DATA", data);
		}
		ObjectSender(Data);
	}

	private void HandleEvent(String name) {
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LOGIN");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		// An unknown name leaves DATA unset, but the event is still sent.
		if (name.equals("FRAGMENT_CREATEACCOUNT")) {
			String data[] = { "FRAGMENT_CREATEACCOUNT", "FRAGMENTCHANGE_INFROMRIGHT", "CONTAINER" };
			Data.putStringArray("DATA", data);
		} else if (name.equals("FRAGMENT_TOWERACCOUNT")) {
			String data[] = { "FRAGMENT_TOWERACCOUNT", "FRAGMENTCHANGE_FADE", "CONTAINER" };
			Data.putStringArray("DATA", data);
		} else if (name.equals("FRAGMENT_REFERRALACCOUNT")) {
			String data[] = { "FRAGMENT_REFERRALACCOUNT", "FRAGMENTCHANGE_FADE", "CONTAINER" };
			Data.putStringArray("DATA", data);
		}
		ObjectSender(Data);
	}
}
