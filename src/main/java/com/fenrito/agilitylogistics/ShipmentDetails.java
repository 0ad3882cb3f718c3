/*
 * Shows one shipment's details, which arrive as intent extras, and lets the user share them by
 * email, tag or untag the shipment, and view its events. onCreate copies the extras into static
 * fields, blanks the TextViews with cleardetails and refills them with loadDetails, then loads a
 * local chart page into the WebView. The show/hide events label starts GetStatsTask once; its
 * onPostExecute calls eventdetailsparseXML, which turns sEvents (and cusEvents for some sources)
 * into an HTML table kept in mHtml. The tag button stores 1 or 0 per upper-cased reference in
 * SharedPreferences, and LoadData then posts that state with UpdateTagShipment on a separate
 * thread. The rotate buttons and onConfigurationChanged show and hide the same views by
 * orientation and by whether the layout's WebView tag is "big_screen".
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.agilitylogistics.datalayer.XMLfunctions;
import com.fenrito.agilitylogistics.datamodals.TrackEvents;
import com.fenrito.agilitylogistics.interfacelayer.customeventlist;
import com.fenrito.agilitylogistics.util.Constants;
import com.google.analytics.tracking.android.EasyTracker;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements AnimationListener only so animFadein can register this activity; all three callbacks
 * are empty.
 */
public class ShipmentDetails extends Activity implements Animation.AnimationListener
{
	/**
	 * Preferences file that holds the "skipMessage" flag read by the tag button and written by the
	 * confirm dialog.
	 */
	public static final String PREFS_NAME = "MyPrefsFile2";
	public static final String DEVICE_ID = "device_id";
	Button back,rotate_potrait,tag,mapURL;
	FloatingActionButton rotate;
	TextView lbl_header,val_pod,val_ref;
	Configuration Configuration;
	WebView webview;
	Context mContext;
	/**
	 * Static, so these values are shared by every instance of the activity and outlive it;
	 * onCreate overwrites them from the intent extras, and UpdateTagShipment reads them on a
	 * background thread.
	 */
	static String sDestination="",sOrigin="", sRouting="",sService_level="", sMode="", sAgility_ref="", sShipper_ref="",sConsignee_ref="", sDate="", sStatus="";
	static String sDate_estimated="",sStatus_estimated="",sPieces="",sActual_weight="",sChargeable_weight="",sVolume="",sPOD="",tSource="";
	boolean tagIcon= true;
	RelativeLayout relLay;
	CheckBox dontShowAgain;
	AlertDialog.Builder alertDialogBuilder;
	AlertDialog dialog;
	AlertDialog alertDialog;
	Animation animFadein;
	String replaceSdate;
	/**
	 * Filled in onCreate with the app's private data folder plus "Agility Logistics/"; loadWebview
	 * reads chart.html from it.
	 */
	private static String FILE_PATH="";
	static String sCurrentLocationCity="";
	static String sNextLocationCity="";
	/**
	 * Stays 1 until the first events request, then becomes 2, so GetStatsTask runs at most once
	 * per activity instance.
	 */
	int statsStage = 1;
	String country="",city = "",acdl="",ecdl="";
	String citydeliver="",countrydeliver="";
	String mEventNotes ="";
	/**
	 * For "MTR" and "Control" sources this becomes the same list object as cusEvents, so rows
	 * added later also appear in cusEvents.
	 */
	ArrayList<customeventlist> customevents_List = new ArrayList<customeventlist>();
	ArrayList<TrackEvents> sEvents   = new ArrayList<TrackEvents>();
	ArrayList<customeventlist> cusEvents   = new ArrayList<customeventlist>();
	String xml="";
	/**
	 * Event view state for the show/hide label: 0 before any tap, 1 when the event table has been
	 * asked for, 2 when the chart page is shown again.
	 */
	int mFlag = 0;
	/**
	 * Fetches job details for sAgility_ref off the UI thread, then builds the event table on the
	 * UI thread in onPostExecute; the returned map is always empty.
	 */
	private class GetStatsTask extends AsyncTask<String, Void, Map<String, String>> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Both views are touched here because onPreExecute runs on the UI thread before the
			// background call starts.
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			TableLayout tableLayout =(TableLayout) findViewById(R.id.displayLinear);
			tableLayout.setBackgroundColor(Color.WHITE);
		}
		@Override
		protected Map<String, String> doInBackground(String... params) 
		{
			Map<String, String> ll = new HashMap<String, String>();
			try {
				// Cleared first so a failed SOAP call leaves "" rather than a reply from an
				// earlier run; the exception is only printed.
				xml = "";
				xml=XMLfunctions.getXML_From_SOAP("GetJobDetails",sAgility_ref);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ll;
		}

		protected void onPostExecute(Map<String, String> ll) {
			// Builds the table before hiding the progress bar, so the spinner stays up while the
			// HTML is generated.
			eventdetailsparseXML();
			findViewById(R.id.progressBar).setVisibility(View.GONE);

		}
	}
	/**
	 * Carry an estimated date between loop turns: estsubdate holds the last non-ACTUAL event's
	 * estimate, and estSub is the estimate chosen for the current ACTUAL row.
	 */
	String estSub="",estsubdate="";	
	/**
	 * Builds the event table from sEvents. A non-ACTUAL event does not get a row. Its
	 * "city|country" location and its estimated date are held in citydeliver, countrydeliver and
	 * estsubdate. The next ACTUAL event uses them and then clears them. Any exception is only
	 * logged, and the WebView keeps its previous content.
	 */
	private void eventdetailsparseXML() 
	{ 
		try {                                                                      
			// contentEquals needs an exact match, so a source such as "MTR2" does not take the
			// custom events.
			if(tSource.contentEquals("MTR")||tSource.contentEquals("Control")) {
				customevents_List=cusEvents;
			}
			for(TrackEvents t:sEvents)
			{
				if(t.getType().contains("ACTUAL")){
					// Scans the whole list for each ACTUAL event and leaves mEventNotes holding
					// the last non-empty event text in sEvents.
					int typecount =sEvents.size();
					for(int i=0 ; i < typecount ; i++) 
					{
						final TrackEvents event = sEvents.get(i);
						if(!(event.getEventText().equals("")))
						{
							mEventNotes = (event.getEventText());
						}
					}
					String estDate=t.getEstDate();
					// "Booked" rows never show an estimated date, even when a pending estimate is
					// waiting in estsubdate.
					if(t.getCustomIsedeventName().contains("Booked"))
					{
						estSub="";
					}
					else if ((estDate != null && !estDate.isEmpty() && !estDate.equals("null"))) 
					{
						if(estDate != null && !estDate.isEmpty() && !estDate.equals("null")) 
						{
							if(estsubdate!= null && !estsubdate.isEmpty() && !estsubdate.equals("null")) 
							{
								estDate=estsubdate;
								estSub=estDate;
							}
							else
							{
								estSub=t.getEstDate();
							}
						}
					}
					// An ACTUAL event with no location borrows the city and country of the
					// preceding non-ACTUAL event. A non-empty location without "|" matches neither
					// branch, so city and country stay "".
					if((t.getLocationInfo().contentEquals(""))&&(!t.getCustomIsedeventName().contains("Booked")))
					{
						country=countrydeliver;
						city=citydeliver;
					}
					else 
						if(t.getLocationInfo().contains("|"))
						{
							// StringTokenizer skips empty tokens, so "Dubai|" yields one token and
							// the country stays blank.
							StringTokenizer tok =
									new StringTokenizer(t.getLocationInfo(), "|");
							city=tok.nextToken();
							country=tok.hasMoreTokens() ? tok.nextToken() : "";
						}
					// getSeq must be numeric; a NumberFormatException here reaches the outer catch
					// and stops the whole table from being built.
					customeventlist  customevents = new customeventlist(t.getActDateLocal(),country, estSub,"",t.getCustomIsedeventName(), t.getEventText(),city,Integer.parseInt(t.getSeq()),"","Standard");
					// Pending values are cleared after each ACTUAL row, so an estimate or location
					// from a non-ACTUAL event is used by at most one following row.
					countrydeliver = "";
					citydeliver = "";
					estsubdate = "";
					estSub = "";
					country="";
					city="";
					// Null only when the source is MTR or Control and the CustomEvents extra was
					// missing.
					if(customevents_List == null)
					{
						customevents_List=new ArrayList<customeventlist>();
						customevents_List.add(customevents);
					}
					else
					{
						customevents_List.add(customevents);
					}
				}
				else
				{
					// Non-ACTUAL events add no row. They only record a location and estimate for
					// the next ACTUAL event; a later non-ACTUAL event overwrites the earlier one.
					if(t.getLocationInfo().contains("|"))
					{
						StringTokenizer tok =
								new StringTokenizer(t.getLocationInfo(), "|");
						citydeliver=tok.nextToken();
						countrydeliver=tok.hasMoreTokens() ? tok.nextToken() : "";
					}
					// Uses an exact "Booked" match, while the ACTUAL branch uses contains.
					if(!t.getCustomIsedeventName().contentEquals("Booked"))
					{
						estsubdate =t.getEstDate();
					}
				}
			}
			// Ordering follows customeventlist's compareTo, so rows appear in that order and not
			// in the order they were read.
			Collections.sort(customevents_List);
			// Rebuilds only the header and leaves the table open, so the rows below can be
			// appended before the closing tags at the end.
			mHtml = "<html><body>"+
					"	<table class=\"dataTable\" cellspacing=\"0\" cellpadding=\"0\" rules=\"all\" border=\"1\" id=\"ctl00_contentMain_ctlSTLGrid_gvEvents\" style=\"border-collapse:collapse;\">"+
					"		<tr class=\"dataTableHeader\">"+
					"			<font color=\"#796010\">"+
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:10%;font-size:12px; \">Event</th>" +
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:10%;font-size:12px;\">Type</th>"+
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:16%;font-size:12px;\">Est. date/time</th>"+
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:16%;font-size:12px;\">Act. date/time</th>"+
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:15%;font-size:12px;\">Location</th>"+
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:15%;font-size:12px;\">Country</th>"+
					"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:25%;font-size:12px;\">Event Notes</th" +
					"			</font>"+
					"		</tr>";
			String brTag ="\nReason: ";
			String brTagWithoutReason = "\n";
			int ListSize = customevents_List.size();
			// An empty list still yields a valid page, with a message in place of rows.
			if(ListSize == 0)
			{
				mHtml = mHtml+"<p>Anonymous events option is not enabled for this customer.</p>";
			}
			else
			{
				for(int l=0 ; l<ListSize ; l++)
				{
					final customeventlist event = customevents_List.get(l);
					// Notes are chosen in this order: text plus "Reason: " plus code when both are
					// non-empty, then text alone, then code alone, and otherwise the two trimmed
					// parts joined by a newline. The first test does not trim, so text " " with
					// code "X" gives " \nReason: X".
					if((!event.getEventText().equals(""))&&(!event.getReasonCode().equals("")))
					{
						mEventNotes = (event.getEventText()+brTag+event.getReasonCode());
					}
					else if(!event.getEventText().trim().equals(""))
					{
						mEventNotes = (event.getEventText());
					}

					else if(!event.getReasonCode().trim().equals(""))
					{
						mEventNotes =(event.getReasonCode());
					}
					else
					{
						mEventNotes =(event.getEventText().trim()+brTagWithoutReason+event.getReasonCode().trim());
					}

					// Html.fromHtml parses any markup in the note and the concatenation keeps only
					// its plain text; the newlines added above render as spaces in the WebView.
					mHtml = mHtml+
							"<tr class=\"dataTableAlternateRow\">"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:10%;padding-left:3px;padding-right:3px;font-size:12px;\">"+event.getEventName()+"</td>"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:10%;padding-left:3px;padding-right:3px;font-size:12px;\">"+event.getEventType()+"</td>"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:16%;padding-left:3px;padding-right:3px;font-size:12px;\"><span id=\"ctl00_contentMain_ctlSTLGrid_gvEvents_ctl03_lblEstDate\">"+""+Format_DDMMMYYYY(event.getEstDate())+"</span></td>"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:16%;padding-left:3px;padding-right:3px;font-size:12px;\"><span id=\"ctl00_contentMain_ctlSTLGrid_gvEvents_ctl03_lblActDate\">"+""+Format_DDMMMYYYY(event.getActDateLocal())+"</span></td>"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:15%;padding-left:3px;padding-right:3px;font-size:12px;\">"+event.getLocation()+"</td>"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:15%;padding-left:3px;padding-right:3px;font-size:12px;\">"+event.getCountry()+"</td>"+
							"<td class=\"leftAligned\" align=\"left\" style=\"width:25%;padding-left:3px;padding-right:3px;font-size:12px;\"><span id=\"ctl00_contentMain_ctlSTLGrid_gvEvents_ctl03_lblEventNotes\">"+Html.fromHtml(mEventNotes)+"</span></td>"+
							"</tr>";
				}
			}
			mHtml = mHtml+"</table></body></html>";
			// Base64 with the "base64" encoding argument keeps characters such as '#' and '%' in
			// the HTML from being read as URL syntax by loadData. getBytes uses Android's default
			// UTF-8, which matches the declared charset.
			String encodedHtml = Base64.encodeToString(mHtml.getBytes(), Base64.DEFAULT);
			webview.loadData(encodedHtml, "text/html; charset=UTF-8", "base64");

		} 
		catch (Exception e) 
		{
			// Log exception
			Log.v("Jordan", ""+e.getMessage());
		}
	}
	/**
	 * Starting value, a header-only table; eventdetailsparseXML replaces it with the full table,
	 * and the show/hide handler loads whichever is current.
	 */
	String mHtml = "<html><body>"+
			"	<table class=\"dataTable\" cellspacing=\"0\" cellpadding=\"0\" rules=\"all\" border=\"1\" id=\"ctl00_contentMain_ctlSTLGrid_gvEvents\" style=\"border-collapse:collapse;\">"+
			"		<tr class=\"dataTableHeader\">"+
			"			<font color=\"#796010\">"+
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:10%;font-size:12px; \">Event</th>" +
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:10%;font-size:12px;\">Type</th>"+
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:16%;font-size:12px;\">Est. date/time</th>"+
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:16%;font-size:12px;\">Act. date/time</th>"+
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:15%;font-size:12px;\">Location</th>"+
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:15%;font-size:12px;\">Country</th>"+
			"				<th scope=\"col\" bgcolor=\"#F7EBC3\" style=\"padding:2px;width:25%;font-size:12px;\">Event Notes</th" +
			"			</font>"+
			"		</tr>"+
			"	</table>"+
			"</body>"+
			"</html>";
	/**
	 * Converts "MM/dd/yyyy h:mm:ss a" (US) to "dd MMM yy HH:mm". For example, "03/15/2021 2:05:00
	 * PM" becomes "15 Mar 21 14:05". Midnight "03/15/2021 12:00:00 AM" becomes "15 Mar 21 00:00"
	 * and then "15 Mar 21 " once "00:00" is removed. Unparseable input, such as "null", gives "".
	 */
	public String Format_DDMMMYYYY(String raw_Date) 
	{
		if(raw_Date.equals("") || raw_Date == null)
			return "";
		else
		{
			// Parsing with Locale.US keeps "AM"/"PM" and the month names independent of the device
			// language.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a",Locale.US); 
			Date startDate = null;
			try 
			{
				startDate = df.parse(raw_Date);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				return "";
			}
			SimpleDateFormat jdf = new SimpleDateFormat("dd MMM yy HH:mm", Locale.US);
			raw_Date = jdf.format(startDate);
			if (raw_Date.contains("00:00")) 
			{
				raw_Date = raw_Date.replace("00:00", "");
			} 
		}
		return raw_Date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
		setContentView(R.layout.shipment_details);
		mContext = this;
		// Set on every onCreate because it is static and loadWebview depends on it.
		FILE_PATH = "/data/data/"+getApplicationContext().getPackageName()+"/"+"Agility Logistics"+"/";

		tag = (Button) findViewById(R.id.btn_tag);
		rotate = (FloatingActionButton) findViewById(R.id.rotate);
		rotate_potrait = (Button) findViewById(R.id.rotate_potrait);
		val_pod= (TextView) findViewById(R.id.val_pod);
		val_ref=(TextView) findViewById(R.id.val_agility_reference);

		relLay =(RelativeLayout)findViewById(R.id.relLay);
		lbl_header = (TextView) findViewById(R.id.lbl_header);
		webview= (WebView) findViewById(R.id.wv_jobdetails);
		back= (Button) findViewById(R.id.btn_back);
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
		animFadein.setAnimationListener(this);
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras; getExtras returning null throws here. The casts
		// are unchecked, so a list of another element type only fails when an element is used.
		sEvents   = (ArrayList<TrackEvents>)extras.getSerializable("StandardEvents");
		cusEvents   = (ArrayList<customeventlist>)extras.getSerializable("CustomEvents");
		tSource=extras.getString("Source");
		sAgility_ref = extras.getString("AgilityRef");
		sShipper_ref=extras.getString("ShiperRef");
		sConsignee_ref=extras.getString("ConsigneeRef");
		sMode=extras.getString("Mode");
		sService_level=extras.getString("ServiceLevel");
		sOrigin=extras.getString("Origin");
		sDestination=extras.getString("Destination");
		sStatus=extras.getString("Status");
		sDate=extras.getString("Date");
		sStatus_estimated=extras.getString("StatusEstimated");
		sDate_estimated=extras.getString("DateEstimated");
		sPieces=extras.getString("Pieces");
		sActual_weight=extras.getString("ActualWeight");
		sChargeable_weight=extras.getString("CharagebleWeight");
		sVolume=extras.getString("Volume");
		sPOD=extras.getString("POD");
		sRouting=extras.getString("Routing");
		sCurrentLocationCity=extras.getString("CurrentLocationCity");
		sNextLocationCity=extras.getString("NextLocationCity");
		// A missing CurrentLocationCity or NextLocationCity extra is null and makes equals throw.
		// "|" becomes ", ", so "Dubai|AE" shows as "Dubai, AE".
		if(!sCurrentLocationCity.equals(""))
			sCurrentLocationCity = sCurrentLocationCity.replace("|", ", ");
		if(!sNextLocationCity.equals(""))
			sNextLocationCity = sNextLocationCity.replace("|", ", ");
		tagIcon=extras.getBoolean("Alert");


		// Reads the reference TextView's current text, before loadDetails has set it, as the
		// preferences key for the starting background.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics.tag",Context.MODE_PRIVATE);
		String setTagPref = ((TextView) findViewById(R.id.val_agility_reference)).getText().toString();
		try
		{
			int setTageStatus = sharedPreferences.getInt(setTagPref, 0);
			if(setTageStatus == 1)
			{
				findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_out);
			}
			else
			{
				findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_shipment);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// This visibility is replaced by the ShipmentAlert check below, which sets the tag
		// button's final visibility and background.
		if(tagIcon)
		{
			findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);

		}else
		{
			findViewById(R.id.btn_tag).setVisibility(View.INVISIBLE);
		}

		webview.getSettings().setBuiltInZoomControls(true);
		// ShipmentAlert is read here from the ".tag" file. UpdateTagShipment reads it from
		// "com.fenrito.agilitylogistics", so the two values can differ.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics.tag",Context.MODE_PRIVATE);
		if(mSharedPreferences.getBoolean("ShipmentAlert", true)){
			setTagImage();
			findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);;
		}else
		{
			findViewById(R.id.btn_tag).setVisibility(View.GONE);
		}
		mapURL = (Button) findViewById(R.id.map_view);
		// Shows the local chart page first; the event table is only loaded on request through the
		// show/hide label.
		loadWebview();
		findViewById(R.id.btn_mail).setOnClickListener( new OnClickListener(){
			public void onClick(View v) 
			{
				SendEmail();
			}
		});
		back.setOnClickListener( new OnClickListener(){
			public void onClick(View v) 
			{
				// CLEAR_TOP returns to an existing TrackandtraceView and removes the activities
				// above it; finish ends this one in case it is not in that stack.
				Intent intent = new Intent(mContext,TrackandtraceView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				finish();
			}
		});
		// Tag state is stored per upper-cased reference as 1 (tagged) or 0. Once skipMessage is
		// "checked", which the confirm dialog sets, taps toggle without asking. Before that,
		// untagging is immediate and tagging opens the dialog.
		tag.setOnClickListener( new OnClickListener(){
			public void onClick(View v)
			{
				final SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics.tag",Context.MODE_PRIVATE);
				final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				// Upper-casing makes "abc-1" and "ABC-1" share one tag entry, the same key
				// setTagImage and UpdateTagShipment read.
				String setTagPref = ((TextView) findViewById(R.id.val_agility_reference)).getText().toString().toUpperCase();
				try
				{
					if (settings.getString("skipMessage", "NOT checked").equals("checked"))
					{
						int setTageStatus = sharedPreferences.getInt(setTagPref, 0);
						if(setTageStatus == 1)
						{
							editor.putInt(setTagPref, 0);
							Toast.makeText(mContext, "You have Untagged Shipment", Toast.LENGTH_LONG).show();
							findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_out);
						}
						else 
						{
							Toast.makeText(mContext, "You have Tagged Shipment",Toast.LENGTH_LONG).show();
							editor.putInt(setTagPref, 1);
							findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_shipment);
						}
						// apply updates the in-memory preferences at once, so the upload thread
						// started next reads the new tag value.
						editor.apply();
						new LoadData().execute();
					}
					else
					{
						int setTageStatus = sharedPreferences.getInt(setTagPref, 0);
						if(setTageStatus == 1)
						{
							editor.putInt(setTagPref, 0);
							findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_out);
							// Committed before the upload starts, so it reads the new value.
							editor.commit();
							new LoadData().execute();
						}
						else 
						{
							// Tagging for the first time waits for the confirm dialog, which
							// writes the tag and starts the upload itself only if the user agrees.
							dialog();
						}
						editor.commit();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});



		// Blanks every field first, so fields loadDetails does not reach after an exception show
		// "" rather than the layout's default text.
		cleardetails();	
		loadDetails();
		rotate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Forces landscape; on the small layout the detail panel is hidden so the WebView
				// takes the screen.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				findViewById(R.id.lbl_show_hide_event).setVisibility(View.VISIBLE);
				loadWebview();
				// getTag must be non-null, because equals is called on it; the layout is expected
				// to set the WebView's tag.
				if(findViewById(R.id.wv_jobdetails).getTag().equals("big_screen"))
				{
					relLay.setVisibility(View.VISIBLE);
					webview.setVisibility(View.VISIBLE);
					rotate_potrait.setVisibility(View.VISIBLE);
					lbl_header.setText(sAgility_ref);
					findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_mail).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					loadDetails();
				}
				else
				{
					relLay.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
					lbl_header.setText(sAgility_ref);
					findViewById(R.id.btn_tag).setVisibility(View.GONE);
					findViewById(R.id.pod_data).setVisibility(View.GONE);
					findViewById(R.id.btn_mail).setVisibility(View.GONE);
					findViewById(R.id.btn_back).setVisibility(View.GONE);
					findViewById(R.id.rotate_potrait).setVisibility(View.VISIBLE);
				}

			}
		});
		// On layouts without the "big_screen" tag the show/hide label starts hidden and only
		// appears after the rotate button is pressed.
		if(findViewById(R.id.wv_jobdetails).getTag().equals("big_screen"))
		{}
		else
		{
			findViewById(R.id.lbl_show_hide_event).setVisibility(View.GONE);
		}
		// Trace from mFlag 0: the first tap sets mFlag to 1 and starts the fetch. On big screens a
		// second tap returns to the chart (mFlag 2), and a third sets mFlag to 1 again, which now
		// reloads the stored mHtml because statsStage is 2.
		findViewById(R.id.lbl_show_hide_event).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(findViewById(R.id.wv_jobdetails).getTag().equals("big_screen"))
				{
					if(mFlag!=0 && mFlag!=2)
					{
						TextView text_view= (TextView)findViewById(R.id.lbl_show_hide_event);
						text_view.setText(R.string.show_hide_event);
						findViewById(R.id.wv_jobdetails).startAnimation(animFadein);
						findViewById(R.id.wv_jobdetails).setVisibility(View.VISIBLE);
						findViewById(R.id.hscroll).setVisibility(View.GONE);
						findViewById(R.id.displayLinear).setVisibility(View.GONE);
						loadWebview();
						findViewById(R.id.lbl_show_hide_event).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_cancel).setVisibility(View.GONE);
						mFlag=2;
					}
					else
					{
						TextView text_view= (TextView)findViewById(R.id.lbl_show_hide_event);
						text_view.setText(R.string.back);
						findViewById(R.id.btn_cancel).setVisibility(View.GONE);
						mFlag=1;
					}
				}
				else
				{
					findViewById(R.id.lbl_show_hide_event).setVisibility(View.GONE);
					findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
					findViewById(R.id.rotate_potrait).setVisibility(View.GONE);
					mFlag=1;
					findViewById(R.id.wv_jobdetails).clearAnimation();
				}
				// The fetch happens only on the first request; later requests reuse mHtml without
				// calling the service again.
				if(statsStage == 1 && mFlag == 1)
				{  
					statsStage = 2;
					new GetStatsTask().execute("sdsds");
				}
				else if(mFlag == 2)
				{
					loadWebview();
				}
				else
				{
					// Reached when the table was already requested, showing the last HTML built,
					// or the header-only table if the fetch has not finished.
					String encodedHtml = Base64.encodeToString(mHtml.getBytes(), Base64.DEFAULT);
					webview.loadData(encodedHtml, "text/html; charset=UTF-8", "base64");
				}
			}
		});
		// Returns to portrait and restores the detail panel, the tag, mail and back buttons, and
		// the POD row hidden by the landscape view.
		findViewById(R.id.rotate_potrait).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				findViewById(R.id.btn_cancel).setVisibility(View.GONE);
				findViewById(R.id.wv_jobdetails).clearAnimation();
				findViewById(R.id.wv_jobdetails).setVisibility(View.GONE);
				findViewById(R.id.rotate_potrait).setVisibility(View.GONE);
				if(findViewById(R.id.wv_jobdetails).getTag().equals("big_screen"))
				{
					webview.setVisibility(View.VISIBLE);
					relLay.setVisibility(View.VISIBLE);
					lbl_header.setText(getResources().getString(R.string.shipment_details));
					// The tag background is refreshed because it may have changed while the panel
					// was hidden.
					setTagImage();
					findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_mail).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					findViewById(R.id.pod_data).setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.lbl_show_hide_event).setVisibility(View.GONE);
					findViewById(R.id.wv_jobdetails).clearAnimation();
					findViewById(R.id.displayLinear).clearAnimation();
					findViewById(R.id.wv_jobdetails).setVisibility(View.GONE);
					findViewById(R.id.hscroll).setVisibility(View.GONE);
					findViewById(R.id.displayLinear).setVisibility(View.GONE);
					relLay.setVisibility(View.VISIBLE);
					lbl_header.setText(getResources().getString(R.string.shipment_details));
					setTagImage();
					findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_mail).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					findViewById(R.id.pod_data).setVisibility(View.VISIBLE);
				}
			}
		});
		// The cancel button is hidden until the event table is requested on a small layout.
		findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		// Leaves the event table and returns to the faded-in chart page, but keeps mFlag as it is,
		// so the next show/hide tap follows the mFlag 1 path.
		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				TextView text_view= (TextView)findViewById(R.id.lbl_show_hide_event);
				text_view.setText(R.string.show_hide_event);
				findViewById(R.id.wv_jobdetails).startAnimation(animFadein);
				findViewById(R.id.wv_jobdetails).setVisibility(View.VISIBLE);
				findViewById(R.id.hscroll).setVisibility(View.GONE);
				findViewById(R.id.displayLinear).setVisibility(View.GONE);
				loadWebview();
				findViewById(R.id.lbl_show_hide_event).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_cancel).setVisibility(View.GONE);
				findViewById(R.id.rotate_potrait).setVisibility(View.VISIBLE);
			}
		});

	}

	private void dialog() 
	{
		final LayoutInflater factory = LayoutInflater.from(ShipmentDetails.this);
		final View textEntryView = factory.inflate(R.layout.shipment_tag, null);
		alertDialogBuilder = new AlertDialog.Builder(ShipmentDetails.this);
		// Not cancelable, so only the two buttons close the dialog, and the tag is written only
		// through the yes button.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(textEntryView);
		alertDialog = alertDialogBuilder.create();
		dontShowAgain = (CheckBox)findViewById(R.id.skip);
		TextView m =((TextView)textEntryView.findViewById(R.id.txtmsg1));
		m.setText(getResources().getString(R.string.tag_icon));
		final TextView yesBtn = (TextView) textEntryView.findViewById(R.id.btncancel);
		final TextView noBtn = (TextView) textEntryView.findViewById(R.id.btn_no);
		yesBtn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View paramView) 
			{
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics.tag",Context.MODE_PRIVATE);
				SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				String setTagPref = ((TextView) findViewById(R.id.val_agility_reference)).getText().toString().toUpperCase();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(setTagPref, 1);
				editor.apply();
				SharedPreferences.Editor pref = settings.edit();
				// After one confirmed tag, "checked" makes later taps toggle without the dialog.
				pref.putString("skipMessage", "checked");
				pref.apply();
				findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_shipment);
				new LoadData().execute();
				alertDialog.dismiss();
			}

		});
		noBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) 
			{
				// Dismissing stores nothing, so the shipment stays untagged and the next tap asks
				// again.
				alertDialog.dismiss();
			}

		});

		alertDialog.show();
	}
	private void loadDetails()
	{
		try{

			// References containing "-" also get the map button, which opens the tracking map in a
			// browser with the shown reference as WaybillNo.
			if(sAgility_ref.contains("-")){
				((TextView) findViewById(R.id.val_agility_reference)).setText(sAgility_ref);
				mapURL.setVisibility(View.VISIBLE);
				mapURL.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) 
					{
						String Waybillno=val_ref.getText().toString();
						Intent browseIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse( "https://microtransport.freight.example/TrackingMap/TrackingMap.aspx?WaybillNo="+Waybillno));
						startActivity(browseIntent);
					}
				});
			}
			else{
				((TextView) findViewById(R.id.val_agility_reference)).setText(sAgility_ref);
			}

			((TextView) findViewById(R.id.val_shipper_reference)).setText(sShipper_ref);
			((TextView) findViewById(R.id.val_consignee_reference)).setText(sConsignee_ref);
			// An empty consignee reference shows "-" in place of a blank field.
			if(sConsignee_ref.equals("")){
				((TextView) findViewById(R.id.val_consignee_reference)).setText("-");
			}
			else{
				((TextView) findViewById(R.id.val_consignee_reference)).setText(sConsignee_ref);
			}
			((TextView) findViewById(R.id.val_mode)).setText(sMode);
			((TextView) findViewById(R.id.val_service_level)).setText(sService_level);
			((TextView) findViewById(R.id.val_origin)).setText(sOrigin);
			((TextView) findViewById(R.id.val_destination)).setText(sDestination);
			((TextView) findViewById(R.id.val_status)).setText(sStatus);
			// Delivered shipments have no next status, so the whole next-status block is hidden.
			if(sStatus.contentEquals("Delivered")){
				findViewById(R.id.nextstatusid).setVisibility(View.GONE);
			}
			// Strips a midnight time from the static sDate, so "15 Mar 21 00:00" becomes "15 Mar
			// 21 ". Later calls, and SendEmail, see the stripped value.
			if (sDate.contains("00:00"))
			{
				sDate = sDate.replace("00:00", "");
				replaceSdate = sDate;
				((TextView) findViewById(R.id.val_date)).setText(replaceSdate);
			}
			else
			{
				((TextView) findViewById(R.id.val_date)).setText(sDate);
			}

			((TextView) findViewById(R.id.val_status_estimated)).setText(sStatus_estimated);
			((TextView) findViewById(R.id.val_date_estimated)).setText(sDate_estimated);
			((TextView) findViewById(R.id.val_pieces)).setText(sPieces);
			((TextView) findViewById(R.id.val_actual_weight)).setText(sActual_weight);
			((TextView) findViewById(R.id.val_chargeable_weight)).setText(sChargeable_weight);
			((TextView) findViewById(R.id.val_volume)).setText(sVolume);
			// Spaces are removed only for this check, so a POD of only spaces counts as missing
			// while the shown text keeps its spaces.
			String value= sPOD.replace(" ", ""); 
			if((value.equals(""))||value.equals(null))
			{
				findViewById(R.id.null_pod).setVisibility(View.VISIBLE);
				findViewById(R.id.val_pod).setVisibility(View.GONE);
			}
			else
			{
				val_pod.setText(sPOD);
				findViewById(R.id.val_pod).setVisibility(View.VISIBLE);
				findViewById(R.id.null_pod).setVisibility(View.GONE);
			}
			// MTR and FCS sources show their own status block in place of the standard current and
			// next status rows; empty values hide their fields.
			if(tSource.contains("MTR")||tSource.contains("FCS")){
				findViewById(R.id.nextstatusid).setVisibility(View.GONE);
				findViewById(R.id.main_status).setVisibility(View.GONE);
				findViewById(R.id.mts_status_fields).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.val_mts_status)).setText(sStatus);
				if (sDate.equals("")) 
				{
					((TextView) findViewById(R.id.val_date_mts)).setVisibility(View.GONE);
				}
				else if (sDate.contains("00:00"))
				{
					sDate = sDate.replace("00:00", "");
					replaceSdate = sDate;
					((TextView) findViewById(R.id.val_date_mts)).setText(replaceSdate);
				}
				else
				{
					((TextView) findViewById(R.id.val_date_mts)).setText(sDate);
				}
				if(sStatus_estimated.equals("")){
					((TextView) findViewById(R.id.val_status_estimated_mts)).setVisibility(View.GONE);
				}
				else{
					((TextView) findViewById(R.id.val_status_estimated_mts)).setText(sStatus_estimated);
				}

				if(sDate_estimated.equals("")){
					((TextView) findViewById(R.id.val_date_estimated_mts)).setVisibility(View.GONE);
				}
				else{
					((TextView) findViewById(R.id.val_date_estimated_mts)).setText(sDate_estimated);
				}

			}

			// Spaces become hyphens, so "DXB JFK" shows as "DXB-JFK". The result is stored back
			// into the static field, and the email subject and the tag upload use the same form.
			sRouting=sRouting.replace(" ","-");
			((TextView) findViewById(R.id.val_routing)).setText(sRouting);

			// Delivered shipments hide the estimated status and date in the standard block as
			// well.
			if(sStatus.equals("Delivered")){
				findViewById(R.id.val_status_estimated).setVisibility(View.GONE);
				findViewById(R.id.val_date_estimated).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void loadWebview()
	{
		try{
			// Loads the chart page from the app's private folder set in onCreate; any exception is
			// only printed and the WebView keeps what it showed.
			String state = Environment.getExternalStorageState();
			state.equals(Environment.MEDIA_MOUNTED);
			webview.loadUrl("file://"+FILE_PATH+"chart.html");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void cleardetails(){
		try{
			((TextView) findViewById(R.id.val_agility_reference)).setText("");
			((TextView) findViewById(R.id.val_shipper_reference)).setText("");
			((TextView) findViewById(R.id.val_consignee_reference)).setText("");
			((TextView) findViewById(R.id.val_mode)).setText("");
			((TextView) findViewById(R.id.val_service_level)).setText("");
			((TextView) findViewById(R.id.val_origin)).setText("");
			((TextView) findViewById(R.id.val_destination)).setText("");
			((TextView) findViewById(R.id.val_status)).setText("");
			((TextView) findViewById(R.id.val_mts_status)).setText("");
			((TextView) findViewById(R.id.val_status_estimated)).setText("");
			((TextView) findViewById(R.id.val_status_estimated_mts)).setText("");
			((TextView) findViewById(R.id.val_date)).setText("");
			((TextView) findViewById(R.id.val_date_mts)).setText("");
			((TextView) findViewById(R.id.val_date_estimated)).setText("");
			((TextView) findViewById(R.id.val_date_estimated_mts)).setText("");
			((TextView) findViewById(R.id.val_pieces)).setText("");
			((TextView) findViewById(R.id.val_actual_weight)).setText("");
			((TextView) findViewById(R.id.val_chargeable_weight)).setText("");
			((TextView) findViewById(R.id.val_volume)).setText("");
			((TextView) findViewById(R.id.val_pod)).setText("");
			((TextView) findViewById(R.id.val_routing)).setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void SendEmail() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// "message/rfc822" limits the chooser to apps that accept email messages.
		emailIntent.setType("message/rfc822");
		// For example, reference "ABC-1", routing "DXB-JFK" and mode "Air" give the subject
		// "Freightline Shipment - ABC-1 - DXB-JFK, Air".
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Freightline Shipment" + " - "+sAgility_ref+" - "+sRouting+", "+sMode);
		// Clears the static estimated date for delivered shipments, so it stays empty for the rest
		// of the activity, including later emails.
		if(sStatus.equals("Delivered")){
			sDate_estimated = "";
		}
		emailIntent
		.putExtra(
				Intent.EXTRA_TEXT,
				"Shipment Details : \n \n Freightline Reference : "
						+ sAgility_ref + "\n \n Shipper Reference : "
						+ sShipper_ref + "\n \n Consignee Reference : "
						+ sConsignee_ref + "\n \n Mode : "
						+ sMode + "\n \n Service Level: "
						+ sService_level + "\n \n Origin : " + sOrigin
						+ "\n \n Destination : " + sDestination
						+ "\n \n Current Status : " + sStatus +"\n "+sCurrentLocationCity+"\n "+sDate
						+ "\n \n  Next Status : "
						+ sStatus_estimated
						+"\n "+sNextLocationCity+"\n "+sDate_estimated
						+ "\n \n  Pieces : " + sPieces
						+ "\n \n  Actual Weight (kg) : "
						+ sActual_weight
						+ "\n \n  Chargeable Weight (kg) : "
						+ sChargeable_weight
						+ "\n \n  Volume (m\ufffd) : "
						+ sVolume + "\n \n  POD : "
						+ sPOD);
		try {
			// startActivity throws ActivityNotFoundException when no app handles the intent; the
			// toast reports that in place of a crash.
			startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(ShipmentDetails.this,
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// When the activity receives orientation changes itself, this repeats the view switching
		// of the rotate and rotate_potrait buttons, minus the requested-orientation call.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			findViewById(R.id.lbl_show_hide_event).setVisibility(View.VISIBLE);
			loadWebview();
			if(findViewById(R.id.wv_jobdetails).getTag().equals("big_screen"))
			{
				relLay.setVisibility(View.VISIBLE);
				webview.setVisibility(View.VISIBLE);
				lbl_header.setText(sAgility_ref);
				findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_mail).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
				findViewById(R.id.rotate_potrait).setVisibility(View.GONE);
				loadDetails();
			}
			else
			{
				relLay.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				lbl_header.setText(sAgility_ref);
				findViewById(R.id.btn_tag).setVisibility(View.GONE);
				findViewById(R.id.pod_data).setVisibility(View.GONE);
				findViewById(R.id.btn_mail).setVisibility(View.GONE);
				findViewById(R.id.btn_back).setVisibility(View.GONE);
				findViewById(R.id.rotate_potrait).setVisibility(View.VISIBLE);
			}
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			findViewById(R.id.rotate_potrait).setVisibility(View.GONE);
			findViewById(R.id.wv_jobdetails).clearAnimation();
			findViewById(R.id.wv_jobdetails).setVisibility(View.GONE);
			if(findViewById(R.id.wv_jobdetails).getTag().equals("big_screen"))
			{
				webview.setVisibility(View.VISIBLE);
				relLay.setVisibility(View.VISIBLE);
				lbl_header.setText(getResources().getString(R.string.shipment_details));
				setTagImage();
				findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_mail).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
				findViewById(R.id.pod_data).setVisibility(View.VISIBLE);
				findViewById(R.id.rotate_potrait).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.lbl_show_hide_event).setVisibility(View.GONE);
				findViewById(R.id.wv_jobdetails).clearAnimation();
				findViewById(R.id.displayLinear).clearAnimation();
				findViewById(R.id.wv_jobdetails).setVisibility(View.GONE);
				findViewById(R.id.hscroll).setVisibility(View.GONE);
				findViewById(R.id.displayLinear).setVisibility(View.GONE);
				relLay.setVisibility(View.VISIBLE);
				lbl_header.setText(getResources().getString(R.string.shipment_details));
				setTagImage();
				findViewById(R.id.btn_tag).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_mail).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
				findViewById(R.id.pod_data).setVisibility(View.VISIBLE);
				findViewById(R.id.rotate_potrait).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Reads the tag state under the upper-cased reference, the key the tag button writes.
	 */
	public void setTagImage()
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics.tag",Context.MODE_PRIVATE);
		try
		{
			int setTageStatus = sharedPreferences.getInt(sAgility_ref.toUpperCase(), 0);
			if(setTageStatus == 1)
			{
				findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_shipment);
			}
			else
			{
				findViewById(R.id.btn_tag).setBackgroundResource(R.drawable.tag_out);
			}

		}catch(Exception e)
		{}
	}

	/**
	 * Shows a SpotsDialog while the tag upload is started; the dialog is stored in the activity's
	 * dialog field.
	 */
	private class LoadData extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			dialog = new SpotsDialog(mContext,R.style.Custom);
			dialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{	
			// The upload runs on its own thread, so doInBackground returns at once and
			// onPostExecute dismisses the dialog as soon as the thread starts, not when the POST
			// finishes.
			new Thread(new Runnable() {
				public void run()
				{
					try {
						UpdateTagShipment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			dialog.dismiss();
		}
	}
	// Sends this shipment's tag state and alert setting to the tag service.
	public void UpdateTagShipment()
	{
		String device_id;
		int tagindicator = 0;
		PreferenceManager.getDefaultSharedPreferences(this);
		HttpClient tagHttpClient = new DefaultHttpClient();

		HttpPost tagHttpPost = new HttpPost(Constants.SERVICE_URL + "/FreightApp/Production/MobileTagShipment/Service.asmx/TagshipmentDetails_Android");
		// ANDROID_ID identifies the device to the tag service.
		device_id = Secure.getString(mContext.getContentResolver(),Secure.ANDROID_ID); 
		try 
		{
			// Sent as an application/x-www-form-urlencoded body; the values come from the static
			// fields loadDetails may have changed, such as the hyphenated routing.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(9);
			nameValuePair.add(new BasicNameValuePair("DeviceId", device_id));
			nameValuePair.add(new BasicNameValuePair("ConsignmentID", sAgility_ref));
			nameValuePair.add(new BasicNameValuePair("Routing", sRouting));
			nameValuePair.add(new BasicNameValuePair("Mode", sMode));
			nameValuePair.add(new BasicNameValuePair("CurrentEvent", sStatus));
			nameValuePair.add(new BasicNameValuePair("LocationCity", sCurrentLocationCity));
			nameValuePair.add(new BasicNameValuePair("Country", sCurrentLocationCity));
			nameValuePair.add(new BasicNameValuePair("Date_Time", sDate));
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics.tag",Context.MODE_PRIVATE);
			// Reads the state just written by the tag button or the dialog, under the same
			// upper-cased key.
			tagindicator = sharedPreferences.getInt(sAgility_ref.toUpperCase(), 0);
			if(tagindicator == 1)
			{
				nameValuePair.add(new BasicNameValuePair("TagStatus","1"));
			}
			else
			{
				nameValuePair.add(new BasicNameValuePair("TagStatus", "0"));
			}
			SharedPreferences mAlertPreferences = mContext.getSharedPreferences("com.fenrito.agilitylogistics",Context.MODE_PRIVATE);
			if(mAlertPreferences.getBoolean("ShipmentAlert", true))
			{
				nameValuePair.add(new BasicNameValuePair("AlertConfig", "1"));
			}else
			{
				nameValuePair.add(new BasicNameValuePair("AlertConfig", "0"));
			}
			tagHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			// Runs on the thread started by LoadData; a network call here must stay off the UI
			// thread.
			HttpResponse response = tagHttpClient.execute(tagHttpPost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			// The response body is read to the end and dropped, so a reply the service reports as
			// failed is not detected.
			while ((line = reader.readLine()) != null)
			{
			}
			reader.close();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		// Runs after an IOException as well; other exceptions skip it and reach the catch in
		// LoadData's thread.
		tagHttpClient.getConnectionManager().shutdown();
	}

	@Override
	public void onAnimationEnd(Animation arg0) 
	{
	}
	@Override
	public void onBackPressed()
	{
		// Same navigation as the back button, so the hardware back key returns to
		// TrackandtraceView and not to an earlier activity.
		Intent intent = new Intent(mContext,TrackandtraceView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		finish();
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop so analytics counts each visible period of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	public void onAnimationRepeat(Animation arg0) {}
	@Override
	public void onAnimationStart(Animation arg0) {}

}
