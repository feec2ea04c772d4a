package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the alarm's caller block; read from the alarm file and sent on unchanged.
 */
public class ExternalCaller
{
    /**
     * There are no accessors, so Gson alone fills and writes these fields.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
}
