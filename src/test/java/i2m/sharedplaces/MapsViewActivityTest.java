/*
 * Starts MapsViewActivity under Robolectric with a position passed as string extras. It then reads
 * the text the Maps stubs write into the map fragment's view, checking that the marker and the
 * camera both sit at that position.
 */
package i2m.sharedplaces;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsViewActivityTest
{
    @Test
    public void showsMarkerAndCameraAtThePassedPosition()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsViewActivity.class)
                .putExtra("latitude", "40.4167754")
                .putExtra("longitude", "-3.7037902");

        MapsViewActivity activity = Robolectric.buildActivity(MapsViewActivity.class, intent).setup().get();

        TextView map = (TextView) activity.getFragmentManager().findFragmentById(R.id.map).getView();
        // The camera line comes first and each marker follows on its own line. The float zoom 15
        // prints as "15.0".
        assertEquals("Camera: 40.4167754, -3.7037902 zoom 15.0\nMarker: 40.4167754, -3.7037902", map.getText().toString());
    }
}
