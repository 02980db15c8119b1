/*
 * Builds a Retrofit client over OkHttp and exposes map-related API calls as RxJava Observables.
 * Each request passes through an interceptor that adds language, bearer-token and app-version
 * headers; in debug mode it also posts a toast listing the outgoing headers. A logging interceptor
 * is added after it. Most calls unwrap an ApiResult envelope through RxUtils.unWrapper. The
 * walking-route call checks only the HTTP response, then parses the returned JSON by hand into a
 * WalkingRouteResult. setToken and setIsDebugMode change fields the interceptor reads per request,
 * so new values apply to later requests without rebuilding the client.
 */
package com.norrezo.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.norrezo.jetsbike.Utils;
import com.norrezo.network.api.JetsbikeMapApi;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.network.data.ERRORNO;
import com.norrezo.network.data.NearbyInfo;
import com.norrezo.network.data.NearbyParkingAreaInfo;
import com.norrezo.network.data.OperationAreaInfo;
import com.norrezo.network.data.WalkingRouteResult;

import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JetsbikeMapRepository {
    private final JetsbikeMapApi mJetsbikeMapApi;
    /**
     * Read by the interceptor on each request, so a token set later applies to every request built
     * after that.
     */
    private String mAccessToken = "";
    private boolean mIsDebugMode = false;
    private Context mContext;

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException if baseUrl is not a valid HTTP URL,
     * or if it has path segments but does not end with a slash.
     */
    public JetsbikeMapRepository(final Context context, String baseUrl) {
        mContext = context;

        HttpLoggingInterceptor clientBuilder = new HttpLoggingInterceptor();

        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Locale and version are looked up on every request, so a locale change takes
                // effect on the next call.
                Locale locale = Locale.getDefault();
                // Used only when the package lookup below throws.
                String appVersionName = "2.4.12";
                try {
                    appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                chain.request().url().toString();

                // newBuilder starts from the original request, and addHeader appends rather than
                // replaces, so a same-named header set by the API interface is sent alongside
                // these.
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("Accept-Language", locale.getLanguage() + "-" + locale.getLanguage())
                        .addHeader("Authorization", "Bearer " + mAccessToken)
                        .addHeader("AppVersion", appVersionName)
                        .build();

                if (mIsDebugMode) {
                    StringBuilder debugMessage = new StringBuilder();
                    debugMessage.append("HTTP REQUEST: ----> " + request.method() + "\n" + "URL: " + request.url());
                    debugMessage.append("\nHeaders: ----> ");
                    Headers headers = request.headers();
                    for (int i = 0, count = headers.size(); i < count; i++) {
                        String name = headers.name(i);
                        // Content headers are left out of the toast text; every other header is
                        // listed one per line.
                        if ("Content-Type".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name)) {
                            continue;
                        }

                        debugMessage.append("\n");
                        debugMessage.append(name + ": " + headers.value(i));
                    }

                    // Show the toast on the main thread so the request can go on
                    final String message = debugMessage.toString();
                    new Handler(Looper.getMainLooper()).post(
                            () -> Toast.makeText(mContext, message, Toast.LENGTH_LONG).show());
                }

                // The rebuilt request carrying the added headers is sent on, not the original one.
                return chain.proceed(request);
            }
        });

        // Interceptors run in the order they were added, so the logging interceptor sees the
        // headers added above.
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.addInterceptor(clientBuilder).build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        mJetsbikeMapApi = retrofit.create(JetsbikeMapApi.class);
    }

    public void setToken(String token) {
        mAccessToken = token;
    }

    public void setIsDebugMode(boolean mode) {
        mIsDebugMode = mode;
    }

    /**
     * The body here is a raw JsonObject with no envelope, so only the HTTP check applies. JSON
     * problems then become error codes inside the result, not stream errors.
     */
    public Observable<WalkingRouteResult> googleDrection(LatLng startPos, LatLng targetPos) {
        return mJetsbikeMapApi.direction(Utils.packUrlRequestParameters(startPos, targetPos))
                .compose(RxUtils.unWrapper2())
                .map(new Function<JsonObject, WalkingRouteResult>() {
                    @Override
                    public WalkingRouteResult apply(JsonObject response) {
                        return parseWalkResponse(response);
                    }
                });
    }

    /**
     * These calls pass their own token argument to the API method, separate from mAccessToken sent
     * in the Authorization header. Each emits only the envelope's data when its status check
     * passes.
     */
    public Observable<BikeInfo> getNearestBike(double lat, double lng, String token) {
        return mJetsbikeMapApi.nearestBike(lat, lng, token)
                .compose(RxUtils.unWrapper());
    }

    public Observable<NearbyParkingAreaInfo> getNearestParking(double lat, double lng, String token) {
        return mJetsbikeMapApi.nearestParking(lat, lng, token)
                .compose(RxUtils.unWrapper());
    }

    public Observable<OperationAreaInfo> fetchOperationAreaInfo(double lat, double lng, String token) {
        return mJetsbikeMapApi.getOperationArea(lat, lng, token)
                .compose(RxUtils.unWrapper());
    }

    public Observable<List<NearbyParkingAreaInfo>> fetchParkingPointByCity(double lat, double lng, int radius) {
        // Always passes true as the fourth argument, and takes no token argument, unlike the calls
        // around it.
        return mJetsbikeMapApi.getParkingPointByCity(lat, lng, radius, true)
                .compose(RxUtils.unWrapper());
    }

    public Observable<NearbyInfo> fetchNearbyInfo(double lat, double lng, int radius, String token) {
        return mJetsbikeMapApi.nearby(lat, lng, radius, token)
                .compose(RxUtils.unWrapper());
    }

    /**
     * Starts with NO_ERROR and returns early at each missing piece. Only a missing status or
     * malformed JSON sets SEARCH_SERVER_INTERNAL_ERROR. A non-OK status, absent routes or empty
     * legs return NO_ERROR with whatever fields were already set. Only the first route and its
     * first leg are read.
     */
    private WalkingRouteResult parseWalkResponse(JsonObject response) {
        String responseStr = response.toString();
        WalkingRouteResult routeResult = new WalkingRouteResult();
        routeResult.setError(ERRORNO.NO_ERROR);

        try {
            if (responseStr == null || responseStr.length() <= 0) {
                routeResult.setError(ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR);
                return routeResult;
            }

            // The Gson tree is serialized to text above and parsed again here with org.json.
            JSONObject result = new JSONObject(responseStr);
            if (!result.has("status")) {
                routeResult.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
                return routeResult;
            }
            // status
            if (!"OK".equals(result.getString("status"))) {
                return routeResult;
            }
            // routes
            if (!result.has("routes")) {
                return routeResult;
            }
            JSONArray routesArray = result.getJSONArray("routes");
            if (routesArray.length() < 1) {
                return routeResult;
            }
            // For example, with two alternative routes only routes[0] is used, and from it only
            // legs[0] supplies the duration value and the start and end positions.
            JSONObject route = routesArray.getJSONObject(0);
            // legs
            if (route.has("legs")) {
                JSONArray legs = route.getJSONArray("legs");
                if (legs.length() < 1) {
                    return routeResult;
                }
                JSONObject leg = legs.getJSONObject(0);
                if (leg.has("duration")) {
                    JSONObject duration = leg.getJSONObject("duration");
                    routeResult.setDuration(duration.getInt("value"));
                }
                if (leg.has("start_location")) {
                    LatLng start = parseLatLng(leg.getJSONObject("start_location"));
                    routeResult.setStartPos(start);
                }
                if (leg.has("end_location")) {
                    LatLng end = parseLatLng(leg.getJSONObject("end_location"));
                    routeResult.setTargetPos(end);
                }
            }
            // overview_polyline
            if (route.has("overview_polyline")) {
                JSONObject polyline = route.getJSONObject("overview_polyline");
                String polylineStr = polyline.getString("points");
                // PolyUtil.decode turns the encoded points string into the ordered LatLng vertices
                // of the path.
                List<LatLng> path = PolyUtil.decode(polylineStr);
                routeResult.setPaths(path);
            }
        } catch (JSONException e) {
            routeResult.setError(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR);
        }

        return routeResult;
    }

    /**
     * Throws JSONException if lat or lng is missing or not numeric, which parseWalkResponse turns
     * into SEARCH_SERVER_INTERNAL_ERROR.
     */
    private LatLng parseLatLng(JSONObject obj) throws JSONException {
        double lat = obj.getDouble("lat");
        double lng = obj.getDouble("lng");
        LatLng latLng = new LatLng(lat, lng);
        return latLng;
    }

}
