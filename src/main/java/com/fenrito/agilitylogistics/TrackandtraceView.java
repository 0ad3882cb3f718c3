/*
 * Looks up a shipment by the reference typed into an auto-complete field, shows the result on a
 * details screen and keeps two history lists in the "com.fenrito.agilitylogistics.ids"
 * preferences. A submit, a tap on a saved shipment, or a pending search passed in through the
 * SearchFrom and RefNr preferences starts GetStatsTask. That task reads the reference on the UI
 * thread, calls the GetJobDetails SOAP service in the background, fills the static job fields and
 * event lists, and posts to its handler. The handler either reports an error or writes a timeline
 * chart to chart.html, moves the shipment to the front of the saved list and opens
 * ShipmentDetails; onPostExecute then sends a hit-count report. Both histories are stored one
 * entry per indexed key (key_0, key_1 ...) and read into the static lists data and datalist, so
 * each reorder must read the list, reshape it and then write it back.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.agilitylogistics.datalayer.XMLfunctions;
import com.fenrito.agilitylogistics.datamodals.TrackEvents;
import com.fenrito.agilitylogistics.interfacelayer.customeventlist;
import com.fenrito.agilitylogistics.interfacelayer.track_shipment_list_item;
import com.google.analytics.tracking.android.EasyTracker;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrackandtraceView extends Activity implements TextWatcher {

    /**
     * Upper bound on how many saved shipment entries readshipmentList reads back (keys _0 to _19).
     * writeshipmentList writes every entry in valueslist, so once the list grows past 20 the
     * oldest entries are lost on the next read.
     */
    static int ARAAYLIST_LISTSIZE = 20;
    /**
     * When 0, the success handler reorders the saved shipment list through shortingshipmentList.
     * Any other value skips that reorder once and is reset to 0.
     */
    static int FLAGLIST = 0;
    /**
     * Upper bound on how many recent search references readList loads, keys _0 to _19.
     */
    static int ARAAYLIST_SIZE = 20;
    /**
     * Same role as FLAGLIST for the recent-search list: 0 runs shortingList on submit, and any
     * other value skips it once and is reset to 0.
     */
    static int FLAG = 0;
    /**
     * Reference cut from a tapped shipment entry, written into the search field before that
     * shipment is looked up again.
     */
    String beforeFirsthippen;
    protected CommonFunctions app;
    ListView listshipments;
    AutoCompleteTextView agilityref;
    ArrayAdapter<String> adapter;
    Context mContext;
    /**
     * Outcome of the last lookup, set in doInBackground and read by the task's handler. It is
     * reset to 0 at the start of each lookup, so an earlier failure does not carry over.
     */
    int bFlag = 0;
    /**
     * Last Tbldbhit_countGlobalResult text from the hit-count call. It stays at its previous
     * value, or "", when a response holds none.
     */
    String mSaveDetailsResponse = "";
    /**
     * nterror holds the msg text of a server "results" element for the bFlag 2 case. micorID is
     * the fifth character of a tapped shipment entry, which decides how the reference is cut out
     * of that entry.
     */
    String nterror = "",
            value = "",
            micorID = "";
    static final int PROGRESS_DIALOG = 0;
    HashMap<String, String> subData;
    ArrayList<TrackEvents> trackevents;
    ArrayList<customeventlist> custevents;
    public ArrayList<track_shipment_list_item> mList = new ArrayList<track_shipment_list_item>();
    /**
     * Maps each event name to a one-entry map of location to date, and is cleared at the start of
     * every lookup. When two events share a name, only the later one is kept.
     */
    HashMap<String, Map<String, String>> Data = new HashMap<String, Map<String, String>>();
    private ArrayList<track_shipment_list_item> mShipmentList;

    /**
     * One colour string per standard event. It is replaced by an array sized to the event count on
     * each lookup that returns events.
     */
    public String[] segmentcolor = new String[20];
    String shipmentliststr = "", selectedShipment = "";

    /**
     * Recent search references, most recent first, which writeList saves. shortingList points this
     * at the list readList built, so from then on the two names refer to one list.
     */
    public static List<String> values;
    Button submitref, home;
    String refID = "", micro = "";
    /**
     * Job fields from the last response that held JobDetails. They are static and only overwritten
     * by such a response, so after a failed lookup they still hold the previous job's values, and
     * the hit-count report sends those.
     */
    static String sAgility_ref = "";
    static String sShipper_ref = "";
    static String sConsignee_ref = "";
    static String sMode = "";
    static String sService_level = "";
    static String sOrigin = "";
    static String sDestination = "";
    static String sStatus = "";
    static String sDate = "";
    static String sStatus_estimated = "";
    static String sDate_estimated = "";
    static String sPieces = "";
    static String sActual_weight = "";
    static String sChargeable_weight = "";
    static String sVolume = "";
    static String sPOD = "";
    static String sRouting = "";
    /**
     * Cleared before each event loop, then set from the current event's location and from the
     * location of the event after it.
     */
    static String sCurrentLocationCity = "";
    static String sNextLocationCity = "";
    static String sJobNo = "";
    /**
     * Colour of the event being parsed, copied into segmentcolor and into that event's TrackEvents
     * entry.
     */
    static String sSegmentcolor = "";
    static String sourcesystem = "";
    /**
     * Directory for the chart assets and the generated chart.html. onCreate sets it to the app's
     * private data directory plus "Agility Logistics/", and copyFILES and saveHTML both depend on
     * it being set first.
     */
    private static String FILE_PATH = "";
    /**
     * Recent references as last read by readList. A single "" entry means nothing is stored, and
     * callers test for exactly that shape.
     */
    public static List<String> data;
    /**
     * Saved shipment entries of the form "reference-routing, mode", written by writeshipmentList.
     * shortingshipmentList points this at datalist.
     */
    public static List<String> valueslist;
    /**
     * Saved shipment entries as last read by readshipmentList, holding the same single ""
     * placeholder when nothing is stored.
     */
    public static List<String> datalist;
    /**
     * Scratch holder for the field text while the recent list is reordered; it is emptied after
     * each submit.
     */
    String dropdownstr = "";
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tracktrace);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;

        agilityref = (AutoCompleteTextView) findViewById(R.id.txt_agility_ref);
        submitref = (Button) findViewById(R.id.submit_ref);
        home = (Button) findViewById(R.id.home);
        values = new ArrayList<String>();
        // Set before copyFILES runs at the end of onCreate and before any lookup can save a chart.
        FILE_PATH = "/data/data/" + getApplicationContext().getPackageName()
                + "/Agility Logistics/";
        // Submit: an empty field gives a prompt and no network gives a notice. Otherwise the
        // lookup starts and the text is moved to the front of the recent-search list.
        submitref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!(agilityref.getText().toString().equals(""))) {
                    if (isOnline()) {
                        // execute runs onPreExecute at once on this thread, so the task has
                        // already taken the reference before the list code below changes anything.
                        new GetStatsTask().execute("sdsds");
                        if (!((EditText) TrackandtraceView.this
                                .findViewById(R.id.txt_agility_ref)).getText()
                                .toString().equals("")) {
                            if (TrackandtraceView.FLAG == 0) {
                                // shortingList leaves the current text at index 0 of values,
                                // either by moving an earlier match there or by adding it in
                                // front. The remove and add below then rewrite that same entry
                                // before it is saved.
                                shortingList();
                            } else {
                                TrackandtraceView.FLAG = 0;
                            }
                            values.remove(0);
                            dropdownstr = ((AutoCompleteTextView) TrackandtraceView.this
                                    .findViewById(R.id.txt_agility_ref))
                                    .getText().toString();
                            values.add(0, dropdownstr);
                            // writeList uses apply, so the save finishes in the background.
                            writeList(getApplicationContext(),
                                    "agilityrefnumber");
                            dropdownstr = "";

                        }
                    } else {
                        DialogActivity.showDialog(mContext,
                                "WiFi / 3G switched off");
                    }

                } else if (agilityref.getText().toString().equals("")) {

                    DialogActivity.showDialog(mContext,
                            "Enter Agility Reference Number");

                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(mContext, MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();

            }
        });

        // The 20 sets capacity only. The list starts empty until shortingList replaces it with the
        // list readList builds.
        values = new ArrayList<String>(ARAAYLIST_SIZE);
        // The recent references are read first, so the adapter never stands on a null list.
        readList(mContext, "agilityrefnumber");
        // Suggestion adapter over the list readList just built. Each later readList call makes a
        // new list, so this adapter keeps the startup entries until the field's click listener
        // builds a fresh adapter.
        adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, data);
        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref)).setAdapter(adapter);

        valueslist = new ArrayList<String>(ARAAYLIST_LISTSIZE);
        // datalist must be filled here, because onStart reads its size right after onCreate.
        readshipmentList(mContext, "agilityshiprefnumber");
        // The list is skipped when only the "" placeholder came back.
        if (!(datalist.size() == 1 && datalist.get(0).equals(""))) {
            ReLoadList();
        }

        agilityref.addTextChangedListener(new TextWatcher() {

            // Forces upper case. setText fires this watcher again, but the text is then already
            // upper case, so the second pass only moves the cursor to the end.
            public void afterTextChanged(Editable s) {
                String inputstr = s.toString();
                if (!inputstr.equals(inputstr.toUpperCase())) {
                    String upperCaseString = inputstr.toUpperCase();
                    agilityref.setText(upperCaseString);
                }
                agilityref.setSelection(agilityref.getText().length());
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        listshipments = (ListView) findViewById(R.id.lv_shipment);

        // Clear icon for the right end of the field. Its bounds are set by hand because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, needs bounds already set
        // on each drawable.
        final Drawable clearIcon = getResources().getDrawable(
                R.drawable.ic_clear);

        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref)).setCompoundDrawables(null,
                null, value.equals("") ? null : clearIcon, null);

        // Returning false in every case lets the field handle the touch as usual, so focus, the
        // cursor and the click listener below still work after a clear.
        TrackandtraceView.this.findViewById(R.id.txt_agility_ref).setOnTouchListener(

                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Index 2 of getCompoundDrawables is the right-hand drawable. With no icon
                        // there, a touch never clears.
                        if (((AutoCompleteTextView) TrackandtraceView.this
                                .findViewById(R.id.txt_agility_ref))
                                .getCompoundDrawables()[2] == null) {
                            return false;
                        }
                        // Only the lifting touch counts. The hit area is the icon's width inside
                        // the right padding: a 600 px wide field with 20 px of right padding and a
                        // 48 px icon clears on any x above 532.
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        // a tap on the clear icon empties the field
                        if (event.getX() > TrackandtraceView.this.findViewById(
                                R.id.txt_agility_ref).getWidth()
                                - TrackandtraceView.this.findViewById(
                                R.id.txt_agility_ref).getPaddingRight()
                                - clearIcon.getIntrinsicWidth()) {

                            ((AutoCompleteTextView) TrackandtraceView.this
                                    .findViewById(R.id.txt_agility_ref))
                                    .setText("");
                            ((AutoCompleteTextView) TrackandtraceView.this
                                    .findViewById(R.id.txt_agility_ref))
                                    .setCompoundDrawables(null, null, null,
                                            null);
                        }
                        return false;
                    }
                });

        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref))
                .addTextChangedListener(new TextWatcher() {
                    // Shows the clear icon only while the field has text, so clearing the field by
                    // any means also hides it.
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        ((AutoCompleteTextView) TrackandtraceView.this
                                .findViewById(R.id.txt_agility_ref))
                                .setCompoundDrawables(
                                        null,
                                        null,
                                        ((AutoCompleteTextView) TrackandtraceView.this
                                                .findViewById(R.id.txt_agility_ref))
                                                .getText()
                                                .toString()
                                                .equals("") ? null : clearIcon,
                                        null);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref)).setCompoundDrawables(null,
                null, clearIcon, null);
        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref))
                .setDropDownBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rounded_shape_dialog));

        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref))
                .addTextChangedListener(TrackandtraceView.this);

        // A tap on the field rereads the recent list. Unless that list is the lone placeholder, it
        // shows the keyboard and a dropdown of references through a fresh adapter.
        TrackandtraceView.this.findViewById(R.id.txt_agility_ref)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            TrackandtraceView.this.readList(
                                    getApplicationContext(), "agilityrefnumber");
                            if (!(data.size() == 1 && data.get(0).equals(""))) {

                                InputMethodManager m = (InputMethodManager) TrackandtraceView.this
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.showSoftInput(
                                        TrackandtraceView.this
                                                .findViewById(R.id.txt_agility_ref),
                                        InputMethodManager.SHOW_IMPLICIT);

                                TrackandtraceView.this.adapter = new ArrayAdapter<String>(
                                        TrackandtraceView.this
                                                .getApplicationContext(),
                                        R.layout.listview, R.id.txtName, data);

                                ((AutoCompleteTextView) TrackandtraceView.this
                                        .findViewById(R.id.txt_agility_ref))
                                        .setAdapter(TrackandtraceView.this.adapter);
                                ((AutoCompleteTextView) TrackandtraceView.this
                                        .findViewById(R.id.txt_agility_ref))
                                        .showDropDown();
                            }
                            // More than four entries cap the dropdown at a third of the screen
                            // height, e.g. 640 px on a 1920 px tall display. The placeholder list
                            // has one entry, so it never reaches this.
                            if (data.size() > 4) {
                                ((AutoCompleteTextView) TrackandtraceView.this
                                        .findViewById(R.id.txt_agility_ref))
                                        .setDropDownHeight(mContext
                                                .getResources()
                                                .getDisplayMetrics().heightPixels / 3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });

        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // A picked suggestion goes into the field shortened: to its first 13
                    // characters when it contains "-", otherwise to its first 10. Math.min keeps
                    // shorter entries whole, so "AB-12" stays "AB-12".
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String agilityref = parent.getItemAtPosition(position)
                                .toString();
                        if (agilityref.contains("-")) {
                            String beforeFirsthippen = agilityref.substring(0,
                                    Math.min(agilityref.length(), 13));
                            ((AutoCompleteTextView) TrackandtraceView.this
                                    .findViewById(R.id.txt_agility_ref))
                                    .setText(beforeFirsthippen);
                        } else {
                            String beforeFirsthippen = agilityref.substring(0,
                                    Math.min(agilityref.length(), 10));
                            ((AutoCompleteTextView) TrackandtraceView.this
                                    .findViewById(R.id.txt_agility_ref))
                                    .setText(beforeFirsthippen);
                        }

                    }
                });

        // A tap on a saved shipment puts its reference back in the field and, when online, looks
        // it up again. Offline, only the field changes.
        listshipments
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        track_shipment_list_item user = mShipmentList
                                .get(position);
                        // Entries have the form reference + "-" + routing + ", " + mode, as built
                        // in the task's handler.
                        selectedShipment = user.get_Shipment_Details();
                        // A "-" at index 4 means the reference has a hyphen of its own, so the
                        // reference is taken as the first 13 characters. Otherwise everything
                        // before the first hyphen is the reference: "ABCD-12345678-AAA-BBB, AIR"
                        // gives "ABCD-12345678" and "12345678-AAA-BBB, SEA" gives "12345678".
                        char micro = selectedShipment.charAt(4);

                        micorID = String.valueOf(micro);
                        if (micorID.contains("-")) {
                            // The \G.{13} lookbehind splits after every 13th character, and only
                            // the first chunk is kept.
                            String[] tokens = selectedShipment
                                    .split("(?<=\\G.{13})");
                            beforeFirsthippen = tokens[0];
                        } else {
                            String[] tokens = selectedShipment.split("\\-");
                            beforeFirsthippen = tokens[0];
                        }
                        ((AutoCompleteTextView) TrackandtraceView.this
                                .findViewById(R.id.txt_agility_ref))
                                .setText(beforeFirsthippen);
                        // An exception while starting the lookup is printed, and the tap then has
                        // no further effect.
                        try {
                            if (isOnline()) {
                                if (!(agilityref.getText().toString().trim()
                                        .equals(""))) {

                                    // Orientation is locked for this lookup and set back to
                                    // portrait in onPostExecute.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                    new GetStatsTask().execute("sdsds");

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Copies the chart assets into FILE_PATH; files already there are left alone. Each
        // successful lookup overwrites chart.html, and that page links webstyle.css by a relative
        // path, so the stylesheet has to sit in the same directory.
        try {
            copyFILES("chart.html");
            copyFILES("webstyle.css");
            copyFILES("progress_green.gif");
            copyFILES("progress_white.gif");

        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // A search passed in from elsewhere arrives as SearchFrom 1 plus RefNr. The flag and
        // reference are reset and committed synchronously before the lookup, so reopening this
        // screen does not repeat it.
        SharedPreferences r = mContext.getSharedPreferences(
                "com.fenrito.agilitylogistics.ids", MODE_PRIVATE);

        int searchfrom = r.getInt("SearchFrom", 0);

        if (searchfrom == 1) {
            ((AutoCompleteTextView) TrackandtraceView.this
                    .findViewById(R.id.txt_agility_ref)).setText(r.getString(
                    "RefNr", ""));
            SharedPreferences.Editor ShipmentEditor = r.edit();
            ShipmentEditor.putInt("SearchFrom", 0);
            ShipmentEditor.putString("RefNr", "");
            ShipmentEditor.commit();
            try {
                if (isOnline()) {
                    // The keyboard is hidden before the automatic lookup, and the lookup runs only
                    // for a non-blank reference.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((AutoCompleteTextView) TrackandtraceView.this
                            .findViewById(R.id.txt_agility_ref))
                            .getApplicationWindowToken(), 0);

                    if (!((AutoCompleteTextView) TrackandtraceView.this
                            .findViewById(R.id.txt_agility_ref)).getText()
                            .toString().trim().equals("")) {

                        new GetStatsTask().execute("sdsds");
                    }
                } else {
                    DialogActivity.showDialog(mContext,
                            "WiFi / 3G switched off");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // copies an asset into FILE_PATH unless it is already there
    private void copyFILES(String filename) throws IOException {
        // Works only when the target file is missing. It opens the asset, creates the directory
        // with any missing parents and copies the bytes in 1024-byte chunks until read returns 0
        // or -1. Every exception is caught and printed here, so a failed copy leaves the file
        // missing or partial and onCreate carries on.
        Boolean success;
        try {
            String filePath = FILE_PATH + filename;
            success = new File(filePath).exists();

            if (!success) {
                InputStream myInput = getApplicationContext().getAssets().open(
                        filename);

                File D = new File(FILE_PATH);
                if (!D.exists())
                    D.mkdirs();

                String outFileName = ""
                        + TrackandtraceView.FILE_PATH + filename;
                OutputStream myOutput = new FileOutputStream(outFileName);

                byte[] buffer = new byte[1024];
                int length;

                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String escapeHtml(String text) {
        // String.valueOf turns null into "null" before encoding, so a missing value prints as that
        // text. htmlEncode escapes <, >, & and quote characters.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * True only for an active network in the CONNECTED state. A network that is still connecting,
     * or no network at all, counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Saves values with one entry per key, from key_0 upward, through apply. Keys beyond
     * values.size() left by an earlier, longer write are not removed. For each entry it also
     * ensures an int exists under the upper-cased reference: a missing one is stored as 0 and an
     * existing one is written back unchanged. An exception before apply drops the whole batch.
     */
    public static void writeList(Context context, String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.fenrito.agilitylogistics.ids", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < values.size(); i++) {
                editor.putString(key + "_" + i, values.get(i));
                if (prefs.getInt(values.get(i).toUpperCase(), 0) == 0)
                    editor.putInt(values.get(i).toUpperCase(), 0);
                else
                    editor.putInt(values.get(i).toUpperCase(),
                            prefs.getInt(values.get(i).toUpperCase(), 0));
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Turns "MM/dd/yyyy h:mm:ss a" (US locale) into "dd MMM yy HH:mm", so a 2:07:00 PM time comes
     * out as 14:07. A midnight time gives "00:00", which is removed, leaving the day, month,
     * two-digit year and a trailing space. Empty input, or input that does not parse, returns "".
     */
    public String parseDateToddMMyyyy(String time) {
        if (!time.contentEquals("")) {
            String inputPattern = "MM/dd/yyyy h:mm:ss a";
            // Locale.US keeps the month names and the AM/PM marker in English whatever the device
            // language, so both parsing and output text stay the same across devices.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern,
                    Locale.US);
            Date date = null;
            try {
                date = inputFormat.parse(time);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            // HH gives 24-hour time, so the input's AM/PM is folded into the hour.
            String outputPattern = "dd MMM yy HH:mm";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern,
                    Locale.US);
            String str = outputFormat.format(date);
            if (str.contains("00:00")) {
                str = str.replace("00:00", "");
            }
            return str;
        } else {
            return "";
        }
    }

    private void delete(String ref) {
        // Keeps every entry that does not equal ref, ignoring case, in its original order. A null
        // ref changes nothing.
        List<String> Newvalues = new ArrayList<String>();
        if (ref != null) {
            valueslist.clear();
            int k = 0;
            for (int i = 0; i < datalist.size(); i++) {
                if ((datalist.get(i)).equalsIgnoreCase(ref)) {

                    continue;
                }
                Newvalues.add(k, datalist.get(i));
                k++;

            }
            datalist.clear();
            // Clears every key in the ids file, not only the shipment entries, so the
            // recent-search list, the per-reference counters and the SearchFrom handover are
            // cleared too. The kept shipments are then rewritten from key _0; apply calls on one
            // file take effect in the order they are made, so the rewrite lands after the clear.
            SharedPreferences prefs = mContext.getSharedPreferences(
                    "com.fenrito.agilitylogistics.ids", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
            for (int i = 0; i < Newvalues.size(); i++) {
                valueslist.add(i, Newvalues.get(i));
            }
            writeshipmentList(getApplicationContext(), "agilityshiprefnumber");
        }
    }

    /**
     * Builds items from datalist and binds a new adapter. The adapter's constructor also points
     * mList at this same list, so mShipmentList and mList are one list, and positions match
     * between the row click and getView.
     */
    public void ReLoadList() {

        mShipmentList = getShipmentList();
        listshipments = (ListView) findViewById(R.id.lv_shipment);
        listshipments.setAdapter(new ListAdapter(TrackandtraceView.this,
                R.id.lv_shipment, mShipmentList));
    }

    public void readList(Context context, String key) {
        // Builds a new data list on each call. An empty or missing key_0 gives the single ""
        // placeholder. Otherwise entries are read from key_0 until the first empty key or 20
        // entries: with key_0 to key_2 set and key_3 missing, data has 3 entries, and a gap ends
        // the read even if later keys hold values.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.fenrito.agilitylogistics.ids", MODE_PRIVATE);
            data = new ArrayList<String>();
            data.clear();
            if (prefs.getString(key + "_" + 0, "").equals("")) {
                data.add(prefs.getString(key + "_" + 0, ""));
            } else {
                int i = 0;
                while (true) {
                    if (prefs.getString(key + "_" + i, "").equals("")
                            || !(i < ARAAYLIST_SIZE)) {
                        break;
                    }
                    data.add(prefs.getString(key + "_" + i, ""));
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<track_shipment_list_item> getShipmentList() {
        // Shows the header and hides the empty-state views whenever datalist has entries. The ""
        // placeholder counts as one entry, so callers test for it before calling.
        int j = datalist.size();
        if (j > 0) {
            findViewById(R.id.list_header).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_shipment).setVisibility(View.GONE);
            findViewById(R.id.no_shipments).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list_header).setVisibility(View.GONE);
            findViewById(R.id.empty_shipment).setVisibility(View.VISIBLE);
            findViewById(R.id.no_shipments).setVisibility(View.VISIBLE);
        }

        ArrayList<track_shipment_list_item> list = new ArrayList<track_shipment_list_item>();

        for (int i = 0; i < j; i++) {

            track_shipment_list_item shipment = new track_shipment_list_item();
            try {

                // id is the list position and Tagged always starts at 0. The tag marker a row
                // shows comes from the tag preferences in getView.
                shipment.id = i;
                shipment.ShipmentDetails = datalist.get(i);
                shipment.Tagged = 0;

            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(shipment);
        }
        return list;

    }

    /**
     * Same layout as writeList, applied to valueslist: one key_i per entry, saved with apply, with
     * stale higher keys left in place. No counters are written here.
     */
    public static void writeshipmentList(Context context, String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.fenrito.agilitylogistics.ids", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < valueslist.size(); i++) {
                editor.putString(key + "_" + i, valueslist.get(i));
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the field text to the front of the recent-search list and saves it, with values set to
     * the very list readList built. A match at i, ignoring case, is removed first, so a repeat
     * search moves to the front instead of adding a copy. Trace: stored [B, A] with text C gives
     * [C, B, A], and with text A gives [A, B].
     */
    private void shortingList() {
        boolean alreadysearched = false;
        int i = 0;
        try {
            readList(getApplicationContext(), "agilityrefnumber");
            values = data;
            for (i = 0; i < values.size(); i++) {
                dropdownstr = ((AutoCompleteTextView) TrackandtraceView.this
                        .findViewById(R.id.txt_agility_ref)).getText()
                        .toString();
                if (dropdownstr.equalsIgnoreCase(values.get(i))) {
                    alreadysearched = true;
                    break;
                }
            }
            // Both branches add an entry at index 0, either a copy of the placeholder or "", and
            // then remove index 0, so the list is left as it was. The new text added below
            // therefore grows the list by one. From the placeholder [""], text C gives [C, ""],
            // and that trailing "" is written too, which ends the next read.
            if (!alreadysearched) {
                if (data.size() == 1 && data.get(0).equals("")) {
                    values.add(data.size() - 1, data.get(data.size() - 1));
                } else {
                    values.add(0, "");
                }
                values.remove(0);
            } else {
                values.remove(i);
            }

            dropdownstr = ((AutoCompleteTextView) TrackandtraceView.this
                    .findViewById(R.id.txt_agility_ref)).getText().toString();
            values.add(0, dropdownstr);
            writeList(getApplicationContext(), "agilityrefnumber");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors readList for the shipment keys: it builds a new datalist, uses the single ""
     * placeholder when key_0 is empty, and otherwise reads until the first empty key or 20
     * entries.
     */
    public void readshipmentList(Context context, String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.fenrito.agilitylogistics.ids", MODE_PRIVATE);

            datalist = new ArrayList<String>();

            datalist.clear();
            if (prefs.getString(key + "_" + 0, "").equals("")) {
                datalist.add(prefs.getString(key + "_" + 0, ""));
            } else {
                int i = 0;
                while (true) {
                    if (prefs.getString(key + "_" + i, "").equals("")
                            || !(i < ARAAYLIST_LISTSIZE)) {

                        break;
                    }
                    datalist.add(prefs.getString(key + "_" + i, ""));

                    i++;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reordering as shortingList, for the entry built from the static job fields. A stored
     * entry can match only while both the reference and the routing are non-empty, but the new
     * entry is added in front in every case. Its only caller is the success handler, which runs
     * after those fields are filled.
     */
    private void shortingshipmentList() {
        boolean tagalreadysearched = false;
        int i = 0;
        try {
            readshipmentList(getApplicationContext(), "agilityshiprefnumber");
            valueslist = datalist;
            for (i = 0; i < valueslist.size(); i++) {
                shipmentliststr = "";
                if (!(sAgility_ref.equals(""))
                        && !(sRouting.equals(""))) {
                    shipmentliststr = sAgility_ref + "-" + sRouting + ", "
                            + sMode;
                    if (shipmentliststr.equalsIgnoreCase(
                            valueslist.get(i))) {
                        tagalreadysearched = true;
                        break;
                    }
                }
            }
            if (!tagalreadysearched) {
                if (datalist.size() == 1 && datalist.get(0).equals("")) {
                    valueslist.add(datalist.size() - 1,
                            datalist.get(datalist.size() - 1));
                } else {
                    valueslist.add(0, "");
                }
                valueslist.remove(0);
            } else {
                valueslist.remove(i);
            }

            // With reference "X1", routing "AAA-BBB" and mode "AIR", the entry is "X1-AAA-BBB,
            // AIR".
            shipmentliststr = sAgility_ref + "-" + sRouting + ", " + sMode;
            valueslist.add(0, shipmentliststr);

            writeshipmentList(getApplicationContext(), "agilityshiprefnumber");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*------------------------------------------ Get Stats Task---------------------------------------------*/

    private class GetStatsTask extends AsyncTask<String, Void, Map<String, String>> {
        // Read when the task starts, before onStart clears the field.
        String reference;

        /**
         * Runs on the UI thread inside execute(), so the reference is trimmed and taken from the
         * field as it stands at that moment. The progress dialog is kept in the activity's dialog
         * field so onPostExecute can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            reference = agilityref.getText().toString().trim();

            dialog = new SpotsDialog(mContext, R.style.Custom);
            dialog.show();
        }

        /**
         * Resets the per-lookup state, fetches GetJobDetails for the reference and parses it. With
         * no objJobDets, a "results" element gives bFlag 2 with its msg, and otherwise bFlag 1;
         * objJobDets without JobDetails also gives 1. Custom and standard events are parsed
         * whatever bFlag became.
         */
        @Override
        protected Map<String, String> doInBackground(String... params) {

            HashMap<String, String> map = new HashMap<String, String>();
            Data.clear();
            // Each lookup starts with no events, so a job without event sections charts and
            // passes on none of an earlier job's.
            trackevents = new ArrayList<TrackEvents>();
            custevents = new ArrayList<customeventlist>();
            try {
                bFlag = 0;
                Document doc;

                // The SOAP call and the parse run here, off the UI thread. Any exception from
                // them, or from the parsing below, jumps to the catch with bFlag 1.
                doc = XMLfunctions
                        .XMLfromString(XMLfunctions.getXML_From_SOAP(
                                "GetJobDetails", reference));

                NodeList nl = doc.getElementsByTagName("a:objJobDets");
                NodeList pieces = doc
                        .getElementsByTagName("a:ObjJobEventDetails");
                NodeList customevents = doc
                        .getElementsByTagName("a:ObjJobEventCustomDetails");

                if (nl.getLength() == 0) {
                    NodeList error = doc.getElementsByTagName("results");
                    if (error.getLength() > 0) {
                        Element e = (Element) error.item(0);
                        nterror = XMLfunctions.getValue(e, "msg");

                        bFlag = 2;
                    } else {

                        bFlag = 1;
                    }
                } else {
                    NodeList details = doc
                            .getElementsByTagName("a:JobDetails");
                    if (details.getLength() == 0) {
                        bFlag = 1;
                    } else {
                        // Every job field is read from the first JobDetails element only.
                        Element e1 = (Element) details.item(0);
                        sAgility_ref = XMLfunctions.getValue(e1,
                                "a:ConsignmentId");
                        sShipper_ref = XMLfunctions.getValue(e1,
                                "a:ShipperReferences");
                        sConsignee_ref = XMLfunctions.getValue(e1,
                                "a:ConsigneeReferences");
                        sMode = XMLfunctions.getValue(e1, "a:JobMode");
                        sService_level = XMLfunctions.getValue(e1,
                                "a:ServiceLevel");
                        sOrigin = XMLfunctions.getValue(e1, "a:Origin");
                        sDestination = XMLfunctions.getValue(e1,
                                "a:Destination");
                        sourcesystem = XMLfunctions.getValue(e1,
                                "a:SourceSystem");
                        sStatus = XMLfunctions.getValue(e1, "a:StlEventName");

                        sStatus_estimated = XMLfunctions.getValue(e1,
                                "a:NextStlEventName");

                        // Both dates go through parseDateToddMMyyyy, so each is "" when missing or
                        // in another format.
                        sDate = parseDateToddMMyyyy(XMLfunctions
                                .getValue(e1, "a:StlEventDateLocal"));

                        sDate_estimated = parseDateToddMMyyyy(XMLfunctions
                                .getValue(e1, "a:NextStlEventDateLocal"));

                        sPieces = XMLfunctions.getValue(e1, "a:Pieces");
                        sActual_weight = XMLfunctions.getValue(e1,
                                "a:ActualWeight");
                        sChargeable_weight = XMLfunctions.getValue(e1,
                                "a:TaxWeight");
                        sVolume = XMLfunctions.getValue(e1, "a:CubicVolume");
                        sPOD = XMLfunctions.getValue(e1, "a:POD");
                        // Routing is the origin city code, "-" and the destination city code, e.g.
                        // "AAA-BBB". It also forms the middle part of the saved shipment entry.
                        sRouting = XMLfunctions.getValue(e1,
                                "a:OriginCityCode")
                                + "-"
                                + XMLfunctions.getValue(e1,
                                "a:DestinationCityCode");
                        sJobNo = XMLfunctions.getValue(e1, "a:JobId");
                    }
                }

                // Custom events are read only when both the wrapper element and at least one entry
                // exist, and custevents is then replaced by a new list.
                if (customevents.getLength() != 0) {
                    NodeList cevents = doc
                            .getElementsByTagName("a:JobEventCustomDetails");
                    if (cevents.getLength() != 0) {
                        custevents = new ArrayList<customeventlist>();
                        for (int i = 0; i < cevents.getLength(); i++) {
                            Element ce = (Element) cevents.item(i);

                            String Seq = XMLfunctions.getValue(ce, "a:Seq");
                            String ActDateLocal = XMLfunctions.getValue(ce,
                                    "a:ActDateLocal");
                            String EstDateLocal = XMLfunctions.getValue(ce,
                                    "a:EstDateLocal");
                            String Country = XMLfunctions.getValue(ce,
                                    "a:Country");
                            String EventName = XMLfunctions.getValue(ce,
                                    "a:EventName");
                            String EventText = XMLfunctions.getValue(ce,
                                    "a:EventText");
                            String ReasonCode = XMLfunctions.getValue(ce,
                                    "a:ReasonCode");
                            String Location = XMLfunctions.getValue(ce,
                                    "a:Location");

                            // Seq must be an integer. parseInt throws on anything else, which
                            // sends the whole lookup to the catch as bFlag 1. The fourth argument
                            // is always "" and the last is "Custom".
                            customeventlist objcustomevents = new customeventlist(
                                    ActDateLocal, Country, EstDateLocal, "",
                                    EventName, EventText, Location,
                                    Integer.parseInt(Seq), ReasonCode, "Custom");
                            custevents.add(objcustomevents);
                        }
                    }
                }
                if (pieces.getLength() != 0) {
                    NodeList nodes = doc
                            .getElementsByTagName("a:JobEventDetails");
                    if (nodes.getLength() != 0) {
                        trackevents = new ArrayList<TrackEvents>();
                        // Holds one colour per event.
                        segmentcolor = new String[nodes.getLength()];
                        Boolean findCurrentEvent = false;
                        sCurrentLocationCity = "";
                        sNextLocationCity = "";
                        // Walks the standard events in document order, because finding the next
                        // location depends on the event that came just before.
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element e = (Element) nodes.item(i);

                            subData = new HashMap<String, String>();
                            // This local sDate shadows the static status date, so the event loop
                            // leaves the job's date field untouched.
                            String sDate = "";

                            if (i == 0)
                                sDate = XMLfunctions
                                        .getValue(e,
                                                "a:EventDateLocal")
                                        .trim();
                            else
                                sDate = XMLfunctions.getValue(e,
                                        "a:EventDateLocal").trim();
                            String sCustomIsedeventName = XMLfunctions.getValue(
                                    e, "a:CustomIsedeventName").trim();

                            // Raw location text. The current and next cities below take it before
                            // the non-breaking spaces are stripped, while the chart and the
                            // TrackEvents entry get the stripped form.
                            String sLocationInfo = XMLfunctions.getValue(e,
                                    "a:LocationInfo");
                            String Seq = XMLfunctions.getValue(e, "a:Seq");
                            String Type = XMLfunctions.getValue(e, "a:Type");
                            String ActDateLocal = XMLfunctions.getValue(e,
                                    "a:ActDateLocal");
                            String EstDateLocal = XMLfunctions.getValue(e,
                                    "a:EstDateLocal");
                            String EventText = XMLfunctions.getValue(e,
                                    "a:EventText");
                            String IsCurrentEvent = XMLfunctions.getValue(e,
                                    "a:IsCurrentEvent");

                            // the event after the current one gives the next location
                            if (findCurrentEvent) {
                                // Set once, from the event right after the current one, and then
                                // switched off so later events do not overwrite it.
                                findCurrentEvent = false;
                                sNextLocationCity = sLocationInfo;
                            }
                            // The current and next cities are cleared before this loop. A
                            // response with no current event, or whose current event is its
                            // last, leaves them (or the next city) empty.
                            if (IsCurrentEvent.equals("true")) {
                                findCurrentEvent = true;
                                sCurrentLocationCity = sLocationInfo;
                            }

                            // Strips non-breaking spaces (U+00A0) only; ordinary spaces and "|"
                            // separators stay.
                            sLocationInfo = sLocationInfo.replace("\u00a0", "");
                            sSegmentcolor = XMLfunctions.getValue(e,
                                    "a:EventSegmentColor");

                            // Each subData map holds exactly one location-to-date pair for this
                            // event.
                            subData.put(sLocationInfo, sDate);

                            Data.put(sCustomIsedeventName, subData);

                            segmentcolor[i] = sSegmentcolor;

                            // Each event takes the current and next cities as they stand at this
                            // point in the loop. With three events and the middle one current, the
                            // first gets "" and "", the second its own city and "", and the third
                            // the second's city and its own.
                            TrackEvents objtrackevent = new TrackEvents(
                                    sCustomIsedeventName, sDate, sLocationInfo,
                                    sSegmentcolor, IsCurrentEvent,
                                    sCurrentLocationCity, sNextLocationCity,
                                    ActDateLocal, EstDateLocal, "", Seq, Type,
                                    EventText);
                            trackevents.add(objtrackevent);

                        }
                    }
                }
                // bFlag picks the outcome: 1 shows the invalid-reference dialog, 2 toasts the
                // server message in nterror, and 0 builds the chart and opens the details screen.
                // A parse that throws is sent with bFlag 1.
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                bFlag = 1;
                handler.sendEmptyMessage(0);
            }
            // The map is always returned empty; the results travel through the fields instead.
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // Runs after every lookup, success or not, so the hit-count task then reports the
            // static job fields as they stand.
            dialog.dismiss();
            new UpdateDbHitCount().execute();
            // Back to the portrait lock that onCreate sets.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * The handler is created with the task, and the task is created on the UI thread, so
         * handleMessage runs there and may touch views. Its message is sent before doInBackground
         * returns, so it is queued ahead of onPostExecute.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A value of 1 shows a modal dialog and 2 shows a long toast. Neither one opens
                // the details screen or changes the saved list.
                if (bFlag == 1) {
                    DialogActivity.showDialog(mContext,
                            "Agility Reference number not valid");

                } else if (bFlag == 2) {
                    Toast tst = Toast.makeText(getApplicationContext(),
                            nterror, Toast.LENGTH_LONG);
                    tst.show();
                } else {
                    // On success the chart is built and saved first. createHTML may also change
                    // sCurrentLocationCity, and that value goes into the extras below.
                    String html = createHTML();

                    saveHTML(html);

                    // The reference the task started with, since onStart may have cleared the
                    // field since.
                    if (!reference.equals("")) {
                        if (!(sAgility_ref.equals(""))
                                && !(sRouting.equals(""))) {

                            // When FLAGLIST is non-zero the reorder is skipped, and the remove
                            // below then replaces whatever valueslist holds at index 0.
                            if (FLAGLIST == 0) {
                                shortingshipmentList();
                            } else {
                                FLAGLIST = 0;
                            }
                            // After shortingshipmentList the new entry is already at index 0. This
                            // replaces it with the same string and saves, and then datalist is
                            // reread so the list view is rebuilt from storage.
                            valueslist.remove(0);
                            if (!sAgility_ref.equals("")
                                    && !sRouting.equals("")) {
                                shipmentliststr = sAgility_ref + "-" + sRouting
                                        + ", " + sMode;
                                valueslist.add(0, shipmentliststr);
                                writeshipmentList(getApplicationContext(),
                                        "agilityshiprefnumber");
                                shipmentliststr = "";
                            }
                            readshipmentList(getApplicationContext(),
                                    "agilityshiprefnumber");
                            // The list view is rebuilt only when the reread did not return the
                            // lone "" placeholder.
                            if (!(datalist.size() == 1 && datalist.get(0).equals(
                                    ""))) {

                                ReLoadList();
                            }
                        }
                    }
                    // Every job field goes to ShipmentDetails under a fixed key, together with
                    // both event lists; "shipment_details" is sent as "".
                    Bundle extras = new Bundle();
                    extras.putString("AgilityRef", sAgility_ref);
                    extras.putString("ShiperRef", sShipper_ref);
                    extras.putString("ConsigneeRef", sConsignee_ref);
                    extras.putString("Mode", sMode);
                    extras.putString("ServiceLevel", sService_level);
                    extras.putString("Origin", sOrigin);
                    extras.putString("Destination", sDestination);
                    extras.putString("Status", sStatus);
                    extras.putString("Date", sDate);
                    extras.putString("StatusEstimated", sStatus_estimated);
                    extras.putString("DateEstimated", sDate_estimated);
                    extras.putString("Pieces", sPieces);
                    extras.putString("ActualWeight", sActual_weight);
                    extras.putString("CharagebleWeight", sChargeable_weight);
                    extras.putString("Volume", sVolume);
                    extras.putString("POD", sPOD);
                    extras.putString("Routing", sRouting);
                    extras.putString("CurrentLocationCity", sCurrentLocationCity);
                    extras.putString("NextLocationCity", sNextLocationCity);
                    extras.putString("JobNo", sJobNo);
                    extras.putString("Source", sourcesystem);

                    // trackevents and custevents are empty when the response has no such
                    // sections.
                    extras.putSerializable("StandardEvents", trackevents);
                    extras.putSerializable("CustomEvents", custevents);
                    Intent intent = new Intent(TrackandtraceView.this,
                            ShipmentDetails.class);
                    intent.putExtras(extras);
                    intent.putExtra("shipment_details", "");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        };

        // events alternate between the row above and the row below the timeline
        private String createHTML() {
            // Cols1 and Cols2 hold the name-and-date cells and the location cells above the colour
            // bar, and Cols11 and Cols21 hold those below it. imgCols gets one colour cell per
            // event, and ctr1 and ctr1B number the cell ids from 100 separately.
            String Cols1 = "";
            String Cols2 = "";
            String imgCols = "";
            String Cols11 = "";
            String Cols21 = "";
            int ctr1 = 100;
            int ctr1B = 100;
            int iCnt = 0;

            // Five events put positions 0, 2 and 4 above with ids ct100 to ct102, and positions 1
            // and 3 below with ct100 and ct101, plus five cells in the colour bar. Text cells span
            // two columns and colour cells one, and the lower rows begin with an extra 75 px cell,
            // so the labels above and below are offset along the bar.
            for (TrackEvents objtrack : trackevents) {
                if (iCnt == 0) {
                    // The date cell holds the reformatted date, or "" when the date does not
                    // parse.
                    Cols1 += "<td id=\"ctl00_contentMain_ctlSTL_rptA_ct"
                            + ctr1
                            + "_tA\" colspan=\"2\" style=\"width:150px;padding-left:1px;border-left:solid 1px #8292BF;position:static;\" align=\"left\" valign=\"bottom\">"
                            + "<span title=\"\">"
                            + escapeHtml(objtrack.getCustomIsedeventName())
                            + "</span>"
                            + "<div title=\"\" style=\"white-space:nowrap; font-size:9px; height:18px; width:90px;\">&nbsp;"
                            + parseDateToddMMyyyy(objtrack.getEventDate())
                            + "</div></td>";
                    // The location text is escaped first and then each "|" becomes <br>. Escaping
                    // leaves "|" alone, so these line breaks come through as markup.
                    Cols2 += "<td id=\"ctl00_contentMain_ctlSTL_rptLocA_ct"
                            + ctr1
                            + "_tA\" colspan=\"2\" style=\"width:150px;vertical-align:top;padding-bottom:2px;position:static;\" align=\"left\" valign=\"bottom\">"
                            + "<span>"
                            + escapeHtml(objtrack.getLocationInfo()).replace("|", "<br>")
                            + "</span></td>";
                    imgCols += "<td style=\"background-color:"
                            + escapeHtml(objtrack.getEventSegmentColor()) + ";\"></td>";
                    ctr1++;
                    iCnt = 1;
                } else if (iCnt == 1) {
                    Cols11 += "<td id=\"ctl00_contentMain_ctlSTL_rptB_ct"
                            + ctr1B
                            + "_tB\" colspan=\"2\" style=\"width:150px;padding-left:1px;padding-top:6px;border-left:solid 1px #8292BF;position:static;\" align=\"left\" valign=\"top\">"
                            + "<div title=\"\" style=\"white-space:nowrap; font-size:9px; height:12px; width:90px;\">&nbsp;"
                            + parseDateToddMMyyyy(objtrack.getEventDate())
                            + "</div>"
                            + "<span title=\"\">"
                            + escapeHtml(objtrack.getCustomIsedeventName()) + "</span></td>";
                    Cols21 += "<td id=\"ctl00_contentMain_ctlSTL_rptLocB_ct"
                            + ctr1B
                            + "_tB\" colspan=\"2\" style=\"width:150px;vertical-align:top;padding-top:2px;position:static;\" align=\"left\" valign=\"top\">"
                            + "<span>"
                            + escapeHtml(objtrack.getLocationInfo()).replace("|", "<br>")
                            + "</span></td>";

                    imgCols += "<td style=\"background-color:"
                            + escapeHtml(objtrack.getEventSegmentColor()) + ";\"></td>";
                    // Only events at odd positions update sCurrentLocationCity here, using the
                    // location with its non-breaking spaces removed. A current event at an even
                    // position keeps the value set during parsing.
                    if (objtrack.getIsCurrentEvent().equals("true"))
                        sCurrentLocationCity = objtrack.getLocationInfo();

                    ctr1B++;
                    iCnt = 0;
                }
            }
            // Rows run from the locations above, to the names above, the colour bar, the names
            // below and the locations below. The stylesheet link is relative, so the page needs
            // webstyle.css beside it in FILE_PATH.
            String newline = "<html><head><link href=\"webstyle.css\" rel=\"stylesheet\" type=\"text/css\" /></head><body><center><table id=\"tblSTL\" class=\"STL\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "<tbody><tr><td colspan=\"50\">"
                    + "<table class=\"STLevents\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "<tbody>"

                    + "<tr style=\"height: 22px;\">"
                    + "<td colspan=\"50\" style=\"white-space: nowrap;\" align=\"left\"><div id=\"ctl00_contentMain_ctlSTL_divChk\" style=\"background:#f0f0f0;width:200px;padding-left:10px;display:none;\">"
                    + "</div></td></tr>"
                    + "<tr style=\"height: 1px;\">"
                    + "<td style=\"width: 10px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "<td style=\"width:75px;\">&nbsp;</td>"
                    + "</tr>"
                    + ""
                    + "<tr class=\"bottom\" style=\"height: 1px;\"><td style=\"width: 10px\">&nbsp;</td>"
                    + Cols2
                    + "</tr>"

                    + "<tr class=\"bottom\" style=\"height: 35px;\"><td style=\"width: 10px\">&nbsp;</td>"
                    + Cols1
                    + "</tr>"

                    + "<tr id=\"ctl00_contentMain_ctlSTL_trImages\" style=\"height: 14px; width:100%\"><td style=\"background-color:#CBCBCB;\"></td>"
                    + imgCols
                    + "</tr>"

                    + "<tr class=\"top\" style=\"height: 35px;\"><td style=\"width: 10px;\">&nbsp;</td><td style=\"width: 75px\">&nbsp;</td>"
                    + Cols11
                    + "</tr>"

                    + "<tr class=\"top\" style=\"height: 1px;\"><td style=\"width: 10px;\">&nbsp;</td><td style=\"width: 75px\">&nbsp;</td>"
                    + Cols21
                    + "</tr>"

                    + "<tr id=\"ctl00_contentMain_ctlSTL_trCustom\" class=\"top\" style=\"height: 10px;\"></tr>"
                    + "</tbody></table>" + "</td></tr></tbody></table>"
                    + "</center></body></html>";
            return newline;

        }

        private void saveHTML(String html) {

            // Overwrites chart.html in FILE_PATH with the page encoded in the platform default
            // charset. An IOException is swallowed, and the lookup goes on to open the details
            // screen.
            File f = new File(TrackandtraceView.FILE_PATH, "chart.html");
            byte[] bytes = html.getBytes();
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(f);
                fos.write(bytes);
                fos.flush();
                fos.close();

            } catch (IOException e) {
            }
        }
    }

    /*------------------------------------------End Get Stats Task---------------------------------------------*/

    private class UpdateDbHitCount extends AsyncTask<String, Void, String> {
        /**
         * Raw XML response of the hit-count call.
         */
        String xml = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Sends one hit record made of the Android release, a fixed app version string,
                // the country, ANDROID_ID, the local time and the static job fields. Any exception
                // is swallowed, and the last parsed result, or the previous value, is returned.
                String androidver = Build.VERSION.RELEASE;
                String sAppVersion = "4.3";
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi;

                try {
                    pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                    Integer.toString(pi.versionCode);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                Locale loc = getApplicationContext().getResources()
                        .getConfiguration().locale;
                // getDisplayCountry gives the locale's country name in the device language. When
                // the locale has no country, the SIM's ISO country code is used instead.
                String country = loc.getDisplayCountry();
                if (country.contentEquals("")) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    country = tm.getSimCountryIso();
                }
                String Deviceid = Settings.Secure.getString(
                        getContentResolver(), Settings.Secure.ANDROID_ID);
                // The pattern has no locale or time zone set, so it uses the device defaults.
                SimpleDateFormat sdfDate = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date now = new Date();
                String strDate = sdfDate.format(now);

                xml = XMLfunctions.UpdateDBHitCount(Deviceid, "Android",
                        sAgility_ref, sJobNo, androidver, sStatus,
                        sStatus_estimated, sDate, sDate_estimated, sAppVersion,
                        country, strDate, sourcesystem);
                Document doc;
                doc = XMLfunctions.XMLfromString(xml);

                NodeList nl = doc
                        .getElementsByTagName("Tbldbhit_countGlobalResponse");

                // When there are several response elements, the last one's result is kept.
                if (nl.getLength() != 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        mSaveDetailsResponse = XMLfunctions
                                .getValue(e, "Tbldbhit_countGlobalResult")
                                .trim();
                    }
                }

            } catch (Exception e1) {
            }
            return mSaveDetailsResponse;
        }
    }

    /* Start List View */
    private class ListAdapter extends ArrayAdapter<track_shipment_list_item> {

        /**
         * The constructor points the activity's mList at the same list, and getView reads rows
         * from it by position.
         */
        private ListAdapter(Context context, int textViewResourceId,
                            ArrayList<track_shipment_list_item> List) {
            super(context, textViewResourceId, List);
            mList = List;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given, and otherwise inflates listview1. Each row
            // shows its position and the saved entry text.
            try {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.listview1, null);

                }

                track_shipment_list_item p = mList.get(position);
                if (p != null) {
                    TextView id = (TextView) convertView
                            .findViewById(R.id.lbl_id);
                    id.setText("" + p.get_id());

                    String shipentdetails = p.get_Shipment_Details();
                    TextView Shipment_Details = (TextView) convertView
                            .findViewById(R.id.txtName);
                    Shipment_Details.setText(shipentdetails);

                    // Splits the entry on "-", and the first part, upper-cased and trimmed, is the
                    // key looked up in the "com.fenrito.agilitylogistics.tag" preferences.
                    // "12345678-AAA-BBB, SEA" is looked up as "12345678", and a reference with a
                    // hyphen of its own is looked up by the part before that hyphen.
                    Pattern SPLIT_PATTERN = Pattern.compile("-", 66);
                    String shipmnetref[] = SPLIT_PATTERN.split(shipentdetails);

                    SharedPreferences sharedPreferences = mContext
                            .getSharedPreferences(
                                    "com.fenrito.agilitylogistics.tag",
                                    MODE_PRIVATE);

                    int result = sharedPreferences.getInt(
                            shipmnetref[0].toUpperCase().trim(), 0);
                    // A value of 1 shows the tag icon and a primary-colour strip; any other value,
                    // including the default 0, clears the icon and greys the strip. Rows are
                    // recycled, so both branches set both views.
                    if (result == 1) {

                        ((ImageView) convertView.findViewById(R.id.tagalert))
                                .setImageResource(R.drawable.tag_shipment);
                        convertView.findViewById(R.id.view_tag)
                                .setBackgroundResource(R.color.colorPrimary);
                    } else {

                        ((ImageView) convertView.findViewById(R.id.tagalert))
                                .setImageResource(android.R.color.transparent);
                        convertView.findViewById(R.id.view_tag)
                                .setBackgroundResource(R.color.gray);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /* End List View */
    @Override
    public void onBackPressed() {
        // Back goes to MainActivity in the same way as the home button, with CLEAR_TOP so
        // activities above it in the task are closed, and then this screen finishes.
        Intent mIntent = new Intent(mContext, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On each start, including a return from ShipmentDetails, the saved-shipment list is
        // rebuilt from datalist and the search field is emptied. A lookup that is already running
        // keeps the reference it read in onPreExecute.
        if (!(datalist.size() == 1 && datalist.get(0).equals(""))) {
            ReLoadList();
        }

        ((AutoCompleteTextView) TrackandtraceView.this
                .findViewById(R.id.txt_agility_ref)).setText("");

        // Starts the analytics tracking of this screen.
        EasyTracker.getInstance(this).activityStart(this);
    }
}
