/*
 * Shows an account-creation form, checks the entered values locally and, if they pass, sends them
 * to Service_Main on a background thread. The fragment talks to its host Activity_Main through
 * Bundle messages: it registers on view creation, unregisters on view destruction, reacts to a
 * back-press message and sends close-app and fragment-change messages. Taps on the background or
 * either button call ChangeFocus, which copies the trimmed text of every field into String fields
 * before moving focus; CheckUP and CreateNewAccount read only those copies. On a success reply the
 * login and password are saved to SharedPreferences and the form is cleared on the UI thread.
 */
package com.dratelix.cashforjunkcars;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dratelix.helper.Service_Main;
import com.dratelix.helper.Sub_EditText;

/**
 * The lint suppression covers the OnTouchListener below, which consumes touches on the text fields
 * and never calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class Fragment_CreateAccount extends Fragment implements Activity_Main.ObjectInterface, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "FragmentCreateAccount";
    /**
     * Name of the private SharedPreferences file where a created account's login and password are
     * stored under the keys UserAccount and UserPassword.
     */
    private static final String DATA_FILE = "DATA_FILE";
    private ViewGroup viewgroup;
    private Activity_Main mainAct;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView sets it to the
     * application context, and it serves toasts, the keyboard service and preferences.
     */
    private static Context context;

    /**
     * Entry point for Bundle messages from the host; only TYPE EVENT_BACKPRESS is acted on and
     * other types are ignored. The bundle must carry a TYPE string, because a missing one makes
     * getString return null and equals then throws.
     */
    public void ObjectReceiver(Bundle Data) {
        Log.d(TAG, "FragmentReceivedData");
        if (Data.getString("TYPE").equals("EVENT_BACKPRESS")) {
            CloseEvent();
        }
    }

    /**
     * Routes an outgoing Bundle to the host, so mainAct must already have been set by
     * onCreateView.
     */
    public void ObjectSender(Bundle Data) {
        mainAct.ObjectReciver(Data);
    }

    /**
     * Adds this fragment to the host's receivers (passing 1 as the second argument) or removes it;
     * both calls dereference mainAct.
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
        // Unregistering here stops the host from routing messages to a fragment whose views are
        // gone.
        Instance(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // mainAct has to be set before Instance(true), which uses it; the cast throws
        // ClassCastException if the host activity is not an Activity_Main.
        mainAct = (Activity_Main) getActivity();
        Instance(true);
        viewgroup = (ViewGroup) inflater.inflate(R.layout.fragment_lead_createaccount, container, false);
        // context is assigned before InitializeFragment because that method gets the
        // InputMethodManager from it.
        context = mainAct.getApplicationContext();
        InitializeFragment();
        return viewgroup;
    }

    /**
     * Back press sends two messages in order: EVENT_CLOSEAPP with DATA false, then a fragment
     * change to the login screen. The change uses the same three-element DATA array as
     * HandleEvent.
     */
    private void CloseEvent() {
        Bundle Data = new Bundle();
        Data.putString("OBJECT", "FRAGMENT_CREATEACCOUNT");
        Data.putString("TYPE", "EVENT_CLOSEAPP");
        Data.putBoolean("DATA", false);
        ObjectSender(Data);

        Bundle changeData = new Bundle();
        changeData.putString("OBJECT", "FRAGMENT_CREATEACCOUNT");
        changeData.putString("TYPE", "EVENT_FRAGMENTCHANGE");
        // Array order is target fragment, transition, container, matching what HandleEvent builds
        // for FRAGMENT_LOGIN.
        changeData.putStringArray("DATA", new String[] { "FRAGMENT_LOGIN", "FRAGMENTCHANGE_INFROMLEFT", "CONTAINER" });
        ObjectSender(changeData);
    }

    /**
     * Root view that takes focus whenever a field gives it up, and whose touches clear field
     * focus.
     */
    private View FRAGMENTLEADCREATACCOUNT;
    private InputMethodManager keyboard;

    private Sub_EditText FRAGMENTLEADCREATACCOUNT_login_edittext;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_password_editext;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_password2_editext;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_firstname_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_lastname_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_company_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_address_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_email_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_phone_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_city_et;
    private Sub_EditText FRAGMENTLEADCREATACCOUNT_state_et;

    private View FRAGMENTLEADCREATACCOUNT_Scroller_LL;
    private Button FRAGMENTLEADCREATACCOUNT_login_part2_createaccount;
    private ImageView FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image;

    private void InitializeFragment() {
        FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image = (ImageView) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image);
        FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image.setOnClickListener(this);
        FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
        // The keyboard manager is kept for later show and hide calls from onTouch and ChangeFocus.
        keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        FRAGMENTLEADCREATACCOUNT = viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT);
        // Focusing the root first means no text field starts with focus.
        FRAGMENTLEADCREATACCOUNT.requestFocus();

        FRAGMENTLEADCREATACCOUNT_Scroller_LL = viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_Scroller_LL);
        // Touches on the scrolling content clear focus just like touches on the root.
        FRAGMENTLEADCREATACCOUNT_Scroller_LL.setOnTouchListener(this);

        FRAGMENTLEADCREATACCOUNT_login_edittext = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_login_edittext);
        FRAGMENTLEADCREATACCOUNT_password_editext = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_password_editext);
        FRAGMENTLEADCREATACCOUNT_password2_editext = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_password2_editext);
        FRAGMENTLEADCREATACCOUNT_firstname_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_firstname_et);
        FRAGMENTLEADCREATACCOUNT_lastname_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_lastname_et);
        FRAGMENTLEADCREATACCOUNT_company_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_company_et);
        FRAGMENTLEADCREATACCOUNT_address_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_address_et);
        FRAGMENTLEADCREATACCOUNT_email_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_email_et);
        FRAGMENTLEADCREATACCOUNT_phone_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_phone_et);
        // Phone field keeps digits only, at most 11 of them
        FRAGMENTLEADCREATACCOUNT_phone_et.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Strips every non-digit and then cuts to 11 characters. Each replace fires this
            // watcher again, and the loop stops once the text is all digits and at most 11 long.
            // Example: "+1 (555) 123-45678" becomes "155512345678" (12 digits), and the nested
            // pass trims it to "15551234567".
            public void afterTextChanged(Editable s) {
                String text = s.toString().replaceAll("[^0-9]", "");
                if(!text.contentEquals(s.toString())) {
                    Log.d(TAG, "Text was different and needed replaced = " + text);
                    s.replace(0, s.length(), text);
                }
                if(s.length() > 11) {
                	s.replace(11, s.length(), "");
                }
            }
        });
        FRAGMENTLEADCREATACCOUNT_city_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_city_et);
        FRAGMENTLEADCREATACCOUNT_state_et = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_state_et);

        // Touch listeners on the root and the text fields; onTouch uses each view's id to decide
        // what to do.
        FRAGMENTLEADCREATACCOUNT.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_password2_editext.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_login_edittext.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_password_editext.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_firstname_et.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_lastname_et.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_company_et.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_address_et.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_email_et.setOnTouchListener(this);
        FRAGMENTLEADCREATACCOUNT_phone_et.setOnTouchListener(this);

        FRAGMENTLEADCREATACCOUNT_login_part2_createaccount = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADCREATACCOUNT_login_part2_createaccount);

        FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image.setOnClickListener(this);
        FRAGMENTLEADCREATACCOUNT_login_part2_createaccount.setOnClickListener(this);
    }

    /**
     * Acts only on ACTION_UP and always returns true. Because the event is consumed, the text
     * fields' own touch handling does not run, and focus and keyboard are handled here instead.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP :
                Log.d(TAG, "TOUCHUP");
                switch (v.getId()) {
                    // A tap on empty background hides the keyboard and saves the field text
                    // through ChangeFocus.
                    case R.id.FRAGMENTLEADCREATACCOUNT :
                        Log.d(TAG, "FRAGMENTLEADCREATACCOUNT");
                        ChangeFocus();
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_Scroller_LL :
                        Log.d(TAG, "FRAGMENTLEADCREATACCOUNT_Scroller_LL");
                        ChangeFocus();
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_login_edittext :
                        // Focus and the soft keyboard are requested 50 ms later through the view's
                        // own message queue rather than during the touch event itself; every field
                        // case below repeats this pattern.
                        FRAGMENTLEADCREATACCOUNT_login_edittext.postDelayed(new Runnable() {
                            public void run() {
                                FRAGMENTLEADCREATACCOUNT_login_edittext.requestFocus();
                                keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_login_edittext, 0);
                            }
                        }, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_password_editext :
                        FRAGMENTLEADCREATACCOUNT_password_editext.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_password_editext.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_password_editext, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_password2_editext :
                        FRAGMENTLEADCREATACCOUNT_password2_editext.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_password2_editext.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_password2_editext, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_email_et :
                        FRAGMENTLEADCREATACCOUNT_email_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_email_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_email_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_firstname_et :
                        FRAGMENTLEADCREATACCOUNT_firstname_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_firstname_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_firstname_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_lastname_et :
                        FRAGMENTLEADCREATACCOUNT_lastname_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_lastname_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_lastname_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_company_et :
                        FRAGMENTLEADCREATACCOUNT_company_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_company_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_company_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_address_et :
                        FRAGMENTLEADCREATACCOUNT_address_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_address_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_address_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_city_et :
                        FRAGMENTLEADCREATACCOUNT_city_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_city_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_city_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_state_et :
                        FRAGMENTLEADCREATACCOUNT_state_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_state_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_state_et, 0);
                        }}, 50);
                    break;
                    case R.id.FRAGMENTLEADCREATACCOUNT_phone_et :
                        FRAGMENTLEADCREATACCOUNT_phone_et.postDelayed(new Runnable() {  public void run() {
                            FRAGMENTLEADCREATACCOUNT_phone_et.requestFocus();
                            keyboard.showSoftInput(FRAGMENTLEADCREATACCOUNT_phone_et, 0);
                        }}, 50);
                    break;
                }
            break;
        }
        return true;
    }

    /**
     * Saves the text first, then finds the focused field in a fixed order, hides the keyboard
     * using that field's window token and clears its focus. At most one branch runs. When no field
     * has focus, only the save and the root focus happen.
     */
    public void ChangeFocus() {
        // Must run before any focus change, because onClick relies on it to fill Account, Password
        // and the rest before CheckUP reads them.
        StoreStrings();
        if(FRAGMENTLEADCREATACCOUNT_login_edittext.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_login_edittext.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_login_edittext.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_password_editext.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_password_editext.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_password_editext.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_password2_editext.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_password2_editext.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_password2_editext.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_firstname_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_firstname_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_firstname_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_lastname_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_lastname_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_lastname_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_company_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_company_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_company_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_address_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_address_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_address_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_email_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_email_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_email_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_phone_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_phone_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_phone_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_city_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_city_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_city_et.clearFocus();
        } else if(FRAGMENTLEADCREATACCOUNT_state_et.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTLEADCREATACCOUNT_state_et.getWindowToken(), 0);
            FRAGMENTLEADCREATACCOUNT_state_et.clearFocus();
        }
        // Giving focus back to the root keeps a cleared field from receiving focus again.
        FRAGMENTLEADCREATACCOUNT.requestFocus();
    }

    /**
     * Trimmed copies of the fields, written by StoreStrings. They are null before the first copy
     * and again after CLearEverything.
     */
    private String Account;
    private String Password;
    private String Password2;
    private String FirstName;
    private String LastName;
    private String Company;
    private String Address;
    private String Email;
    private String Phone;
    private String City;
    private String State;

    /**
     * Every value is trimmed, so "  bob " is stored as "bob"; Phone is already digits only because
     * of the watcher on the phone field.
     */
    private void StoreStrings() {
        Account = FRAGMENTLEADCREATACCOUNT_login_edittext.getText().toString().trim();
        Password = FRAGMENTLEADCREATACCOUNT_password_editext.getText().toString().trim();
        Password2 = FRAGMENTLEADCREATACCOUNT_password2_editext.getText().toString().trim();
        FirstName = FRAGMENTLEADCREATACCOUNT_firstname_et.getText().toString().trim();
        LastName = FRAGMENTLEADCREATACCOUNT_lastname_et.getText().toString().trim();
        Company = FRAGMENTLEADCREATACCOUNT_company_et.getText().toString().trim();
        Address = FRAGMENTLEADCREATACCOUNT_address_et.getText().toString().trim();
        Email = FRAGMENTLEADCREATACCOUNT_email_et.getText().toString().trim();
        Phone = FRAGMENTLEADCREATACCOUNT_phone_et.getText().toString().trim();
        City = FRAGMENTLEADCREATACCOUNT_city_et.getText().toString().trim();
        State = FRAGMENTLEADCREATACCOUNT_state_et.getText().toString().trim();
    }

    /**
     * ChangeFocus runs before the switch so that both buttons act on freshly copied field values.
     */
    public void onClick(View v) {
        ChangeFocus();
        switch(v.getId()) {
            case R.id.FRAGMENTLEADCREATACCOUNT_ACTIONBAR_RL1_Image : {
                Log.d(TAG, "back click");
                HandleEvent("FRAGMENT_LOGIN");
            }
            break;
            case R.id.FRAGMENTLEADCREATACCOUNT_login_part2_createaccount : {
                Log.d(TAG, "submit click");
                CheckUP();
            }
            break;
        }
    }

    private void CheckUP() {
        if(Account.length() < 2) {
            Toast.makeText(context, "Account must be between 2 and 20 characters.", Toast.LENGTH_SHORT).show();
        } else if(Password.length() < 3) {
            Toast.makeText(context, "Password must be between 3 and 20 characters.", Toast.LENGTH_SHORT).show();
        } else if(!Password.contentEquals(Password2)) {
            Toast.makeText(context, "Password must match.", Toast.LENGTH_SHORT).show();
        } else if(!Patterns.EMAIL_ADDRESS.matcher(Email).matches()) {
            Toast.makeText(context, "Please enter valid Email.", Toast.LENGTH_SHORT).show();
        } else if(FirstName.length() < 1) {
            Toast.makeText(context, "Please enter valid First Name.", Toast.LENGTH_SHORT).show();
        } else if(LastName.length() < 1) {
            Toast.makeText(context, "Please enter valid Last Name.", Toast.LENGTH_SHORT).show();
        } else if(Phone.length() < 10) {
            Toast.makeText(context, "Please enter 10 digit number.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Creating account please wait.", Toast.LENGTH_SHORT).show();
            CreateNewAccount();
        }
    }

    /**
     * Runs the service call on a new thread so the UI thread is not blocked. The reply is matched
     * by substring in a fixed order, and a null or unknown reply gives the same timeout toast. All
     * UI work from this thread goes through runOnUiThread.
     */
    private void CreateNewAccount() {
        new Thread(new Runnable() { public void run() {
            // The snapshot fields are read from the background thread when the thread starts;
            // Password2 is not sent.
            String data = Service_Main.UserCreateAccount(Account, Password, Email, FirstName, LastName, Company, Address, Phone, City, State);
            if(data != null) {
                Log.d(TAG, data);
                if(data.contains("ACCOUNTCREATEDSUCCESS")) {
                    // commit writes synchronously, which is acceptable here because this code runs
                    // off the UI thread.
                    SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsE = prefs.edit();
                    prefsE.putString("UserAccount", Account);
                    prefsE.putString("UserPassword", Password);
                    prefsE.commit();

                    // Both calls post to the UI thread in order, so the fields are cleared before
                    // the success toast appears.
                    CLearEverything();
                    ToastToUi("Account created.");
                } else if(data.contains("ACCOUNTALREADYEXISTS")) {
                    ToastToUi("The account already exists.");
                } else if(data.contains("INVALIDPARAMETERSUSERNAME")) {
                    ToastToUi("Account must be between 2 and 20 characters.");
                } else if(data.contains("INVALIDPARAMETERSPASSWORD")) {
                    ToastToUi("Password must be between 2 and 20 characters.");
                } else if(data.contains("INVALIDPARAMETERSFIRSTNAME")) {
                    ToastToUi("Firstname must be between 1 and 20 characters.");
                } else if(data.contains("INVALIDPARAMETERSLASTNAME")) {
                    ToastToUi("Lastname must be between 1 and 20 characters.");
                } else if(data.contains("INVALIDPARAMETERSEMAIL")) {
                    ToastToUi("Email must be between 2 and 70 characters.");
                } else if(data.contains("INVALIDPARAMETERSPHONE")) {
                    ToastToUi("Please use 10 digit phone number.");
                } else {
                    ToastToUi("Something went wrong you may have timed out.");
                }
            } else {
                ToastToUi("Something went wrong you may have timed out.");
            }
        }}).start();
    }

    /**
     * Posts to the UI thread to empty every field and null every copied value. Clearing the phone
     * field fires its watcher, which has nothing to strip. A later submit still works because
     * onClick copies the fields again before CheckUP.
     */
    protected void CLearEverything() {
        mainAct.runOnUiThread(new Runnable() { public void run() {
            FRAGMENTLEADCREATACCOUNT_login_edittext.setText("");
            FRAGMENTLEADCREATACCOUNT_password_editext.setText("");
            FRAGMENTLEADCREATACCOUNT_password2_editext.setText("");
            FRAGMENTLEADCREATACCOUNT_firstname_et.setText("");
            FRAGMENTLEADCREATACCOUNT_lastname_et.setText("");
            FRAGMENTLEADCREATACCOUNT_company_et.setText("");
            FRAGMENTLEADCREATACCOUNT_address_et.setText("");
            FRAGMENTLEADCREATACCOUNT_email_et.setText("");
            FRAGMENTLEADCREATACCOUNT_phone_et.setText("");
            FRAGMENTLEADCREATACCOUNT_city_et.setText("");
            FRAGMENTLEADCREATACCOUNT_state_et.setText("");
            Account = null;
            Password = null;
            Password2 = null;
            FirstName = null;
            LastName = null;
            Company = null;
            Address = null;
            Email = null;
            Phone = null;
            City = null;
            State = null;
        }});
    }

    /**
     * Lets the background thread show a toast by posting it to the UI thread through mainAct.
     */
    private void ToastToUi(final String text) {
        mainAct.runOnUiThread(new Runnable() { public void run() {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }});
    }

    /**
     * Builds a fragment-change message. Only the name FRAGMENT_LOGIN gets a DATA array, so any
     * other name sends the bundle without DATA.
     */
    private void HandleEvent(String name) {
        Bundle Data = new Bundle();
        Data.putString("OBJECT", "FRAGMENT_CREATEACCOUNT");
        Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
        if(name.equals("FRAGMENT_LOGIN")) {
            Data.putStringArray("DATA", new String[] { "FRAGMENT_LOGIN", "FRAGMENTCHANGE_INFROMLEFT", "CONTAINER" });
        }
        ObjectSender(Data);
    }
}
