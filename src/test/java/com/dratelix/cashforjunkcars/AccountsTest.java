/*
 * Drives the app under Robolectric against the lead server that AppTestBase starts. It covers
 * account creation, referral and tower login, the tower's lead list, the full post of a lead and
 * the local lead table itself. Most tests seed the server through Service_Main the way the app
 * posts leads, then edit the server's stored lead maps. They launch, log in and wait with until
 * for the app's threads before checking views, toasts, dialogs and the server's state. Two tests
 * hold the database themselves so that an app thread must wait, which lets a scroll land between a
 * data change and its list update.
 */
package com.dratelix.cashforjunkcars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.LeadItem;
import com.dratelix.helper.Service_Main;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 12: create account, login, the referral and tower accounts, the full post. */
@Config(qualifiers = "h1200dp")
public class AccountsTest extends AppTestBase {
    /**
     * Same order as GOOD_ACCOUNT, entry by entry, so the case tables below name a field by its
     * index: 0 account, 1 password, 2 its repeat, 3 email, 4 and 5 first and last name, 10 phone.
     */
    private static final int[] ACCOUNT_FIELDS = {R.id.FRAGMENTLEADCREATACCOUNT_login_edittext,
            R.id.FRAGMENTLEADCREATACCOUNT_password_editext, R.id.FRAGMENTLEADCREATACCOUNT_password2_editext,
            R.id.FRAGMENTLEADCREATACCOUNT_email_et, R.id.FRAGMENTLEADCREATACCOUNT_firstname_et,
            R.id.FRAGMENTLEADCREATACCOUNT_lastname_et, R.id.FRAGMENTLEADCREATACCOUNT_company_et,
            R.id.FRAGMENTLEADCREATACCOUNT_address_et, R.id.FRAGMENTLEADCREATACCOUNT_city_et,
            R.id.FRAGMENTLEADCREATACCOUNT_state_et, R.id.FRAGMENTLEADCREATACCOUNT_phone_et};
    /**
     * A form that passes every check. Each case copies it and changes one entry, so only that
     * entry's rule can fail.
     */
    private static final String[] GOOD_ACCOUNT = {"newref", "secret1", "secret1", "ref@example.com", "Ann", "Lee",
            "Lee Towing", "1 Main St", "Akron", "OH", "5551234567"};
    private static final String X21 = "abcdefghijklmnopqrstu";

    /** Puts a lead on the server the way the app sends one, then sets what a tower would have set. */
    private Map<String, String> serverLead(String referral, String status, String points, String date) {
        // The reply carries the new lead's id after its first 14 characters. Ids start at 1 while
        // server.leads counts from 0, hence the minus one. The first lead of a test is therefore
        // id 1, which uploadPicture relies on.
        String reply = Service_Main.AddNewLead(referral, "New", "2005", "Ford", "Focus", "Wrecked", "Yes", "5551112222",
                "5553334444", "41.5,-81.25", "Keys in the car");
        Map<String, String> lead = server.leads.get(Integer.parseInt(reply.substring(14)) - 1);
        lead.put("status", status);
        lead.put("points", points);
        // A null date keeps whatever date the server gave the lead.
        if (date != null) lead.put("date", date);
        return lead;
    }

    /** Uploads a picture for lead 1 as the app does. */
    private void uploadPicture() throws java.io.IOException {
        // Writes a real 40 by 30 PNG into the app's cache folder, so that Addleadimage sends an
        // actual image file for lead 1.
        File picture = new File(app.getCacheDir(), "car.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "png", picture);
        Service_Main.Addleadimage("1", "5551112222", picture);
    }

    /** Launches the app and logs the tower in, until its list shows the given number of leads. */
    private Activity_Main towerSees(int leads) {
        Activity_Main main = launch();
        login(main, "tower", "towerpass");
        awaitScreen(main, Fragment_TowerAccount.class);
        // Waiting on the row count, and not only on the screen, lets the login's lead download
        // reach the list before the caller reads rows.
        until(() -> rows(main, "TOWERLISTVIEW").size() == leads);
        return main;
    }

    /** Logs the tower in and opens the full post of its one lead. */
    private Activity_Main fullPostOfTheLead() {
        Activity_Main main = towerSees(1);
        rows(main, "TOWERLISTVIEW").get(0).findViewById(R.id.itemalldetails).performClick();
        awaitScreen(main, Fragment_LeadFullPost.class);
        return main;
    }

    private static String today(String time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
    }

    /**
     * getChildCount covers only the rows the ListView has laid out, not its adapter's count. With
     * more leads than fit, this returns fewer than the adapter holds, which is why the class asks
     * for a 1200dp-tall screen and why the scrolling test uses getCount instead.
     */
    private static List<View> rows(Activity_Main main, String tag) {
        ListView list = (ListView) main.getWindow().getDecorView().findViewWithTag(tag);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Lets go of the database that the test held, so that the app's thread waiting for it goes on,
     * and scrolls the list down to its end once that thread has posted its list change to the main
     * looper, before that change runs.
     */
    private static void scrollAsTheChangeIsPosted(ListView list, Database_Main held) {
        held.close("test");
        long end = System.currentTimeMillis() + 10000;
        // An idle main looper means nothing has been posted yet. The loop only yields and never
        // runs the looper, so once the app thread posts, the change is still pending when the
        // scroll below runs.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.yield();
        }
        // Five scrolls by the list's full height, so rows further down are laid out while the
        // posted change still waits in the looper.
        for (int i = 0; i < 5; i++) list.scrollListBy(list.getHeight());
    }

    private List<LeadItem> localLeads(boolean dead) {
        // Takes the database as the app's threads do, so this waits until no app thread holds it,
        // and it releases the database before returning so the app can go on.
        Database_Main db = holdDatabase();
        List<LeadItem> items = db.getDataFromTable(dead);
        db.close("test");
        return items;
    }

    private Activity_Main openCreateAccount() {
        Activity_Main main = launch();
        openFromMenu(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image, "Login & Track");
        awaitScreen(main, Fragment_Login.class);
        click(main, R.id.FRAGMENTLEADLOGIN_login_part3_createaccount);
        awaitScreen(main, Fragment_CreateAccount.class);
        return main;
    }

    private static void createAccount(Activity_Main main, String... values) {
        // Fills the fields in ACCOUNT_FIELDS order, so values needs at least eleven entries, then
        // presses create.
        for (int i = 0; i < ACCOUNT_FIELDS.length; i++) ((EditText) main.findViewById(ACCOUNT_FIELDS[i])).setText(values[i]);
        click(main, R.id.FRAGMENTLEADCREATACCOUNT_login_part2_createaccount);
    }

    private static void awaitToast(String text) {
        // Compares with equals, so the wait also goes on while no toast has been shown at all.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createAccountMakesAReferralAccountOnTheServer() {
        Activity_Main main = openCreateAccount();
        createAccount(main, GOOD_ACCOUNT);
        awaitToast("Account created.");
        // After success the server holds a referral account with the form's email, the app has
        // stored the account name, and the form's fields are emptied.
        assertEquals("referral", server.accounts.get("newref").get("type"));
        assertEquals("ref@example.com", server.accounts.get("newref").get("email"));
        assertEquals("newref", app.getSharedPreferences("DATA_FILE", 0).getString("UserAccount", null));
        assertEquals("", text(main, R.id.FRAGMENTLEADCREATACCOUNT_login_edittext));
        assertEquals("", text(main, R.id.FRAGMENTLEADCREATACCOUNT_phone_et));
    }

    @Test
    public void createAccountChecksStopBadFormsBeforeTheServer() {
        Activity_Main main = openCreateAccount();
        // Each case is a field index, the bad value and the expected toast. The toast is checked
        // right after the click with no waiting, so these checks must run in the app before any
        // request is sent.
        String[][] cases = {{"0", "", "Account must be between 2 and 20 characters."},
                {"1", "ab", "Password must be between 3 and 20 characters."},
                {"2", "secret2", "Password must match."}, {"3", "not-an-email", "Please enter valid Email."},
                {"4", "", "Please enter valid First Name."}, {"5", "", "Please enter valid Last Name."},
                {"10", "555123456", "Please enter 10 digit number."}};
        for (String[] bad : cases) {
            String[] form = GOOD_ACCOUNT.clone();
            form[Integer.parseInt(bad[0])] = bad[1];
            // For the password case the repeat gets the same value, so only the length rule fails
            // and not the match rule.
            if (bad[0].equals("1")) form[2] = bad[1];
            createAccount(main, form);
            assertEquals(bad[2], ShadowToast.getTextOfLatestToast());
        }
        // Only the tower account that AppTestBase gives the server remains, so no bad form reached
        // account creation.
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void createAccountRepliesGiveTheirToasts() {
        Activity_Main main = openCreateAccount();
        // These values pass the app's own checks and are refused by the server, whose replies give
        // the expected texts; tower already exists on the server from AppTestBase's account map.
        String[][] cases = {{"0", X21, "Account must be between 2 and 20 characters."},
                {"1", X21, "Password must be between 2 and 20 characters."},
                {"4", X21, "Firstname must be between 1 and 20 characters."},
                {"5", X21, "Lastname must be between 1 and 20 characters."},
                {"3", X21 + X21 + X21 + "@example.com", "Email must be between 2 and 70 characters."},
                {"10", "15551234567", "Please use 10 digit phone number."}, {"0", "tower", "The account already exists."}};
        for (String[] bad : cases) {
            String[] form = GOOD_ACCOUNT.clone();
            form[Integer.parseInt(bad[0])] = bad[1];
            if (bad[0].equals("1")) form[2] = bad[1];
            createAccount(main, form);
            awaitToast(bad[2]);
            // Clears the last toast so the next case's wait can only be met by a toast from that
            // case.
            ShadowToast.reset();
        }
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void towerLoginStoresTheServersLeadsAndOpensTheTowerAccount() {
        serverLead("ref1", "New", "0", null);
        serverLead("ref2", "Pending", "0", null);
        Activity_Main main = launch();
        login(main, "tower", "towerpass");
        awaitScreen(main, Fragment_TowerAccount.class);
        // Both seeded leads are stored locally and neither is Dead, so both are in the live list.
        assertEquals(2, localLeads(false).size());
        assertEquals("Welcome tower", text(main, R.id.FRAGMENTTOWERACCOUNT_AccountName));
        assertEquals("towerpass", app.getSharedPreferences("DATA_FILE", 0).getString("UserPassword", null));
    }

    @Test
    public void referralLoginOpensTheReferralAccountAndErrorsGiveTheirToasts() {
        // The referral account is made directly on the server, so the test starts at login.
        Service_Main.UserCreateAccount("ref1", "refpass", "r@example.com", "R", "F", "", "", "5551234567", "", "");
        Activity_Main main = launch();
        // Each case is an account, a password and the expected toast. The cases run one after
        // another on the same login screen.
        String[][] cases = {{"", "refpass", "Please enter valid Account."}, {"ref1", "ab", "Please enter valid Password."},
                {"r", "refpass", "Account must be between 2 and 20 characters."},
                {"ref1", X21, "Password must be between 3 and 20 characters."},
                {"ref1", "wrongpass", "Your account or password is incorrect."}};
        for (String[] bad : cases) {
            login(main, bad[0], bad[1]);
            awaitToast(bad[2]);
        }
        login(main, "ref1", "refpass");
        awaitScreen(main, Fragment_ReferralAccount.class);
    }

    @Test
    public void referralAccountShowsItsLeadsAndPickedUpPoints() throws Exception {
        Service_Main.UserCreateAccount("ref1", "refpass", "r@example.com", "R", "F", "", "", "5551234567", "", "");
        // Lead 1 gets 5 points and tower notes, and it is the lead that uploadPicture gives an
        // image.
        Map<String, String> pictured = serverLead("ref1", "PickedUp", "5", null);
        pictured.put("towernotes", "Towed Monday");
        serverLead("ref1", "PickedUp", "2", null);
        serverLead("ref1", "Pending", "3", null);
        serverLead("other", "PickedUp", "4", null);
        uploadPicture();

        Activity_Main main = launch();
        login(main, "ref1", "refpass");
        awaitScreen(main, Fragment_ReferralAccount.class);
        until(() -> rows(main, "ACCOUNTLISTVIEW").size() == 3);
        assertEquals("Welcome ref1", text(main, R.id.FRAGMENTREFERRALACCOUNT_AccountName));
        // Only ref1's PickedUp leads count: 5 + 2 = 7, while the Pending 3 and the other account's
        // 4 are left out.
        assertEquals("Total accumulated points: 7", text(main, R.id.FRAGMENTREFERRALACCOUNT_Points));
        // The list is newest first, so the third row is lead 1, the first one seeded. Its date
        // from the server is expected as a time of day such as 9:05am.
        View first = rows(main, "ACCOUNTLISTVIEW").get(2);
        assertEquals("PickedUp", rowText(first, R.id.itemstatus));
        assertEquals("5", rowText(first, R.id.itempoints));
        assertEquals("Towed Monday", rowText(first, R.id.itemtowernotes));
        assertTrue(rowText(first, R.id.itemdate).matches("\\d{1,2}:\\d\\d[ap]m"));
        until(() -> ((ImageView) first.findViewById(R.id.itemimage)).getDrawable() instanceof BitmapDrawable);
        // Row 0 is the Pending lead 3, which has no picture.
        assertEquals("No Image Available", rowText(rows(main, "ACCOUNTLISTVIEW").get(0), R.id.itemnoimage));
    }

    @Test
    public void towerAccountWorksALead() throws Exception {
        serverLead("ref1", "New", "0", null);
        uploadPicture();
        Activity_Main main = towerSees(1);
        View row = rows(main, "TOWERLISTVIEW").get(0);
        assertEquals("Ford", rowText(row, R.id.tvitem_make));
        assertEquals("Keys in the car", rowText(row, R.id.itemcustomernotes));

        // Tapping the new-lead marker is expected to record tower__viewed on the server and hide
        // the marker.
        row.findViewById(R.id.newleadsplash).performClick();
        until(() -> server.leads.get(0).get("extra").equals("tower__viewed"));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.newleadsplash).getVisibility());

        // The status button opens a choice dialog, and the choice is sent to the server and shown
        // in the row.
        row.findViewById(R.id.itemstatusbutton).performClick();
        pick("Pending");
        until(() -> server.leads.get(0).get("status").equals("Pending"));
        assertEquals("Pending", rowText(row, R.id.itemsstatus));

        ImageView thumbnail = (ImageView) row.findViewById(R.id.itemimage);
        until(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // The thumbnail opens a large copy over the screen, and tapping that copy hides it again.
        thumbnail.performClick();
        View blownup = main.findViewById(R.id.blownupimagecontainer);
        until(() -> ((ImageView) blownup).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, blownup.getVisibility());
        blownup.performClick();
        assertEquals(View.INVISIBLE, blownup.getVisibility());

        // The two contact buttons offer the first and second phone numbers, giving a call intent
        // and an sms intent.
        row.findViewById(R.id.LL_contactbutton).performClick();
        pick("Call: 5551112222");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5551112222", call.getAction() + " " + call.getData());
        row.findViewById(R.id.LL_contactbutton2).performClick();
        pick("Text: 5553334444");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " sms:5553334444", sms.getAction() + " " + sms.getData());

        // Opening the full post shows server id 1, and the viewed mark also reaches the local
        // table.
        row.findViewById(R.id.itemalldetails).performClick();
        awaitScreen(main, Fragment_LeadFullPost.class);
        assertEquals("1", text(main, R.id.FRAGMENTTOWERFULL_PostId));
        until(() -> localLeads(false).get(0).getExtra().equals("tower__viewed"));
    }

    @Test
    public void deadLeadsLeaveTheListAndShowOnTheAccountTypeTap() {
        serverLead("ref1", "New", "0", null);
        serverLead("ref1", "Dead", "0", null);
        // Of the two leads only the New one shows, since Dead leads stay out of the tower list.
        Activity_Main main = towerSees(1);
        View row = rows(main, "TOWERLISTVIEW").get(0);
        assertEquals("New", rowText(row, R.id.itemsstatus));

        // The account type tap switches the list to the dead leads, and a second tap switches it
        // back.
        click(main, R.id.FRAGMENTTOWERACCOUNT_AccountType);
        until(() -> rows(main, "TOWERLISTVIEW").size() == 1 && rowText(rows(main, "TOWERLISTVIEW").get(0), R.id.itemsstatus).equals("Dead"));
        click(main, R.id.FRAGMENTTOWERACCOUNT_AccountType);
        until(() -> rowText(rows(main, "TOWERLISTVIEW").get(0), R.id.itemsstatus).equals("New"));

        // Marking the only live lead Dead empties the list, and both leads then sit in the local
        // dead list.
        rows(main, "TOWERLISTVIEW").get(0).findViewById(R.id.itemstatusbutton).performClick();
        pick("Dead");
        until(() -> rows(main, "TOWERLISTVIEW").isEmpty());
        until(() -> server.leads.get(0).get("status").equals("Dead"));
        assertEquals(2, localLeads(true).size());
    }

    @Test
    public void towerListScrolledAsItsLeadsChangeShowsTheLeadsItWasGiven() {
        // Ten live leads and one Dead lead, so switching lists moves the count between 10 and 1.
        for (int i = 0; i < 10; i++) serverLead("ref1", "New", "0", null);
        serverLead("ref1", "Dead", "0", null);
        Activity_Main main = launch();
        login(main, "tower", "towerpass");
        awaitScreen(main, Fragment_TowerAccount.class);
        ListView list = (ListView) main.getWindow().getDecorView().findViewWithTag("TOWERLISTVIEW");
        until(() -> list.getCount() == 10);

        // With the database held, the list switch's app thread has to wait.
        // scrollAsTheChangeIsPosted then releases it and scrolls while the new list is still
        // pending.
        Database_Main held = holdDatabase();
        click(main, R.id.FRAGMENTTOWERACCOUNT_AccountType);
        scrollAsTheChangeIsPosted(list, held);
        until(() -> list.getCount() == 1);
        click(main, R.id.FRAGMENTTOWERACCOUNT_AccountType);
        until(() -> list.getCount() == 10);

        // The same timing for a status change: the database is held before the choice so the
        // change to Dead waits, and 9 live leads remain afterwards.
        list.getChildAt(0).findViewById(R.id.itemstatusbutton).performClick();
        held = holdDatabase();
        pick("Dead");
        scrollAsTheChangeIsPosted(list, held);
        until(() -> list.getCount() == 9);
    }

    @Test
    public void rowsShowTheTimeForTodayAndTheDayOtherwise() {
        Service_Main.UserCreateAccount("ref1", "refpass", "r@example.com", "R", "F", "", "", "5551234567", "", "");
        // A lead dated today at 00:30 shows as 12:30am, and a fixed past date shows as month and
        // day.
        serverLead("ref1", "New", "0", today("00:30:00"));
        serverLead("ref1", "New", "0", "2025-03-04 13:05:00");
        Activity_Main main = launch();
        login(main, "ref1", "refpass");
        awaitScreen(main, Fragment_ReferralAccount.class);
        until(() -> rows(main, "ACCOUNTLISTVIEW").size() == 2);
        // Rows follow the server id, newest first, not the date: lead 2 with the past date comes
        // above lead 1 dated today.
        assertEquals("Mar. 4", rowText(rows(main, "ACCOUNTLISTVIEW").get(0), R.id.itemdate));
        assertEquals("12:30am", rowText(rows(main, "ACCOUNTLISTVIEW").get(1), R.id.itemdate));

        // Goes back to the login screen through the referral account's menu, so the same leads are
        // checked in the tower list.
        openFromMenu(main, R.id.FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image, "Login & Track");
        awaitScreen(main, Fragment_Login.class);
        login(main, "tower", "towerpass");
        awaitScreen(main, Fragment_TowerAccount.class);
        until(() -> rows(main, "TOWERLISTVIEW").size() == 2);
        assertEquals("Mar. 4", rowText(rows(main, "TOWERLISTVIEW").get(0), R.id.itemdate));
        assertEquals("12:30am", rowText(rows(main, "TOWERLISTVIEW").get(1), R.id.itemdate));
    }

    @Test
    public void fullPostShowsTheLeadAndSendsItsChanges() {
        serverLead("ref1", "New", "0", null);
        Activity_Main main = fullPostOfTheLead();
        // Joins the fields with spaces, so a single comparison checks all eleven values in order.
        assertEquals("ref1 2005 Ford Focus Yes Wrecked Keys in the car New 5551112222 5553334444 41.5,-81.25",
                String.join(" ", text(main, R.id.FRAGMENTTOWERFULL_ReferralAccount), text(main, R.id.FRAGMENTTOWERFULL_Year),
                        text(main, R.id.FRAGMENTTOWERFULL_Make), text(main, R.id.FRAGMENTTOWERFULL_Model),
                        text(main, R.id.FRAGMENTTOWERFULL_Title), text(main, R.id.FRAGMENTTOWERFULL_Issue),
                        text(main, R.id.FRAGMENTTOWERFULL_CustomerNotes), text(main, R.id.FRAGMENTTOWERFULL_Status),
                        text(main, R.id.FRAGMENTTOWERFULL_Phone1), text(main, R.id.FRAGMENTTOWERFULL_Phone2),
                        text(main, R.id.FRAGMENTTOWERFULL_Location)));
        // The server records the address the post came from; the app and server share the machine,
        // so it is the loopback address.
        assertEquals("127.0.0.1", text(main, R.id.FRAGMENTTOWERFULL_Ip));
        assertEquals(server.leads.get(0).get("date"), text(main, R.id.POSTDATE));

        click(main, R.id.FRAGMENTTOWERFULL_Status);
        pick("PickedUp");
        click(main, R.id.FRAGMENTTOWERFULL_Points);
        pick("4");
        assertEquals("Point value: 4", text(main, R.id.FRAGMENTTOWERFULL_Points));
        EditText notes = (EditText) main.findViewById(R.id.FRAGMENTTOWERFULL_TowerNotes);
        notes.requestFocus();
        // The trailing space is typed on purpose: the server and the local row are expected to get
        // the notes without it.
        notes.setText("Picked up at noon ");
        // Tapping the scroller's layout takes the focus from the notes, and that is expected to
        // send status, points and notes together.
        click(main, R.id.FRAGMENTTOWERFULL_Scroller_LL);
        until(() -> "PickedUp 4 Picked up at noon".equals(server.leads.get(0).get("status") + " "
                + server.leads.get(0).get("points") + " " + server.leads.get(0).get("towernotes")));
        until(() -> localLeads(false).get(0).getTowernotes().equals("Picked up at noon"));
        LeadItem local = localLeads(false).get(0);
        assertEquals("PickedUp 4", local.getStatus() + " " + local.getPoints());

        click(main, R.id.FRAGMENTTOWERFULL_Phone1);
        pick("Text: 5551112222");
        assertEquals("sms:5551112222", shadowOf(main).getNextStartedActivity().getData().toString());
        click(main, R.id.FRAGMENTTOWERFULL_Location);
        // The location goes into a geo URI as a map search labelled User Location.
        assertEquals("geo:0,0?q=41.5,-81.25 (User Location)", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void fullPostKeepsNotesTypedRightBeforeBack() {
        serverLead("ref1", "New", "0", null);
        Activity_Main main = fullPostOfTheLead();
        EditText notes = (EditText) main.findViewById(R.id.FRAGMENTTOWERFULL_TowerNotes);
        notes.requestFocus();
        notes.setText("Call after five");
        // Back comes right after typing, with no focus change first, and the notes are still
        // expected on the server.
        main.onBackPressed();
        awaitScreen(main, Fragment_TowerAccount.class);
        until(() -> "Call after five".equals(server.leads.get(0).get("towernotes")));
    }

    @Test
    public void fullPostMapSearchKeepsTheWholeAddress() {
        serverLead("ref1", "New", "0", null).put("location", "12 Main St #4 & Elm, Akron");
        Activity_Main main = fullPostOfTheLead();
        click(main, R.id.FRAGMENTTOWERFULL_Location);
        // getSchemeSpecificPart stops at a fragment, so an unescaped # would cut the address at 12
        // Main St; the whole address must come back, & included.
        assertEquals("0,0?q=12 Main St #4 & Elm, Akron (User Location)",
                shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void fullPostWithoutLocationSaysSo() {
        serverLead("ref1", "New", "0", null).put("location", "");
        Activity_Main main = fullPostOfTheLead();
        click(main, R.id.FRAGMENTTOWERFULL_Location);
        // With an empty location, only a toast appears and no activity is started.
        assertEquals("There was no location.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leadTableSkipsTheReplyHeadUpsertsByServerIdAndSplitsDeadLeads() throws JSONException {
        Database_Main db = new Database_Main(app).openWriteDB("test");
        String lead = "\"referral_account\":\"r\",\"status\":\"%s\",\"year\":\"2005\",\"make\":\"Ford\",\"model\":\"Focus\","
                + "\"picture\":\"\",\"ip\":\"\",\"date\":\"\",\"issue\":\"\",\"title\":\"\",\"phone1\":\"\",\"phone2\":\"\","
                + "\"location\":\"\",\"customernotes\":\"\",\"towernotes\":\"\",\"points\":\"0\",\"extra\":\"\",\"other\":\"\"";
        // Four array elements, of which the first is the login result, so 3 leads are stored.
        db.addingJsonToTable("[{\"login\":\"TOWER_LOGIN_SUCCESS\"},{\"id\":\"7\"," + String.format(lead, "New") + "},{\"id\":\"8\","
                + String.format(lead, "Dead") + "},{\"id\":\"9\"," + String.format(lead, "Pending") + "}]");
        assertEquals(3, db.getMainCount());
        List<LeadItem> live = db.getDataFromTable(false);
        // Live leads come newest id first, and the Dead lead 8 is only in the dead list.
        assertEquals("9 7", live.get(0).getserverID() + " " + live.get(1).getserverID());
        assertEquals("8", db.getDataFromTable(true).get(0).getserverID());
        assertEquals(1, db.getDataFromTable(true).size());

        LeadItem changed = live.get(1);
        changed.setStatus("Dead");
        // Writing back id 7 replaces its row and moves it to the dead list, while the new id 10
        // adds a row: 3 + 1 = 4 rows, 2 of them dead.
        db.UpdateMainTable(changed);
        db.UpdateMainTable(new LeadItem("10", "r", "New", "2010", "Ford", "Focus", "", "", "", "", "", "", "", "", "", "", "0", "", ""));
        assertEquals(4, db.getMainCount());
        assertEquals(2, db.getDataFromTable(true).size());
        assertFalse(db.getDataFromTable(false).stream().anyMatch(item -> item.getserverID().equals("7")));
        db.close("test");
        // Counts cursors made in Database_Main's code that were never closed, so 0 means each
        // query here closed its cursor.
        assertEquals(0, openCursors());
    }
}
