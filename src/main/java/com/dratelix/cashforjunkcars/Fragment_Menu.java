/*
 * A slide-out navigation menu shown as a list of two section headers and five tappable entries,
 * built from MenuOptions. Creating the view registers the fragment with Activity_Main, and
 * destroying the view unregisters it, so events reach it only while its view exists. All talk with
 * the activity goes through Bundles with OBJECT, TYPE and DATA keys sent by ObjectSender. A back
 * press or a tap on the background runs CloseEvent. MenuAdapter hands each row's view type and
 * view to the row object itself, so header and entry rows recycle separate layouts. An entry tap
 * either launches an external intent or asks for a fragment change and then closes the menu.
 */
package com.dratelix.cashforjunkcars;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Menu extends ListFragment implements Activity_Main.ObjectInterface {

	private final String TAG = "MENU_FRAGMENT";
	public ViewGroup viewgroup;
	private Activity_Main mainAct;
	/**
	 * Rows backing the adapter; INIT_ADAPTER appends to it in onCreateView, and only onDestroy
	 * empties it. The row classes index it by position, so its order must match the adapter's.
	 */
	private List<SLIDING_MENU_ITEM> items = new ArrayList<SLIDING_MENU_ITEM>();
	private Context MenuContext;
	int ResourceId;
	private RelativeLayout MENUfrag;
	/**
	 * Array order fixes the rows: indexes 0 and 4 become headers and the rest become entries. The
	 * entry strings are also matched verbatim by getMenuIcon, HandleEvent and the click listener,
	 * so renaming one means updating all of them.
	 */
	String[] MenuOptions = { "MENU", "Submit Vehicle", "Login & Track",
			"Call Us", "SOCIAL MEDIA", "Facebook", "Google+" };

	/**
	 * Expects every Bundle to carry a TYPE string; only EVENT_BACKPRESS is acted on, and it closes
	 * the menu.
	 */
	public void ObjectReceiver(Bundle Data) {
		Log.d(TAG, "FragmentReceivedData");
		if (Data.getString("TYPE").equals("EVENT_BACKPRESS")) {
			CloseEvent();
		}

	}

	public void ObjectSender(Bundle Data) {
		// mainAct is assigned in onCreateView, so sending works only from then on.
		mainAct.ObjectReciver(Data);

	}

	/**
	 * Called with true in onCreateView and false in onDestroyView; 2 is passed through to the
	 * activity unchanged.
	 */
	private void Instance(boolean register) {
		if (register) {
			mainAct.registerObject(this, 2);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// mainAct must be set before Instance(true) and before the adapter is built, since both
		// use it.
		mainAct = (Activity_Main) getActivity();
		Instance(true);
		viewgroup = (ViewGroup) inflater.inflate(R.layout.fragment_menu,
				container, false);
		MenuContext = mainAct.getApplicationContext();
		INIT_ADAPTER();
		return viewgroup;
	}

	private void CloseEvent() {
		// Three messages go out in order: EVENT_CLOSEAPP with DATA false, then a change that puts
		// FRAGMENT_DUMMY into CONTAINERMENU with the slide transition, then EVENT_REMOVEMENU with
		// null DATA.
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_MENU");
		Data.putString("TYPE", "EVENT_CLOSEAPP");
		Data.putBoolean("DATA", false);
		ObjectSender(Data);

		Bundle changeData = new Bundle();
		changeData.putString("OBJECT", "FRAGMENT_MENU");
		changeData.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		changeData.putStringArray("DATA", new String[] {
				"FRAGMENT_DUMMY", "FRAGMENTCHANGE_SLIDEMENU",
				"CONTAINERMENU" });
		ObjectSender(changeData);

		Bundle removeData = new Bundle();
		removeData.putString("OBJECT", "FRAGMENT_MENU");
		removeData.putString("TYPE", "EVENT_REMOVEMENU");
		removeData.putString("DATA", null);
		ObjectSender(removeData);
	}

	private void INIT_ADAPTER() {
		// Needs viewgroup already inflated; a tap on the menu's background layout closes it, the
		// same as a back press.
		MENUfrag = (RelativeLayout) viewgroup.findViewById(R.id.MENUfrag);
		MENUfrag.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CloseEvent();
			}
		});

		// entries 0 and 4 are section headers
		for (int i = 0; i < MenuOptions.length; i++) {
			if (i == 0 || i == 4) {
				// Headers store SECTION 1 and entries store SECTION 0, but the adapter chooses
				// layouts through getViewType, not through these stored values.
				items.add(new SlidingHeaderItem(SlidingHeaderItem.SECTION, MenuOptions[i]));
			} else {
				items.add(new SlidingListItem(SlidingListItem.SECTION, MenuOptions[i]));
			}
		}

		MenuAdapter adapter = new MenuAdapter(MenuContext, items);
		setListAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "VIEW DESTORYED--------------------------------");
		// Empties the rows when the fragment is destroyed; INIT_ADAPTER builds them again from
		// MenuOptions.
		items.clear();
	}

	public boolean isBetween(int x, int lower, int upper) {
		return lower <= x && x <= upper;
	}

	private void googleplusclick() {
		// ACTION_VIEW lets the system pick the app that opens the page; startActivity throws
		// ActivityNotFoundException if no app can open it.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://plus.google.com/000000000000000000000/posts"));
		startActivity(intent);
	}

	private void facebookclick() {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/pages/Example-Page/000000000000000"));
		startActivity(intent);
	}

	private void CallEvent() {
		Log.d(TAG, "calling 5555550100");
		// ACTION_CALL places the call with no dialer confirmation and needs the CALL_PHONE
		// permission.
		Intent callintent = new Intent(Intent.ACTION_CALL);
		callintent.setData(Uri.parse("tel:" + "5555550100"));
		startActivity(callintent);
	}

	private int getMenuIcon(String title) {
		// Returns 0 for any title without an icon, such as a header; the caller then skips setting
		// an image. For example, "Call Us" returns R.drawable.phone.
		int resourceID = 0;

		if (title.equals("Submit Vehicle")) {
			resourceID = R.drawable.newlead;
		} else if (title.equals("Login & Track")) {
			resourceID = R.drawable.signin;
		} else if (title.equals("Facebook")) {
			resourceID = R.drawable.facebook;
		} else if (title.equals("Google+")) {
			resourceID = R.drawable.googleplus;
		} else if (title.equals("Call Us")) {
			resourceID = R.drawable.phone;
		}
		return resourceID;
	}

	private void HandleEvent(String name) {
		Log.d(TAG, name);
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_MENU");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");

		// The click listener sends only these two titles here, so DATA is always set; each one
		// flips forward to its fragment in CONTAINER.
		if (name.contentEquals("Submit Vehicle")) {
			Data.putStringArray("DATA", new String[] {
					"FRAGMENT_LEADFORM",
					"FRAGMENTCHANGE_FLIP_FORWARD",
					"CONTAINER" });
		} else if (name.contentEquals("Login & Track")) {

			Data.putStringArray("DATA", new String[] {
					"FRAGMENT_LOGIN",
					"FRAGMENTCHANGE_FLIP_FORWARD",
					"CONTAINER" });
		}
		ObjectSender(Data);
	}

	public class MenuAdapter extends ArrayAdapter<SLIDING_MENU_ITEM> {
		private LayoutInflater IN_Inflater;

		public MenuAdapter(Context context, List<SLIDING_MENU_ITEM> items) {
			// Passes 0 as the layout because each row inflates its own layout in its getView.
			super(context, 0, items);
			IN_Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return; the ordinals 0 to 2 fit within
			// the three RowType values.
			return RowType.values().length;
		}

		@Override
		public int getItemViewType(int position) {

			// Returns a RowType ordinal, so the ListView passes back as convertView only a view of
			// the same row class, and the tag casts succeed.
			return getItem(position).getViewType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(position, IN_Inflater,
					convertView, parent);

		}
	}

	public interface SLIDING_MENU_ITEM {
		public int getViewType();

		public View getView(int position, LayoutInflater inflater,
				View convertView, ViewGroup parent);
	}

	/**
	 * The ordinals serve as adapter view types, so reordering the constants changes the type
	 * numbers.
	 */
	public enum RowType {
		SLIDING_LIST_ITEM, SLIDING_HEADER_ITEM, SLIDING_FOOTER_ITEM
	}

	public class SlidingListItem implements SLIDING_MENU_ITEM {
		public final int ITEM_TYPE;
		private String ITEM_EXTRAS;
		public static final int SECTION = 0;

		public SlidingListItem(int ITEM_TYPE, String ITEM_EXTRAS) {
			this.ITEM_TYPE = ITEM_TYPE;
			this.ITEM_EXTRAS = ITEM_EXTRAS;
		}

		public int getITEM_TYPE() {
			return ITEM_TYPE;
		}

		public String getITEM_EXTRAS() {
			return ITEM_EXTRAS;
		}

		public int getViewType() {
			return RowType.SLIDING_LIST_ITEM.ordinal();
		}

		public View getView(final int position, LayoutInflater inflater,
				View convertView, ViewGroup parent) {
			View item_View = convertView;
			SlidingListHolder holder;
			// A recycled row keeps its holder in the tag, which saves repeated findViewById calls.
			if (item_View == null) {
				holder = new SlidingListHolder();
				item_View = inflater.inflate(
						R.layout.fragment_menu_item_main, parent, false);
				holder.CellTitle = (TextView) item_View
						.findViewById(R.id.CellTitle);
				holder.CellIcon = (ImageView) item_View
						.findViewById(R.id.CellIcon);
				holder.MenuItemButton = (ImageView) item_View
						.findViewById(R.id.MenuItemButton);
				item_View.setTag(holder);
			} else {
				holder = (SlidingListHolder) item_View.getTag();
			}
			// The row reads from items by position, not from this object; the cast holds because
			// this view type is produced only for SlidingListItem.
			final SLIDING_MENU_ITEM CurrentItem = items.get(position);
			holder.CurrentItem = CurrentItem;
			holder.CellTitle.setText(((SlidingListItem) CurrentItem)
					.getITEM_EXTRAS());
			int resource = getMenuIcon(((SlidingListItem) CurrentItem)
					.getITEM_EXTRAS());
			// When the resource is 0, the image view is left untouched.
			if (resource != 0) {
				holder.CellIcon.setImageResource(resource);
				holder.CellIcon.setColorFilter(Color.WHITE);
			}

			// The listener is set again on every bind, so a recycled row acts for the item it now
			// shows.
			holder.MenuItemButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String string = ((SlidingListItem) CurrentItem)
							.getITEM_EXTRAS();
					// Call Us, Google+ and Facebook leave the menu open, while every other entry
					// asks for a fragment change and then closes the menu.
					if (string.contentEquals("Call Us")) {
						CallEvent();
					} else if (string.contentEquals("Google+")) {
						googleplusclick();
					} else if (string.contentEquals("Facebook")) {
						facebookclick();
					} else {
						HandleEvent(((SlidingListItem) CurrentItem)
								.getITEM_EXTRAS());
						CloseEvent();
					}
				}
			});

			return item_View;
		}
	}

	public class SlidingListHolder {
		public SLIDING_MENU_ITEM CurrentItem;
		public TextView CellTitle;
		public ImageView CellIcon;
		public ImageView MenuItemButton;
	}

	public class SlidingHeaderItem implements SLIDING_MENU_ITEM {
		public final int ITEM_TYPE;
		private String ITEM_EXTRAS;
		public static final int SECTION = 1;

		public SlidingHeaderItem(int ITEM_TYPE, String ITEM_EXTRAS) {
			this.ITEM_TYPE = ITEM_TYPE;
			this.ITEM_EXTRAS = ITEM_EXTRAS;
		}

		public int getITEM_TYPE() {
			return ITEM_TYPE;
		}

		public String getITEM_EXTRAS() {
			return ITEM_EXTRAS;
		}

		public int getViewType() {
			return RowType.SLIDING_HEADER_ITEM.ordinal();
		}

		public View getView(final int position, LayoutInflater inflater,
				View convertView, final ViewGroup parent) {
			View item_View = convertView;
			SlidingHeaderHolder holder;
			if (item_View == null) {
				holder = new SlidingHeaderHolder();
				item_View = inflater.inflate(
						R.layout.fragment_menu_item_header, parent, false);
				holder.TV_cellTitle = (TextView) item_View
						.findViewById(R.id.CellTitle);
				// Header rows get no click action.
				item_View.setOnClickListener(null);
				item_View.setTag(holder);
			} else {
				holder = (SlidingHeaderHolder) item_View.getTag();
			}
			SLIDING_MENU_ITEM CurrentItem = items.get(position);
			holder.CurrentItem = CurrentItem;
			holder.TV_cellTitle.setText(((SlidingHeaderItem) CurrentItem)
					.getITEM_EXTRAS());
			return item_View;
		}
	}

	public class SlidingHeaderHolder {
		public SLIDING_MENU_ITEM CurrentItem;
		public TextView TV_cellTitle;
	}

}
