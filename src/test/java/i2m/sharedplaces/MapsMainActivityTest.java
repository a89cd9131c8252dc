/*
 * Tests MapsMainActivity under Robolectric by using its views the way a user would. Each test
 * seeds the list file with '#'-separated lines of id, name, latitude and longitude, sets the GPS
 * provider on or off through the shadow LocationManager, and starts the activity. Helpers then
 * read the history table, click views, drain the main looper and check the started intents,
 * dialogs, toasts, log lines and file text. The table shows the newest line first. In each row,
 * cell 0 shares, cell 1 opens the map, cells 2 to 4 hold the name, latitude and longitude, and
 * cell 5 deletes.
 */
package i2m.sharedplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsMainActivityTest
{
    /**
     * These are lines as the list file stores them. HOME is written first, so it shows as the last
     * row.
     */
    private static final String HOME = "id1#Home#40.5#-3.25";
    private static final String WORK = "id2#Work#41.2#-4.2";
    /**
     * Every rating button must open this page, compared with the intent's whole data string.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=i2m.sharedplaces&hl=es";

    private static File listFile()
    {
        // This is the list the activity reads and appends to, in the GPSList folder under the
        // app's external files folder.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "GPSList/ListPosition.txt");
    }

    private static String fileText() throws Exception
    {
        // Reads the whole file, so assertions compare its exact text, trailing newline included.
        return new String(Files.readAllBytes(listFile().toPath()), StandardCharsets.UTF_8);
    }

    private static LocationManager locationManager()
    {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts the activity with GPS on or off over a list file holding the given lines, if any. */
    private static MapsMainActivity start(boolean gps, String... places) throws Exception
    {
        // With no places given, the file is left as it is. Each written line ends in a newline, so
        // HOME and WORK give "id1#Home#40.5#-3.25\nid2#Work#41.2#-4.2\n".
        if (places.length > 0) {
            listFile().getParentFile().mkdirs();
            Files.write(listFile().toPath(), (String.join("\n", places) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The GPS state is set before the activity is built, because the first test expects the
        // enable-location dialog as soon as start returns.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return Robolectric.setupActivity(MapsMainActivity.class);
    }

    private static TableLayout table(MapsMainActivity activity)
    {
        return activity.findViewById(R.id.tablePositionListHistory);
    }

    private static View cell(MapsMainActivity activity, int row, int child)
    {
        // Rows count from the top of the table, and child is the cell index within a TableRow.
        return ((TableRow) table(activity).getChildAt(row)).getChildAt(child);
    }

    private static String rowText(MapsMainActivity activity, int row)
    {
        // Joins the name, latitude and longitude cells with single spaces, for example "Work 41.2
        // -4.2".
        return ((TextView) cell(activity, row, 2)).getText() + " " + ((TextView) cell(activity, row, 3)).getText() + " " + ((TextView) cell(activity, row, 4)).getText();
    }

    private static void click(View view)
    {
        // performClick only runs the listener. Idling the main looper then runs whatever it posted
        // to the main thread before the test checks results.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(EditText field, String text)
    {
        // Sends the key events a virtual keyboard would produce for each character, so the field
        // receives keystrokes rather than set text.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
            field.dispatchKeyEvent(key);
    }

    private static void grantLocation(double latitude, double longitude)
    {
        // The permission is granted first, then the position is reported as a GPS fix through the
        // shadow LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locationManager()).simulateLocation(here);
    }

    private static void assertMapOpened(MapsMainActivity activity, String latitude, String longitude)
    {
        // Takes one started intent that has not been taken yet. This is how each search's map
        // opening is checked separately.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(latitude, intent.getStringExtra("latitude"));
        assertEquals(longitude, intent.getStringExtra("longitude"));
    }

    private static android.support.v7.app.AlertDialog latestSupportDialog()
    {
        // The rename and delete dialogs are support-library AlertDialogs, which are not
        // android.app.AlertDialog. So the latest dialog is taken from ShadowDialog and cast.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText supportDialogText(android.support.v7.app.AlertDialog dialog)
    {
        // The dialog's text box is the first child of the support layout's custom panel.
        return (EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test
    public void startListsSavedPlacesNewestFirstAndAsksToEnableGps() throws Exception
    {
        // GPS is off, so start must raise the enable-location dialog. WORK, written last, must
        // appear in row 0.
        MapsMainActivity activity = start(false, HOME, WORK);

        assertEquals(2, table(activity).getChildCount());
        assertEquals("Work 41.2 -4.2", rowText(activity, 0));
        assertEquals("Home 40.5 -3.25", rowText(activity, 1));
        // The activity's analytics events reach the Android log under this tag through the
        // FirebaseAnalytics stub.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Inicio App"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive answer must open the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void addPlaceSearchesFillsAndSavesANamedPlace() throws Exception
    {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The controller is built by hand, not through start, so the test can destroy the activity
        // at the end. No file is seeded, so the next check shows the activity created one.
        ActivityController<MapsMainActivity> controller = Robolectric.buildActivity(MapsMainActivity.class).setup();
        MapsMainActivity activity = controller.get();
        assertTrue(listFile().exists());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // GPS off: the add button asks to enable location instead of opening the add dialog.
        click(activity.findViewById(R.id.btn_agregar));
        AlertDialog gpsDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gpsDialog.isShowing());
        assertEquals("Enable location", shadowOf(gpsDialog).getTitle().toString());

        // GPS on: the opening search fills the fields and shows the position on the map.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        grantLocation(40.4167754, -3.7037902);
        click(activity.findViewById(R.id.btn_agregar));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog's view is read by position: name, manual box, reset box, latitude,
        // longitude, and at index 5 the GPS button.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        EditText name = (EditText) form.getChildAt(0);
        CheckBox manual = (CheckBox) form.getChildAt(1);
        CheckBox reset = (CheckBox) form.getChildAt(2);
        EditText latitude = (EditText) form.getChildAt(3);
        EditText longitude = (EditText) form.getChildAt(4);
        assertEquals("40.4167754", latitude.getText().toString());
        assertEquals("-3.7037902", longitude.getText().toString());
        // Filling the fields from a fix also starts MapsViewActivity with the same strings, so
        // each search leaves one intent to check.
        assertMapOpened(activity, "40.4167754", "-3.7037902");

        // Manual input enables the fields, takes a signed position, and the GPS button opens it.
        assertFalse(latitude.isEnabled());
        // Latitude and longitude stay disabled until the manual box is checked.
        manual.setChecked(true);
        assertTrue(latitude.isEnabled() && longitude.isEnabled());
        // The field is emptied first so the typed keys make the whole value. The minus sign of
        // -41.5 is typed; the longitude is simply set.
        latitude.setText("");
        type(latitude, "-41.5");
        longitude.setText("2.25");
        // With manual input, the GPS button opens the values exactly as they sit in the fields.
        click(form.getChildAt(5));
        assertMapOpened(activity, "-41.5", "2.25");

        // Reset puts the placeholder back; the GPS button then searches again.
        reset.setChecked(true);
        // Checking reset refills both fields with the "00.00" placeholder.
        assertEquals("00.00", latitude.getText().toString());
        assertEquals("00.00", longitude.getText().toString());
        click(form.getChildAt(5));
        assertEquals("40.4167754", latitude.getText().toString());
        // After the GPS button searches again, the reset box is found unchecked.
        assertFalse(reset.isChecked());
        assertMapOpened(activity, "40.4167754", "-3.7037902");

        // The separator is kept out of the name, so the coordinates stay in their fields.
        name.setText("Plaza Mayor #1");
        // The name "Plaza Mayor #1" must be saved as "Plaza Mayor 1". A '#' left in would split
        // the saved line into five fields.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // trim drops the trailing newline before the single saved line is split.
        String[] fields = fileText().trim().split("#");
        assertEquals(4, fields.length);
        // Only the id's length, 36 characters, is checked, not its text.
        assertEquals(36, fields[0].length());
        assertEquals("Plaza Mayor 1 40.4167754 -3.7037902", fields[1] + " " + fields[2] + " " + fields[3]);
        // The new place appears at row 0, since rows are newest first.
        assertEquals("Plaza Mayor 1 40.4167754 -3.7037902", rowText(activity, 0));

        // After moving, the next search finds the new position. A blank name saves nothing.
        grantLocation(41.6, -0.9);
        click(activity.findViewById(R.id.btn_agregar));
        AlertDialog blank = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup blankForm = (ViewGroup) shadowOf(blank).getView();
        assertEquals("41.6", ((EditText) blankForm.getChildAt(3)).getText().toString());
        ((EditText) blankForm.getChildAt(0)).setText("   ");
        click(blank.getButton(AlertDialog.BUTTON_POSITIVE));
        // The file still holds only the Plaza Mayor line.
        assertEquals(1, fileText().trim().split("\n").length);

        // Closing the screen stops the GPS updates that the searches started.
        assertFalse(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.destroy();
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationPermissionIsAskedForAndItsAnswerToasted() throws Exception
    {
        // GPS is on, but there is no permission and no fix. So the add button must request the
        // permission and toast that no location was found.
        MapsMainActivity activity = start(true);

        click(activity.findViewById(R.id.btn_agregar));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());

        // The recorded request code and permissions are passed straight to the activity's
        // callback, once denied and once granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions are not granted !", ShadowToast.getTextOfLatestToast());
        assertNull(activity.location);

        // A fix is reported before the granted answer, so the callback can read it into the
        // activity's location field.
        grantLocation(40.5, -3.25);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("OK Permissions granted ", ShadowToast.getTextOfLatestToast());
        assertEquals(40.5, activity.location.getLatitude(), 0);
    }

    @Test
    public void renameReplacesTheNameOnTheButtonAndInTheFile() throws Exception
    {
        MapsMainActivity activity = start(true, HOME, WORK);
        // Row 1 holds HOME, the older place, and its name cell is the one clicked to rename.
        TextView home = (TextView) cell(activity, 1, 2);

        // Renaming twice checks that each new name replaces the last one in place. The id, the
        // position and WORK's line stay as they were.
        for (String newName : new String[] {"Casa", "Hogar"}) {
            click(home);
            android.support.v7.app.AlertDialog dialog = latestSupportDialog();
            supportDialogText(dialog).setText(newName);
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(newName, home.getText().toString());
            assertEquals("id1#" + newName + "#40.5#-3.25\n" + WORK + "\n", fileText());
        }

        // The separator is kept out of the new name; a blank one changes nothing.
        for (String newName : new String[] {"Hogar #2", " "}) {
            // "Hogar #2" must become "Hogar 2", and the blank " " must then leave that name. So
            // both rounds expect the same text.
            click(home);
            android.support.v7.app.AlertDialog dialog = latestSupportDialog();
            supportDialogText(dialog).setText(newName);
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals("Hogar 2", home.getText().toString());
            assertEquals("id1#Hogar 2#40.5#-3.25\n" + WORK + "\n", fileText());
        }
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyThatPlace() throws Exception
    {
        MapsMainActivity activity = start(true, HOME, WORK);

        // Cell 5 of HOME's row is the delete button. Answering no must keep both rows and the file
        // unchanged.
        click(cell(activity, 1, 5));
        click(latestSupportDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, table(activity).getChildCount());
        assertEquals(HOME + "\n" + WORK + "\n", fileText());

        click(cell(activity, 1, 5));
        // Confirming removes only HOME's row and its file line, and WORK stays whole.
        click(latestSupportDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, table(activity).getChildCount());
        assertEquals("Work 41.2 -4.2", rowText(activity, 0));
        assertEquals(WORK + "\n", fileText());
    }

    @Test
    public void mapButtonOpensThePlaceInMaps() throws Exception
    {
        // The third line has an empty latitude field. As the newest line it is row 0, which pushes
        // HOME to row 2.
        MapsMainActivity activity = start(true, HOME, WORK, "id3#Park##-3.25");

        click(cell(activity, 2, 1));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link joins the row's latitude and longitude with a comma: 40.5 and -3.25 give
        // q=40.5,-3.25.
        assertEquals("http://maps.google.com/?q=40.5,-3.25", intent.getDataString());

        // A latitude cleared in manual input leaves no position to open.
        click(cell(activity, 0, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareButtonOffersTheNameAndMapsLink() throws Exception
    {
        // Here the third line has an empty longitude field. It is row 0, and HOME is row 2.
        MapsMainActivity activity = start(true, HOME, WORK, "id3#Park#40.5#");

        // A longitude cleared in manual input leaves no position to share.
        click(cell(activity, 0, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(cell(activity, 2, 0));

        // Sharing goes through a chooser that wraps a plain-text send intent. That intent carries
        // the name, a newline and the maps link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Home\nhttp://maps.google.com/?q=40.5,-3.25", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyRatingButtonOpensTheStorePageAndTheEndsShake() throws Exception
    {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shake is set after creation and has run out once the window is drawn.
        MapsMainActivity activity = Robolectric.buildActivity(MapsMainActivity.class).create().start().postCreate(null).get();
        // The first and last rating buttons must share one animation object, and the middle button
        // must have none.
        assertNotNull(activity.findViewById(R.id.valuation1).getAnimation());
        assertSame(activity.findViewById(R.id.valuation1).getAnimation(), activity.findViewById(R.id.valuation5).getAnimation());
        assertNull(activity.findViewById(R.id.valuation3).getAnimation());

        // All five rating buttons must open the same store page, each click starting one intent.
        for (int id : new int[] {R.id.valuation1, R.id.valuation2, R.id.valuation3, R.id.valuation4, R.id.valuation5}) {
            click(activity.findViewById(id));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(STORE, intent.getDataString());
        }
    }
}
