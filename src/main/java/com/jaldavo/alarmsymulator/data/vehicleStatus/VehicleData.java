package com.jaldavo.alarmsymulator.data.vehicleStatus;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a vehicle status message: the status value sent.
 */
public class VehicleData
{
    /**
     * Kept as a string, for example "3" or "4".
     */
    @SerializedName("status")
    private String status;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
