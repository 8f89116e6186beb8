/*
 * Collects a vehicle lead (year, make, model, damage, title, notes and phone) on one screen, saves
 * it to the DATA_FILE preferences and submits it through Service_Main, then asks the host activity
 * to show the lead image screen. onCreateView registers with Activity_Main and wires the
 * listeners. It also seeds the vehicle table on a worker thread, fills the phone field from the
 * device and then restores saved values. Year, make and model are picked from dialogs whose lists
 * are read from Database_Main on worker threads and shown via runOnUiThread; each choice clears
 * the choices that depend on it. Taps, IME Done and back keys route through ChangeFocus, which
 * copies widget texts into the String_ fields that store_event writes and sends.
 */
package com.dratelix.cashforjunkcars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.Service_Main;
import com.dratelix.helper.Sub_EditText;
import com.dratelix.helper.Sub_EditText.IOnBackButtonListener;

public class Fragment_LeadForm extends Fragment implements View.OnClickListener, View.OnTouchListener,
		Activity_Main.ObjectInterface
{
	private static final String DATA_FILE = "DATA_FILE";
	/**
	 * Application context taken in onCreateView; being static it is shared across instances, and
	 * worker threads use it for preferences and the database.
	 */
	private static Context Fragment_LeadForm_Context;
	private ViewGroup viewgroup;
	private static final String TAG = "FragmentLeadForm";
	private View FRAGMENTLEADFORM_Scroller_LL;
	private Sub_EditText FRAGMENTLEADFORM_ExtraInformation;
	private Sub_EditText FRAGMENTLEADFORM_ContactNumber_Edittext;
	private Button FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue;
	private Button FRAGMENTLEADFORM_VehicleYear, FRAGMENTLEADFORM_VehicleMake, FRAGMENTLEADFORM_VehicleModel,
			FRAGMENTLEADFORM_WhatisBroken, FRAGMENTLEADFORM_DoYouHaveTitle;
	private Activity_Main mainAct;
	private InputMethodManager keyboard;
	private ImageView FRAGMENTLEADFORM_ACTIONBAR_RL1_Image;
	/**
	 * Comma-split lists filled on worker threads and read by the dialog click handlers on the UI
	 * thread; each is replaced every time its dialog opens.
	 */
	private String[] makes, models, years;
	/**
	 * True while the slide menu is shown. The menu image flips it, and it is cleared by
	 * CheckToCloseMenu on any touch and by MenuWasRemoved.
	 */
	private boolean Menuopen = false;
	private View Total;
	/**
	 * Set by getLocation; -1 in either coordinate marks that no fix was found.
	 */
	private double lat, lon;
	/**
	 * Form values, where null means not chosen. StoreStrings fills them from the widgets and
	 * InitializeStored from preferences, and store_event writes and submits them.
	 */
	private String String_make = null;
	private String String_model = null;
	private String String_year = null;
	private String String_whatisbroken = null;
	private String String_title = null;
	private String String_otherinfo = null;
	private String String_location = null;
	private String String_phone1 = null;
	private String String_phone2 = null;
	private String String_account = null;
	/**
	 * Dialog items; picking the Cancel entry leaves the button text as it was.
	 */
	private String titletypes[] =
	{ "Yes", "No", "Cancel" };
	private String brokentypes[] =
	{ "Wrecked", "Won't Start", "Bad Engine", "Bad Transmission", "Runs and Drives", "Other", "Cancel" };

	/**
	 * Dispatches messages from Activity_Main by their TYPE key. A back press asks the activity to
	 * close the app, a menu removal resets Menuopen, and any other type is ignored.
	 */
	@Override
	public void ObjectReceiver(Bundle Data)
	{
		Log.d(TAG, "FragmentReceivedData");
		String type = Data.getString("TYPE");
		if (type.equals("EVENT_BACKPRESS"))
		{
			CloseEvent();
		}
		else if (type.equals("EVENT_REMOVEMENU"))
		{
			MenuWasRemoved();
		}
	}

	public void ObjectSender(Bundle Data)
	{
		mainAct.ObjectReciver(Data);
	}

	/**
	 * Registers this fragment with the activity, with 1 as the second argument, for as long as its
	 * view exists; paired with the unregister in onDestroyView.
	 */
	private void Instance(boolean alive)
	{
		if (alive == true)
		{
			mainAct.registerObject(this, 1);
		}
		else
		{
			mainAct.unregisterObject(this);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
		Instance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView");
		// mainAct must be set before Instance uses it, and the context must be set before the init
		// calls that read it.
		mainAct = (Activity_Main) getActivity();
		Instance(true);
		viewgroup = (ViewGroup) inflater.inflate(R.layout.fragment_lead_form, container, false);
		Fragment_LeadForm_Context = mainAct.getApplicationContext();
		InitializeFragment();
		InitilizeDB();
		// InitializeNeeded runs before InitializeStored, so a saved String_phone2 replaces the
		// device number in the phone field, and String_phone1 is read back from the value just
		// written.
		InitializeNeeded();
		InitializeStored();

		return viewgroup;
	}

	private void CloseEvent()
	{
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LEADFORM");
		Data.putString("TYPE", "EVENT_CLOSEAPP");
		Data.putBoolean("DATA", true);
		ObjectSender(Data);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void InitializeFragment()
	{
		keyboard = (InputMethodManager) Fragment_LeadForm_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
		Total = viewgroup.findViewById(R.id.fragmentleadform);
		// Focus parks on the root layout so neither edit text opens the keyboard at start;
		// ChangeFocus returns focus here.
		Total.requestFocus();
		FRAGMENTLEADFORM_ExtraInformation = (Sub_EditText) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_ExtraInformation);
		FRAGMENTLEADFORM_ContactNumber_Edittext = (Sub_EditText) viewgroup
				.findViewById(R.id.FRAGMENTLEADFORM_ContactNumber_Edittext);

		// All three views use onTouch, which consumes their touches, so the edit texts get focus
		// and keyboard only through the delayed requests in onTouch.
		Total.setOnTouchListener(this);
		FRAGMENTLEADFORM_ExtraInformation.setOnTouchListener(this);
		FRAGMENTLEADFORM_ContactNumber_Edittext.setOnTouchListener(this);

		FRAGMENTLEADFORM_ContactNumber_Edittext.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			// Keep only digits, at most 11 of them
			@Override
			public void afterTextChanged(Editable s)
			{
				String value = s.toString().replaceAll("[^0-9]", "");
				if (!value.contentEquals(s.toString()))
				{
					Log.d(TAG, "Text was different and needed replaced = " + value);
					// Replacing the Editable fires afterTextChanged again; the nested call finds
					// only digits and changes nothing, so the recursion ends.
					s.replace(0, s.length(), value);

				}
				// For "555-123-4567-89" the filter gives the 12 digits 555123456789, and this cut
				// leaves 55512345678.
				if (s.length() > 11)
				{
					s.replace(11, s.length(), "");
				}
			}
		});

		FRAGMENTLEADFORM_VehicleYear = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_VehicleYear);
		FRAGMENTLEADFORM_VehicleMake = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_VehicleMake);
		FRAGMENTLEADFORM_VehicleModel = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_VehicleModel);
		FRAGMENTLEADFORM_WhatisBroken = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_WhatisBroken);
		FRAGMENTLEADFORM_DoYouHaveTitle = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_DoYouHaveTitle);
		FRAGMENTLEADFORM_VehicleModel.setOnClickListener(this);
		FRAGMENTLEADFORM_VehicleYear.setOnClickListener(this);
		FRAGMENTLEADFORM_VehicleMake.setOnClickListener(this);
		FRAGMENTLEADFORM_WhatisBroken.setOnClickListener(this);
		FRAGMENTLEADFORM_DoYouHaveTitle.setOnClickListener(this);
		FRAGMENTLEADFORM_Scroller_LL = viewgroup.findViewById(R.id.FRAGMENTLEADFORM_Scroller_LL);
		FRAGMENTLEADFORM_Scroller_LL.setOnClickListener(this);
		FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue = (Button) viewgroup
				.findViewById(R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue);
		FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue.setOnClickListener(this);
		FRAGMENTLEADFORM_ACTIONBAR_RL1_Image = (ImageView) viewgroup
				.findViewById(R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image);
		FRAGMENTLEADFORM_ACTIONBAR_RL1_Image.setOnClickListener(this);
		FRAGMENTLEADFORM_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
		SetActionListeners();
	}

	private void InitializeNeeded()
	{
		TelephonyManager tMgr = (TelephonyManager) Fragment_LeadForm_Context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device's own line number, which Android may report as null; it is shown in the phone
		// field and saved as String_phone1.
		String_phone1 = tMgr.getLine1Number();
		FRAGMENTLEADFORM_ContactNumber_Edittext.setText(String_phone1);
		// This preferences file is shared with store_event and InitializeStored.
		Editor prefsE = Fragment_LeadForm_Context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE).edit();
		prefsE.putString("String_phone1", String_phone1);
		prefsE.commit();
	}

	private void InitilizeDB()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Database_Main DB = new Database_Main(Fragment_LeadForm_Context);
				// Retries every 50 ms until the database opens, blocking only this worker thread;
				// interrupts are ignored and the loop continues.
				while (DB.openWriteDB(TAG) == null)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException ex)
					{}
				}

				int count = DB.getVehicleCount();
				Log.d(TAG, "VehicleCount = " + String.valueOf(count));
				// Seeds the vehicle table only when it is empty, so later launches skip the bulk
				// insert.
				if (count == 0)
				{
					DB.AddVehiclesToTable();
				}
				DB.close(TAG);
			}
		}).start();
	}

	private void InitializeStored()
	{
		// A missing key gives null, which leaves the button's layout text, so unset fields keep
		// their placeholders. String_location and String_account are loaded but not shown.
		SharedPreferences prefs = Fragment_LeadForm_Context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		String_make = prefs.getString("String_make", null);
		String_model = prefs.getString("String_model", null);
		String_year = prefs.getString("String_year", null);
		String_whatisbroken = prefs.getString("String_whatisbroken", null);
		String_title = prefs.getString("String_title", null);
		String_otherinfo = prefs.getString("String_otherinfo", null);
		String_location = prefs.getString("String_location", null);
		String_phone1 = prefs.getString("String_phone1", null);
		String_phone2 = prefs.getString("String_phone2", null);
		String_account = prefs.getString("UserAccount", null);
		if (String_make != null)
		{
			FRAGMENTLEADFORM_VehicleMake.setText(String_make);
		}
		if (String_model != null)
		{
			FRAGMENTLEADFORM_VehicleModel.setText(String_model);
		}
		if (String_year != null)
		{
			FRAGMENTLEADFORM_VehicleYear.setText(String_year);
		}
		if (String_whatisbroken != null)
		{
			FRAGMENTLEADFORM_WhatisBroken.setText(String_whatisbroken);
		}
		if (String_title != null)
		{
			FRAGMENTLEADFORM_DoYouHaveTitle.setText(String_title);
		}
		if (String_otherinfo != null)
		{
			FRAGMENTLEADFORM_ExtraInformation.setText(String_otherinfo);
		}
		if (String_phone2 != null)
		{
			FRAGMENTLEADFORM_ContactNumber_Edittext.setText(String_phone2);
		}
	}

	private void SetActionListeners()
	{

		FRAGMENTLEADFORM_ExtraInformation.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Done hides the keyboard and stores texts via ChangeFocus; other actions return
				// false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					ChangeFocus();
					handled = true;
				}
				return handled;
			}
		});

		FRAGMENTLEADFORM_ContactNumber_Edittext.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					ChangeFocus();
					handled = true;
				}
				return handled;
			}
		});

		// Returning true reports the back key as handled by the edit text, which then closes the
		// keyboard and stores texts through ChangeFocus.
		FRAGMENTLEADFORM_ExtraInformation.setOnBackButtonListener(new IOnBackButtonListener()
		{
			public boolean OnEditTextBackButton()
			{
				ChangeFocus();
				return true;
			}
		});

		FRAGMENTLEADFORM_ContactNumber_Edittext.setOnBackButtonListener(new IOnBackButtonListener()
		{
			public boolean OnEditTextBackButton()
			{
				ChangeFocus();
				return true;
			}
		});

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any event on the listened views closes an open menu first, including down and move
		// events.
		CheckToCloseMenu();
		// Only ACTION_UP acts; every event returns true, so these views never run their own touch
		// handling.
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_UP:
		{
			Log.d(TAG, "TOUCHUP");
			switch (v.getId())
			{
			case R.id.fragmentleadform:
			{
				Log.d(TAG, "activitymain");
				ChangeFocus();
				return true;
			}
			case R.id.FRAGMENTLEADFORM_ExtraInformation:
			{
				// Posted with a 50 ms delay, it gives the field focus and shows the keyboard,
				// which the consumed touch would not do.
				FRAGMENTLEADFORM_ExtraInformation.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						FRAGMENTLEADFORM_ExtraInformation.requestFocus();
						keyboard.showSoftInput(FRAGMENTLEADFORM_ExtraInformation, 0);
					}
				}, 50);
				return true;
			}
			case R.id.FRAGMENTLEADFORM_ContactNumber_Edittext:
			{
				FRAGMENTLEADFORM_ContactNumber_Edittext.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						FRAGMENTLEADFORM_ContactNumber_Edittext.requestFocus();
						keyboard.showSoftInput(FRAGMENTLEADFORM_ContactNumber_Edittext, 0);
					}
				}, 50);
				return true;
			}
			}
			break;
		}
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Runs before dispatch so the String_ fields match the widgets, which NextEvent relies on
		// when it saves and submits.
		ChangeFocus();
		switch (v.getId())
		{
		case R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue:
		{
			Log.d(TAG, "continue click");
			NextEvent();
			break;
		}		
		case R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image:
		{
			Log.d(TAG, "menu click");
			Menuopen = !Menuopen;
			HandleMentEvent();
			break;
		}
		case R.id.FRAGMENTLEADFORM_Scroller_LL:
		{
			Log.d(TAG, "ACTIVITYMAIN_Scroller_LL");
			break;
		}
		case R.id.FRAGMENTLEADFORM_VehicleYear:
		{
			Log.d(TAG, "year click");
			SetYear();
			break;
		}
		case R.id.FRAGMENTLEADFORM_VehicleMake:
		{
			Log.d(TAG, "makemodel click");
			SetMake();
			break;
		}
		case R.id.FRAGMENTLEADFORM_VehicleModel:
		{
			Log.d(TAG, "model click");
			SetModel();
			break;
		}
		case R.id.FRAGMENTLEADFORM_WhatisBroken:
		{
			Log.d(TAG, "broken click");
			SetWhatisBroken();
			break;
		}
		case R.id.FRAGMENTLEADFORM_DoYouHaveTitle:
		{
			Log.d(TAG, "title click");
			SetTitle();
			break;
		}
		}
	}

	/**
	 * Asks the activity to put FRAGMENT_MENU into CONTAINERMENU when Menuopen is true, or
	 * FRAGMENT_DUMMY when false, both with the slide-menu transition.
	 */
	private void HandleMentEvent()
	{
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LEADFORM");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		if (Menuopen == false)
		{
			Data.putStringArray("DATA", new String[]
			{ "FRAGMENT_DUMMY", "FRAGMENTCHANGE_SLIDEMENU", "CONTAINERMENU" });
		}
		else if (Menuopen == true)
		{
			Data.putStringArray("DATA", new String[]
			{ "FRAGMENT_MENU", "FRAGMENTCHANGE_SLIDEMENU", "CONTAINERMENU" });
		}
		ObjectSender(Data);
	}

	private void MenuWasRemoved()
	{
		Menuopen = false;
	}

	/**
	 * Loads the year list off the UI thread, then shows it in a dialog on the UI thread. Picking a
	 * year resets make and model to their placeholders and to null, because the make list is
	 * queried per year.
	 */
	private void SetYear()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Database_Main DB = new Database_Main(Fragment_LeadForm_Context);
				while (DB.openReadDB(TAG) == null)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException ex)
					{}
				}

				years = DB.getVehicleYears().split(",");
				DB.close(TAG);

				mainAct.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
						builder.setItems(years, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								if (years[item].contentEquals("Cancel") == false)
								{
									FRAGMENTLEADFORM_VehicleYear.setText(years[item]);
									FRAGMENTLEADFORM_VehicleMake.setText("Select Vehicle Make");
									FRAGMENTLEADFORM_VehicleModel.setText("Select Vehicle Model");

									String_year = years[item];
									String_make = null;
									String_model = null;
								}

							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
		}).start();
	}

	/**
	 * Only the button text changes here; String_title picks it up in StoreStrings on the next
	 * ChangeFocus.
	 */
	private void SetTitle()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
		builder.setItems(titletypes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (titletypes[item].contentEquals("Cancel") == false)
				{
					FRAGMENTLEADFORM_DoYouHaveTitle.setText(titletypes[item]);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * As with the title, String_whatisbroken is updated from this button text only by
	 * StoreStrings.
	 */
	private void SetWhatisBroken()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
		builder.setItems(brokentypes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (brokentypes[item].contentEquals("Cancel") == false)
				{
					FRAGMENTLEADFORM_WhatisBroken.setText(brokentypes[item]);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Needs a year of more than one character, otherwise it shows a toast. Makes are queried for
	 * String_year, and picking one resets the model.
	 */
	private void SetMake()
	{
		if (String_year != null && String_year.length() > 1)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Database_Main DB = new Database_Main(Fragment_LeadForm_Context);
					while (DB.openReadDB(TAG) == null)
					{
						try
						{
							Thread.sleep(50);
						}
						catch (InterruptedException ex)
						{}
					}

					// String_year is read here on the worker thread when the query runs, after the
					// tap.
					makes = DB.getVehicleMakes(String_year).split(",");
					DB.close(TAG);

					mainAct.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
							builder.setItems(makes, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int item)
								{
									if (makes[item].contentEquals("Cancel") == false)
									{
										FRAGMENTLEADFORM_VehicleMake.setText(makes[item]);
										FRAGMENTLEADFORM_VehicleModel.setText("Select Vehicle Model");

										String_make = makes[item];
										String_model = null;
									}

								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
				}
			}).start();

		}
		else
		{
			Toast.makeText(Fragment_LeadForm_Context, "Please select a vehicle year.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs a make of more than one character; the models query uses both String_year and
	 * String_make.
	 */
	private void SetModel()
	{
		if (String_make != null && String_make.length() > 1)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					Database_Main DB = new Database_Main(Fragment_LeadForm_Context);
					while (DB.openReadDB(TAG) == null)
					{
						try
						{
							Thread.sleep(50);
						}
						catch (InterruptedException ex)
						{}
					}

					models = DB.getVehicleModels(String_year, String_make).split(",");
					DB.close(TAG);

					mainAct.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
							builder.setItems(models, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int item)
								{
									if (models[item].contentEquals("Cancel") == false)
									{
										FRAGMENTLEADFORM_VehicleModel.setText(models[item]);
										String_model = models[item];
									}

								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
				}
			}).start();

		}
		else
		{
			Toast.makeText(Fragment_LeadForm_Context, "Please select a vehicle make.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies widget texts into the fields, hides the keyboard for whichever edit text holds focus,
	 * then parks focus on the root.
	 */
	public void ChangeFocus()
	{
		StoreStrings();
		if (FRAGMENTLEADFORM_ExtraInformation.hasFocus())
		{
			keyboard.hideSoftInputFromWindow(FRAGMENTLEADFORM_ExtraInformation.getWindowToken(), 0);
			FRAGMENTLEADFORM_ExtraInformation.clearFocus();
		}
		else if (FRAGMENTLEADFORM_ContactNumber_Edittext.hasFocus())
		{
			keyboard.hideSoftInputFromWindow(FRAGMENTLEADFORM_ContactNumber_Edittext.getWindowToken(), 0);
			FRAGMENTLEADFORM_ContactNumber_Edittext.clearFocus();
		}
		Total.requestFocus();
	}

	/**
	 * Sends a message only when the menu is open, so touches while it is closed send nothing.
	 */
	private void CheckToCloseMenu()
	{
		if (Menuopen == true)
		{
			Menuopen = false;
			HandleMentEvent();
		}
	}

	/**
	 * Resets year, make, model, damage, notes and phone to placeholders or empty and nulls their
	 * fields; the title button, location and account stay as they are.
	 */
	private void ClearEverything()
	{
		FRAGMENTLEADFORM_VehicleYear.setText("Select Vehicle Year");
		FRAGMENTLEADFORM_VehicleMake.setText("Select Vehicle Make");
		FRAGMENTLEADFORM_VehicleModel.setText("Select Vehicle Model");
		FRAGMENTLEADFORM_WhatisBroken.setText("What is Broken?");
		FRAGMENTLEADFORM_ExtraInformation.setText("");
		FRAGMENTLEADFORM_ContactNumber_Edittext.setText("");
		String_year = null;
		String_make = null;
		String_model = null;
		String_whatisbroken = null;
		String_title = null;
		String_otherinfo = null;
		String_phone1 = null;
		String_phone2 = null;
	}

	/**
	 * Saves and starts the submit thread, then switches screens at once without waiting for the
	 * server reply.
	 */
	private void NextEvent()
	{
		store_event();
		HandleEvent("FRAGMENT_LEADIMAGE");
	}

	/**
	 * Only FRAGMENT_LEADIMAGE adds a DATA entry; any other type sends the message without DATA.
	 */
	private void HandleEvent(String type)
	{
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LEADFORM");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		if (type.equals("FRAGMENT_LEADIMAGE"))
		{
			Data.putStringArray("DATA", new String[]
			{ "FRAGMENT_LEADIMAGE", "FRAGMENTCHANGE_INFROMRIGHT", "CONTAINER" });
		}
		ObjectSender(Data);

	}

	private void store_event()
	{
		SharedPreferences prefs = Fragment_LeadForm_Context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		// Every field is written, nulls included, so an unset value overwrites the saved one;
		// commit writes synchronously before the worker starts.
		Editor prefsE = prefs.edit();
		prefsE.putString("String_make", String_make);
		prefsE.putString("String_model", String_model);
		prefsE.putString("String_year", String_year);
		prefsE.putString("String_whatisbroken", String_whatisbroken);
		prefsE.putString("String_title", String_title);
		prefsE.putString("String_otherinfo", String_otherinfo);
		prefsE.putString("String_phone1", String_phone1);
		prefsE.putString("String_phone2", String_phone2);
		prefsE.putString("UserAccount", String_account);
		// Location is read now on the UI thread and joined as "lat,lon"; for example 40.5 and
		// -74.25 give "40.5,-74.25".
		getLocation();
		if (lat != -1 && lon != -1)
		{
			String_location = String.valueOf(lat) + "," + String.valueOf(lon);
		}
		else
		{
			String_location = null;
		}
		prefsE.putString("String_location", String_location);
		prefsE.commit();

		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs on a worker thread because it calls the network service with status New;
				// the reply is a string or null.
				String data = Service_Main.AddNewLead(String_account, "New", String_year, String_make, String_model,
						String_whatisbroken, String_title, String_phone1, String_phone2, String_location,
						String_otherinfo);
				if (data == null)
				{
					// Replacing null lets the contains check below run without a null reference.
					data = "Data was null";
				}
				Log.d(TAG, "data = " + data);

				// The lead id follows the "SubmittedLead=" prefix
				if (data.contains("SubmittedLead=") == true)
				{
					Editor prefsE = Fragment_LeadForm_Context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE).edit();
					// Drops the first 14 characters, the length of the prefix, so
					// "SubmittedLead=57\n" becomes "57\n" and then "57", saved as
					// String_CurrentLead.
					data = data.substring(14, data.length());
					if (data.contains("\n"))
					{
						Log.d(TAG, "id had a newline");
						data = data.replace("\n", "");
					}
					prefsE.putString("String_CurrentLead", data);
					prefsE.commit();
				}

			}
		}).start();
	}

	private void getLocation()
	{
		LocationManager locationManager = (LocationManager) mainAct.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With an empty Criteria and enabledOnly false, the chosen provider may be a disabled one.
		String bestProvider = locationManager.getBestProvider(criteria, false);
		locationManager.getLastKnownLocation(bestProvider);

		LocationListener loc_listener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location l)
			{}

			@Override
			public void onProviderEnabled(String p)
			{}

			@Override
			public void onProviderDisabled(String p)
			{}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras)
			{}
		};

		// The listener ignores every update; only the last known location read below is used, and
		// the listener is removed right after it. Intervals of 0 ask for updates as often as the
		// provider gives them.
		locationManager.requestLocationUpdates(bestProvider, 0L, 0.0F, loc_listener);
		Location location = locationManager.getLastKnownLocation(bestProvider);
		locationManager.removeUpdates(loc_listener);
		try
		{
			// A null last known location throws here and is mapped to -1, -1, which store_event
			// turns into a null location.
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
		catch (NullPointerException e)
		{
			lat = -1.0;
			lon = -1.0;
		}
	}

	private void StoreStrings()
	{
		// Placeholder button texts are skipped, so those fields keep their earlier value or null.
		String tempyear = FRAGMENTLEADFORM_VehicleYear.getText().toString().trim();
		String tempmake = FRAGMENTLEADFORM_VehicleMake.getText().toString().trim();
		String tempmodel = FRAGMENTLEADFORM_VehicleModel.getText().toString().trim();
		String tempbroken = FRAGMENTLEADFORM_WhatisBroken.getText().toString().trim();
		String temptitle = FRAGMENTLEADFORM_DoYouHaveTitle.getText().toString().trim();
		String tempother = FRAGMENTLEADFORM_ExtraInformation.getText().toString().trim();
		String tempphone = FRAGMENTLEADFORM_ContactNumber_Edittext.getText().toString().trim();

		if (tempyear.contentEquals("Select Vehicle Year") == false)
		{
			String_year = tempyear;
		}
		if (tempmake.contentEquals("Select Vehicle Make") == false)
		{
			String_make = tempmake;
		}
		if (tempmodel.contentEquals("Select Vehicle Model") == false)
		{
			String_model = tempmodel;
		}
		if (tempbroken.contentEquals("What is Broken?") == false)
		{
			String_whatisbroken = tempbroken;
		}
		// The title placeholder is "Title?"; a saved Yes or No replaces it on restore.
		if (temptitle.contentEquals("Title?") == false)
		{
			String_title = temptitle;
		}
		// Notes and phone need more than one character after trim; an emptied field leaves the
		// earlier value in place rather than clearing it.
		if (tempother.length() > 1)
		{
			String_otherinfo = tempother;
		}
		if (tempphone.length() > 1)
		{
			String_phone2 = tempphone;
		}
	}
}
