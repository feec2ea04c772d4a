package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one patient of the alarm; read from the alarm file and sent on unchanged.
 */
public class ExternalPatient
{
    @SerializedName("name")
    private String name;
    /**
     * Age is a string, so it is sent back in the form it was read.
     */
    @SerializedName("age")
    private String age;
}
