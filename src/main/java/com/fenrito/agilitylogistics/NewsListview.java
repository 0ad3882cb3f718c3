/*
 * Shows news posts for the categories the user selected, keeping the latest posts response cached
 * as posts.xml in the app's databases directory. On each resume, if that file exists, the cached
 * list is shown at once and LoadXML is started for a refresh when a network is connected; without
 * the file, LoadXML starts directly. LoadXML fills the category tables from the server on first
 * launch. A worker thread then reads the selected category ids, requests the posts, writes a
 * response that has rows to the cache and parses it into mPosts_List. The worker signals handler
 * on the main thread, which dismisses the loading dialog, clears the first-launch flag, and then
 * either reports the error held in Exception and bFlag or rebinds the list.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.agilitylogistics.datalayer.XMLfunctions;
import com.fenrito.agilitylogistics.interfacelayer.posts_list;
import com.fenrito.agilitylogistics.util.Constants;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class NewsListview extends Activity {
    /**
     * xml holds the last posts response or the placeholder the handler builds. Exception holds the
     * error text taken from a response's Exception element, which the handler matches against
     * fixed names; a value it does not list shows no toast. Both are written by the worker thread
     * and read by handler.
     */
    String xml="", Exception;
    ListView lv;
    /**
     * Set to 1 by the worker when a response carries no posts; the handler takes the error path
     * once and resets it to 0.
     */
    int bFlag = 0;
    ImageView imageview_next;
    AlertDialog dialog;
    /**
     * Replaced as a whole by UpdatePostsList after a full parse; the adapter and the item click
     * listener both index this same list, so a row position maps directly to its post.
     */
    private ArrayList<posts_list> mPosts_List;
    private Context mContext;
    Button home, settings;
    DBAdapter dbAdapter;
    String SelectedCategories = "";
    /**
     * FILE_PATH is rebuilt from the package name by each method that touches the cache file,
     * before that method reads it.
     */
    private static String FILE_NAME = "posts.xml";
    private static String FILE_PATH = "";

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper and handleMessage runs on the UI thread; the worker sends empty
     * messages, and all data reaches here through the activity fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only a first launch or a cached list shows the loading dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            // The NewsListLoad flag defaults to true and is cleared on the first message, so later
            // LoadXML runs neither show the loading dialog nor reload the categories.
            SharedPreferences settings = mContext.getSharedPreferences("com.fenrito.agilitylogistics.ids", Context.MODE_PRIVATE);
            boolean FirstLaunch = settings.getBoolean("NewsListLoad", true);
            if (FirstLaunch) {
                dialog.dismiss();
                SharedPreferences.Editor editor = mContext.getSharedPreferences("com.fenrito.agilitylogistics.ids", Context.MODE_PRIVATE).edit();
                editor.putBoolean("NewsListLoad", false);
                editor.apply();
            }

            try {
                // Error path: the worker found no NewDataSet or no Table1 rows in the response.
                if (bFlag == 1) {
                    bFlag = 0;
                    if (Exception.equals("UnsupportedEncodingException")) {
                        Toast.makeText(getApplicationContext(), "Bad URL.", Toast.LENGTH_LONG).show();
                    } else if (Exception.equals("MalformedURLException")) {
                        Toast.makeText(getApplicationContext(), "Bad URL.", Toast.LENGTH_LONG).show();
                    } else if (Exception.equals("SocketTimeoutException")) {
                        Toast.makeText(getApplicationContext(), "Server Busy.Try Again Later ", Toast.LENGTH_LONG).show();
                    } else if (Exception.equals("ConnectTimeoutException")) {
                        Toast.makeText(getApplicationContext(), "Internet Connection appears to be Weak/Offline", Toast.LENGTH_LONG).show();
                    } else if (Exception.equals("IOException")) {
                        Toast.makeText(getApplicationContext(), "Internet Connection appears to be Weak/Offline", Toast.LENGTH_LONG).show();
                    } else if (Exception.equals("No Data")) {
                        Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_LONG).show();
                    }

                    // GetSelectedCategories returns its untouched empty literal when no rows
                    // match, so this identity test holds exactly when nothing is selected. A
                    // one-row placeholder with sno and id 0 and the title No post(s) found is then
                    // cached and shown, and the dialog sends the user to CategoryListview.
                    if (SelectedCategories == "") {
                        xml = "<?xml version='1.0' encoding='UTF-8'?>";
                        xml = xml + "<NewDataSet>";
                        xml = xml + "<Table1>";
                        xml = xml + "<sno>" + 0 + "</sno>";
                        xml = xml + "<id>" + 0 + "</id>";
                        xml = xml + "<post_date>" + "" + "</post_date>";
                        xml = xml + "<post_content>" + "" + "</post_content>";
                        xml = xml + "<post_title>" + "No post(s) found" + "</post_title>";
                        xml = xml + "<post_category>" + "" + "</post_category>";
                        xml = xml + "</Table1>";
                        xml = xml + "</NewDataSet>";
                        try {
                            // Written to the cache so that UpdatePostsList below and the next
                            // resume read the placeholder; a write failure is ignored.
                            CreateXMLFile(xml);
                        } catch (Exception e) {
                        }
                        DialogActivity.showDialogOnclick(mContext, "Choose at least one category on the news settings page",

                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(mContext, CategoryListview.class);
                                        intent.putExtra("CategoryListview", "");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                });
                    }
                    // UpdatePostsList reads the cache file rather than this document. Error
                    // responses are not written to the cache, so when categories are selected the
                    // list keeps the last cached posts.
                    Document doc = XMLfunctions.XMLfromString(xml);
                    UpdatePostsList(doc);
                    ReloadData();
                } else {
                    // Success path: the worker already parsed the new cache into mPosts_List, so
                    // only the adapter is rebuilt.
                    ReloadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds the views and wires three navigations; loading is left to onResume, so it repeats each
     * time the activity returns to the front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_view);
        mContext = this;
        dbAdapter = DBAdapter.getDBAdapterInstance(this);
        settings = (Button) findViewById(R.id.settings);
        lv = (ListView) findViewById(R.id.lv_posttile);
        home = (Button) findViewById(R.id.home);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView,
                                    int position, long id) {
                // The tapped post's fields travel as extras; TOTAL POST COUNT is the size of the
                // list currently bound.
                posts_list post = mPosts_List.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("SNO", post.get_sno());
                bundle.putString("POST TITLE", post.get_post_title());
                bundle.putString("POST CONTENT", post.get_post_content());
                bundle.putString("POST DATE", post.get_post_date());
                bundle.putString("POST CATEGORIES", post.get_post_categories());
                bundle.putInt("TOTAL POST COUNT", mPosts_List.size());
                Intent intent = new Intent(mContext, NewsContent.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // With CLEAR_TOP, activities above an existing MainActivity in the task are
                // removed, and this one finishes after starting it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CategoryListview.class);
                intent.putExtra("CategoryListview", "");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * With a cache file, the loading dialog is shown here and LoadData refreshes; without one,
     * LoadXML does the first load and shows the dialog itself only on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (XMLFileExist()) {
            try {
                // The handler dismisses this dialog when the worker reports back; an exception
                // from LoadData's setup shows its message in a toast instead.
                dialog = new SpotsDialog(mContext, R.style.Custom);
                dialog.show();
                LoadData();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            new LoadXML().execute();
        }
    }

    /**
     * Returns the category_ref_id values of the current selection as a comma list: fully checked
     * parents and subcategories (partially checked ones are left out) plus every selected
     * sub-subcategory. For parent 4, subcategory 7 and sub-subcategory 12, the loops build 4,7,12,
     * with a trailing comma, and the cut below gives 4,7,12. The worker opens the database around
     * this call.
     */
    public String GetSelectedCategories() {
        ArrayList<ArrayList<String>> ParentCategories = dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbcategory where selected=1 and Partiallychecked=0;", null);
        String id = "";
        for (int i = 0; i < ParentCategories.size(); i++) {
            id += ParentCategories.get(i).get(0) + ",";
        }

        ArrayList<ArrayList<String>> Childs = dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbsubcategory where selected=1 and Partiallychecked=0;", null);
        for (int i = 0; i < Childs.size(); i++) {
            id += Childs.get(i).get(0) + ",";
        }

        Childs = dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbsubsubcategory where selected=1;", null);
        for (int i = 0; i < Childs.size(); i++) {
            id += Childs.get(i).get(0) + ",";
        }
        // The length check keeps substring from running on an empty string when no rows matched.
        if (id.length() > 0) {
            id = id.substring(0, id.length() - 1);
        }
        return id;
    }

    /**
     * Checks for posts.xml under /data/data/<package>/databases/, the same path that CreateXMLFile
     * writes and UpdatePostsList reads.
     */
    private boolean XMLFileExist() {
        FILE_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName() + "/databases/";
        String multiFile = FILE_PATH + FILE_NAME;
        File file = new File(multiFile);
        return file.exists();
    }

    /**
     * readLine drops the line breaks, so the lines are joined with nothing between them. Any read
     * error, including a missing file, returns whatever was read so far, which is empty when the
     * file is missing.
     */
    public String convertXMLFileToString() {
        StringBuffer fileData = new StringBuffer();
        try {
            FILE_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName() + "/databases/";
            String multiFile = FILE_PATH + FILE_NAME;
            BufferedReader reader = new BufferedReader(new FileReader(multiFile));
            String line;
            while ((line = reader.readLine()) != null) {
                fileData.append(line);
            }
            reader.close();
        } catch (Exception e) {
        }
        return fileData.toString();
    }

    /**
     * Overwrites the cache with the given text, copying its default-charset bytes through a
     * 1024-byte buffer. FileOutputStream fails if the databases directory does not exist, and each
     * caller catches and ignores the exception.
     */
    private void CreateXMLFile(String xmlTemp) throws IOException {
        FILE_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName() + "/databases/";
        InputStream is = new ByteArrayInputStream(xmlTemp.getBytes());
        String multiFile = FILE_PATH + FILE_NAME;
        OutputStream out;

        out = new FileOutputStream(multiFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        is.close();
    }

    // Parses the cached posts file; the document argument is not read.
    private void UpdatePostsList(Document doc) {
        FILE_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName() + "/databases/";
        String filePath = FILE_PATH + FILE_NAME;
        // A null encoding in setInput lets the pull parser determine the encoding itself, for
        // example from the XML declaration.
        XmlPullParser parser = Xml.newPullParser();
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ArrayList<posts_list> posts = null;
            parser.setInput(fis, null);

            int eventType = parser.getEventType();
            posts_list post = null;
            boolean done = false;
            // The loop stops at the end of the document or at the closing NewDataSet tag,
            // whichever comes first.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        posts = new ArrayList<posts_list>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Table1 opens a new post; field tags seen before the first Table1 are
                        // skipped because post is still null.
                        if (name.equalsIgnoreCase("Table1")) {
                            post = new posts_list();
                        } else if (post != null) {
                            // sno is tested by its own if, outside the else-if chain below, and no
                            // later branch matches that name. nextText moves the parser to the
                            // field's end tag. A non-numeric sno or id throws and abandons the
                            // whole parse.
                            if (name.equalsIgnoreCase("sno")) {
                                post.sno = Integer.parseInt(parser.nextText());
                            }
                            if (name.equalsIgnoreCase("id")) {
                                post.id = Integer.parseInt(parser.nextText());
                            } else if (name.equalsIgnoreCase("post_title")) {
                                post.post_title = parser.nextText();
                            } else if (name.equalsIgnoreCase("post_content")) {
                                post.post_content = parser.nextText();
                            } else if (name.equalsIgnoreCase("post_date")) {
                                post.post_date = parser.nextText();
                            } else if (name.equalsIgnoreCase("post_category")) {
                                post.post_categories = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // A post is added when its Table1 closes, so a row missing some field tags
                        // is still added; the fields without a tag keep whatever posts_list starts
                        // them with.
                        if (name.equalsIgnoreCase("Table1") && post != null) {
                            posts.add(post);
                        } else if (name.equalsIgnoreCase("NewDataSet")) {
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
            fis.close();
            // mPosts_List is replaced only after the parse finishes. On any exception, including a
            // missing file, the previous list stays in place.
            mPosts_List = posts;
        } catch (Exception e) {
        }
    }

    private void dbAdapter_Close() {
        if (dbAdapter != null) {
            dbAdapter.close();
        }
    }

    /**
     * Shows the cached posts at once, then starts LoadXML when a network is connected so the list
     * is refreshed in place; when offline, a dialog reports it and the cached list stays.
     */
    private void LoadData() {
        try {
            Document doc = XMLfunctions.XMLfromString(convertXMLFileToString());
            UpdatePostsList(doc);
            ReloadData();
            if (isOnline()) {
                new LoadXML().execute();
            } else {
                DialogActivity.showDialog(mContext, "WiFi / 3G switched off");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ReloadData() {
        try {
            lv = (ListView) findViewById(R.id.lv_posttile);
            // Builds a new adapter each time rather than notifying the old one, because
            // UpdatePostsList replaces the list object instead of changing it.
            ListAdapter myAdapter = new ListAdapter(NewsListview.this, R.id.lv_posttile, mPosts_List);
            lv.setAdapter(myAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getActiveNetworkInfo gives null when no network is active, which counts as offline; a
     * network that is still connecting is not CONNECTED, so it also returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Runs on LoadXML's background thread on first launch. A response with a root element is saved
     * to the category tables; otherwise the Exception element's text, or No Records. when there is
     * not exactly one such element, is kept in Exception.
     */
    private void LoadCategoryList() {
        try {
            xml = XMLfunctions.getXML("GetCategoriesList", "");
            try {
                CreateXMLFile(xml);
            } catch (Exception e) {
            }
            Document doc = XMLfunctions.XMLfromString(xml);

            NodeList nodes = doc.getElementsByTagName("root");
            if (nodes.getLength() == 0) {
                nodes = doc.getElementsByTagName("Exception");
                if (nodes.getLength() == 1) {
                    Element e = (Element) nodes.item(0);
                    Exception = XMLfunctions.getValue(e, "Exception").trim();
                } else {
                    Exception = "No Records.";
                }
            } else {
                SaveCategoryList(doc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every category, its subcategory elements and their subsubcategory elements into
     * three tables, with each row selected and not partially checked, so a first launch starts
     * with everything chosen. haschild records whether the element has nested children.
     */
    private void SaveCategoryList(Document doc) {
        try {
            dbAdapter.openDataBase();
            Element e;
            NodeList categories = doc.getElementsByTagName("category");
            // One ContentValues object is reused and cleared after each insert, so columns from
            // one table do not carry into the next table's row.
            ContentValues cValues = new ContentValues();
            for (int i = 0; i < categories.getLength(); i++) {
                e = (Element) categories.item(i);
                // getAttribute gives an empty string for a missing attribute, and parseInt of that
                // throws NumberFormatException, which ends the save at the catch below; rows
                // already inserted are kept and the database is not closed.
                Integer i_CategoryId = Integer.parseInt(e.getAttribute("id"));
                cValues.put("id", i_CategoryId);
                cValues.put("category", e.getAttribute("name"));
                cValues.put("category_ref_id", Integer.parseInt(e.getAttribute("category_ref_id")));
                cValues.put("selected", 1);
                cValues.put("url", "");
                // getElementsByTagName searches all descendants, so subcategory elements count at
                // any depth below the category.
                NodeList subCategories = e.getElementsByTagName("subcategory");
                if (subCategories.getLength() > 0) {
                    cValues.put("haschild", 1);

                } else {
                    cValues.put("haschild", 0);
                }
                cValues.put("Partiallychecked", 0);
                Long l_Categoryid = dbAdapter.insertRecordsInDB("tbCategory", null, cValues);
                // An id of 0 from insertRecordsInDB is taken as failure: a toast is shown and the
                // method returns without closing the database.
                if (l_Categoryid == 0) {
                    Toast.makeText(getApplicationContext(), "Error in category addition.", Toast.LENGTH_LONG).show();
                    return;
                }

                cValues.clear();
                subCategories = e.getElementsByTagName("subcategory");
                if (subCategories.getLength() > 0) {
                    for (int j = 0; j < subCategories.getLength(); j++) {
                        // e now points at the subcategory; the outer loop reassigns it from
                        // categories on its next pass.
                        e = (Element) subCategories.item(j);
                        Integer i_SubCategoryId = Integer.parseInt(e.getAttribute("id"));
                        cValues.put("id", i_SubCategoryId);
                        cValues.put("subcategory", e.getAttribute("name"));
                        cValues.put("categoryid", i_CategoryId);
                        cValues.put("category_ref_id", Integer.parseInt(e.getAttribute("category_ref_id")));
                        cValues.put("selected", 1);
                        cValues.put("url", "");
                        cValues.put("AllchildsSelected", 0);
                        NodeList subSubCategories = e.getElementsByTagName("subsubcategory");
                        if (subSubCategories.getLength() > 0) {
                            cValues.put("haschild", 1);

                        } else {
                            cValues.put("haschild", 0);
                        }
                        cValues.put("Partiallychecked", 0);
                        l_Categoryid = dbAdapter.insertRecordsInDB("tbSubCategory", null, cValues);
                        if (l_Categoryid == 0) {
                            Toast.makeText(getApplicationContext(), "Error in category addition.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        cValues.clear();
                        subSubCategories = e.getElementsByTagName("subsubcategory");
                        if (subSubCategories.getLength() > 0) {
                            for (int k = 0; k < subSubCategories.getLength(); k++) {
                                e = (Element) subSubCategories.item(k);

                                cValues.put("id", Integer.parseInt(e.getAttribute("id")));
                                cValues.put("subsubcategory", e.getAttribute("name"));
                                cValues.put("categoryid", i_CategoryId);
                                // Each subsubcategory row stores both its category id and its
                                // subcategory id.
                                cValues.put("subcategoryid", i_SubCategoryId);
                                cValues.put("category_ref_id", Integer.parseInt(e.getAttribute("category_ref_id")));
                                cValues.put("selected", 1);
                                cValues.put("url", "");
                                l_Categoryid = dbAdapter.insertRecordsInDB("tbSubSubCategory", null, cValues);
                                if (l_Categoryid == 0) {
                                    Toast.makeText(getApplicationContext(), "Error in category addition.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                cValues.clear();
                            }
                        }
                    }

                }
            }
            dbAdapter_Close();
        } catch (NumberFormatException | SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device_id and firebase token values from the default preferences with the current
     * category selection. Any failure is ignored, and the task always returns null.
     */
    private class UpdateDeviceDetails extends AsyncTask<String, Void, String> {
        /**
         * Shadows the activity's xml field, so the device response does not replace the posts
         * response.
         */
        String xml = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The device_id and token preferences fall back to empty strings when they are
                // unset.
                xml = XMLfunctions.UpdateDeviceDetails("UPDATE_DEVICE_CATEGORY", mPrefs.getString("device_id", ""), mPrefs.getString(Constants.FIREBASE_TOKEN, ""), new CommonFunctions().Get_Selected_PartiallySelected_Categories());
                Document doc = XMLfunctions.XMLfromString(xml);
                NodeList nodes = doc.getElementsByTagName("UpdateDeviceDetails_AndroidResponse");

                if (nodes.getLength() != 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    private class LoadXML extends AsyncTask<Context, Integer, String> {
        /**
         * Read on the main thread in onPreExecute, then used by doInBackground and onPostExecute
         * of the same run.
         */
        boolean FirstLaunch;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SharedPreferences settings = mContext.getSharedPreferences("com.fenrito.agilitylogistics.ids", Context.MODE_PRIVATE);
            FirstLaunch = settings.getBoolean("NewsListLoad", true);
            // On first launch this shows the loading dialog that the handler dismisses. The
            // category tables are then refreshed off the main thread in doInBackground, and the
            // device update starts once they are saved, in onPostExecute.
            if (FirstLaunch) {
                dialog = new SpotsDialog(mContext, R.style.Custom);
                dialog.show();
            }
        }


        @Override
        protected String doInBackground(Context... context) {
            if (FirstLaunch) {
                LoadCategoryList();
            }
            // The posts request runs on a separate thread and doInBackground returns once it is
            // started, so onPostExecute carries no result. Results reach the UI only through
            // handler messages, which run on the main thread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // The database is opened and closed on this worker thread, around the read of
                    // the selection.
                    dbAdapter.openDataBase();
                    SelectedCategories = GetSelectedCategories();
                    dbAdapter.close();
                    // The comma list of selected category_ref_id values is passed as the request
                    // argument.
                    xml = XMLfunctions.getXML("GetPostsList", SelectedCategories);
                    Document doc = XMLfunctions.XMLfromString(xml);
                    // A response that does not parse skips straight to the final message below.
                    if (doc != null) {
                        NodeList nodes = doc.getElementsByTagName("NewDataSet");
                        // No NewDataSet means an error response. Its Exception text, or No
                        // Records. when there is not exactly one Exception element, is kept for
                        // the handler.
                        if (nodes.getLength() == 0) {
                            bFlag = 1;
                            nodes = doc.getElementsByTagName("Exception");
                            if (nodes.getLength() == 1) {
                                Element e = (Element) nodes.item(0);
                                Exception = XMLfunctions.getValue(e, "Exception").trim();
                                Log.i("Excep", Exception);
                            } else {
                                Exception = "No Records.";
                                Log.i("Excep", Exception);
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            nodes = doc.getElementsByTagName("Table1");
                            // A NewDataSet without Table1 rows is also treated as no records.
                            if (nodes.getLength() == 0) {
                                bFlag = 1;
                                Exception = "No Records.";
                                handler.sendEmptyMessage(0);
                            } else {
                                try {
                                    // A response is cached only when it has rows, and it is then
                                    // parsed back from the file into mPosts_List here, before the
                                    // handler rebinds.
                                    CreateXMLFile(xml);
                                } catch (Exception e) {
                                }
                                UpdatePostsList(doc);
                            }
                        }
                    }
                    // A message is sent whatever the response, so the error paths above post
                    // twice. The second handler run sees bFlag already reset to 0 and only
                    // rebinds the list. When the response does not parse, this one message
                    // closes the loading dialog and keeps the list shown.
                    handler.sendEmptyMessage(0);
                }
            });
            t.start();
            // The empty result is only passed on to onPostExecute, which does not read it.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The device details are sent only on the first launch.
            if (FirstLaunch) {
                new UpdateDeviceDetails().execute();
            }
        }
    }

    /**
     * Binds each post's id and title into news_view_item rows for the ListView.
     */
    private class ListAdapter extends ArrayAdapter<posts_list> {
        private ArrayList<posts_list> mList;

        ListAdapter(Context context, int resourceId,
                    ArrayList<posts_list> posts) {
            super(context, resourceId, posts);
            mList = posts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                // convertView is a recycled row from the ListView; a new row is inflated only when
                // none is passed.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.news_view_item, null);
                }
                posts_list post = mList.get(position);

                if (post != null) {
                    TextView lbl_id = (TextView) v.findViewById(R.id.lbl_id);
                    TextView lbl_DistName = (TextView) v.findViewById(R.id.lbl_posttitle);

                    lbl_id.setText(post.get_id().toString());
                    lbl_DistName.setText(post.get_post_title());
                    imageview_next = (ImageView) v.findViewById(R.id.imageview_next);
                    // id 0 marks the placeholder row built in handler, whose arrow is hidden
                    // because it is not a real post.
                    if (post.get_id() == 0) {
                        imageview_next.setVisibility(View.INVISIBLE);
                    }

                }
            } catch (Exception e) {
            }

            // Any error while filling the row is ignored, and the row is returned as far as it was
            // filled.
            return v;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only requests a collection, which the runtime may ignore.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Finishes with the right-slide animation, the reverse of the left push used when opening
        // activities from here.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
