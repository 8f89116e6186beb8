/*
 * Shows one lead in detail and lets the user change its status, points and tower notes, or call,
 * text or map the lead. onCreateView registers the fragment with the hosting Activity_Main, takes
 * the lead from mainAct.LeadFullItem, fills the views from it and reads the stored account and
 * password. Each edit updates that lead object and passes it to UpdateServer. UpdateServer writes
 * it to the local database and then sends it through Service_Main on a background thread.
 * Navigation leaves as Bundles sent through ObjectSender, and a back press arriving through
 * ObjectReceiver produces the same change to the account screen.
 */
package com.dratelix.cashforjunkcars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.LeadItem;
import com.dratelix.helper.Service_Main;
import com.dratelix.helper.Sub_EditText;

/**
 * Acts as a message receiver for Activity_Main and as the click and touch listener for its own
 * views, so onClick and onTouch tell sources apart by view id.
 */
public class Fragment_LeadFullPost extends Fragment implements
        Activity_Main.ObjectInterface, View.OnClickListener,
        View.OnTouchListener {
    private final static String TAG = "FragmentLeadFullPost";
    private Activity_Main mainAct;
    private ViewGroup viewgroup;
    private static Context context;
    private ImageView FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image;
    private InputMethodManager keyboard;
    private TextView FRAGMENTTOWERFULL_PostId;
    private TextView POSTDATE;
    private TextView FRAGMENTTOWERFULL_ReferralAccount, FRAGMENTTOWERFULL_Year,
            FRAGMENTTOWERFULL_Make, FRAGMENTTOWERFULL_Model, FRAGMENTTOWERFULL_Title,
            FRAGMENTTOWERFULL_Issue, FRAGMENTTOWERFULL_ExtraInfo, FRAGMENTTOWERFULL_Ip,
            FRAGMENTTOWERFULL_CustomerNotes;
    private View FRAGMENTTOWERFULL_Scroller_LL;
    private View FRAGMENTTOWERFULL;
    private Sub_EditText FRAGMENTTOWERFULL_TowerNotes;
    private Button FRAGMENTTOWERFULL_Status, FRAGMENTTOWERFULL_Phone1, FRAGMENTTOWERFULL_Phone2, FRAGMENTTOWERFULL_Location, FRAGMENTTOWERFULL_Points;
    /**
     * Holds the same object as mainAct.LeadFullItem, not a copy, so the setters called on edits
     * change the lead the activity holds.
     */
    private LeadItem currentitem;
    /**
     * Items of the most recently built dialog; each dialog listener indexes this field when an
     * item is chosen, so it must still hold that dialog's items.
     */
    private String[] array;
    /**
     * Name of the SharedPreferences file that InitializeStored reads the credentials from.
     */
    private static final String DATA_FILE = "DATA_FILE";
    /**
     * Null when nothing is stored under the key; passed unchanged to
     * Service_Main.AdminUpdateServer with each update.
     */
    private String String_account, String_password;

    // ----------------OBJECT TO BACK TO FRAGMENT STUFF----------------
    @Override
    public void ObjectReceiver(Bundle Data) {
        Log.d(TAG, "FragmentReceivedData");
        // A back press does not use default back handling; it leads to the account screen through
        // CloseEvent.
        if (Data.getString("TYPE").equals("EVENT_BACKPRESS")) {
            CloseEvent();
        }
    }

    public void ObjectSender(Bundle Data) {
        mainAct.ObjectReciver(Data);
    }

    /**
     * Called with true in onCreateView and with false in onDestroyView, so the activity forwards
     * messages only while this view exists.
     */
    private void Instance(boolean setting) {
        if (setting) {
            mainAct.registerObject(this, 1);
        } else {
            mainAct.unregisterObject(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Leaving the screen (back or the action bar icon) saves notes still being typed.
        ChangeFocus();
        Instance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // getActivity must return an Activity_Main here, or the cast throws ClassCastException.
        mainAct = (Activity_Main) getActivity();
        Instance(true);
        // context is static, so it is shared by every instance; the most recently created view
        // replaces it.
        viewgroup = (ViewGroup) inflater.inflate(
                R.layout.fragment_tower_full_item, container, false);
        // Must be set before InitializeFragment and InitializeStored, which use it for the
        // keyboard service and the preferences.
        context = mainAct.getApplicationContext();
        InitializeFragment();
        InitializeStored();

        return viewgroup;
    }

    // ----------------ON TOUCH STUFF----------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, MotionEvent event) {

        // Every event is consumed (true is returned on all paths), so the notes field's own touch
        // handling never runs; it gains focus only through the delayed request below.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "TOUCHUP");
                switch (view.getId()) {

                    // A touch on the background ends note editing and saves any notes being typed.
                    case R.id.FRAGMENTTOWERFULL:
                        Log.d(TAG, "FRAGMENTTOWERFULL");
                        ChangeFocus();
                        return true;

                    case R.id.FRAGMENTTOWERFULL_TowerNotes:
                        // focus the notes and show the keyboard after a short delay
                        FRAGMENTTOWERFULL_TowerNotes.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FRAGMENTTOWERFULL_TowerNotes.requestFocus();
                                keyboard.showSoftInput(FRAGMENTTOWERFULL_TowerNotes, 0);
                            }
                        }, 50);
                        return true;

                    default:

                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Sends two messages in order: first EVENT_CLOSEAPP carrying false, then the same fragment
     * change to FRAGMENT_TOWERACCOUNT that HandleEvent sends for the action bar icon.
     */
    private void CloseEvent() {
        Bundle Data = new Bundle();

        // -----send close app event-----
        Data.putString("OBJECT", "FRAGMENT_LEADFULLPOST");
        Data.putString("TYPE", "EVENT_CLOSEAPP");
        Data.putBoolean("DATA", false);
        ObjectSender(Data);

        // -----send close fragment event-----
        Bundle Data2 = new Bundle();
        Data2.putString("OBJECT", "FRAGMENT_LEADFULLPOST");
        Data2.putString("TYPE", "EVENT_FRAGMENTCHANGE");
        Data2.putStringArray("DATA", new String[]{"FRAGMENT_TOWERACCOUNT",
                "FRAGMENTCHANGE_INFROMLEFT", "CONTAINER"});
        ObjectSender(Data2);
    }

    /**
     * Runs after InitializeFragment, but only UpdateServer reads these values, and it runs later
     * on user edits.
     */
    private void InitializeStored() {
        SharedPreferences prefs = context.getSharedPreferences(DATA_FILE,
                Context.MODE_PRIVATE);
        String_account = prefs.getString("UserAccount", null);
        String_password = prefs.getString("UserPassword", null);
    }

    // ----------------INITIALIZATION STUFF----------------
    @SuppressLint("ClickableViewAccessibility")
    private void InitializeFragment() {
        // The activity must have set LeadFullItem before this fragment is shown; every field read
        // below dereferences it.
        currentitem = mainAct.LeadFullItem;

        FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image);
        FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image.setOnClickListener(this);
        FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
        keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        FRAGMENTTOWERFULL = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL);
        // Gives the root view focus at start, so the notes field starts unfocused and ChangeFocus
        // does not save notes that were never edited.
        FRAGMENTTOWERFULL.requestFocus();
        FRAGMENTTOWERFULL_TowerNotes = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_TowerNotes);

        FRAGMENTTOWERFULL.setOnTouchListener(this);
        FRAGMENTTOWERFULL_TowerNotes.setOnTouchListener(this);

        FRAGMENTTOWERFULL_Scroller_LL = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Scroller_LL);
        FRAGMENTTOWERFULL_Scroller_LL.setOnClickListener(this);

        POSTDATE = viewgroup.findViewById(R.id.POSTDATE);
        FRAGMENTTOWERFULL_PostId = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_PostId);
        FRAGMENTTOWERFULL_ReferralAccount = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_ReferralAccount);
        FRAGMENTTOWERFULL_Year = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Year);
        FRAGMENTTOWERFULL_Make = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Make);
        FRAGMENTTOWERFULL_Model = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Model);
        FRAGMENTTOWERFULL_Title = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Title);
        FRAGMENTTOWERFULL_Issue = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Issue);
        FRAGMENTTOWERFULL_ExtraInfo = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_ExtraInfo);
        FRAGMENTTOWERFULL_Ip = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Ip);
        FRAGMENTTOWERFULL_CustomerNotes = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_CustomerNotes);

        FRAGMENTTOWERFULL_Status = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Status);
        FRAGMENTTOWERFULL_Phone1 = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Phone1);
        FRAGMENTTOWERFULL_Phone2 = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Phone2);
        FRAGMENTTOWERFULL_Location = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Location);
        FRAGMENTTOWERFULL_Points = viewgroup.findViewById(R.id.FRAGMENTTOWERFULL_Points);

        FRAGMENTTOWERFULL_Status.setOnClickListener(this);
        FRAGMENTTOWERFULL_Phone1.setOnClickListener(this);
        FRAGMENTTOWERFULL_Phone2.setOnClickListener(this);
        FRAGMENTTOWERFULL_Location.setOnClickListener(this);
        FRAGMENTTOWERFULL_Points.setOnClickListener(this);

        // Each field is set only when its value is non-null; otherwise the layout's default text
        // stays.
        if (currentitem.getTowernotes() != null)
            FRAGMENTTOWERFULL_TowerNotes.setText(currentitem.getTowernotes());

        if (currentitem.getserverID() != null)
            FRAGMENTTOWERFULL_PostId.setText(currentitem.getserverID());

        if (currentitem.getReferral_account() != null)
            FRAGMENTTOWERFULL_ReferralAccount.setText(currentitem.getReferral_account());

        // The year is shown only if it parses as an integer above 1000. For example, "1998" is
        // shown and "98" is not. "abc" throws NumberFormatException, which is caught, so the
        // default text stays.
        if (currentitem.getYear() != null) {
            try {
                if (Integer.valueOf(currentitem.getYear()) > 1000)
                    FRAGMENTTOWERFULL_Year.setText(currentitem.getYear());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (currentitem.getMake() != null)
            FRAGMENTTOWERFULL_Make.setText(currentitem.getMake());

        if (currentitem.getModel() != null)
            FRAGMENTTOWERFULL_Model.setText(currentitem.getModel());

        if (currentitem.getTitle() != null)
            FRAGMENTTOWERFULL_Title.setText(currentitem.getTitle());

        if (currentitem.getIssue() != null)
            FRAGMENTTOWERFULL_Issue.setText(currentitem.getIssue());

        if (currentitem.getExtra() != null)
            FRAGMENTTOWERFULL_ExtraInfo.setText(currentitem.getExtra());

        if (currentitem.getIp() != null)
            FRAGMENTTOWERFULL_Ip.setText(currentitem.getIp());

        if (currentitem.getCustomernotes() != null)
            FRAGMENTTOWERFULL_CustomerNotes.setText(currentitem.getCustomernotes());

        if (currentitem.getStatus() != null)
            FRAGMENTTOWERFULL_Status.setText(currentitem.getStatus());

        if (currentitem.getPhone1() != null)
            FRAGMENTTOWERFULL_Phone1.setText(currentitem.getPhone1());

        if (currentitem.getPhone2() != null)
            FRAGMENTTOWERFULL_Phone2.setText(currentitem.getPhone2());

        // A location of three characters or fewer, such as "NY", is replaced by the placeholder
        // text, and the Location click handler checks for that text.
        if (currentitem.getLocation() != null && currentitem.getLocation().length() > 3)
            FRAGMENTTOWERFULL_Location.setText(currentitem.getLocation());
        else
            FRAGMENTTOWERFULL_Location.setText("No location available");


        // Points are shown with a prefix, so "3" becomes "Point value: 3".
        if (currentitem.getPoints() != null)
            FRAGMENTTOWERFULL_Points.setText("Point value: " + currentitem.getPoints());

        if (currentitem.getDate() != null)
            POSTDATE.setText(currentitem.getDate());

        // Only a status exactly equal to "New" gets the green background. The status dialog
        // repeats this rule after each choice.
        if (currentitem.getStatus() != null && currentitem.getStatus().contentEquals("New"))
            FRAGMENTTOWERFULL_Status.setBackgroundResource(R.drawable.button_green);
        else
            FRAGMENTTOWERFULL_Status.setBackgroundResource(R.drawable.button_submit);

    }

    /**
     * Called on touches of the root view, on scroller clicks and from onDestroyView. It saves only
     * while the notes field has focus, so the notes are sent even if their text did not change,
     * and empty text is stored as "". Focus always returns to the root view.
     */
    public void ChangeFocus() {

        if (FRAGMENTTOWERFULL_TowerNotes.hasFocus()) {
            keyboard.hideSoftInputFromWindow(FRAGMENTTOWERFULL_TowerNotes.getWindowToken(), 0);
            FRAGMENTTOWERFULL_TowerNotes.clearFocus();
            // The text is trimmed before storing, so "  call back  " is saved as "call back".
            currentitem.setTowernotes(FRAGMENTTOWERFULL_TowerNotes.getText().toString().trim());
            UpdateServer(currentitem, "towernotes");
        }
        FRAGMENTTOWERFULL.requestFocus();
    }

    /**
     * Starts a new thread for each call, so quick edits run in parallel and nothing here fixes
     * which finishes first. The thread reads the item's fields when it runs, not when UpdateServer
     * is called. The local database is written before the server request, and the server's reply
     * is only logged.
     */
    private void UpdateServer(final LeadItem item, final String what) {
        new Thread(new Runnable() {

            public void run() {
                final Database_Main DBM = new Database_Main(context);
                // Retries every 50 ms until a writable database is returned, with no limit; an
                // interrupt is ignored and the loop keeps retrying.
                while (DBM.openWriteDB(TAG) == null) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
                DBM.UpdateMainTable(item);
                DBM.close(TAG);

                // The field name in what ("towernotes", "status" or "points") goes with the whole
                // item, so the server is told which field changed.
                String returned_data = Service_Main.AdminUpdateServer(String_account,
                        String_password, item, what);
                if (returned_data != null)
                    Log.d(TAG, returned_data);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

        // Built on every click, though only the status, phone and points branches use it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
        AlertDialog alert;


        switch (v.getId()) {
            case R.id.FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image:
                Log.d(TAG, "FRAGMENTTOWERFULL_ACTIONBAR_RL1_Image click");
                HandleEvent("FRAGMENT_TOWERACCOUNT");
                break;

            case R.id.FRAGMENTTOWERFULL_Scroller_LL:
                Log.d(TAG, "FRAGMENTTOWERFULL_Scroller_LL click");
                ChangeFocus();
                break;

            case R.id.FRAGMENTTOWERFULL_Status:
                Log.d(TAG, "FRAGMENTTOWERFULL_Status click");
                // "Cancel" is listed as a choice; selecting it changes nothing but still reapplies
                // the background below.
                array = new String[]{"New", "Dead", "Pending", "NotReady", "PickedUp", "Cancel"};
                builder.setItems(array,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String type = array[item];
                                if (!type.contains("Cancel")) {
                                    currentitem.setStatus(type);
                                    FRAGMENTTOWERFULL_Status.setText(currentitem.getStatus());
                                    UpdateServer(currentitem, "status");
                                }
                                // Recomputed after any choice, so the button turns green only when
                                // the status is now exactly "New".
                                if (currentitem.getStatus() != null && currentitem.getStatus().contentEquals("New"))
                                    FRAGMENTTOWERFULL_Status.setBackgroundResource(R.drawable.button_green);
                                else
                                    FRAGMENTTOWERFULL_Status.setBackgroundResource(R.drawable.button_submit);
                            }
                        });
                alert = builder.create();
                alert.show();

                break;

            case R.id.FRAGMENTTOWERFULL_Phone1:
                Log.d(TAG, "FRAGMENTTOWERFULL_Phone1 click");
                // The list has three entries; "Cancel" matches neither "Call" nor "Text", so
                // choosing it just closes the dialog.
                array = new String[]{"Text: " + currentitem.getPhone1(), "Call: " + currentitem.getPhone1(), "Cancel"};
                builder.setItems(array,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String type = array[item];
                                if (type.contains("Call")) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, which needs the CALL_PHONE permission at run time.
                                    Intent callintent = new Intent(Intent.ACTION_CALL);
                                    callintent.setData(Uri.parse("tel:" + currentitem.getPhone1()));
                                    startActivity(callintent);
                                } else if (type.contains("Text")) {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.setData(Uri.parse("sms:" + currentitem.getPhone1()));
                                    // Messaging apps that read the sms_body extra open with
                                    // "Hello" already typed.
                                    sendIntent.putExtra("sms_body", "Hello");
                                    startActivity(sendIntent);
                                }
                            }
                        });
                alert = builder.create();
                alert.show();

                break;

            case R.id.FRAGMENTTOWERFULL_Phone2:
                Log.d(TAG, "FRAGMENTTOWERFULL_Phone2 click");
                // Same menu as Phone1, built with the second number.
                array = new String[]{"Text: " + currentitem.getPhone2(), "Call: " + currentitem.getPhone2(), "Cancel"};
                builder.setItems(array,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String type = array[item];
                                if (type.contains("Call")) {
                                    Intent callintent = new Intent(Intent.ACTION_CALL);
                                    callintent.setData(Uri.parse("tel:" + currentitem.getPhone2()));
                                    startActivity(callintent);
                                } else if (type.contains("Text")) {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.setData(Uri.parse("sms:" + currentitem.getPhone2()));
                                    sendIntent.putExtra("sms_body", "Hello");
                                    startActivity(sendIntent);
                                }
                            }
                        });
                alert = builder.create();
                alert.show();

                break;

            case R.id.FRAGMENTTOWERFULL_Location:
                Log.d(TAG, "FRAGMENTTOWERFULL_Location click");
                // Checks the button's shown text rather than the lead, relying on the placeholder
                // that InitializeFragment sets for short or missing locations.
                if (FRAGMENTTOWERFULL_Location.getText().toString().contains("No location available")) {
                    Toast.makeText(context, "There was no location.", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A geo query with 0,0 coordinates searches for the location text, and the
                // bracketed text becomes the pin label. The text is encoded, all but its commas, so
                // a # or & in an address stays part of the query.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(currentitem.getLocation(), ",") + " (User Location)"));
                startActivity(intent);

                break;

            case R.id.FRAGMENTTOWERFULL_Points:
                Log.d(TAG, "FRAGMENTTOWERFULL_Points click");
                // Points are chosen from 1 to 5 and stored as the chosen string, such as "4".
                array = new String[]{"1", "2", "3", "4", "5", "Cancel"};
                builder.setItems(array,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                String type = array[item];
                                // Only "Cancel" skips the update; any number saves and sends the
                                // points.
                                if (!type.contains("Cancel")) {
                                    currentitem.setPoints(type);
                                    FRAGMENTTOWERFULL_Points.setText("Point value: " + currentitem.getPoints());
                                    UpdateServer(currentitem, "points");

                                }
                            }
                        });
                alert = builder.create();
                alert.show();

                break;

            default:
                break;
        }

    }

    /**
     * Only FRAGMENT_TOWERACCOUNT adds a DATA array; any other name sends a fragment change message
     * with no DATA.
     */
    private void HandleEvent(String name) {
        Bundle Data = new Bundle();
        Data.putString("OBJECT", "FRAGMENT_LEADFULLPOST");
        Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");


        if (name.equals("FRAGMENT_TOWERACCOUNT"))
            Data.putStringArray("DATA", new String[]{"FRAGMENT_TOWERACCOUNT", "FRAGMENTCHANGE_INFROMLEFT", "CONTAINER"});


        ObjectSender(Data);
    }


}
