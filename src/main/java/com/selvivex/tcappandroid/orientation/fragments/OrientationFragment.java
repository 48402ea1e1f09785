/*
 * Shows a zoomable tiled floor map where the user can pick a floor from a spinner, search for
 * points of interest, tap to drop a pin, locate themselves by a beacon and share a screenshot of
 * the map. Floor changes from the spinner, from a search result or from a beacon hit all end in
 * switchToFloor. That method rebuilds the TileView when the floor differs, clears the markers and
 * redraws the pins held in pois and currentPos, so these results survive floor switches. Content
 * is shown only once floor data is loaded. contentWasShown then fills the spinner and creates the
 * beacon region that ranging needs, so locate-me depends on it having run first.
 */
package com.selvivex.tcappandroid.orientation.fragments;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.SystemRequirementsHelper;
import com.qozix.tileview.TileView;
import com.qozix.tileview.hotspots.HotSpot;
import com.squareup.otto.Subscribe;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.event.BeaconReadyEvent;
import com.selvivex.tcappandroid.event.CheckPermissionsAndStuffEvent;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.fragments.TCFragment;
import com.selvivex.tcappandroid.model.FloorData;
import com.selvivex.tcappandroid.model.poilogging.SearchEntry;
import com.selvivex.tcappandroid.model.rest.response.beacon.TCBeacon;
import com.selvivex.tcappandroid.model.rest.response.pois.PointOfInterest;
import com.selvivex.tcappandroid.utils.SPManager;
import com.selvivex.tcappandroid.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Provides mapping from given coordinates or searchterm to a location on the TC floor.
 */

public class OrientationFragment extends TCFragment implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener, BeaconManager.RangingListener {

    private static final String TAG = "OrientationMap";
    /**
     * Spinner position used when no floor selection was saved, that is when SPManager returns -1.
     */
    public static final int DEFAULT_SELECTION = 3;

    @Bind(R.id.orientation_floor_spinner)  AppCompatSpinner floorSpinner;
    @Bind(R.id.orientation_map_container)  FrameLayout container;
    @Bind(R.id.orientation_text)  TextView textView;

    /**
     * Spinner position of the floor on screen. It is compared with PointOfInterest.getFloor(), so
     * floor numbers and spinner positions share one index.
     */
    private int currentSelection;
    private TileView tileView;
    /**
     * Floor the current tileView was built for, which lets createTileViewForFloor skip rebuilding
     * for the same floor.
     */
    private FloorData.Floor currentFloor;
    /**
     * Result of the last submitted search, set to null when the query is cleared. switchToFloor
     * redraws these pins on every floor change.
     */
    private Set<PointOfInterest> pois;
    /**
     * When true, each tap also writes its position as map percentages into textView.
     */
    private boolean debug = false;

    private SearchView searchView;
    /**
     * Latest search text, updated on every change and read by closeSearch and
     * onPrepareOptionsMenu.
     */
    private String lastQuery;
    /**
     * Set once any marker is placed and reset only when the tile view is destroyed; sharing is
     * refused while it is false.
     */
    private boolean markerSet = false;

    /**
     * Proximity UUID of the region ranged by locate-me.
     */
    public static final String BEACON_UUID = "a8762cb4-a4ff-11e6-80f5-76304dec7eb7";
    private BeaconManager beaconManager;
    private Region locateMeRegion;
    /**
     * Location of the last beacon found by locate-me, with a floor and percent coordinates. It is
     * null after a failed search and is redrawn whenever its floor is shown.
     */
    private PointOfInterest currentPos;

    public static OrientationFragment newInstance(){
        return new OrientationFragment();
    }

    public OrientationFragment(){}

    @Override
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);
        setContentView(R.layout.fragment_orientation_map);
        // Content stays hidden here; onResume shows it once floor data is available.
        setContentShown(false);
        setHasOptionsMenu(true);
    }

    private void createTileViewForFloor(FloorData.Floor floor){
        // For the same floor it only zooms out and centers, keeping the existing view.
        if(floor.equals(currentFloor)){
            tileView.slideToAndCenterWithScale(.5,.5,0f);
        }
        else{
            currentFloor = floor;

            Log.d(TAG, "Create new tileview for floor " + floor.name);

            // The old TileView is removed before the new one is added, so the container holds a
            // single map.
            container.removeAllViews();

            tileView = new TileView(getActivity());
            container.addView(tileView);
            tileView.setShouldRenderWhilePanning(true);
            tileView.setSize(floor.mapData.sizex, floor.mapData.sizey);
            // Three detail levels at half, quarter and eighth scale; TileView picks the tiles by
            // scale and fills %d_%d with the tile column and row.
            tileView.addDetailLevel(0.5f, floor.mapData.path + "/tiles/base/500/%d_%d.png");
            tileView.addDetailLevel(0.25f, floor.mapData.path + "/tiles/base/250/%d_%d.png");
            tileView.addDetailLevel(0.125f, floor.mapData.path+"/tiles/base/125/%d_%d.png");
            // From here on coordinates run from 0 to 1 across the map, so .5,.5 is the center.
            tileView.defineBounds(0d,0d,1d,1d);
            tileView.setTransitionsEnabled(false);

            // A single low-resolution image of the whole floor, inserted at index 0 so it sits
            // beneath the tiles. For a mapData.path p it is loaded from p/samples/p.png.
            ImageView downsample = new ImageView(getContext());
            downsample.setImageBitmap(getBitmapFromAsset(floor.mapData.path + "/samples/" + floor.mapData.path  + ".png"));
            tileView.addView(downsample, 0);

            // One hotspot spans the full map size, so every tap on the map reaches this listener.
            HotSpot hotSpot = new HotSpot();
            hotSpot.set(new Rect(0,0,floor.mapData.sizex,floor.mapData.sizey));
            hotSpot.setHotSpotTapListener(new HotSpot.HotSpotTapListener() {
                @Override
                public void onHotSpotTap(HotSpot hotSpot, int x, int y) {

                    // A tap ends any active search before the tap pin is placed.
                    closeSearch();

                    // Tap x and y come at the current scale; setPin and displayCoordinates divide
                    // by this value to get base map pixels.
                    double scale = tileView.getScalingLayout().getScale();

                    if(debug){
                        displayCoordinates(x, y, scale);
                    }

                    // Removes every marker, including search and locate-me pins, so only the
                    // tapped pin remains.
                    tileView.getMarkerLayout().removeAllViews();

                    setPin(x, y, scale);
                }
            });
            tileView.addHotSpot(hotSpot);

            frameTo(.5,.5);
        }
    }

    /**
     * Skipped only when lastQuery is exactly empty, so a null lastQuery still runs it. It clears
     * the text field and the query, then collapses both the SearchView and the menu item that
     * onCreateOptionsMenu stored in its tag. searchView must already be set.
     */
    private void closeSearch(){
        if(!"".equals(lastQuery)){
            EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
            txtSearch.setText("");
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            ((MenuItem)searchView.getTag()).collapseActionView();
        }
    }

    /**
     * Decodes a bitmap from the app's assets by path and closes the stream afterwards. Failures
     * while opening or closing are only printed.
     */
    private Bitmap getBitmapFromAsset(String strName)
    {
        AssetManager assetManager = getActivity().getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Content is shown only when floor data is loaded, because the spinner is filled from it.
        if(TCApplication.getInstance().getFloorData() != null) {
            setContentShown(true);
        }
        if (tileView != null) {
            tileView.resume();
        }
        // The fragment is registered only while resumed, so BeaconReadyEvent is handled only in
        // that window.
        TCBus.get().register(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        if (tileView != null) {
            tileView.pause();
        }
        TCBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tileView != null) {
            tileView.destroy();
            tileView = null;
            // A new view starts without markers, so sharing must wait for a new pin.
            markerSet = false;
        }
        // Releases the beacon service connection opened by checkLocateMe.
        if (beaconManager != null) beaconManager.disconnect();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_orientation, menu);

        MenuItem myActionMenuItem = menu.findItem( R.id.menu_orientation_search_action);
        searchView =(SearchView) MenuItemCompat.getActionView(myActionMenuItem);

        // The menu item is stored in the tag so closeSearch can collapse it later.
        searchView.setTag(myActionMenuItem);

        // The close button's click handler is replaced with closeSearch, which collapses the
        // search view as well as clearing it.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_hint_table));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_orientation_search_action);
        SearchView sv = (SearchView) MenuItemCompat.getActionView(item);

        // Restores the last non-empty query when the menu is prepared again.
        if(lastQuery != null && !lastQuery.equals(""))
            sv.setQuery(lastQuery, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        if (item.getItemId() == R.id.menu_orientation_share){
            // Sharing needs a placed marker; without one, a snackbar explains why nothing happens.
            if(markerSet){
                shareLocation();
            }
            else {
                Utils.createSnackbar(getContentView(), getString(R.string.orientation_share_no_location), android.R.color.holo_orange_dark).show();
            }
        }
        else if (item.getItemId() == R.id.menu_orientation_locate_me) {
            checkLocateMe();
        }
        else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    private void checkLocateMe() {
        // Locate-me needs the permissions, Bluetooth and BLE location services all enabled. If any
        // is missing, CheckPermissionsAndStuffEvent is posted so it can be handled elsewhere.
        if (SystemRequirementsHelper.checkAllPermissions(getContext()) &&
                SystemRequirementsHelper.isBluetoothEnabled(getContext()) &&
                SystemRequirementsHelper.isLocationServiceForBluetoothLeEnabled(getContext())) {

            // The BeaconManager is created and connected once. Ranging can start only after the
            // service is ready, so the first call starts it from the callback and later calls
            // start it directly.
            if (beaconManager == null){
                beaconManager = new BeaconManager(getActivity());
                beaconManager.setRangingListener(this);
                beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                    @Override
                    public void onServiceReady() {
                        startRanging();
                    }
                });

            } else {
                startRanging();
            }
        } else {
            TCBus.post(new CheckPermissionsAndStuffEvent());
        }
    }

    private void startRanging() {
        // locateMeRegion is created in contentWasShown, which must have run first.
        beaconManager.startRanging(locateMeRegion);
    }

    /**
     * Posts to the view's queue so scaling and scrolling run after pending layout. The null check
     * covers onDestroy clearing tileView before the runnable runs. Scale 0 zooms out as far as
     * allowed, and x and y are in the 0 to 1 bounds.
     */
    public void frameTo(final double x, final double y){
        tileView.post(new Runnable() {
            @Override
            public void run() {
                if(tileView != null) {
                    tileView.setScale(0);
                    tileView.scrollToAndCenter(x, y);
                }
            }
        });
    }

    @Override
    protected void contentWasShown(){
        // Fills the spinner from the loaded floor list, so floor data must be present.
        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, TCApplication.getInstance().getFloorData().getFloorList());
        // Matches any beacon with BEACON_UUID; the null major and minor act as wildcards.
        locateMeRegion = new Region("Locate me", UUID.fromString(BEACON_UUID), null, null);
        floorSpinner.setAdapter(aa);
        floorSpinner.setOnItemSelectedListener(this);
        // Restores the saved floor, or DEFAULT_SELECTION when -1 is returned. The spinner reports
        // the selection through onItemSelected, which builds the map.
        currentSelection = SPManager.loadCurrentFloorSelection();
        if(currentSelection == -1)
            currentSelection = DEFAULT_SELECTION;
        floorSpinner.setSelection(currentSelection);
    }

    /**
     * Tap pin drawn with the plain place icon; x and y are tap coordinates at the given scale.
     */
    private void setPin(int x, int y, double scale){
        ImageView marker = new ImageView(getActivity());

        marker.setImageResource(R.drawable.ic_maps_place);

        setPin(x,y,scale,marker);
    }

    private void setPin(final PointOfInterest pos){
        setPin(pos, true);
    }

    /**
     * POI coordinates are percentages of the base map size. They are multiplied by scale to match
     * the tap-coordinate form that the four-argument setPin divides back out. Example: x 50, base
     * width 2000 and scale .5 give 500, and 500 / .5 puts the marker at base pixel 1000. The int
     * cast truncates before that division.
     */
    private void setPin(final PointOfInterest pos, boolean withLable){
        double scale = tileView.getScalingLayout().getScale();

        double xCoord = (pos.getX() * scale) * tileView.getBaseWidth() / 100;
        double yCoord = (pos.getY() * scale) * tileView.getBaseHeight() / 100;

        View marker = LayoutInflater.from(getContext()).inflate(R.layout.layout_pin, tileView, false);
        // A labeled pin shows the POI name; an unlabeled pin gets the POI icon instead.
        if(withLable)
            ((TextView)marker.findViewById(R.id.pin_text)).setText(pos.getName());
        else
            ((ImageView)marker.findViewById(R.id.pin_icon)).setImageResource(R.drawable.ic_poi);

        setPin((int)xCoord, (int)yCoord, scale, marker);
    }

    private void setPin(int x, int y, double scale, View marker){
        // Bounds are lifted so the marker position is read as base pixels rather than 0 to 1, then
        // restored for frameTo and the same-floor recenter. The anchor -0.5, -1 puts the bottom
        // center of the marker on the point.
        tileView.undefineBounds();
        tileView.addMarker(marker, x/scale, y/scale, -0.5f, -1f);
        tileView.defineBounds(0d, 0d, 1d, 1d);
        markerSet = true;
    }

    /**
     * Inverse of the POI mapping: a tap at 250 with scale .5 and base width 2000 is base pixel
     * 500, shown as 25%. Values are rounded to two decimals with half-even rounding.
     */
    private void displayCoordinates(int x, int y, double scale){
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_EVEN);

        double xCoord = (100d / tileView.getBaseWidth()) * (x/scale);
        double yCoord = (100d / tileView.getBaseHeight()) * (y/scale);

        String answer = "Koordinaten: x: " + df.format(xCoord) + "% - y: " + df.format(yCoord) + "%";

        textView.setText(answer);
    }

    @Override
    public int getTitleRes(){
        return R.string.fragment_orientation_title;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switchToFloor(position);
    }

    /**
     * Floor switch used by the spinner, search and locate-me. It builds or recenters the map,
     * clears all markers, saves the position, then redraws the pins for this floor.
     */
    private void switchToFloor(int position){
        // This local variable shadows the field; createTileViewForFloor updates the field.
        FloorData.Floor currentFloor = TCApplication.getInstance().getFloorData().getFloorList().get(position);
        createTileViewForFloor(currentFloor);

        tileView.getMarkerLayout().removeAllViews();

        currentSelection  = position;
        SPManager.saveCurrentFloorSelection(currentSelection);

        // If the first POI of the set lies on this floor and has no tags, only that POI is pinned,
        // with its name. Otherwise every POI on this floor gets an unlabeled pin. Which POI comes
        // first depends on the set's iteration order.
        if(pois != null && pois.size() > 0){
            PointOfInterest[] poiArray = pois.toArray(new PointOfInterest[1]);
            if(poiArray[0].getFloor() == currentSelection && (poiArray[0].getTags() == null || poiArray[0].getTags().equals("")))
                setPin(poiArray[0]);
            else
                for(PointOfInterest pointOfInterest : pois)
                    if(pointOfInterest.getFloor() == currentSelection)
                        setPin(pointOfInterest, false);
        }
        // The locate-me marker is redrawn whenever its floor is shown.
        if(currentPos != null && currentPos.getFloor() == currentSelection) {
            setCurrentPos();
        }
    }

    /**
     * Draws currentPos with the locate-me icon, using the same percent-to-pixel mapping as POI
     * pins; currentPos must be non-null.
     */
    private void setCurrentPos(){
        View marker = LayoutInflater.from(getContext()).inflate(R.layout.layout_pin, tileView, false);
        ((ImageView)marker.findViewById(R.id.pin_icon)).setImageResource(R.drawable.ic_locateme);
        double scale = tileView.getScalingLayout().getScale();

        double xCoord = (currentPos.getX() * scale) * tileView.getBaseWidth() / 100;
        double yCoord = (currentPos.getY() * scale) * tileView.getBaseHeight() / 100;

        setPin((int)xCoord, (int)yCoord, scale, marker);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * Writes the screenshot first, then shares that same cache file through the FileProvider
     * authority and grants read access to the app picked in the chooser.
     */
    private void shareLocation(){
        takeScreenshot();
        File imagePath = new File(getActivity().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.selvivex.tcappandroid.ShareFileProvider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String shareMessage = getActivity().getResources().getString(R.string.orientation_share_subject);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            getActivity().startActivity(Intent.createChooser(shareIntent, shareMessage));
        }
    }

    private void takeScreenshot() {
        // Renders the share container view into a bitmap of its current size and saves it as
        // images/image.png in the cache directory, replacing any earlier shot. PNG is lossless, so
        // the quality value 90 has no effect.
        View view = getActivity().findViewById(R.id.orientation_share_container);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        try {
            File cachePath = new File(getActivity().getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(cachePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The outcome depends on the hit count. No hits shows an error text, one hit moves to its
        // floor with a named pin, and several hits move to the nearest floor that has hits. Each
        // submission is logged with its hit count.
        pois = TCApplication.getInstance().getPoisForQuery(query.trim());
        Utils.closeKeyBoard(getActivity());

        if(pois.size() == 0){
            textView.setText(getResources().getString(R.string.orientation_no_poi, query));
            textView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            // The first later text change resets the color from red to the primary color.
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        else if (pois.size() == 1) {
            PointOfInterest pointOfInterest = pois.toArray(new PointOfInterest[1])[0];

            // On the current floor the spinner would report no new selection, so switchToFloor is
            // called directly. Otherwise setSelection triggers it through onItemSelected.
            if (pointOfInterest.getFloor() == currentSelection)
                switchToFloor(currentSelection);
            else
                floorSpinner.setSelection(pointOfInterest.getFloor(), true);

            textView.setText(getResources().getString(R.string.orientation_point_of_interest, pointOfInterest.getName(), TCApplication.getInstance().getFloorData().getFloorList().get(pointOfInterest.getFloor()).name));
        }
        else {
            textView.setText(getResources().getQuantityString(R.plurals.orientation_multiple_pois, pois.size(), pois.size()));

            // Picks the POI floor closest to the current one, starting from 10 so any floor nearer
            // than that wins; on a tie the floor found first stays. Example: current 3 with hits
            // on floors 1, 5 and 4. Floor 1 gives 2 < 7, floor 5 ties at 2 and is skipped, floor 4
            // gives 1 < 2, so target is 4.
            int target = 10;
            for(PointOfInterest poi : pois){
                if(Math.abs(currentSelection - poi.getFloor()) < Math.abs(currentSelection - target))
                    target = poi.getFloor();
            }

            if(target == currentSelection)
                switchToFloor(currentSelection);
            else
                floorSpinner.setSelection(target, true);
        }
        SPManager.addSearchLoggingData(new SearchEntry(query, pois.size(), new Date()));

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change is stored. An empty query clears the results, the markers and the hint text
        // and returns true; any other text returns false.
        lastQuery = newText;
        boolean consumed = false;
        if(newText == null || newText.equals("")){
            pois = null;
            tileView.getMarkerLayout().removeAllViews();
            textView.setText(R.string.orientation_share_hint);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> list) {
        // Only the locate-me region is handled, and ranging is stopped on the first callback, so
        // each request locates once.
        if(region.getIdentifier().equals("Locate me")) {
            if (list != null && !list.isEmpty()) {
                beaconManager.stopRanging(locateMeRegion);
                if(TCApplication.getInstance().getBeaconMap() != null) {
                    // Uses the first beacon in the list, looked up by major and then by minor in
                    // the application's beacon map.
                    Beacon beacon = list.get(0);
                    SparseArray<TCBeacon> minorMap = TCApplication.getInstance().getBeaconMap().get(beacon.getMajor());
                    if (minorMap != null){
                        TCBeacon tcBeacon = minorMap.get(beacon.getMinor());
                        if (tcBeacon != null) {
                            currentPos = tcBeacon.getLocation();
                            // The same floor needs a direct switch because the spinner would not
                            // fire; that redraw then includes the currentPos marker.
                            if (currentPos.getFloor() == currentSelection)
                                switchToFloor(currentSelection);
                            else
                                floorSpinner.setSelection(currentPos.getFloor(), true);

                            textView.setText(getResources().getString(R.string.orientation_locate_me, currentPos.getName(), TCApplication.getInstance().getFloorData().getFloorList().get(currentPos.getFloor()).name));
                            return;
                        }
                    }
                }
            }

            // Reached when the list is empty or any lookup step finds nothing: the old position is
            // dropped and the user is told.
            currentPos = null;
            beaconManager.stopRanging(locateMeRegion);
            // The snackbar needs the fragment to be attached to its activity.
            if(isAdded()) {
                Snackbar s = Utils.createSnackbar(getContentView(), getResources().getString(R.string.orientation_locate_me_not_found));
                s.setDuration(Snackbar.LENGTH_LONG);
                s.show();
            }

            textView.setText(getResources().getString(R.string.orientation_share_hint));
        }
    }

    @Subscribe
    public void onBeaconReadyEvent(final BeaconReadyEvent event) {
        // Locate-me starts only in the fragment the user currently sees.
        if (getUserVisibleHint()) {
            checkLocateMe();
        }
    }
}
