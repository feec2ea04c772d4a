package com.jaldavo.alarmsymulator.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of FE2's answer body; only its error text is read.
 */
public class ReturnMessage
{
    @SerializedName("error")
    private String error;

    /**
     * Null when the answer has no error field, as in a plain "{}".
     */
    public String getError()
    {
        return error;
    }
}
