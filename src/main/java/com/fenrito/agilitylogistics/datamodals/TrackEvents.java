/*
 * Holds one shipment tracking event as strings: name, dates, locations, display colour, sequence,
 * type and text. The thirteen-argument constructor sets every field, and setters can change them
 * later. Instances are Serializable, so they can be passed whole between components. They are also
 * Comparable, so a list of them sorts by sequence.
 */
package com.fenrito.agilitylogistics.datamodals;

import java.io.Serializable;

public class TrackEvents implements Comparable<TrackEvents>, Serializable {

	/**
	 * Fields are package-private and have no defaults, so any passed as null stay null;
	 * IsCurrentEvent has a getter but no setter.
	 */
	String CustomIsedeventName;
	String EventDate;
	String LocationInfo;
	String EventSegmentColor;
	String IsCurrentEvent;
	String CurrentLocation;
	String NextLocation;
	String ActDateLocal;
	String EstDate;
	String EstDateLocal;
	String Seq;
	String Type;
	String EventText;

	public String getEventText() {
		return  EventText;
	}

	public void setEventText(String EventText) {
		this.EventText = EventText;
	}

	public String getActDateLocal() {
		return ActDateLocal;
	}

	public void setActDateLocal(String actDateLocal) {
		ActDateLocal = actDateLocal;
	}

	public String getEstDate() {
		return EstDate;
	}

	public void setEstDate(String estDate) {
		EstDate = estDate;
	}

	public String getEstDateLocal() {
		return EstDateLocal;
	}

	public void setEstDateLocal(String estDateLocal) {
		EstDateLocal = estDateLocal;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public TrackEvents(String customIsedeventName, String eventDate, String locationInfo, String EventSegmentColor, String IsCurrentEvent, String CurrentLocation, String NextLocation
	,String ActDateLocal,String EstDate,String EstDateLocal,String Seq,String Type,String EventText) {
		super();
		this.CustomIsedeventName = customIsedeventName;
		this.EventDate = eventDate;
		this.LocationInfo = locationInfo;
		this.EventSegmentColor = EventSegmentColor;
		this.IsCurrentEvent = IsCurrentEvent;
		this.CurrentLocation = CurrentLocation;
		this.NextLocation = NextLocation;
		this.ActDateLocal = ActDateLocal;
		this.EstDate = EstDate;
		this.EstDateLocal = EstDateLocal;
		this.Seq = Seq;
		this.Type = Type;
		this.EventText = EventText;
	}

	public String getCustomIsedeventName() {
		return CustomIsedeventName;
	}


	public String getEventDate() {
		return EventDate;
	}

	public String getLocationInfo() {
		return LocationInfo;
	}

	public String getEventSegmentColor() {
		return EventSegmentColor;
	}

	public String getIsCurrentEvent() {return IsCurrentEvent;}

	public String getCurrentLocation() {return CurrentLocation;}

	public String getNextLocation() {return NextLocation;}

	/**
	 * Unlike the void setters above, these setters from here on also return the value they assign.
	 */
	public String setCustomIsedeventName(String customIsedeventName) {
		return CustomIsedeventName = customIsedeventName;
	}

	public String setEventDate(String eventDate) {
		return EventDate = eventDate;
	}

	public String setLocationInfo(String locationInfo) {
		return LocationInfo = locationInfo;
	}

	public String setEventSegmentColor(String eventSegmentColor) {
		return EventSegmentColor = eventSegmentColor;
	}

	public String setCurrentLocation(String Current_Location) {return CurrentLocation = Current_Location;}

	public String setNextLocation(String Next_Location) {return NextLocation = Next_Location;}

	@Override
	public int compareTo(TrackEvents another) {
		// Orders by Seq as text, character by character, so "10" sorts before "9" and "09" before
		// "10"; a null Seq on either object throws NullPointerException.
		return Seq.compareTo(another.getSeq());
	}
}
