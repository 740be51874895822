/*
 * Stand-in for the map maker's web service that MessageService asks to turn a watch's GPS fix into the map's
 * coordinates (restapi.amap.com, which needs a key and cannot be had here), served by the same in-process server
 * (AppServer points UrlInterface.amapDomain at it). It answers v3/assistant/coordinate/convert as the service does:
 * the "locations" ("lng,lat", several split by "|") given in GPS coordinates (coordsys=gps) are turned into the
 * map's (GCJ-02) with the published formulas and answered as {"status":"1","info":"ok","locations":"lng,lat;..."};
 * another coordsys answers status "0".
 */
package appserver;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.json.JSONObject;

import java.util.Locale;

public final class CoordinateApi {

	static void register(AppServer s) {
		s.route("v3/assistant/coordinate/convert", r -> {
			try {
				if (!"gps".equals(r.get("coordsys"))) throw new IllegalArgumentException("coordsys");
				StringBuilder out = new StringBuilder();
				for (String location : r.get("locations").split("\\|")) {
					String[] lngLat = location.split(",");
					LatLng gcj = CoordinateConverter.wgsToGcj(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
					out.append(out.length() > 0 ? ";" : "").append(String.format(Locale.ROOT, "%.6f,%.6f", gcj.longitude, gcj.latitude));
				}
				return new JSONObject().put("status", "1").put("info", "ok").put("locations", out.toString());
			} catch (RuntimeException e) {
				return new JSONObject().put("status", "0").put("info", "INVALID_PARAMS");
			}
		});
	}
}
