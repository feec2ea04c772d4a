/*
 * Retrofit declaration of the three POST requests sent to FE2. Each method only builds a Call,
 * which the caller must execute. Alarms go to the v2 path. Vehicle status and alarm closing share
 * one path and differ only by the body type.
 */
package com.jaldavo.alarmsymulator;

import com.jaldavo.alarmsymulator.data.Alarm.ExternalAlarm;
import com.jaldavo.alarmsymulator.data.ReturnMessage;
import com.jaldavo.alarmsymulator.data.closeAlarm.ExternalCloseAlarm;
import com.jaldavo.alarmsymulator.data.vehicleStatus.ExternalVehicleStatus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IRequestsToFE2 {

    @POST("/rest/external/http/v2")
    Call<ReturnMessage> postAlarmToFE2(@Body ExternalAlarm externalAlarm);

    @POST("/rest/external/http/")
    Call<ReturnMessage> postStatusOfVehicle(@Body ExternalVehicleStatus vehicleStatus);

    @POST("/rest/external/http/")
    Call<ReturnMessage> postCloseAlarmToFE2(@Body ExternalCloseAlarm externalCloseAlarm);
}
