/*
 * Builds location-based requests from a single source of coordinates. getCurrentLocation takes a
 * debug override when one is set and otherwise asks the location service. getLocationParams turns
 * the coordinate into location and coordsys parameters, and the POI lookup, POI search and
 * location report (a post to /lbs/location) all send those. It also builds a readable place name
 * for a user from the local country, province and city database.
 */
package com.weltatix.jike.model.api;

import android.text.TextUtils;

import com.weltatix.jike.business.debug.domain.DebugLocation;
import com.weltatix.jike.business.debug.domain.DebugState;
import com.weltatix.jike.business.lbs.coordinate.Coordinate;
import com.weltatix.jike.business.location.room.RgLocationDatabase;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.LocationProvider;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.util.PermissionUtil;
import com.weltatix.jike.data.server.meta.Poi;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.data.server.response.PoiListResponse;
import com.weltatix.jike.data.server.response.PoiResponse;
import com.weltatix.jike.network.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class LocationApi {


    public static Observable<PoiListResponse> getNearbyPois() {
        // A reverse geocode: it waits for the current location parameters and then sends them as a
        // GET to /lbs/regeo.
        return getLocationParams().flatMap(LocationApi::requestRegeo);
    }

    private static ObservableSource requestRegeo(Map params) {
        return RequestFactory.jsonRequest(PoiListResponse.class).addParams(params).get("/lbs/regeo");
    }

    public static Observable<PoiListResponse> searchPois(String keyword, Object loadMoreKey) {
        // Each search first waits for the location and then sends the keyword and paging key
        // together with it.
        return getLocationParams().flatMap(param -> {
            return requestAroundPois(keyword, loadMoreKey, param);
        });
    }

    private static ObservableSource requestAroundPois(String keyword, Object loadMoreKey, Map param) {
        return RequestFactory.jsonRequest(PoiListResponse.class)
                .addParams(param).addParam("keywords", keyword)
                .addParam("loadMoreKey", loadMoreKey).get("/lbs/around");
    }

    /**
     * A debug location set in DebugState takes priority over the real service and is emitted at
     * once, with its coordinate type kept.
     */
    static Observable<Coordinate> getCurrentLocation(boolean weakLocation) {
        DebugLocation debugLocation = DebugState.getLocation();
        if (debugLocation != null) {
            return Observable.just(new Coordinate(String.valueOf(debugLocation.longitude), String.valueOf(debugLocation.latitude), debugLocation.coordinateType));
        }
        return ServiceHub.getLocationService().getLocation(weakLocation).map(LocationApi::toLocation);
    }

    private static Coordinate toLocation(LocationProvider.Location location) {
        // The third Coordinate value is the coordinate type, as in the debug path; toRequestParams
        // sends it as coordsys.
        return new Coordinate(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), location.getCoordType());
    }

    static Observable<Map<String, Object>> getLocationParams() {
        // Always asks for a weak location, which is passed straight to the location service.
        return getCurrentLocation(true).map(LocationApi::toRequestParams);
    }

    private static Map toRequestParams(Coordinate location) {
        Map<String, Object> params = new HashMap<>();
        // Longitude comes first. For example, longitude 116.4 and latitude 39.9 give "116.4,39.9",
        // and the coordinate type goes in coordsys.
        params.put("location", String.format(Locale.US, "%s,%s", location.getLongitude(), location.getLatitude()));
        params.put("coordsys", location.getCoordType());
        return params;
    }

    public static Observable<Poi> getPoi(String id) {
        return RequestFactory.jsonRequest(PoiResponse.class).addParam("id", id)
                .get("/lbs/poi").map(LocationApi::extractPoi);
    }

    private static Poi extractPoi(PoiResponse response) {
        return response.data;
    }

    /**
     * The location is reported only when location permissions are granted. The result is
     * subscribed to and ignored.
     */
    public static void reportLocation() {
        if (ServiceHub.getPermissionService().hasPermissions(PermissionUtil.locationPermissions)) {
            getLocationParams().flatMap(LocationApi::postLocation).subscribe();
        }
    }

    private static ObservableSource postLocation(Map params) {
        return RequestFactory.jsonRequest(SuccessResponse.class).addParams(params).post("/lbs/location");
    }

    /**
     * Chains country, then province, then city lookups, adding each name to names, and joins the
     * names with "-". Country A, province B and city C give "A-B-C". The country name 中国 is left
     * out, which gives "B-C". If any lookup fails, the names found so far are joined instead, so a
     * failed city lookup gives "A-B".
     */
    public static Observable<String> getUserLocationName(User user) {
        final List<String> names = new ArrayList<>();
        // A user whose country is not a positive number gets an empty string and no database
        // query.
        if (isPositiveNumber(user.country)) {
            return RgLocationDatabase.getCountryRepo().queryCountry(user.country).flatMap(country -> {
                String countryName = country.name;
                if (!"中国".equals(countryName)) {
                    names.add(countryName);
                }
                return RgLocationDatabase.getProvinceRepo().queryProvince(country.code, user.province);
            }).flatMap(province -> {
                names.add(province.name);
                return RgLocationDatabase.getCityRepo().queryCity(province.code, user.city);
            }).map(city -> {
                names.add(city.name);
                return TextUtils.join("-", names);
            }).onErrorReturn(throwable -> TextUtils.join("-", names));
        } else {
            return Observable.just("");
        }
    }

    /**
     * Returns false for null, empty or non-numeric text, for values outside the int range (which
     * make parseInt throw), and for zero or negatives. "12" gives true and "0" gives false.
     */
    private static boolean isPositiveNumber(String number) {
        try {
            return !TextUtils.isEmpty(number) && Integer.parseInt(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
