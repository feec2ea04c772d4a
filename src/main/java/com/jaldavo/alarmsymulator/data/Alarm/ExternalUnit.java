package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one alarmed unit, named by its address.
 */
public class ExternalUnit
{
    @SerializedName("address")
    private String address;

    /**
     * The only way code sets the address; Gson fills the field directly.
     */
    public ExternalUnit(String address)
    {
        this.address = address;
    }
}
