package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one alarmed vehicle; its id is the address of its status messages.
 */
public class ExternalVehicle
{
    @SerializedName("id")
    private String id;

    /**
     * Null when the alarm file lists a vehicle without an id.
     */
    public String getId()
    {
        return id;
    }
}
