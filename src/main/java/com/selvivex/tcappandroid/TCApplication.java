/*
 * Application singleton that boots the app's libraries and keeps in-memory caches of server data
 * (couples, dances, password, infos, beacons, points of interest). Each setter stores fresh data,
 * derives lookup structures and persists the response through SPManager; each getter fills a null
 * field from SPManager on first use, so data survives process restarts. Beacon and
 * point-of-interest indexes are rebuilt from the cached lists whenever those lists change. Floor
 * layout is read once from a bundled JSON asset in onCreate, and saved UI selections and the pin
 * are wiped at every start.
 */
package com.selvivex.tcappandroid;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.karumi.dexter.Dexter;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.model.FloorData;
import com.selvivex.tcappandroid.model.FloorDeserializer;
import com.selvivex.tcappandroid.model.partner.DancePartner;
import com.selvivex.tcappandroid.model.partner.DancePartners;
import com.selvivex.tcappandroid.model.rest.response.beacon.BeaconData;
import com.selvivex.tcappandroid.model.rest.response.beacon.TCBeacon;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.info.Info;
import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;
import com.selvivex.tcappandroid.model.rest.response.password.Password;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.model.rest.response.pois.PointOfInterest;
import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;
import com.selvivex.tcappandroid.network.TCTacosApiService;
import com.selvivex.tcappandroid.utils.ArrayListAnySize;
import com.selvivex.tcappandroid.utils.SPManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TCApplication extends Application {

	private static final String TAG = "TCApplication";
	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static TCApplication instance;
	private RefWatcher refWatcher;

	private List<Couple> coupleList;
	private ArrayList<ArrayList<Couple>> couplesArray;
	private ArrayList<Dance> dances;
	private Password password;
	private ArrayList<Info> infos;
	private BeaconData beaconData;
	/**
	 * Beacons indexed first by major, then by minor, e.g. major 5, minor 12 is
	 * beaconMap.get(5).get(12); null until beacon data is set or loaded.
	 */
	private SparseArray<SparseArray<TCBeacon>> beaconMap;
	private ArrayList<PointOfInterest> pois;
	/**
	 * Keys are lowercased names and single lowercased tags; each set holds every POI sharing that
	 * key.
	 */
	private HashMap<String, Set<PointOfInterest>> poiNameMap;
	private HashMap<String, Set<PointOfInterest>> poiTagMap;
	private FloorData floorData;

	/**
	 * Held in memory only and never passed to SPManager, so both download fields reset when the
	 * process restarts.
	 */
	private long dancecardDownloadId;
	private String dancecardDownloadTitle;

	/**
	 * Boxed so null can mean the flag has not yet been read from SPManager.
	 */
	private Boolean userLoggedIn;

	public static TCApplication getInstance() {
		return TCApplication.instance;
	}

	@Override public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());
		Dexter.initialize(this);

		instance = this;
		refWatcher = LeakCanary.install(this);

		TCBus.get().register(new TCTacosApiService());

		AndroidThreeTen.init(this);

		//region Cleaning Cached Data
		SPManager.deleteSavedNavItem();
		SPManager.deleteSavedTabSelection();
		SPManager.deleteSavedFloorSelection();
		SPManager.deleteSavedFormation();
		SPManager.deletePin();
		//endregion

		//region Reading floor_table_data.json
		Gson gson = new GsonBuilder().registerTypeAdapter(FloorData.Floor.class,
				new FloorDeserializer()).create();

		// If the asset cannot be opened or read, floorData stays null and getFloorData returns
		// null.
		try (InputStream istr = getAssets().open("floor_table_data.json")) {

			floorData = gson.fromJson(new InputStreamReader(istr), FloorData.class);
			Log.d(TAG, "Success");
		} catch (IOException e) {
			Log.e(TAG, "Could not read json");
		}
		//endregion
	}

	public static RefWatcher getRefWatcher(Context context) {
		// Only works when the context's application object is a TCApplication; otherwise the cast
		// throws.
		TCApplication application = (TCApplication) context.getApplicationContext();
		return application.refWatcher;
	}

	public void setCouples(CouplesResponse couples) {
		coupleList = couples.getData();
		SPManager.saveCouples(couples);
		// Rebuilt here so the grid never lags behind the list just stored.
		couplesArray = parseCouplesToArrayLists(getCoupleList());
	}

	public void setDances(DancesResponse dances) {
		this.dances = dances.getData();
		Collections.sort(this.dances, new Comparator<Dance>() {
			@Override public int compare(Dance lhs, Dance rhs) {
				return lhs.getLocalDateTime().compareTo(rhs.getLocalDateTime());
			}
		});

		// if the new dances differ from the old ones, delete all the partners
		DancesResponse currentDances = SPManager.loadDances();
		if (currentDances != null) {
			List<Dance> temp = currentDances.getData();
			if (temp != null) {
				if (!temp.equals(this.dances))
					SPManager.deleteDancePartners();
			}
		}

		SPManager.saveDances(dances);
	}

	public void setPassword(PasswordResponse password) {
		PasswordResponse prevPassword = SPManager.loadPassword();
		if (prevPassword != null) {
			// A changed password logs the user out; with no previously saved password the login
			// state is left as it is.
			if (!prevPassword.getData().getPassword().equals(password.getData().getPassword())) {
				SPManager.saveUserLoggedIn(false);
				this.userLoggedIn = false;
			}
		}

		this.password = password.getData();
		SPManager.savePassword(password);
	}

	public void setInfos(InfoResponse infos) {
		this.infos = infos.getData();
		processInfos();
		SPManager.saveInfos(infos);
	}

	public void setBeaconData(BeaconData beaconData) {
		this.beaconData = beaconData;
		prepareBeaconData();
		SPManager.saveBeaconData(beaconData);
	}

	public BeaconData getBeaconData() {
		if (beaconData == null) {
			// Rebuilds beaconMap on every call when data exists, not only after loading it.
			beaconData = SPManager.getBeaconData();
		}

		if (beaconData != null) {
			prepareBeaconData();
		}

		return beaconData;
	}

	public SparseArray<SparseArray<TCBeacon>> getBeaconMap() {
		return beaconMap;
	}

	private void prepareBeaconData() {
		beaconMap = new SparseArray<>();
		for (TCBeacon beacon : beaconData.getBeacons()) {
			for (PointOfInterest pointOfInterest : beaconData.getLocations()) {
				// Scans every location for each beacon; if several share the beacon's location id,
				// the last one wins.
				if (pointOfInterest.getItemId() == beacon.getLocationId()) {
					beacon.setLocation(pointOfInterest);
				}
			}

			if (beaconMap.get(beacon.getMajor()) == null)
				beaconMap.append(beacon.getMajor(), new SparseArray<TCBeacon>());
			// A later beacon with the same major and minor replaces the earlier one.
			beaconMap.get(beacon.getMajor()).append(beacon.getMinor(), beacon);
		}
	}

	public void setPois(PoisResponse poisResponse) {
		this.pois = poisResponse.getData();
		SPManager.savePois(poisResponse);
		generatePoiMaps();
	}

	public ArrayList<PointOfInterest> getPois() {
		if (pois == null) {
			PoisResponse poisResponse = SPManager.loadPois();
			if (poisResponse != null) {
				pois = poisResponse.getData();
			}
		}

		// poiTagMap doubles as the built-indexes marker; generatePoiMaps sets it before calling
		// getPois, so this check does not recurse.
		if (poiTagMap == null) {
			generatePoiMaps();
		}

		return pois;
	}

	private void generatePoiMaps() {
		// Both maps are created before getPois is called, which keeps that call from re-entering
		// this method, and they stay empty when no POIs exist.
		poiNameMap = new HashMap<>();
		poiTagMap = new HashMap<>();
		if (getPois() == null) return;
		for (PointOfInterest poi : getPois()) {
			String poiName = poi.getName().toLowerCase();
			if (!poiNameMap.containsKey(poiName))
				poiNameMap.put(poiName, new HashSet<PointOfInterest>());
			poiNameMap.get(poiName).add(poi);
			// Tags are split on semicolons without trimming, so "Bar; Food" yields the keys "bar"
			// and " food".
			for (String tag : poi.getTags().split(";")) {
				String lowerTag = tag.toLowerCase();
				if (!poiTagMap.containsKey(lowerTag))
					poiTagMap.put(lowerTag, new HashSet<PointOfInterest>());
				poiTagMap.get(lowerTag).add(poi);
			}
		}
	}

	public ArrayList<Dance> getDances() {
		if (this.dances == null) {
			DancesResponse dancesRes = SPManager.loadDances();
			if (dancesRes != null) {
				this.dances = dancesRes.getData();
				// Same date ordering as setDances, so callers get chronological order whether data
				// came from the server or from storage.
				Collections.sort(this.dances, new Comparator<Dance>() {
					@Override public int compare(Dance lhs, Dance rhs) {
						return lhs.getLocalDateTime().compareTo(rhs.getLocalDateTime());
					}
				});
			}
		}
		return this.dances;
	}

	public List<Couple> getCoupleList() {
		if (coupleList == null) {
			CouplesResponse coupleRes = SPManager.loadCouples();
			if (coupleRes != null) {
				coupleList = coupleRes.getData();
			}
		}
		return coupleList;
	}

	public ArrayList<ArrayList<Couple>> getCouplesArray() {
		if (couplesArray == null && getCoupleList() != null) {
			couplesArray = parseCouplesToArrayLists(getCoupleList());
		}
		return couplesArray;
	}

	public ArrayList<ArrayList<Couple>> parseCouplesToArrayLists(List<Couple> coupleList) {

		ArrayList<ArrayList<Couple>> couples = new ArrayListAnySize<>();
		for (Couple couple : coupleList) {
			// Row and column numbers are 1-based in the data and shifted to 0-based indices: row
			// 2, column 3 lands at couples.get(1).get(2); a null row means none has been created
			// yet.
			ArrayList<Couple> row = couples.get(couple.getRowNumber() - 1);
			if (row == null) {
				row = new ArrayListAnySize<>();
				couples.add(couple.getRowNumber() - 1, row);
			}

			row.add(couple.getColumnNumber() - 1, couple);
		}

		return couples;
	}

	public List<Couple> getCarreCouples() {
		// The carre number is the index directly, and 0 means no carre, so this loop never fills
		// index 0.
		List<Couple> carreCouples = new ArrayListAnySize<>();
		for (Couple couple : getCoupleList()) {
			if (couple.getCarreNumber() != 0) {
				carreCouples.add(couple.getCarreNumber(), couple);
			}
		}

		return carreCouples;
	}

	public Password getPassword() {
		if (password == null) {
			PasswordResponse passwordRes = SPManager.loadPassword();
			if (passwordRes != null) {
				password = passwordRes.getData();
			}
		}
		return password;
	}

	public boolean checkPassword(String passwordString) {
		// Assumes a password is available; on success the logged-in flag is set in memory and
		// persisted.
		boolean success = getPassword().check(passwordString);

		if (success) {
			userLoggedIn = true;
			SPManager.saveUserLoggedIn(userLoggedIn);
		}

		return success;
	}

	public boolean isUserLoggedIn() {
		if (userLoggedIn == null) {
			userLoggedIn = SPManager.loadUserLoggedIn();
		}
		// Unboxes the cached flag loaded from SPManager.
		return userLoggedIn;
	}

	public ArrayList<Info> getInfos() {
		if (infos == null) {
			InfoResponse infosRes = SPManager.loadInfos();
			if (infosRes != null) {
				infos = infosRes.getData();
				processInfos();
			}
		}
		return infos;
	}

	private void processInfos() {
		//sort infos
		Collections.sort(infos, new Comparator<Info>() {
			@Override public int compare(Info lhs, Info rhs) {
				return lhs.getSorting().compareTo(rhs.getSorting());
			}
		});
	}

	public Info getInfoForId(int id) {
		// Linear scan returning the first matching info, or null when no id matches.
		for (Info info : getInfos()) {
			if (info.getItemId() == id) {
				return info;
			}
		}
		return null;
	}

	public boolean isPasswordLoaded() {
		return getPassword() != null;
	}

	public Dance getDanceForId(int danceId) {
		// Linear scan over the date-sorted dances; returns null when the id is absent.
		for (Dance dance : getDances()) {
			if (dance.getItemId() == danceId) {
				return dance;
			}
		}

		return null;
	}

	public FloorData getFloorData() {
		return floorData;
	}

	public DancePartners getDancePartners() {
		// Stored partners are returned as-is; only when none are stored is a fresh set built and
		// saved, so later dance changes reach here only after setDances has deleted the stored
		// partners.
		DancePartners dancePartners = SPManager.loadDancePartners();

		if (dancePartners == null) {
			dancePartners = initDancePartners();
			SPManager.saveDancePartners(dancePartners);
		}

		return dancePartners;
	}

	private DancePartners initDancePartners() {
		DancePartners dancePartners = new DancePartners();
		// Tags the partner set with the device's ANDROID_ID.
		dancePartners.setUid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		List<DancePartner> dancePartnerList = new ArrayList<>();

		// Starts at index 3, so in date order the first three dances get no partner entry; each
		// remaining dance gets one empty DancePartner holding only its id.
		for (int i = 3; i < getDances().size(); i++) {
			Dance dance = getDances().get(i);
			DancePartner dancePartner = new DancePartner();
			dancePartner.setDanceId(dance.getItemId());

			dancePartnerList.add(dancePartner);
		}

		dancePartners.setDancePartnerList(dancePartnerList);

		return dancePartners;
	}

	public void updateDancePartner(DancePartner dancePartner, int danceId) {
		SPManager.updateDancePartner(dancePartner, danceId);
	}

	private HashMap<Integer, Dance> getDancesHashMap() {
		HashMap<Integer, Dance> hm = new HashMap<>();
		// Reads the dances field directly, without the lazy load getDances performs.
		for (Dance d : dances) {
			hm.put(d.getItemId(), d);
		}
		return hm;
	}

	public DancePartners getDancePartnersForPdfGeneration(String senderName) {
		DancePartners dancePartners = getDancePartners();
		HashMap<Integer, Dance> hmDances = getDancesHashMap();

		dancePartners.setSenderName(senderName);

		List<Integer> positionsToRemove = new ArrayList<>();

		for (int i = 0; i < dancePartners.getDancePartnerList().size(); i++) {
			DancePartner dp = dancePartners.getDancePartnerList().get(i);
			// Partners are matched to dances by id; entries whose dance no longer exists are
			// collected for removal.
			Dance dance = hmDances.get(dp.getDanceId());
			if (dance != null) {
				dp.setDance(dance.getName());
				dp.setStyle(dance.getStyle());
				dp.setComposer(dance.getInfo());
				dp.setDate(dance.getLocalDateTime().toString());
			} else {
				positionsToRemove.add(i);
			}
		}

		// remove by index, from the back so earlier positions stay valid
		for (int j = positionsToRemove.size() - 1; j >= 0; j--) {
			// The int cast selects List.remove(int index) rather than remove(Object), which would
			// search for an Integer element.
			dancePartners.getDancePartnerList().remove((int) positionsToRemove.get(j));
		}

		return dancePartners;
	}

	private HashMap<String, Set<PointOfInterest>> getPoiNameMapWithoutAccents() {
		HashMap<String, Set<PointOfInterest>> tempMap = new HashMap<>();

		if (poiNameMap == null)
			generatePoiMaps();

		// Keys that become equal after stripping, such as "café" and "cafe", collapse into one
		// entry, and whichever HashMap iteration visits last replaces the other's set.
		for (Map.Entry<String, Set<PointOfInterest>> entry : poiNameMap.entrySet()) {
			String newKey = StringUtils.stripAccents(entry.getKey());
			tempMap.put(newKey, entry.getValue());
		}

		return tempMap;
	}

	private HashMap<String, Set<PointOfInterest>> getPoiTagMapWithoutAccents() {
		HashMap<String, Set<PointOfInterest>> tempMap = new HashMap<>();

		if (poiTagMap == null)
			generatePoiMaps();

		for (Map.Entry<String, Set<PointOfInterest>> entry : poiTagMap.entrySet()) {
			String newKey = StringUtils.stripAccents(entry.getKey());
			tempMap.put(newKey, entry.getValue());
		}

		return tempMap;
	}

	public Set<PointOfInterest> getPoisForQuery(String query) {
		// Normalised the same way as the map keys: "Café" becomes "cafe", matching a POI named
		// "CAFÉ" whose key "café" is also stripped to "cafe".
		String lowerQuery = query.toLowerCase();

		lowerQuery = StringUtils.stripAccents(lowerQuery);

		Set<PointOfInterest> set = new HashSet<>();
		// Only exact key matches count; name and tag results are merged into one set, so a POI
		// matching both appears once.
		Set<PointOfInterest> queried =
				getPoiNameMapWithoutAccents().get(lowerQuery); // by name
		if (queried != null)
			set.addAll(queried);
		Set<PointOfInterest> queriedSet =
				getPoiTagMapWithoutAccents().get(lowerQuery); // by tag
		if (queriedSet != null)
			set.addAll(queriedSet);

		return set;
	}

	/**
	 * Stored only for later retrieval by getDancecardDownloadId; nothing in this class reads it.
	 */
	public void setDancecardDownloadId(long dancecardDownloadId) {
		this.dancecardDownloadId = dancecardDownloadId;
	}

	public long getDancecardDownloadId() {
		return dancecardDownloadId;
	}

	/**
	 * Null until setDancecardDownloadTitle has been called in this process.
	 */
	public String getDancecardDownloadTitle() {
		return dancecardDownloadTitle;
	}

	public void setDancecardDownloadTitle(String dancecardDownloadTitle) {
		this.dancecardDownloadTitle = dancecardDownloadTitle;
	}
}
