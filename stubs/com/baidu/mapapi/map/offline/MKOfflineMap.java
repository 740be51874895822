/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. Offline map data comes from the
 * maker's servers and only its renderer reads it, so neither is rebuilt: the city list is the stand-in's own table
 * (search.core.Places), and a started download counts up in steps of 10 percent every 300 ms, telling the listener
 * each time (type 0, state = city id). Download states last as long as the process, as the SDK keeps its files.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (Places place : Places.ALL) {
			if (place.parent == 0) {
				MKOLSearchRecord record = record(place);
				if (place.type == 1) {
					record.childCities = new ArrayList<MKOLSearchRecord>();
					for (Places city : Places.ALL) {
						if (city.parent == place.id) record.childCities.add(record(city));
					}
				}
				records.add(record);
			}
		}
		return records;
	}

	private static MKOLSearchRecord record(Places place) {
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = place.id;
		record.cityName = place.name;
		record.cityType = place.type;
		record.size = place.size;
		return record;
	}

	/** Null when no download was ever started, as in the SDK. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (downloads) {
			return downloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(downloads.values());
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (downloads) {
			return downloads.get(cityID);
		}
	}

	public boolean start(final int cityID) {
		Places place = Places.byId(cityID);
		if (place == null || place.type == 1) return false;
		final MKOLUpdateElement element;
		synchronized (downloads) {
			if (downloads.containsKey(cityID)) {
				element = downloads.get(cityID);
			} else {
				element = new MKOLUpdateElement();
				element.cityID = cityID;
				downloads.put(cityID, element);
			}
		}
		element.update = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (element.ratio >= 100) return;
				element.ratio = Math.min(100, element.ratio + 10);
				if (listener != null) listener.onGetOfflineMapState(0, cityID);
				if (element.ratio < 100) handler.postDelayed(this, 300);
			}
		}, 300);
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
