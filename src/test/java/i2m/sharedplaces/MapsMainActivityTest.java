package i2m.sharedplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MapsMainActivityTest
{
    private static File listFile()
    {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "GPSList/ListPosition.txt");
    }

    private static void setGps(boolean enabled)
    {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    private static String rowText(TableRow row)
    {
        return ((TextView) row.getChildAt(2)).getText() + " " + ((TextView) row.getChildAt(3)).getText() + " " + ((TextView) row.getChildAt(4)).getText();
    }

    @Test
    public void startListsSavedPlacesNewestFirstAndAsksToEnableGps() throws Exception
    {
        listFile().getParentFile().mkdirs();
        Files.write(listFile().toPath(), "id1#Home#40.1#-3.1\nid2#Work#41.2#-4.2\n".getBytes(StandardCharsets.UTF_8));
        setGps(false);

        MapsMainActivity activity = Robolectric.setupActivity(MapsMainActivity.class);

        TableLayout table = activity.findViewById(R.id.tablePositionListHistory);
        assertEquals(2, table.getChildCount());
        assertEquals("Work 41.2 -4.2", rowText((TableRow) table.getChildAt(0)));
        assertEquals("Home 40.1 -3.1", rowText((TableRow) table.getChildAt(1)));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Inicio App"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
