/*
 * Keeps a list of named places in a '#'-separated text file in the app's external files folder and
 * shows each line as a table row with buttons to share, open in maps, rename and delete. onCreate
 * makes sure the folder and file exist, then builds the table from the file. The add button opens
 * a dialog that takes the last known GPS or network position from getLocation, or typed
 * coordinates, and appends a line with a random UUID as its id. Rename and delete rewrite the
 * whole file through a temporary file, matching lines by that id, and change the table row in
 * place. Banner and interstitial ads and analytics events are fired along the way.
 */
package i2m.sharedplaces;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.UUID;

/**
 * Implements LocationListener so the activity can be passed to requestLocationUpdates in
 * getLocation and removed in onDestroy; its callbacks are empty, so positions come only from
 * getLastKnownLocation.
 */
public class MapsMainActivity extends Activity implements  LocationListener
{
    private GoogleMap mMap;
    /**
     * Same object as mContext; both refer to this activity, and this one is used inside listeners
     * where this would mean the listener.
     */
    private Context context = this;
    /**
     * Created and first loaded in onCreate, loaded again by its AdListener after each close, and
     * shown after a new place is saved.
     */
    private InterstitialAd mInterstitialAd;

    private final Context mContext = this;
    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for location availability
    boolean canGetLocation = false;

    /**
     * Last result of getLocation, kept between calls: a call that stops before reading the
     * providers, because GPS is off or an exception is thrown, returns whatever an earlier call
     * stored here.
     */
    Location location; // location
    /**
     * Copied from location in getLocation whenever a provider returns a position.
     */
    double latitude; // latitude
    double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

    // Declaring a Location Manager
    protected LocationManager locationManager;

    private Button locationControllerGPS = null;

    /**
     * Joined to getExternalFilesDir(null) by string concatenation; namePath carries both slashes
     * so that folder + namePath + fileName gives a path like <app files>/GPSList/ListPosition.txt.
     */
    private final String fileName = "ListPosition.txt";
    private final String namePath = "/GPSList/";

    /**
     * Matched in onRequestPermissionsResult to recognise the location permission request made by
     * getLocation.
     */
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Assigned in onCreate before the first logFirebaseEvent call; logging before that would use a
     * null field.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Sets up ads, the place file and the table, the button handlers and analytics, then warns
     * when GPS is off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The interstitial starts loading at once so it may be ready when the first place is
        // saved; isLoaded is checked before it is shown.
        mInterstitialAd = new InterstitialAd(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Runs before the table is filled, so checkFileList finds an existing, possibly empty,
        // file on the first launch.
        generateFile();

        // The layout must be set before checkFileList, which looks up the table view to add rows
        // to.
        super.setContentView(R.layout.activity_main_maps);
        checkFileList();

        // One handler serves the add button and the five rating buttons; it tells them apart by
        // view id.
        HandleClick handler = new HandleClick();
        super.findViewById(R.id.btn_agregar).setOnClickListener(handler);
        super.findViewById(R.id.valuation1).setOnClickListener(handler);
        super.findViewById(R.id.valuation2).setOnClickListener(handler);
        super.findViewById(R.id.valuation3).setOnClickListener(handler);
        super.findViewById(R.id.valuation4).setOnClickListener(handler);
        super.findViewById(R.id.valuation5).setOnClickListener(handler);

        AdView mAdViewGoogle = super.findViewById(R.id.adViewGoogle);
        AdRequest adRequestGoogle = new AdRequest.Builder().build();
        mAdViewGoogle.loadAd(adRequestGoogle);

        AdView mAdViewGoogle2 = super.findViewById(R.id.adViewGoogle2);
        AdRequest adRequestGoogle2 = new AdRequest.Builder().build();
        mAdViewGoogle2.loadAd(adRequestGoogle2);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // isGpsEnabled also stores the LocationManager in the field that onDestroy uses to stop
        // updates.
        if (!isGpsEnabled()) {
            showAlertDisableGps();
        }

        logFirebaseEvent("Inicio App", "Main Activity");

        // Reload the interstitial once it has been closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // An interstitial can be shown only once, so a fresh one is requested each time
                // one is dismissed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Every event is logged as SELECT_CONTENT with the same fixed item id; the two arguments
     * become the content type and item name, so events are told apart by contentType.
     */
    private void logFirebaseEvent(String contentType, String itemName)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "boton_Click");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Posts the toast to the UI thread, so callers on any thread can use it.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MapsMainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens MapsViewActivity with the coordinates put as strings, not doubles, under the keys
     * latitude and longitude.
     */
    private void showLocationOnMap(Location location) {
        Intent mapIntent = new Intent(this, MapsViewActivity.class);
        Bundle bundleM = new Bundle();
        bundleM.putString("latitude", String.valueOf(location.getLatitude()));
        bundleM.putString("longitude", String.valueOf(location.getLongitude()));
        mapIntent.putExtras(bundleM);
        startActivity(mapIntent);
    }

    /**
     * Rewrites the place file without one place: every line is copied to a temporary file in the
     * same folder unless its trimmed text contains idPosition anywhere, then the copy is renamed
     * over the original. Example: with lines "a1#Home#1#2" and "b2#Work#3#4" and id "b2", only the
     * first line is kept.
     */
    public void DeleteListLocation(String idPosition)
    {
        File folder = getExternalFilesDir(null);
        File gpxfile = new File(folder  + namePath + fileName);

        if (gpxfile.exists())
        {
            //Construct the new file that will later be renamed to the original filename.
            File tempFile = new File(folder + namePath + "myTempFile.txt");
            BufferedReader br = null;
            BufferedWriter bw = null;
            try
            {
                br = new BufferedReader(new FileReader(gpxfile));
                bw = new BufferedWriter(new FileWriter(tempFile));
                String line;
                while ((line = br.readLine()) != null)
                {
                    if (!line.trim().contains(idPosition))
                    {
                        // Lines are ended with the platform separator here, while AppendDataInFile
                        // writes '\n'; on Android both are '\n'.
                        bw.write(line+ System.getProperty("line.separator"));
                    }
                }
                // The writer is closed before the rename so its buffered lines reach the temporary
                // file.
                bw.close();
                br.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            tempFile.renameTo(gpxfile);
        }
    }

    /**
     * Renames one place: lines containing idPosition are split on '#', and when field 1 equals
     * oldData exactly, that field is replaced while the id and coordinates are kept. Example:
     * "a1#Home#1.5#2.5" with oldData "Home" and newData "Office" gives cols[0] "a1", start 3, and
     * "a1#" + "Office" + "#1.5#2.5".
     */
    public void UpdateListLocation(String idPosition, String oldData, String newData)
    {
        File folder = getExternalFilesDir(null);
        File gpxfile = new File(folder  + namePath + fileName);

        if (gpxfile.exists())
        {
            //Construct the new file that will later be renamed to the original filename.
            File tempFile = new File(folder + namePath + "myTempFile.txt");
            BufferedReader br = null;
            BufferedWriter bw = null;
            try
            {
                br = new BufferedReader(new FileReader(gpxfile));
                bw = new BufferedWriter(new FileWriter(tempFile));
                String line;
                while ((line = br.readLine()) != null)
                {
                    // A rewritten line is built from this trimmed copy; lines that are not changed
                    // are written exactly as read.
                    String lineAux = line.trim();

                    if (lineAux.contains(idPosition))
                    {
                        String[] cols = lineAux.split("#");

                        // If field 1 is not exactly oldData the line is written unchanged, so a
                        // stale oldData changes nothing in the file.
                        if (cols[1].equals(oldData))
                        {
                            // Only the name field is replaced
                            int start = cols[0].length() + 1;
                            line = lineAux.substring(0, start) + newData + lineAux.substring(start + oldData.length());
                        }

                    }
                    bw.write(line+ System.getProperty("line.separator"));
                }
                bw.close();
                br.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            tempFile.renameTo(gpxfile);
        }
    }

    /**
     * Builds one table row from a file line "id#name#lat#lon" and wires its four buttons. The
     * listeners capture idPosition and the original info, so a later rename changes the button
     * text and the file but not info.
     */
    private void AddPlaceRow(String info)
    {
        final String idPosition =  info.split("#")[0];
        String name = info.split("#")[1];

        TableLayout stk = findViewById(R.id.tablePositionListHistory);

        LayoutInflater factory = getLayoutInflater();
        // Inflated against the table to get its layout params but not attached; addView below
        // attaches it.
        final TableRow tbrow = (TableRow) factory.inflate(R.layout.table_row_custom, stk, false);

        // Children are taken by position, so this order must match table_row_custom: share, maps,
        // name, latitude, longitude, delete.
        final Button boton = (Button) tbrow.getChildAt(2);
        final TextView lat = (TextView) tbrow.getChildAt(3);
        final TextView lon = (TextView) tbrow.getChildAt(4);
        final Button Eliminar = (Button) tbrow.getChildAt(5);
        final Button Maps = (Button) tbrow.getChildAt(1);
        final Button Share = (Button) tbrow.getChildAt(0);

        boton.setText(name);

        // split drops trailing empty strings, so a line saved with both coordinates cleared, such
        // as "a1#Home##", splits into only two fields and index 2 throws; the "00.00" placeholders
        // are shown then.
        try
        {
            lat.setText(info.split("#")[2]);
            lon.setText(info.split("#")[3]);
        }
        catch (Exception error)
        {
            lat.setText("00.00");
            lon.setText("00.00");
            error.printStackTrace();
        }

        // Inserting at index 0 puts each new row on top, so after loading, the last line of the
        // file is the first row.
        stk.addView(tbrow, 0); // add the column to the table

        Eliminar.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v )
            {
                logFirebaseEvent("Delete Location", "Main Activity");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.delete_list);
                builder.setCancelable(false);

                builder.setPositiveButton(
                        R.string.acept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // v is the delete button; its parent is the row and the row's
                                // parent is the table, so the row leaves the screen before its
                                // file line is dropped.
                                View vparent = (View)v.getParent();
                                ViewGroup vgparent = (ViewGroup)vparent.getParent();
                                vgparent.removeView(vparent);
                                vgparent.invalidate();

                                DeleteListLocation(idPosition);
                            }
                        });

                builder.setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.show();
            }
        });

        boton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v )
            {
                // oldData is the button's current text, the name the file holds after any earlier
                // rename; the dialog starts from it too.
                ShowDialogUpdate(idPosition, boton.getText().toString(), boton, boton.getText().toString() );
            }
        });

        Maps.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v )
            {
                // The provider name is only a label; this Location just carries the two parsed
                // numbers.
                Location LocationP = new Location("dummyprovider");
                try
                {
                    // Parsed as float and widened to double, so the printed value can gain digits:
                    // "1.1" becomes 1.100000023841858.
                    LocationP.setLatitude(Float.parseFloat(info.split("#")[2]));
                    LocationP.setLongitude(Float.parseFloat(info.split("#")[3]));
                }
                catch (Exception error)
                {
                    // A coordinate cleared in manual input leaves no position to open.
                    error.printStackTrace();
                    return;
                }

                // Opens a maps web address with "lat,lon" as the query; whichever app handles a
                // view intent for it answers.
                String geoUri = "http://maps.google.com/?q=" + LocationP.getLatitude() + "," + LocationP.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);

                logFirebaseEvent("ViewMaps Location", "Main Activity");
            }
        });

        Share.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v )
            {
                logFirebaseEvent("Shared Location", "Main Activity");

                Location LocationP = new Location("dummyprovider");
                try
                {
                    LocationP.setLatitude(Float.parseFloat(info.split("#")[2]));
                    LocationP.setLongitude(Float.parseFloat(info.split("#")[3]));
                }
                catch (Exception error)
                {
                    // A coordinate cleared in manual input leaves no position to share.
                    error.printStackTrace();
                    return;
                }

                // title is the name from when the row was built, while the text below uses the
                // button's current name, so after a rename the subject and body can differ.
                String title = info.split("#")[1];

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String link = boton.getText() + "\n" + "http://maps.google.com/?q=" + LocationP.getLatitude() + "," + LocationP.getLongitude();
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "2131427328" + title);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                String compartir = getResources().getString(R.string.CompartirUsando);
                // The chooser lists the apps that accept plain text and is titled with the
                // CompartirUsando string.
                startActivity(Intent.createChooser(intent, compartir));
            }
        });
    }

    /**
     * Asks for a new name in a box prefilled with nameList. oldData is what UpdateListLocation
     * looks for in field 1, so it must be the name the file holds for idPosition at this moment.
     */
    private void ShowDialogUpdate(String idPosition, String oldData, Button boton, String nameList)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText tv1 = new EditText(this);
        tv1.setText(nameList);

        builder.setCancelable(false);
        builder.setView( tv1);

        logFirebaseEvent("UpdateName Location", "Main Activity");

        builder.setPositiveButton(
                R.string.acept
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A blank or whitespace-only name leaves both the button and the file
                        // unchanged. The '#' separator is dropped so the fields stay in place.
                        if (tv1.getText().toString().trim().length()  > 0) {
                            // The file gets the button's text after '#' is removed, so the screen
                            // and the file hold the same name.
                            boton.setText(tv1.getText().toString().replace("#", ""));
                            UpdateListLocation(idPosition, oldData, boton.getText().toString());
                        }

                    }
                });

        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Creates the GPSList folder and an empty place file when they are missing; an existing file
     * is left as it is, so saved places survive restarts. A failure is only logged.
     */
    public void generateFile()
    {
        File folder = getExternalFilesDir(null);
        File gpxfile;

        File myDir = new File(folder + namePath); //GPSList
        // mkdirs also creates any missing parent folders.
        if (!myDir.exists()) {
           myDir.mkdirs();
        }

        gpxfile = new File(myDir, fileName);
        try {
            if (!gpxfile.exists())
            {
                gpxfile.createNewFile();
            }

        } catch (Exception e) {
            Log.e("ERRR", "Could not create file", e);
        }
    }

    /**
     * Reads the place file line by line and adds a row for each non-empty line through
     * AddPlaceRow; when the file is missing nothing is added.
     */
    private void checkFileList()
    {
        File folder = getExternalFilesDir(null);
        File gpxfile = new File(folder + namePath  + fileName);

        if (gpxfile.exists())
        {
            InputStream instream = null;
            try
            {
                instream = new FileInputStream(gpxfile.getPath());
            }
            catch (   FileNotFoundException e )
            {
                e.printStackTrace();
            }
            String strLine = null;

            if (instream != null)
            {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                // The loop ends when readLine returns null at the end of the file.
                do {
                    try
                    {
                        strLine = buffreader.readLine();
                        // create a new row in the place table

                        if (strLine != null && !strLine.equals("")) {
                            AddPlaceRow(strLine);
                        }

                    }
                    catch (   IOException e )
                    {
                        e.printStackTrace();
                    }
                } while (strLine != null);
            }

            try {
                instream.close();
            } catch (   IOException e2 )
            {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the table after a place is added: the children of every TableRow are removed, then
     * all lines are read again as in checkFileList. The emptied TableRow objects stay in the
     * table; only their contents go.
     */
    private void ClearAndCheckFileList()
    {

        TableLayout tbl = findViewById(R.id.tablePositionListHistory);
        // Read once; removing a row's children does not change the table's own child count, so the
        // loop reaches every row.
        int children = tbl.getChildCount();
        for (int i = 0; i < children; i++) {
            View view = tbl.getChildAt(i);
            if (view instanceof TableRow) {
                ViewGroup row = (ViewGroup) view;
                row.removeAllViews();
            }
        }

        File folder = getExternalFilesDir(null);
        File gpxfile = new File(folder  + namePath + fileName);

        if (gpxfile.exists())
        {
            InputStream instream = null;
            try
            {
                instream = new FileInputStream(gpxfile.getPath());
            }
            catch (   FileNotFoundException e )
            {
                e.printStackTrace();
            }
            String strLine = null;

            if (instream != null)
            {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                do {
                    try
                    {
                        strLine = buffreader.readLine();
                        // create a new row in the place table

                        if (strLine != null && !strLine.equals("")) {
                            AddPlaceRow(strLine);
                        }
                    }
                    catch (   IOException e )
                    {
                        e.printStackTrace();
                    }

                } while (strLine != null);
            }

            try {
                instream.close();
            } catch (   IOException e2 )
            {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Appends one line to the place file, creating it when missing; the true flag opens the
     * FileWriter in append mode so earlier places are kept. Both writers are closed in finally,
     * which also flushes the buffered line, even when the write fails.
     */
    public void AppendDataInFile(String data)
    {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        File folder = getExternalFilesDir(null);

        try
        {
            File file = new File(folder + namePath  + fileName);

            // if file doesnt exists, then create it
            if (!file.exists())
            {
                file.createNewFile();

            }

            fileWriter = new FileWriter(file.getAbsoluteFile(), true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data  + "\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if(bufferedWriter != null){
                    bufferedWriter.close();
                }
                if(fileWriter != null){
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls getLocation up to three times, sleeping 300 ms before the second and third call, so it
     * blocks its caller for about 600 ms when every call returns null. Both toasts go through
     * showToast.
     */
    private Location SearchLocation()
    {
        int attempts = 0;
        Location LocationP = null;

        showToast(getResources().getString(R.string.SearchLoc));
        do
        {
            // No pause before the first call.
            if (attempts != 0)
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            attempts += 1;
            LocationP = getLocation();

        } while ((LocationP == null) && (attempts < 3) );

        if (LocationP == null)
            showToast(getResources().getString(R.string.NoSearchLoc));

        return  LocationP;
    } 

    /**
     * Builds the add-place dialog: a name box, Manual Input and reset checkboxes, latitude and
     * longitude boxes and a GPS button. A position is searched at once; when one is found it fills
     * the boxes and MapsViewActivity is started to show it. "00.00" in a box marks it as having no
     * position, and the GPS button and reset checkbox rely on that marker.
     */
    private void ShowAddLocationGpsDialog()
    {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LinearLayout lltableRow = new LinearLayout(context);
        lltableRow.setOrientation(LinearLayout.VERTICAL);
        final EditText tv1 = new EditText(this);
        tv1.setHint(R.string.NewPlace );

        final Button LocationGps = new Button(this);
        LocationGps.setBackgroundResource(R.drawable.ic_gps);
        // LinearLayout.LayoutParams takes raw pixels, so the button is 130 by 130 pixels on every
        // screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(130, 130);
        LocationGps.setLayoutParams(params);
        lltableRow.setGravity(Gravity.CENTER);

        final EditText tvLatitud = new EditText(this);
        final EditText tvLongitud = new EditText(this);
        final CheckBox cbManual = new CheckBox(this);
        cbManual.setText("Manual Input");

        final CheckBox cbReset = new CheckBox(this);
        cbReset.setText(R.string.ResetInput);

        // The coordinates can be edited only after Manual Input is checked.
        tvLatitud.setEnabled(false);
        tvLongitud.setEnabled(false);

        tvLatitud.setText("00.00");
        tvLongitud.setText("00.00");

        Location LocationP;
        LocationP = SearchLocation();

        if (LocationP != null )
        {
            tvLatitud.setText(String.valueOf(LocationP.getLatitude()));
            tvLongitud.setText(String.valueOf(LocationP.getLongitude()));
            showLocationOnMap(LocationP);
        }

        LocationGps.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v )
            {
                // If either box still holds the "00.00" marker a new search is made; otherwise the
                // values are parsed and shown. A typed "00.00" therefore also triggers a search,
                // while "0" or "0.0" is shown as typed.
                if (tvLatitud.getText().toString().equals("00.00") || tvLongitud.getText().toString().equals("00.00") )
                {
                    Location searchedLocation;
                    searchedLocation = SearchLocation();

                    if (searchedLocation != null )
                    {
                        tvLatitud.setText(String.valueOf(searchedLocation.getLatitude()));
                        tvLongitud.setText(String.valueOf(searchedLocation.getLongitude()));
                        showLocationOnMap(searchedLocation);
                        // Unchecking reset lets the user check it again later to clear the boxes.
                        cbReset.setChecked(false);
                    }

                }
                else
                {
                    try
                    {
                        Location typedLocation = new Location("dummyprovider");
                        // Empty or non-numeric text throws here and is caught, so nothing is
                        // shown.
                        typedLocation.setLongitude(Double.parseDouble(tvLongitud.getText().toString()));
                        typedLocation.setLatitude(Double.parseDouble(tvLatitud.getText().toString()));

                        showLocationOnMap(typedLocation);
                        cbReset.setChecked(false);
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }

                }

            }
        });

        cbManual.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked)
            {
                if(ischecked)
                {
                    logFirebaseEvent("Manual Location", "Main Activity");

                    tvLatitud.setEnabled(true);
                    tvLongitud.setEnabled(true);
                    // Signed decimal input lets southern and western coordinates be typed with a
                    // minus sign.
                    tvLongitud.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    tvLatitud.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                else
                {
                    // Unchecking only locks the boxes; their values stay and are what gets saved.
                    tvLatitud.setEnabled(false);
                    tvLongitud.setEnabled(false);
                }
            }
        });

        cbReset.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked)
            {
                // Only checking clears the boxes; unchecking, including the uncheck done after a
                // search, does nothing.
                if (!ischecked)
                    return;

                logFirebaseEvent("Reset Location", "Main Activity");

                tvLatitud.setText("00.00");
                tvLongitud.setText("00.00");

            }
        });

        builder.setMessage(R.string.NewPlace );
        builder.setCancelable(false);
        lltableRow.addView( tv1);
        lltableRow.addView(cbManual);
        lltableRow.addView(cbReset);

        lltableRow.addView(tvLatitud);
        lltableRow.addView(tvLongitud);
        lltableRow.addView(LocationGps);

        builder.setView(lltableRow);

        builder.setPositiveButton(
                R.string.acept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A blank name closes the dialog without saving anything.
                        if (tv1.getText().toString().trim().length()  > 0) {
                            // The random UUID is the id that DeleteListLocation and
                            // UpdateListLocation later match on.
                            UUID uniqueID = UUID.randomUUID();
                            // Fields are joined with '#', which is dropped from the name. Readers split
                            // on it and take field 1 as the name and fields 2 and 3 as coordinates.
                            AppendDataInFile(uniqueID.toString() + "#" + tv1.getText().toString().replace("#", "") + "#" + tvLatitud.getText().toString() + "#" + tvLongitud.getText().toString());
                            // Rebuilds the table from the file so the new line appears as the top
                            // row.
                            ClearAndCheckFileList();

                            // nextInt(100) gives 0 to 99, so values 0 to 74 show the ad: 75
                            // chances in 100 per save.
                            int shows = new Random().nextInt(100);
                            if (shows < 75) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                }
                            }

                        }

                    }
                });

        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Offers to open the system location settings; cancel just closes the alert.
     */
    private void showAlertDisableGps()
    {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle(R.string.HabiliarLoc)
                .setMessage(R.string.HabiliarLocMessage)
                .setPositiveButton(R.string.ConfigLoc, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt)
                    {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
                });
        dialog.show();
    }

    /**
     * Reads whether the GPS provider is on and stores the manager in locationManager, which
     * onDestroy relies on.
     */
    public boolean isGpsEnabled()
    {
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isGPSEnabled;
    }

    /**
     * Starts GPS updates to this listener, then returns the last known GPS position, or the last
     * known network position when GPS has none. The network provider is asked only when GPS is
     * enabled; with GPS off the settings alert is shown and location keeps its earlier value.
     */
    public Location getLocation() {

        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            this.canGetLocation = true;

            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                // Each search reads the position again, so a place saved after moving gets where
                // the user is now.
                // If neither fine nor coarse location is granted, fine location is requested
                // and null is returned. The answer arrives later in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,}, REQUEST_CODE_ASK_PERMISSIONS);

                    return null;
                }

                // Calling this again with the same listener replaces the earlier request, so
                // repeated searches do not stack registrations.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);


                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    } else {
                        // fall back to the last network location
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }
            else
            {
                showAlertDisableGps();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;

    }

    /**
     * Only grantResults[0] is checked, matching the single permission asked for in getLocation;
     * any other request code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Toast.makeText(MapsMainActivity.this, "OK Permissions granted ", Toast.LENGTH_LONG).show();

                    // The return value is dropped; the call only starts the GPS updates and reads
                    // the last known location.
                    getLocation();
                } else {
                    // Permission Denied
                    Toast.makeText(MapsMainActivity.this, "Permissions are not granted !", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends the add button to the add-place dialog and every other view it is attached to, the
     * five rating buttons, to the app's store page.
     */
    private class HandleClick implements View.OnClickListener
    {
        public void onClick(View clickedView )
        {
            if (clickedView.getId() == R.id.btn_agregar )
            {
                // GPS is checked again on each press, since it may have been turned off after
                // launch.
                if (!isGpsEnabled())
                {
                    showAlertDisableGps();
                }
                else
                {
                    ShowAddLocationGpsDialog();
                }
            }
            else
            {
                // When no app can open the store link, starting it throws; the exception is caught
                // and the press does nothing.
                try
                {
                    logFirebaseEvent("ValuationClick", "Main Activity");

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=i2m.sharedplaces&hl=es"));
                    startActivity(intent);
                }
                catch (Exception error)
                {

                }
            }
        }
    }

    /**
     * Runs after onCreate, when the star buttons exist; one Animation object is shared by the
     * first and fifth star.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
            super.onPostCreate(savedInstanceState);

            Animation myAnimShake = AnimationUtils.loadAnimation(this, R.anim.shake);
            Button StarsOne = findViewById(R.id.valuation1);
            StarsOne.setAnimation(myAnimShake);

            Button StarsFive = findViewById(R.id.valuation5);
            StarsFive.setAnimation(myAnimShake);
    }

    /**
     * Stops the GPS updates that getLocation requested, so GPS does not stay on after the screen
     * is gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onCreate assigns locationManager through isGpsEnabled, so it is set by the time this
        // runs.
        locationManager.removeUpdates(this);
    }

    /**
     * Empty, so updates change nothing here; getLocation reads getLastKnownLocation instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
