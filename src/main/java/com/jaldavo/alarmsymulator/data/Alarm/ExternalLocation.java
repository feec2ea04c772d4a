package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the alarm's location block; read from the alarm file and sent on unchanged.
 */
public class ExternalLocation
{
    @SerializedName("street")
    private String street;
    @SerializedName("house")
    private String house;
    /**
     * House and zip are strings, so a value such as "12a" passes through.
     */
    @SerializedName("zip")
    private String zip;
    @SerializedName("city")
    private String city;
}
