package com.jaldavo.alarmsymulator.data.vehicleStatus;

import com.jaldavo.alarmsymulator.data.Alarm.EExternalAlarmType;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a vehicle status message. The type defaults to STATUS, so it is told apart from a
 * close message sent to the same path by its body alone.
 */
public class ExternalVehicleStatus
{
    /**
     * There is no setter, so every status built in code is sent as STATUS. Gson keeps this default
     * when a read body has no type.
     */
    @SerializedName("type")
    private EExternalAlarmType type = EExternalAlarmType.STATUS;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sender")
    private String sender;
    @SerializedName("address")
    private String address;
    /**
     * Null until setData is called or a body with data is read.
     */
    @SerializedName("data")
    private VehicleData data;

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public VehicleData getData()
    {
        return data;
    }

    public void setData(VehicleData data)
    {
        this.data = data;
    }
}
