/*
 * Drives the lead screens of Activity_Main under Robolectric. launchWithDevice gives the device a
 * line number and a GPS fix. fillAndContinue answers every picker and field and moves on to the
 * image step. The camera helpers take the app's capture request and write a 1200 by 900 PNG at the
 * output path it names. The end-to-end tests read results from the DATA_FILE preferences and from
 * the test server's recorded leads and images. The last group checks Database_Main, the phone
 * field, the reply parser and thumbnail decoding directly. fillAndContinue must follow a launch,
 * and the photo helpers need the image step to be showing.
 */
package com.dratelix.cashforjunkcars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.Service_Main;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6: the vehicle pickers, the lead form, submitting, the photo and lead complete. */
public class LeadFlowTest extends AppTestBase {

    /**
     * Mode 0 is Context.MODE_PRIVATE; the app keeps the form answers and the current lead id in
     * this file, so the tests read it directly.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("DATA_FILE", 0);
    }

    /**
     * The line number and location are set on the shadows before launch, so they are already in
     * place when the app reads them; the lead later carries this fix as 41.5,-81.25 and phone1 as
     * this number.
     */
    private Activity_Main launchWithDevice() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5555550123");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.5);
        here.setLongitude(-81.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return launch();
    }

    /**
     * Answers the pickers in the order the form requires, year before make and make before model,
     * then types notes and a formatted phone number, taps Continue and waits for the image step;
     * the phone field keeps only the digits, 5552223333.
     */
    private void fillAndContinue(Activity_Main main) {
        click(main, R.id.FRAGMENTLEADFORM_VehicleYear);
        pick("2005");
        click(main, R.id.FRAGMENTLEADFORM_VehicleMake);
        pick("Ford");
        click(main, R.id.FRAGMENTLEADFORM_VehicleModel);
        pick("Taurus");
        click(main, R.id.FRAGMENTLEADFORM_WhatisBroken);
        pick("Bad Engine");
        click(main, R.id.FRAGMENTLEADFORM_DoYouHaveTitle);
        pick("Yes");
        ((EditText) main.findViewById(R.id.FRAGMENTLEADFORM_ExtraInformation)).setText("Rusty doors");
        ((EditText) main.findViewById(R.id.FRAGMENTLEADFORM_ContactNumber_Edittext)).setText("(555) 222-3333");
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Continue);
        awaitScreen(main, Fragment_LeadImage.class);
    }

    /**
     * Missing parent folders are created first, because the camera output path may point into a
     * folder that does not exist yet; only the picture's size matters to the tests.
     */
    private static void writePicture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** The device's media scanner, which Android asks about a file:// camera output; it keeps the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps the photo button and returns the camera request; the camera writes the picture where it was asked to. */
    private ShadowActivity.IntentForResult openCamera(Activity_Main main) throws IOException {
        // The provider is registered under the MediaStore authority before the tap so the app's
        // request reaches it; the one-element array lets the polling lambda keep the request it
        // finds, since a lambda cannot assign a local variable.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(main, R.id.FRAGMENTLEADIMAGE_AddPhotoButton);
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        until(() -> (camera[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].intent.getAction());
        // The app chooses the output file itself; a 1200 px wide picture written there is later
        // halved to the 600 px thumbnail the tests wait for.
        Uri output = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), 1200, 900);
        return camera[0];
    }

    /** Takes the photo: the camera answers RESULT_OK. */
    private void takePhoto(Activity_Main main) throws IOException {
        // The result carries no data Intent, so the app must find the picture through the output
        // Uri it chose when it opened the camera.
        shadowOf(main).receiveResult(openCamera(main).intent, Activity_Main.RESULT_OK, null);
    }

    /** The width of the picture that the image step shows: 600 for the camera's 1200 px. */
    private static int thumbnailWidth(Activity_Main main) {
        // The cast to BitmapDrawable needs a decoded picture already in the view, so callers poll
        // this through until rather than reading it once.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.FRAGMENTLEADIMAGE_ImageAddPhoto)).getDrawable())
                .getBitmap().getWidth();
    }

    @Test
    public void vehiclePickersFollowYearThenMakeThenModel() {
        Activity_Main main = launch();
        click(main, R.id.FRAGMENTLEADFORM_VehicleMake);
        // Asking for a make before a year only shows a toast and opens no list.
        assertEquals("Please select a vehicle year.", ShadowToast.getTextOfLatestToast());

        click(main, R.id.FRAGMENTLEADFORM_VehicleYear);
        // Each list is distinct and ends in Cancel: years run newest first, while makes and models
        // are alphabetical.
        assertEquals(Arrays.asList("2010", "2008", "2005", "2002", "Cancel"), dialogItems());
        pick("2008");
        click(main, R.id.FRAGMENTLEADFORM_VehicleMake);
        assertEquals(Arrays.asList("Ford", "Honda", "Toyota", "Cancel"), dialogItems());
        pick("Honda");
        click(main, R.id.FRAGMENTLEADFORM_VehicleModel);
        assertEquals(Arrays.asList("Accord", "Civic", "Cancel"), dialogItems());
        pick("Civic");
        assertEquals("Civic", text(main, R.id.FRAGMENTLEADFORM_VehicleModel));

        click(main, R.id.FRAGMENTLEADFORM_VehicleYear);
        // Cancel closes the picker and keeps the earlier year and make.
        pick("Cancel");
        assertEquals("2008", text(main, R.id.FRAGMENTLEADFORM_VehicleYear));
        assertEquals("Honda", text(main, R.id.FRAGMENTLEADFORM_VehicleMake));

        click(main, R.id.FRAGMENTLEADFORM_VehicleYear);
        // Picking a new year resets make and model to their prompts, so the model picker then
        // toasts about the missing make.
        pick("2002");
        assertEquals("Select Vehicle Make", text(main, R.id.FRAGMENTLEADFORM_VehicleMake));
        assertEquals("Select Vehicle Model", text(main, R.id.FRAGMENTLEADFORM_VehicleModel));
        click(main, R.id.FRAGMENTLEADFORM_VehicleModel);
        assertEquals("Please select a vehicle make.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formAnswersComeBackWhenTheFormOpensAgain() {
        Activity_Main main = launchWithDevice();
        fillAndContinue(main);
        // The image step's action bar icon returns to the form, which refills every answer from
        // the saved values; the phone comes back as digits only.
        click(main, R.id.FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image);
        awaitScreen(main, Fragment_LeadForm.class);
        assertEquals("2005", text(main, R.id.FRAGMENTLEADFORM_VehicleYear));
        assertEquals("Ford", text(main, R.id.FRAGMENTLEADFORM_VehicleMake));
        assertEquals("Taurus", text(main, R.id.FRAGMENTLEADFORM_VehicleModel));
        assertEquals("Bad Engine", text(main, R.id.FRAGMENTLEADFORM_WhatisBroken));
        assertEquals("Yes", text(main, R.id.FRAGMENTLEADFORM_DoYouHaveTitle));
        assertEquals("Rusty doors", text(main, R.id.FRAGMENTLEADFORM_ExtraInformation));
        assertEquals("5552223333", text(main, R.id.FRAGMENTLEADFORM_ContactNumber_Edittext));
    }

    @Test
    public void continueSendsTheLeadAndKeepsItsId() {
        Activity_Main main = launchWithDevice();
        fillAndContinue(main);
        // The lead is sent after Continue, so the test waits for its id to be saved; the test
        // server gives the first lead the id 1.
        until(() -> prefs().getString("String_CurrentLead", null) != null);
        assertEquals("1", prefs().getString("String_CurrentLead", null));
        Map<String, String> lead = server.leads.get(0);
        assertEquals("New", lead.get("status"));
        assertEquals("2005 Ford Taurus", lead.get("year") + " " + lead.get("make") + " " + lead.get("model"));
        assertEquals("Bad Engine", lead.get("issue"));
        assertEquals("Yes", lead.get("title"));
        assertEquals("Rusty doors", lead.get("customernotes"));
        // phone1 is the device line number and phone2 the typed number; location joins latitude
        // and longitude with a comma.
        assertEquals("5555550123", lead.get("phone1"));
        assertEquals("5552223333", lead.get("phone2"));
        assertEquals("41.5,-81.25", lead.get("location"));
        // No location listener is left once the lead has been sent, so location updates have
        // stopped.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void photoIsUploadedForTheLeadAndShownAsThumbnail() throws IOException {
        Activity_Main main = launchWithDevice();
        fillAndContinue(main);
        // The upload needs the lead id, so the test waits for it before the photo; the image is
        // named lead1.png after lead 1, and the lead's picture field is set to that name.
        until(() -> prefs().getString("String_CurrentLead", null) != null);
        takePhoto(main);
        until(() -> server.images.containsKey("lead1.png"));
        assertEquals("lead1.png", server.leads.get(0).get("picture"));
        // The 1200 px camera picture is shown at 600 px.
        until(() -> thumbnailWidth(main) == 600);

        // Submit from the image step ends on the complete screen.
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit);
        awaitScreen(main, Fragment_LeadComplete.class);
    }

    @Test
    public void photoTakenWhileTheAppWasGoneIsStillUploadedAndShown() throws Exception {
        Activity_Main main = launchWithDevice();
        fillAndContinue(main);
        until(() -> prefs().getString("String_CurrentLead", null) != null);
        ShadowActivity.IntentForResult camera = openCamera(main);
        // the system ends the process while the camera is open, and brings the screen back from its saved state
        Bundle saved = new Bundle();
        // The state is saved first so the bundle holds the output Uri. Clearing the field with a
        // null target works only because fileUri is static, and it leaves the bundle as the one
        // place the Uri can come from.
        main.onSaveInstanceState(saved);
        Field fileUri = Activity_Main.class.getDeclaredField("fileUri");
        fileUri.setAccessible(true);
        fileUri.set(null, null);
        // A new activity is built from the saved bundle and handed the camera result directly; the
        // upload and the thumbnail must still appear.
        Activity_Main restored = Robolectric.buildActivity(Activity_Main.class).setup(saved).get();
        shadowOf(restored).callOnActivityResult(camera.requestCode, Activity_Main.RESULT_OK, null);
        until(() -> server.images.containsKey("lead1.png"));
        until(() -> thumbnailWidth(restored) == 600);
    }

    @Test
    public void leadCompleteClearsTheAnswersAndClosesToAnEmptyForm() {
        Activity_Main main = launchWithDevice();
        fillAndContinue(main);
        // Submitting without a photo still reaches the complete screen, and the saved answers are
        // removed by then.
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit);
        awaitScreen(main, Fragment_LeadComplete.class);
        assertNull(prefs().getString("String_year", null));
        assertNull(prefs().getString("String_phone2", null));

        // Close returns to the form with its prompts and an empty notes field.
        click(main, R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Close);
        awaitScreen(main, Fragment_LeadForm.class);
        assertEquals("Select Vehicle Year", text(main, R.id.FRAGMENTLEADFORM_VehicleYear));
        assertEquals("", text(main, R.id.FRAGMENTLEADFORM_ExtraInformation));
        // the line number is filled in again
        assertEquals("5555550123", text(main, R.id.FRAGMENTLEADFORM_ContactNumber_Edittext));
    }

    // ---- the rules these jobs rest on ----

    @Test
    public void vehicleListsAreDistinctSortedAndEndInCancel() {
        // A fresh database yields only Cancel. Once seeded, years come distinct and newest first,
        // makes are filtered by year, and models by year and make; a pair with no models, such as
        // 2010 and Honda, still yields Cancel.
        Database_Main db = new Database_Main(app).openWriteDB("test");
        assertEquals("Cancel", db.getVehicleYears());
        db.AddVehiclesToTable();
        assertEquals("2010,2008,2005,2002,Cancel", db.getVehicleYears());
        assertEquals("Chevrolet,Ford,Honda,Toyota,Cancel", db.getVehicleMakes("2005"));
        assertEquals("Camry,Corolla,Cancel", db.getVehicleModels("2010", "Toyota"));
        assertEquals("Cancel", db.getVehicleModels("2010", "Honda"));
        // getVehicleCount is called so that its cursor is counted too; openCursors must be 0 after
        // close, so each query called here must have closed its cursor.
        db.getVehicleCount();
        db.close("test");
        assertEquals(0, openCursors());
    }

    @Test
    public void upgradeMakesBothTablesAgainAndTheVehiclesAreSeededAgain() {
        Database_Main db = new Database_Main(app).openWriteDB("test");
        db.AddVehiclesToTable();
        // onUpgrade from version 1 to 2 runs on the open database itself and leaves the vehicle
        // table empty, and seeding again restores the same years.
        new Database_Main.DB_HELPER(app).onUpgrade(db.SQL_DATABASE, 1, 2);
        assertEquals(0, db.getVehicleCount());
        db.AddVehiclesToTable();
        assertEquals("2010,2008,2005,2002,Cancel", db.getVehicleYears());
        db.close("test");
    }

    @Test
    public void phoneFieldKeepsElevenDigitsAtMostAndBackWithTheKeyboardUpLeavesIt() {
        Activity_Main main = launch();
        EditText phone = (EditText) main.findViewById(R.id.FRAGMENTLEADFORM_ContactNumber_Edittext);
        // Symbols are dropped and the 14 digits are cut to the first 11, giving 15551234567.
        phone.setText("+1 (555) 123-4567-890");
        assertEquals("15551234567", phone.getText().toString());
        phone.requestFocus();
        // Back released while the keyboard is up moves focus from the field to the form's root
        // view.
        phone.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.findViewById(R.id.fragmentleadform).hasFocus());
    }

    @Test
    public void onlyTheIdOfTheSubmittedLeadReplyIsKept() throws IOException {
        // Port 0 lets the system choose a free port; the handler answers every path with the same
        // body.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] reply = "SubmittedLead=482\n".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        other.start();
        // The app reads the server address from the Service_Main.SERVER system property, so it now
        // sends to this server.
        System.setProperty(Service_Main.SERVER, "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            fillAndContinue(launchWithDevice());
            until(() -> prefs().getString("String_CurrentLead", null) != null);
            // From the reply SubmittedLead=482 and a newline, only 482 is kept: the key and the
            // line break are dropped.
            assertEquals("482", prefs().getString("String_CurrentLead", null));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void unreachableServerKeepsNoLeadIdAndUploadsNothing() throws IOException {
        // With the test server stopped, the send fails. The photo is still decoded and shown, but
        // no lead id is kept and no image reaches the server.
        server.stop();
        Activity_Main main = launchWithDevice();
        fillAndContinue(main);
        takePhoto(main);
        until(() -> thumbnailWidth(main) == 600);
        assertNull(prefs().getString("String_CurrentLead", null));
        assertTrue(server.images.isEmpty());
    }

    @Test
    public void thumbnailIsDecodedAtAPowerOfTwoSampleSize() throws IOException {
        File dir = app.getCacheDir();
        // Each row holds width, height and the expected thumbnail width. 300 stays 300 (sample 1),
        // 1200 gives 600 (sample 2), and 1500 gives 375 and 1000 by 1600 gives 250 (both sample
        // 4).
        int[][] sizes = {{300, 200, 300}, {1200, 900, 600}, {1500, 1000, 375}, {1000, 1600, 250}};
        int[] widths = new int[sizes.length];
        int[] expected = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(dir, "picture" + i + ".png");
            writePicture(file, sizes[i][0], sizes[i][1]);
            // The fragment is created bare, attached to no activity, and given the app as context.
            Bitmap bitmap = new Fragment_LeadImage().getThumbnail(Uri.fromFile(file), app);
            widths[i] = bitmap.getWidth();
            expected[i] = sizes[i][2];
        }
        assertArrayEquals(expected, widths);
    }
}
