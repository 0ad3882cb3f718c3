/*
 * Lists a company's offices for one country, read from a local database, either for a country
 * passed in the launching intent or for the country found from the device's position. onCreate
 * reads the extras, wires the header, search, cancel, back and row-click handlers, then calls
 * loadData. In "findoffice" mode loadData starts GetAddressPositionTask, which turns the
 * GPSTracker coordinates into a country name on a worker thread and then queries and shows the
 * list. getList builds items from table rows; in that mode it also adds kilometre distances, sorts
 * by them and keeps the first 15. Fused location updates are requested once the client connects
 * and stop after the first fix or on pause.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrito.agilitylogistics.interfacelayer.WWDNew_BranchListitem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WWDBranchesList extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Rows the list shows and the search filters over. loadData and onPostExecute replace it with
     * the result of getList.
     */
    private ArrayList<WWDNew_BranchListitem> mList = new ArrayList<WWDNew_BranchListitem>();
    /**
     * Search matches, shown while the user types. The text watcher clears it before each pass, and
     * getList also appends the rows it builds.
     */
    ArrayList<WWDNew_BranchListitem> text_sort = new ArrayList<WWDNew_BranchListitem>();

    DBAdapterWwd dbAdapter;
    ListView lv;
    Button back, search, cancel;
    private Context mContext;
    /**
     * Read from the extras but not used by the query, which filters on mCountryName only.
     */
    String mCountryCode = "";
    /**
     * Country the query filters on. It comes from the extras, or in "findoffice" mode is
     * overwritten by the geocoding task.
     */
    String mCountryName = "";
    double lat, lon;
    /**
     * isFrom picks the mode. "choosecountry" puts the country name in the header. "findoffice"
     * adds geocoding, distances and the 15-row limit. Any other value lists the passed country
     * without distances.
     */
    String isFrom = "", lat_long = "";
    TextView lbl_header;
    private GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Taken from GPSTracker once in onCreate and used for reverse geocoding and distances. Both
     * stay 0 when it cannot get a location.
     */
    double latitude, longitude;
    /**
     * Latest fused-location fix. Only the web geocoding fallback and onConnected read it.
     */
    Location mCurrentLocation;
    /**
     * True when at least one of the GPS or network providers is enabled.
     */
    boolean locationEnabled;
    EditText mSearch;
    int textlength = 0;
    /**
     * Progress dialog shown while GetAddressPositionTask runs.
     */
    android.app.AlertDialog dialog;
    GPSTracker gps;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wwd_branch_list);

        mContext = this;

        dbAdapter = DBAdapterWwd.getDBAdapterInstance(this);

        search = (Button) findViewById(R.id.search);
        cancel = (Button) findViewById(R.id.cancel);
        mSearch = (EditText) findViewById(R.id.inputSearch);
        back = (Button) findViewById(R.id.btn_back);
        lv = (ListView) findViewById(R.id.lv_branch);

        try {

            // The position is read once here and not refreshed later on this screen.
            gps = new GPSTracker(WWDBranchesList.this);
            if (gps.canGetLocation()) {
                longitude = gps.getLongitude();
                latitude = gps.getLatitude();
            }

            LocationManager lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Extras are read whether or not a location provider is on, so a chosen country
            // lists its offices with location off.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mCountryCode = extras.getString("COUNTRY_CODE");
                mCountryName = extras.getString("COUNTRY_NAME");
                isFrom = extras.getString("ISFROM");
            }

            lbl_header = (TextView) findViewById(R.id.lbl_header);

            if (isFrom.equals("choosecountry"))
                lbl_header.setText(mCountryName);
            else
                lbl_header.setText("Nearest Offices");

            // With both providers off, the alert offers the location settings. loadData still runs
            // at the end of onCreate either way.
            if (!gps_enabled && !network_enabled) {
                locationEnabled = false;
                buildAlertMessageNoGps();
            } else {
                locationEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swaps the header for the search field and focuses it, so typing starts filtering at
        // once.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                findViewById(R.id.lbl_header).setVisibility(View.GONE);
                findViewById(R.id.inputSearch).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.search).setVisibility(View.GONE);
                findViewById(R.id.search_header).setVisibility(View.VISIBLE);
                mSearch.requestFocus();
            }
        });

        // Clearing the text fires the watcher with an empty string. substring(0, 0) equals "" for
        // every address, so text_sort again holds all of mList and the full list comes back.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                findViewById(R.id.inputSearch).setVisibility(View.GONE);
                findViewById(R.id.lbl_header).setVisibility(View.VISIBLE);
                findViewById(R.id.search).setVisibility(View.VISIBLE);
                findViewById(R.id.search_header).setVisibility(View.GONE);
                findViewById(R.id.cancel).setVisibility(View.GONE);

                mSearch.setText("");

            }
        });

        // Stays disabled until a list is shown, so the filter never runs over an empty mList.
        mSearch.setEnabled(false);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish comes first, then overridePendingTransition, so the slide-right animation
                // applies to leaving this screen.
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // No dividers until a list loads. Loaded lists get a one-pixel gradient divider instead.
        lv.setDivider(null);
        lv.setDividerHeight(0);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Resets the search UI so the header shows again on return from the details
                // screen.
                findViewById(R.id.lbl_header).setVisibility(View.VISIBLE);
                findViewById(R.id.inputSearch).setVisibility(View.GONE);
                findViewById(R.id.search).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel).setVisibility(View.GONE);
                findViewById(R.id.search_header).setVisibility(View.GONE);

                // Details are read from the tapped row's TextViews, not from mList by position, so
                // they match what getView bound, also in a filtered list. COMPANY_NAME carries the
                // branches value, because getView fills company_name from it.
                Bundle b = new Bundle();
                b.putString("ISFROM", isFrom);
                b.putString("RECORD_NUMBER", ((TextView) view.findViewById(R.id.lbl_id)).getText().toString());
                b.putString("COUNTRY_CODE", ((TextView) view.findViewById(R.id.country_code)).getText().toString());
                b.putString("COUNTRY", ((TextView) view.findViewById(R.id.country)).getText().toString());
                b.putString("BRANCH", ((TextView) view.findViewById(R.id.branch_name)).getText().toString());
                b.putString("COMPANY_NAME", ((TextView) view.findViewById(R.id.company_name)).getText().toString());
                b.putString("LEGAL_NAME", ((TextView) view.findViewById(R.id.company_legal_name)).getText().toString());
                b.putString("ADDRESS", ((TextView) view.findViewById(R.id.address)).getText().toString());
                b.putString("TELEPHONE", ((TextView) view.findViewById(R.id.telephone)).getText().toString());
                b.putString("FAX", ((TextView) view.findViewById(R.id.fax)).getText().toString());
                b.putString("EMAIL", ((TextView) view.findViewById(R.id.email)).getText().toString());
                b.putString("LATITUDE", ((TextView) view.findViewById(R.id.latitude)).getText().toString());
                b.putString("LONGITUDE", ((TextView) view.findViewById(R.id.longitude)).getText().toString());

                Intent intent = new Intent(mContext, WWDBranchDetails.class);
                intent.putExtras(b);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }

        });

        mSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Worked example: typing "ma" matches "Main Road" by prefix. It rejects "12 Marina
                // St" by prefix, but the upper-cased address contains " MA", so the row is still
                // added. An address shorter than the typed text is skipped outright, even when a
                // word would match.
                textlength = mSearch.getText().length();
                text_sort.clear();
                int st = 0;

                // Match on the address prefix, or on any word of the address
                for (int i = 0; i < mList.size(); i++) {

                    if (textlength <= mList.get(i).getAddresses().length()) {

                        if (mList.get(i).getAddresses().
                                substring(0, textlength).equalsIgnoreCase(mSearch.getText().toString())) {

                            // st grows only when a row is added (the word-miss path continues
                            // first), so add(st, ...) appends matches in mList order.
                            text_sort.add(st, mList.get(i));

                        } else {

                            // The empty view is set whenever a row fails the prefix test. ListView
                            // shows it only if the adapter ends up empty.
                            findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            lv.setEmptyView(findViewById(R.id.empty));

                            if (!mList.get(i).getAddresses().toUpperCase().contains(" " + mSearch.getText().toString().toUpperCase())) {
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                lv.setEmptyView(findViewById(R.id.empty));
                                continue;
                            }

                            text_sort.add(st, mList.get(i));
                        }
                        st++;
                    }
                }

                // A new adapter is built over text_sort on every keystroke.
                lv.setAdapter(new ListAdapter(mContext, R.id.lv_branch, text_sort));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loadData();
    }

    /**
     * Non-cancelable prompt. Settings opens the system location settings and finishes this screen,
     * so the user comes back to the previous one. Cancel only dismisses it and leaves the list
     * loading.
     */
    private void buildAlertMessageNoGps() {
        // The dialog is built on this screen's own context.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Turn On Location Services to Allow \"Agility Logistics\" to Determine Your Location")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the database, runs one query, maps each row to a WWDNew_BranchListitem and closes the
     * database again.
     */
    public ArrayList<WWDNew_BranchListitem> getList() {
        dbAdapter.openDataBase();

        // Single quotes in the name are doubled so the literal stays intact, e.g. d'X becomes
        // d''X. Rows with id 0 are left out, and rows come ordered by branch name.
        String query = "select id,branches,addresses,latitude,longitude,country_name," +
                "legal_name,email,tel,fax from tbwwdnew " +
                " where id<>0 and country_name='" + String.valueOf(mCountryName).replace("'", "''") + "' order by branches";

        // Each row is a list of strings in the select's column order, read by index below.
        ArrayList<ArrayList<String>> dt = dbAdapter.selectRecordsFromDBList(query, null);

        ArrayList<WWDNew_BranchListitem> mListTemp = new ArrayList<WWDNew_BranchListitem>();
        for (int i = 0; i < dt.size(); i++) {
            ArrayList<String> dr = dt.get(i);
            WWDNew_BranchListitem element = new WWDNew_BranchListitem();

            // A parse failure is printed and the partly filled element is still added.
            try {

                float[] distance = new float[3];
                element.id = Integer.parseInt(dr.get(0));
                element.branches = dr.get(1);
                element.addresses = dr.get(2).trim();
                element.latitude = dr.get(3);
                element.longitude = dr.get(4);
                element.country_name = dr.get(5);
                element.legal_name = dr.get(6);
                element.email = dr.get(7);
                element.tel = dr.get(8);
                element.fax = dr.get(9);

                // distanceBetween writes metres into distance[0]. For example, 12,600 m divided by
                // 1000 is 12.6, which rounds to 13 and is stored as 13.0.
                if (isFrom.equals("findoffice")) {
                    Location.distanceBetween(Double.parseDouble(dr.get(3)),
                            Double.parseDouble(dr.get(4)),
                            latitude, longitude, distance);
                    // distance in whole kilometres
                    double d = Double.parseDouble((Math.round(distance[0] / 1000)) + "");
                    element.mDistance = d;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mListTemp.add(element);
            // Every built element is also appended to text_sort.
            text_sort.add(element);
        }

        dbAdapter.close();

        // Sorts ascending by mDistance. Collections.sort is stable, so offices at equal distance
        // keep their branch-name order.
        if (isFrom.equals("findoffice")) {
            // This local list hides the field. The caller assigns the returned list to mList.
            ArrayList<WWDNew_BranchListitem> mList = new ArrayList<WWDNew_BranchListitem>();
            Collections.sort(mListTemp, new CustomComparator());

            // keep only the 15 nearest offices
            for (int i = 0; i < mListTemp.size(); i++) {
                if (i < 15) {
                    mList.add(mListTemp.get(i));
                    text_sort.add(mListTemp.get(i));
                }
            }

            return mList;
        } else
            return mListTemp;
    }

    /**
     * "findoffice" defers the query until the country is known. Other modes query the database
     * directly on the UI thread.
     */
    private void loadData() {
        try {

            if (isFrom.equals("findoffice")) {

                // The string argument is not read by doInBackground.
                new GetAddressPositionTask().execute(new String[]{""});

            } else {

                mList = getList();
                findViewById(R.id.branch_card).setVisibility(View.VISIBLE);

                if (mList != null) {

                    findViewById(R.id.branch_card).setVisibility(View.VISIBLE);
                    mSearch.setEnabled(true);

                    lv.setAdapter(new ListAdapter(mContext,
                            R.id.lv_branch, mList));

                    // Transparent to grey to transparent, drawn one pixel high between rows.
                    int[] colors = {0, 0xFF404040, 0};
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                    lv.setDivider(gd);
                    lv.setDividerHeight(1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each item to an inflated row. TextViews such as id, country code and coordinates carry
     * values the row-click handler reads back.
     */
    private class ListAdapter extends ArrayAdapter<WWDNew_BranchListitem> {
        private ArrayList<WWDNew_BranchListitem> mList;

        private ListAdapter(Context context,
                            int textViewResourceId, ArrayList<WWDNew_BranchListitem> mList) {
            super(context, textViewResourceId, mList);
            this.mList = mList;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            try {
                View v = convertView;
                // A recycled row is reused. Only a new row is inflated, with no parent.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.wwd_branch_list_item,
                            null);
                }
                WWDNew_BranchListitem listItem = mList.get(position);

                if (listItem != null) {
                    ((TextView) v.findViewById(R.id.lbl_id))
                            .setText(listItem.getId().toString());

                    ((TextView) v.findViewById(R.id.country_code))
                            .setText(listItem.getmCountryCode().toString());

                    ((TextView) v.findViewById(R.id.country))
                            .setText(listItem.getCountry_name().toString());

                    ((TextView) v.findViewById(R.id.latitude))
                            .setText(listItem.getLatitude());

                    ((TextView) v.findViewById(R.id.longitude))
                            .setText(listItem.getLongitude());

                    ((TextView) v.findViewById(R.id.branch_name))
                            .setText(listItem.getBranches().toString());

                    ((TextView) v.findViewById(R.id.company_name))
                            .setText(listItem.getBranches().toString());

                    ((TextView) v.findViewById(R.id.company_legal_name))
                            .setText(listItem.getLegal_name().toString());

                    String addr = listItem.getAddresses().toString();

                    ((TextView) v.findViewById(R.id.address))
                            .setText(addr);

                    ((TextView) v.findViewById(R.id.telephone))
                            .setText(listItem.getTel().toString());

                    ((TextView) v.findViewById(R.id.fax))
                            .setText(listItem.getFax().toString());

                    ((TextView) v.findViewById(R.id.email))
                            .setText(listItem.getEmail().toString());

                    // Distance is shown only in "findoffice" mode. The else branch runs only for a
                    // null item, so in other modes the row keeps the layout's own distance
                    // visibility.
                    if (isFrom.equals("findoffice")) {
                        ((TextView) v.findViewById(R.id.distance)).setVisibility(View.VISIBLE);

                        ((TextView) v.findViewById(R.id.distance))
                                .setText(listItem.getmDistance() + " KM");
                    }
                } else
                    ((TextView) v.findViewById(R.id.distance)).setVisibility(View.GONE);

                return v;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Registers this activity for connection and failure callbacks. onResume calls connect.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread. doInBackground only sets
     * mCountryName and returns an empty map. onPostExecute then runs getList with that name and
     * shows the result.
     */
    private class GetAddressPositionTask extends
            AsyncTask<String, Void, Map<String, String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new SpotsDialog(mContext, R.style.Custom);
            dialog.show();
        }

        @Override
        protected Map<String, String> doInBackground(String... params) {
            List<Address> addresses = null;

            Map<String, String> map = new HashMap<String, String>();

            // Reverse lookup of the GPSTracker coordinates, asking for one result. An IOException
            // leaves addresses null and moves on to the fallback.
            Geocoder geocoder2 = new Geocoder(getBaseContext(), Locale.getDefault());
            try {
                addresses = geocoder2.getFromLocation(
                        latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                mCountryName = address.getCountryName();

            } else if (mCurrentLocation != null) {

                // Fall back to the geocoding web service, once a location fix has arrived
                HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?latlng=" + mCurrentLocation.getLatitude() + ","
                        + mCurrentLocation.getLongitude() + "&sensor=true");
                HttpClient client = new DefaultHttpClient();
                HttpResponse response;
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    // The body is copied into the builder one byte at a time.
                    response = client.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    int b;
                    while ((b = stream.read()) != -1) {
                        stringBuilder.append((char) b);
                    }
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Releases the client's connections whether or not the request succeeded.
                client.getConnectionManager().shutdown();

                JSONObject jObj = new JSONObject();

                try {
                    // An empty or broken body makes parsing throw, which the catch below prints,
                    // leaving mCountryName unchanged.
                    jObj = new JSONObject(stringBuilder.toString());

                    JSONArray array = (JSONArray) jObj.get("results");

                    for (int index = 0; index < array.length(); index++) {
                        JSONObject componentItem = array.getJSONObject(index);
                        if (componentItem.has("address_components")) {
                            JSONArray address_components = componentItem.getJSONArray("address_components");

                            for (int i = 0; i < address_components.length(); i++) {

                                JSONObject address_component = address_components.getJSONObject(i);
                                if (componentItem.has("types")) {
                                    JSONArray types = address_component.getJSONArray("types");

                                    String countryName = null;

                                    for (int j = 0; j < types.length(); j++) {

                                        // Within one component, only the first "country" type with
                                        // a long_name sets countryName.
                                        if ("country".equals(types.getString(j))
                                                && countryName == null) {
                                            if (address_component.has("long_name"))
                                                countryName = address_component.getString("long_name");
                                        }
                                    }

                                    // Each component tagged "country" overwrites the value, so the
                                    // last such result wins. The value stored is long_name, the full
                                    // country name that the offices are stored under.
                                    if (countryName != null)
                                        mCountryName = countryName; // country name

                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // The dialog is dismissed before the query runs on the UI thread.
            dialog.dismiss();

            findViewById(R.id.branch_card).setVisibility(View.VISIBLE);
            mList = getList();
            // With no matching rows, nothing is bound and search stays disabled.
            if (mList.size() >= 1) {

                findViewById(R.id.branch_card).setVisibility(View.VISIBLE);
                mSearch.setEnabled(true);

                lv.setAdapter(new ListAdapter(mContext,
                        R.id.lv_branch, mList));

                int[] colors = {0, 0xFF404040, 0};
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                lv.setDivider(gd);
                lv.setDividerHeight(1);
            }
        }
    }

    /**
     * Orders items by ascending mDistance. Comparing the doubles directly avoids losing fractions
     * through an int cast.
     */
    public class CustomComparator implements Comparator<WWDNew_BranchListitem> {
        @Override
        public int compare(WWDNew_BranchListitem o1, WWDNew_BranchListitem o2) {
            if (o1.getmDistance() < o2.getmDistance())
                return -1;
            else if (o1.getmDistance() > o2.getmDistance())
                return 1;
            else
                return 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with activityStop in onStop, so analytics sees each visible period of this screen.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A client that exists but is not yet connected is replaced by a fresh one, which then
        // connects.
        if (mGoogleApiClient == null
                || !mGoogleApiClient.isConnected()) {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the client is disconnected.
        super.onDestroy();
        // The client holds this screen as its callbacks, so it is let go with the screen.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onBackPressed() {
        // Matches the back button: finish, then the slide-right animation.
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is hidden. The next resume does not request them
        // again unless onConnected runs. A client still connecting has none to stop.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }

    /**
     * Failure is not handled. No fused fix arrives, so only the GPSTracker position is used and
     * the web fallback is skipped.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * Suspension is not handled. Updates resume only if onConnected runs again.
     */
    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // On a reconnect after a fix has arrived, the list is reloaded. On the first connect
        // mCurrentLocation is still null, so nothing reloads here.
        if (mCurrentLocation != null) {

            loadData();
        }

        // Location stuff
        mLocationRequest = new LocationRequest();
        // Asks for a fix every second at high accuracy. onLocationChanged stops the updates after
        // the first one.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without either location permission, no updates are requested and mCurrentLocation stays
        // null.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is only stored. The list is not reloaded here; the fix is used the next time
        // onConnected or the geocoding fallback runs.
        mCurrentLocation = location;

        mCurrentLocation.getLatitude();
        mCurrentLocation.getLongitude();

        // Removing updates right after the first fix means only one fix is taken per connection.
        if (mGoogleApiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

}
