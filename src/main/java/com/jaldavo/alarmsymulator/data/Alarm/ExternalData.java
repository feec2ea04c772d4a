/*
 * Gson-mapped alarm payload holding keyword fields, free-text message lines, location, caller,
 * patients, units, vehicles and a string map of custom values. The list and map fields start
 * empty, so a newly constructed instance has no null collections until a setter or an explicit
 * JSON null replaces them. Gson runs the implicit no-argument constructor and then overwrites only
 * the keys present in the JSON. Units can also be built from a comma-separated address string
 * instead of being set one by one.
 */
package com.jaldavo.alarmsymulator.data.Alarm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ExternalData
{
    @SerializedName("externalId")
    private String externalId;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("keyword_description")
    private String keywordDescription;
    @SerializedName("keyword_misc")
    private String keywordMisc;
    /**
     * Starts as an empty list so callers can iterate or append without a null check.
     */
    @SerializedName("message")
    private List<String> message = new ArrayList<>();
    @SerializedName("location")
    private ExternalLocation location;
    @SerializedName("caller")
    private ExternalCaller caller;
    @SerializedName("patient")
    private List<ExternalPatient> patient = new ArrayList<>();
    @SerializedName("units")
    private List<ExternalUnit> units = new ArrayList<>();
    @SerializedName("vehicles")
    private List<ExternalVehicle> vehicles = new ArrayList<>();
    /**
     * Free-form key/value pairs under "custom", typed as HashMap rather than Map, so setters and
     * JSON must supply that type.
     */
    @SerializedName("custom")
    private HashMap<String, String> custom = new HashMap<>();

    public String getExternalId()
    {
        return externalId;
    }

    public void setExternalId(String externalId)
    {
        this.externalId = externalId;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public String getKeywordDescription()
    {
        return keywordDescription;
    }

    public void setKeywordDescription(String keywordDescription)
    {
        this.keywordDescription = keywordDescription;
    }

    public String getKeywordMisc()
    {
        return keywordMisc;
    }

    public void setKeywordMisc(String keywordMisc)
    {
        this.keywordMisc = keywordMisc;
    }

    public List<String> getMessage()
    {
        return message;
    }

    public void setMessage(List<String> message)
    {
        this.message = message;
    }

    public ExternalLocation getLocation()
    {
        return location;
    }

    public void setLocation(ExternalLocation location)
    {
        this.location = location;
    }

    public ExternalCaller getCaller()
    {
        return caller;
    }

    public void setCaller(ExternalCaller caller)
    {
        this.caller = caller;
    }

    public List<ExternalPatient> getPatient()
    {
        return patient;
    }

    public void setPatient(List<ExternalPatient> patient)
    {
        this.patient = patient;
    }

    public List<ExternalUnit> getUnits()
    {
        return units;
    }

    public void setUnits(List<ExternalUnit> units)
    {
        this.units = units;
    }

    /**
     * Wrapped in Optional even though the field starts as an empty list, because setVehicles or a
     * JSON null can still make it null.
     */
    public Optional<List<ExternalVehicle>> getVehicles()
    {
        return Optional.ofNullable(vehicles);
    }

    public void setVehicles(List<ExternalVehicle> vehicles)
    {
        this.vehicles = vehicles;
    }

    public HashMap<String, String> getCustom()
    {
        return custom;
    }

    public void setCustom(HashMap<String, String> custom)
    {
        this.custom = custom;
    }

    /**
     * Replaces any existing units rather than appending. Each comma-separated piece is trimmed and
     * blank pieces are dropped, so "A1, ,B2 " gives two units, "A1" and "B2". An empty string
     * yields an empty list, and a null argument throws a NullPointerException from split.
     */
    public void parseUnitsFromEmid(String eMID_Alarmiert)
    {
        this.units = Arrays.stream(eMID_Alarmiert.split(","))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .map(address -> new ExternalUnit(address))
                .collect(Collectors.toList());
    }

    /**
     * Shows only the id and keyword, so logs never print message lines, caller or patient data.
     */
    @Override
    public String toString()
    {
        return "ExternalData{" + "externalId='" + externalId + '\'' + ", keyword='" + keyword + '\'' +
               '}';
    }
}
