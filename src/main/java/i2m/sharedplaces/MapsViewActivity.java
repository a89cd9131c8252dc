/*
 * Shows one position passed in by the launching intent. onCreate parses the "latitude" and
 * "longitude" string extras into the position field, then asks the map fragment for its map. The
 * map is handed to onMapReady, which places a marker at that position and moves the camera there
 * at zoom 15.
 */
package i2m.sharedplaces;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one position on the map. MapsMainActivity passes it as the strings "latitude" and
 * "longitude" in the extras.
 */
public class MapsViewActivity extends Activity implements OnMapReadyCallback
{
    private LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_maps_view);

        Bundle extras = getIntent().getExtras();
        // Both extras must hold decimal text such as "40.4167754". Text that is not a number makes
        // parseDouble throw, and the activity fails to start.
        position = new LatLng(Double.parseDouble(extras.getString("latitude")),
                Double.parseDouble(extras.getString("longitude")));

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The position has to be set before this call, because onMapReady reads it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        googleMap.addMarker(new MarkerOptions().position(position));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
