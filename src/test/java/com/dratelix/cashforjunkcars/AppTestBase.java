package com.dratelix.cashforjunkcars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.Service_Main;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import leadserver.LeadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * Runs each test against the lead server stand-in on a free port, with the app's server setting
 * pointed at it, and plays the host's part: launching, waiting for the app's threads, dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected LeadServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        server = new LeadServer(0, Map.of("tower", "towerpass"));
        System.setProperty(Service_Main.SERVER, server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // the app's threads share one static database flag: none may hold it past the test
        until(() -> {
            Database_Main db = new Database_Main(app).openReadDB("test");
            if (db != null) db.close("test");
            return db != null;
        });
        server.stop();
    }

    /** Lets the main looper and the app's own threads run until done holds, for 10 s at most. */
    protected static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Launches the app as the launcher does: the splash, then the Activity_Main that it opens. */
    protected Activity_Main launch() {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next[0]).setup().get();
        until(() -> vehicleCount() > 0);
        return main;
    }

    protected int vehicleCount() {
        Database_Main db = new Database_Main(app).openReadDB("test");
        if (db == null) return 0;
        int count = db.getVehicleCount();
        db.close("test");
        return count;
    }

    /** Takes the app's database, once none of the app's threads holds it, as another thread of the app would. */
    protected Database_Main holdDatabase() {
        Database_Main[] held = new Database_Main[1];
        until(() -> (held[0] = new Database_Main(app).openWriteDB("test")) != null);
        return held[0];
    }

    /** Cursors that the app's database code opened and left open. */
    protected static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().map(error -> Arrays.toString(error.getStackTrace()))
                .filter(site -> site.contains("SQLiteCursor.<init>") && site.contains(Database_Main.class.getName())).count();
    }

    protected static Fragment screen(Activity_Main main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static Fragment menu(Activity_Main main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_menu);
    }

    /** Waits for the main container to show a fragment of the given class. */
    protected static void awaitScreen(Activity_Main main, Class<?> type) {
        until(() -> type.isInstance(screen(main)));
    }

    /** Waits for a dialog to be up and returns its items. */
    protected static List<CharSequence> dialogItems() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    /** Chooses the item of the dialog that is up. */
    protected static void pick(String item) {
        int index = dialogItems().indexOf(item);
        if (index < 0) throw new AssertionError(item + " is not in " + dialogItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity_Main main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the slide menu with a screen's menu icon and chooses one of its rows. */
    protected static void openFromMenu(Activity_Main main, int menuIcon, String row) {
        click(main, menuIcon);
        until(() -> menuRow(main, row) != null);
        menuRow(main, row).findViewById(R.id.MenuItemButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View menuRow(Activity_Main main, String title) {
        if (!(menu(main) instanceof Fragment_Menu) || menu(main).getView() == null) return null;
        ListView list = ((Fragment_Menu) menu(main)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cell = (TextView) list.getChildAt(i).findViewById(R.id.CellTitle);
            if (cell.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    /** Logs in on the login screen, reached from the lead form through the menu's Login & Track. */
    protected static void login(Activity_Main main, String account, String password) {
        if (!(screen(main) instanceof Fragment_Login)) {
            openFromMenu(main, R.id.FRAGMENTLEADFORM_ACTIONBAR_RL1_Image, "Login & Track");
            awaitScreen(main, Fragment_Login.class);
        }
        ((EditText) main.findViewById(R.id.FRAGMENTLEADLOGIN_login_edittext)).setText(account);
        ((EditText) main.findViewById(R.id.FRAGMENTLEADLOGIN_password_editext)).setText(password);
        click(main, R.id.FRAGMENTLEADLOGIN_login_part2_login);
    }

    protected static String text(Activity_Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
