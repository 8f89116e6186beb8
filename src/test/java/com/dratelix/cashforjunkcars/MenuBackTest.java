/*
 * Checks the slide menu and the back key of Activity_Main. The menu container holds Fragment_Menu
 * while the menu is open and Fragment_Dummy once it is closed, and the main container holds the
 * current screen; the tests read both through menu and screen. touch sends a single ACTION_UP at
 * (5,5) to a view. back calls onBackPressed and then until with a condition that holds at once.
 * The last two tests drive the activity's event handling directly, passing Bundles with OBJECT,
 * TYPE and DATA to ObjectReciver.
 */
package com.dratelix.cashforjunkcars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Jobs 7 and 14: the slide menu and the back key. */
public class MenuBackTest extends AppTestBase {

    private static void touch(Activity_Main main, int id) {
        // Down time and event time are the same instant, and no ACTION_DOWN precedes this event;
        // the tests show that this alone closes the menu.
        long now = SystemClock.uptimeMillis();
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void back(Activity_Main main) {
        main.onBackPressed();
        until(() -> true);
    }

    @Test
    public void slideMenuOpensScreensCallsAndPages() {
        Activity_Main main = launch();
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image);
        // The rows appear after the menu opens, so the test waits for the last one.
        until(() -> menuRow(main, "Google+") != null);
        ListView list = ((Fragment_Menu) menu(main)).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.CellTitle)).getText().toString());
        }
        // The headers MENU and SOCIAL MEDIA are rows too, so the list has seven children in this
        // order.
        assertEquals(Arrays.asList("MENU", "Submit Vehicle", "Login & Track", "Call Us", "SOCIAL MEDIA", "Facebook", "Google+"), titles);

        // Call Us starts ACTION_CALL with a tel: Uri, and each social row starts ACTION_VIEW with
        // its page's host.
        menuRow(main, "Call Us").findViewById(R.id.MenuItemButton).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5555550100", call.getAction() + " " + call.getData());
        menuRow(main, "Facebook").findViewById(R.id.MenuItemButton).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertTrue(facebook.getAction().equals(Intent.ACTION_VIEW) && facebook.getData().getHost().equals("www.facebook.com"));
        menuRow(main, "Google+").findViewById(R.id.MenuItemButton).performClick();
        assertEquals("plus.google.com", shadowOf(main).getNextStartedActivity().getData().getHost());

        menuRow(main, "Login & Track").findViewById(R.id.MenuItemButton).performClick();
        // Opening a screen from the menu also closes the menu, which turns back into
        // Fragment_Dummy.
        awaitScreen(main, Fragment_Login.class);
        until(() -> menu(main) instanceof Fragment_Dummy);
        openFromMenu(main, R.id.FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image, "Submit Vehicle");
        awaitScreen(main, Fragment_LeadForm.class);
        until(() -> menu(main) instanceof Fragment_Dummy);
    }

    @Test
    public void menuClosesOnItsBackgroundAndOnATouchOfTheScreen() {
        Activity_Main main = launch();
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image);
        until(() -> menu(main) instanceof Fragment_Menu);
        // Tapping the menu's own background closes it, and so does a touch on the lead form's root
        // view.
        click(main, R.id.MENUfrag);
        until(() -> menu(main) instanceof Fragment_Dummy);

        click(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image);
        until(() -> menu(main) instanceof Fragment_Menu);
        touch(main, R.id.fragmentleadform);
        until(() -> menu(main) instanceof Fragment_Dummy);

        openFromMenu(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image, "Login & Track");
        awaitScreen(main, Fragment_Login.class);
        until(() -> menu(main) instanceof Fragment_Dummy);
        click(main, R.id.FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image);
        until(() -> menu(main) instanceof Fragment_Menu);
        // A touch on the login screen's root closes the menu in the same way.
        touch(main, R.id.FRAGMENTLEADLOGIN);
        until(() -> menu(main) instanceof Fragment_Dummy);
        // the menu icon opens it again at once: the screen knows that it was closed
        click(main, R.id.FRAGMENTLEADLOGIN_ACTIONBAR_RL1_Image);
        until(() -> menu(main) instanceof Fragment_Menu);
    }

    @Test
    public void backClosesTheMenuFirstThenTheApp() {
        Activity_Main main = launch();
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image);
        until(() -> menu(main) instanceof Fragment_Menu);
        // The first back only closes the menu and leaves the form showing; the second finishes the
        // activity.
        back(main);
        until(() -> menu(main) instanceof Fragment_Dummy);
        assertTrue(screen(main) instanceof Fragment_LeadForm);
        assertFalse(main.isFinishing());
        back(main);
        until(main::isFinishing);
    }

    @Test
    public void backGoesBackOneScreenFromTheInnerScreens() {
        Activity_Main main = launch();
        // Continue works even with no answers. Back from the image step and from the complete
        // screen both return to the form.
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue);
        awaitScreen(main, Fragment_LeadImage.class);
        back(main);
        awaitScreen(main, Fragment_LeadForm.class);
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue);
        awaitScreen(main, Fragment_LeadImage.class);
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit);
        awaitScreen(main, Fragment_LeadComplete.class);
        back(main);
        awaitScreen(main, Fragment_LeadForm.class);

        // Back from create account returns to login.
        openFromMenu(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image, "Login & Track");
        awaitScreen(main, Fragment_Login.class);
        click(main, R.id.FRAGMENTLEADLOGIN_login_part3_createaccount);
        awaitScreen(main, Fragment_CreateAccount.class);
        back(main);
        awaitScreen(main, Fragment_Login.class);

        login(main, "tower", "towerpass");
        awaitScreen(main, Fragment_TowerAccount.class);
        // The tower account's list is found by its tag, TOWERLISTVIEW. Back from a lead's details
        // returns to the account; there, back first closes the menu and then finishes.
        ListView leads = (ListView) main.getWindow().getDecorView().findViewWithTag("TOWERLISTVIEW");
        until(() -> leads.getChildCount() > 0);
        leads.getChildAt(0).findViewById(R.id.itemalldetails).performClick();
        awaitScreen(main, Fragment_LeadFullPost.class);
        back(main);
        awaitScreen(main, Fragment_TowerAccount.class);
        click(main, R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image);
        until(() -> menu(main) instanceof Fragment_Menu);
        back(main);
        until(() -> menu(main) instanceof Fragment_Dummy);
        assertFalse(main.isFinishing());
        back(main);
        until(main::isFinishing);
    }

    @Test
    public void backClosesTheAppFromTheLoginAndReferralScreens() {
        // The referral user is created on the test server first so the login can succeed.
        com.dratelix.helper.Service_Main.UserCreateAccount("ref1", "refpass", "r@example.com", "R", "F", "", "", "5551234567", "", "");
        Activity_Main main = launch();
        login(main, "ref1", "refpass");
        awaitScreen(main, Fragment_ReferralAccount.class);
        // Back from the referral account, and from login, finishes the activity instead of going
        // to an earlier screen.
        back(main);
        until(main::isFinishing);

        Activity_Main other = launch();
        openFromMenu(other, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image, "Login & Track");
        awaitScreen(other, Fragment_Login.class);
        back(other);
        until(other::isFinishing);
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void eventsReachEachRegisteredEntryUntilItIsUnregistered() {
        Activity_Main main = launch();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Registering the same listener twice makes two entries, so one event is heard twice. Each
        // unregister removes one entry; after the second none is left, so the count stays at 3.
        Activity_Main.ObjectInterface listener = data -> heard.add(data.getString(Activity_Main.TYPE));
        main.registerObject(listener, 1);
        main.registerObject(listener, 1);
        Bundle remove = new Bundle();
        remove.putString(Activity_Main.OBJECT, "TEST");
        remove.putString(Activity_Main.TYPE, Activity_Main.EVENT_REMOVEMENU);
        main.ObjectReciver(remove);
        until(() -> heard.size() == 2);
        main.unregisterObject(listener);
        main.ObjectReciver(remove);
        until(() -> heard.size() == 3);
        main.unregisterObject(listener);
        main.ObjectReciver(remove);
        until(() -> true);
        assertEquals(3, heard.size());
    }

    @Test
    public void fragmentChangesLandInTheNamedContainer() {
        Activity_Main main = launch();
        Bundle change = new Bundle();
        change.putString(Activity_Main.OBJECT, "TEST");
        change.putString(Activity_Main.TYPE, Activity_Main.EVENT_FRAGMENTCHANGE);
        // DATA holds the fragment name, the transition and the container. CONTAINERMENU puts the
        // login screen in the menu container and leaves the main screen as it was, while CONTAINER
        // replaces the main screen.
        change.putStringArray(Activity_Main.DATA, new String[] {Activity_Main.FRAGMENT_LOGIN,
                Activity_Main.FRAGMENTCHANGE_FLIP_FORWARD, Activity_Main.CONTAINERMENU});
        main.ObjectReciver(change);
        until(() -> menu(main) instanceof Fragment_Login);
        assertTrue(screen(main) instanceof Fragment_LeadForm);
        change.putStringArray(Activity_Main.DATA, new String[] {Activity_Main.FRAGMENT_DUMMY,
                Activity_Main.FRAGMENTCHANGE_FADE, Activity_Main.CONTAINER});
        main.ObjectReciver(change);
        awaitScreen(main, Fragment_Dummy.class);
        assertTrue(menu(main) instanceof Fragment_Login);

        Bundle clear = new Bundle();
        clear.putString(Activity_Main.OBJECT, "TEST");
        clear.putString(Activity_Main.TYPE, Activity_Main.EVENT_CLEARFRAGMENTS);
        // Clearing with {0} leaves the lead form in place; with {0, 1}, Fragment_Dummy is shown in
        // the main container and the lead form view is gone.
        clear.putIntArray(Activity_Main.DATA, new int[] {0});
        change.putStringArray(Activity_Main.DATA, new String[] {Activity_Main.FRAGMENT_LEADFORM,
                Activity_Main.FRAGMENTCHANGE_FADE, Activity_Main.CONTAINER});
        main.ObjectReciver(change);
        awaitScreen(main, Fragment_LeadForm.class);
        main.ObjectReciver(clear);
        until(() -> true);
        assertTrue(screen(main) instanceof Fragment_LeadForm);
        clear.putIntArray(Activity_Main.DATA, new int[] {0, 1});
        main.ObjectReciver(clear);
        awaitScreen(main, Fragment_Dummy.class);
        View root = main.findViewById(R.id.fragment_container);
        assertEquals(null, root.findViewById(R.id.fragmentleadform));
    }
}
