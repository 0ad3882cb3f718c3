/*
 * Holds one shipment event: dates, country, location, name, text, reason code, type and a numeric
 * sequence, with a getter and setter for each. It can be built whole through the ten-argument
 * constructor, or built empty and then filled through setters. It is Serializable, so it can be
 * passed between components, and Comparable, so a list of events sorts by Seq.
 */
package com.fenrito.agilitylogistics.interfacelayer;

import java.io.Serializable;

public class customeventlist implements Comparable<customeventlist>, Serializable {


    private String ActDateLocal;
    private String Country;
    private String EstDate;
    private String EstDateLocal;
    private String EventName;
    private String EventText;
    private String Location;
    /**
     * An Integer, so sorting compares numbers and 9 sorts before 10.
     */
    private Integer Seq;
    private String ReasonCode;

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    private String EventType;

    public String getEventName() {
        return EventName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public String getEstDate() {
        return EstDate;
    }

    public void setEstDate(String estDate) {
        EstDate = estDate;
    }

    public Integer getSeq() {
        return Seq;
    }

    public void setSeq(Integer seq) {
        Seq = seq;
    }

    public String getEventText() { return EventText; }

    public void setEventText(String eventText) {
        EventText = eventText;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getReasonCode() {
        return ReasonCode;
    }

    public void setReasonCode(String reasonCode) {
        ReasonCode = reasonCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getEstDateLocal() {
        return EstDateLocal;
    }

    public void setEstDateLocal(String estDateLocal) {
        EstDateLocal = estDateLocal;
    }

    public String getActDateLocal() {
        return ActDateLocal;
    }

    public void setActDateLocal(String actDateLocal) {
        ActDateLocal = actDateLocal;
    }


    /**
     * Arguments come in a fixed order that differs from the field order; seq is the eighth and
     * ReasonCode the ninth.
     */
    public customeventlist(String actDateLocal, String country, String estDate, String estDateLocal, String eventName,
                           String eventText, String location, Integer seq,String ReasonCode, String EventType) {
        super();
        this.ActDateLocal = actDateLocal;
        this.Country = country;
        this.EstDate = estDate;
        this.EstDateLocal = estDateLocal;
        this.EventName = eventName;
        this.EventText = eventText;
        this.Location = location;
        this.Seq = seq;
        this.ReasonCode = ReasonCode;
        this.EventType = EventType;

    }

    /**
     * Leaves every field null, so setSeq must be called before this object takes part in
     * compareTo.
     */
    public customeventlist() {
    }

    @Override
    public int compareTo(customeventlist another) {
        // Integer.compareTo gives a negative, zero or positive result; a null Seq on either side
        // throws NullPointerException during a sort.
        return Seq.compareTo(another.getSeq());
    }

}
