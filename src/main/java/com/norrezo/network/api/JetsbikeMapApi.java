/*
 * Declares the map endpoints as Retrofit calls that return RxJava Observables of the whole HTTP
 * Response, so a caller sees the status code before opening the ApiResult envelope. Every call
 * puts longitude before latitude, and both are plain doubles, so swapping them still compiles and
 * only the server's answer shows the mistake.
 */
package com.norrezo.network.api;

import com.google.gson.JsonObject;
import com.norrezo.network.data.ApiResult;
import com.norrezo.network.data.BikeInfo;
import com.norrezo.network.data.NearbyInfo;
import com.norrezo.network.data.NearbyParkingAreaInfo;
import com.norrezo.network.data.OperationAreaInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's map calls (longitude first) and the walking directions at an absolute URL.
 */
public interface JetsbikeMapApi {

    @GET("bike/nearby")
    Observable<Response<ApiResult<NearbyInfo>>> nearby(@Query("lng") double lng, @Query("lat") double lat,
                                                       @Query("ridingStatus") int ridingStatus, @Query("vehicleType") String vehicleType);

    /**
     * Takes the same position and vehicle-type query as nearby but without ridingStatus, and the
     * reply carries a single BikeInfo rather than lists.
     */
    @GET("bike/nearestBike")
    Observable<Response<ApiResult<BikeInfo>>> nearestBike(@Query("lng") double lng, @Query("lat") double lat,
                                                          @Query("vehicleType") String vehicleType);

    @GET("bike/nearestParking")
    Observable<Response<ApiResult<NearbyParkingAreaInfo>>> nearestParking(@Query("lng") double lng, @Query("lat") double lat,
                                                                          @Query("vehicleType") String vehicleType);

    @GET("bike/getOperationArea")
    Observable<Response<ApiResult<OperationAreaInfo>>> getOperationArea(@Query("lng") double lng, @Query("lat") double lat,
                                                                        @Query("vehicleType") String vehicleType);

    /**
     * This is the only call taking a cityId and the only one whose data is a list; withCache goes
     * out as the text true or false.
     */
    @GET("bike/getParkingPointByCity")
    Observable<Response<ApiResult<List<NearbyParkingAreaInfo>>>> getParkingPointByCity(@Query("lng") double lng, @Query("lat") double lat,
                                                                                       @Query("cityId") int cityId, @Query("withCache") boolean withCache);

    @GET
    Observable<Response<JsonObject>> direction(@Url String url);
}
