/*
 * Shows the top level of a three-level category tree as a tappable list and keeps each row's
 * selection in three database tables: tbCategory, tbSubCategory and tbSubSubCategory. When
 * feedurl.xml is absent, it downloads the tree as XML on a worker thread, saves the text to that
 * file and writes the rows, and a Handler then brings control back to the main thread to reload
 * the list and toast failures. When the refreshsettings preference is set, it captures the
 * selected reference ids, downloads the tree again, rewrites the rows and re-applies those ids.
 * Taps write selection changes straight to the database, and each onPause posts the device's
 * category ids to the service in the background.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.agilitylogistics.datalayer.XMLfunctions;
import com.fenrito.agilitylogistics.interfacelayer.category_list;
import com.fenrito.agilitylogistics.util.Constants;
import com.google.analytics.tracking.android.EasyTracker;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoryListview extends Activity {

	TextView lblname;
	ListView lv;
	ImageView image;
	Button back;
	Button selectall,unselectall;
	/**
	 * Filled by the adapter and the tap handlers with the ids of rows set fully selected, and
	 * trimmed when a row is cleared.
	 */
	ArrayList<Integer> arrSelected;
	Bundle bundle;
	private ArrayList<category_list> mCategory_List;
	private Context mContext;
	DBAdapter dbAdapter;
	/**
	 * Last downloaded response text, written by the worker threads in LoadXML and refresh before
	 * it is parsed and saved to file.
	 */
	String xml;
	/**
	 * Set to 1 by the LoadXML worker when the response has no root element, then read and reset to
	 * 0 by handler on the main thread.
	 */
	int bFlag=0;
	/**
	 * Failure text taken from the response's Exception element, or "No Data" when there is not
	 * exactly one such element; handler matches it against fixed names to pick a toast.
	 */
	String Exception; 
	/**
	 * Rebuilt from the package name by XMLFileExist and CreateXMLFile before each use, so its
	 * empty start value never reaches a path.
	 */
	private static String FILE_PATH="";
	private static String FILE_NAME="feedurl.xml";
	/**
	 * Progress dialog shared by LoadXML, refresh and the upload task; each creates a new one, and
	 * the handlers and onPostExecute dismiss whichever was assigned last.
	 */
	AlertDialog dialog;
	boolean bunselectall=false;
	boolean refresh=false;
	/**
	 * Comma-separated category_ref_id values of fully selected rows in all three tables, filled by
	 * Get_Selected_PartiallySelected_Categories before a refresh and read by
	 * Update_Selected_PartiallySelected_Categories after it.
	 */
	private String SelectedCategories="";
	/**
	 * The same kind of list for partially checked rows, drawn only from tbcategory and
	 * tbsubcategory.
	 */
	private String PartiallySelectedCategories="";
	/**
	 * Name of the private preferences file that holds the refreshsettings flag read in onCreate.
	 */
	public static final String PREFS_NAME = "PrefsFile";

	/**
	 * Created on the main thread, so handleMessage can touch views. Only when bFlag is set does it
	 * map the Exception text to a toast, and it resets bFlag so a later message does not repeat
	 * the toast. Text that matches no branch shows nothing. The list is reloaded, so categories
	 * that the download saved show.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			dialog.dismiss();
			ReLoadData();
			if(bFlag==1)
			{
				bFlag=0;
				if(Exception.equals("UnsupportedEncodingException"))
					Toast.makeText(getApplicationContext(),"Bad URL.",Toast.LENGTH_LONG).show();
				else if(Exception.equals("MalformedURLException"))
					Toast.makeText(getApplicationContext(),"Bad URL.",Toast.LENGTH_LONG).show();
				else if(Exception.equals("SocketTimeoutException"))
					Toast.makeText(getApplicationContext(),"Server Busy.Try Again Later ",Toast.LENGTH_LONG).show();
				else if(Exception.equals("ConnectTimeoutException"))
					Toast.makeText(getApplicationContext(),"Internet Connection appears to be Weak/Offline",Toast.LENGTH_LONG).show();
				else if(Exception.equals("IOException"))
					Toast.makeText(getApplicationContext(),"Internet Connection appears to be Weak/Offline",Toast.LENGTH_LONG).show();
				else if(Exception.equals("No Data"))
					Toast.makeText(getApplicationContext(),"No Records",Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Posted by refresh() once the new rows are saved and the old selections re-applied, or once
	 * the download has failed.
	 */
	private Handler refreshhandler=new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			dialog.dismiss();
			ReLoadData();
		}
	};

	/**
	 * Wires the buttons, then branches on whether feedurl.xml exists. If it does, the list is
	 * built at once from stored rows, with a refresh when the preference asks for one. If not, the
	 * tree is downloaded when online, or an offline dialog is shown. The file's presence is the
	 * only test this screen uses for whether rows were ever saved.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_list_view);
		dbAdapter 					= DBAdapter.getDBAdapterInstance(this);
		mContext 				= this;
		back 					= (Button)findViewById(R.id.btn_back);
		selectall 				= (Button)findViewById(R.id.buttonswitch01);
		lv 						= (ListView)findViewById(R.id.lv_category);
		unselectall				= (Button)findViewById(R.id.buttonswitch02);
		
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	
		selectall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getselectall();
			}
		});

		unselectall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					bunselectall=true;
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// Clearing every row is confirmed first; Yes runs UnSelectAllCategories, while
					// No only closes the dialog and leaves the tables unchanged.
					builder.setMessage("This action will reset all your existing settings.Do you want to continue?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int id) {
							UnSelectAllCategories();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int id) {
							dialog2.cancel();
							return;
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		

		
		// Recreated on each onCreate, so it starts empty and is refilled as getView draws fully
		// selected rows.
		arrSelected = new  ArrayList<Integer>();
		if(XMLFileExist())
		{
			mCategory_List              		= getCategoryList();
			lv.setAdapter(new ListAdapter (this, R.id.lv_category, mCategory_List));
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// This flag is cleared only after a refresh has started while online. Offline, it
			// stays set, so the next onCreate captures and retries again.
			boolean refreshsettings = settings.getBoolean("refreshsettings", false);
			
			if(refreshsettings)
			{
				// Selections are captured here, and refresh() empties the three tables only once
				// a new tree has arrived. It reinserts the rows and then re-applies the captured
				// category_ref_id lists to them.
				Get_Selected_PartiallySelected_Categories();
				if(!isOnline())
					DialogActivity.showDialog(mContext, "WiFi / 3G switched off");
				else
				{
					refresh();
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("refreshsettings", false);
					editor.apply();
				}
			}
			
		
		}
		else
		{
			// With no saved file and no network, nothing is downloaded on this launch.
			if(!isOnline())
				DialogActivity.showDialog(mContext, "WiFi / 3G switched off");
			else
				LoadXML();
		}
		
	}
	
	/**
	 * Marks every row in all three tables selected and clears Partiallychecked on the first two; a
	 * null where clause makes each update cover the whole table. The sub-sub table gets only the
	 * selected column. The list is then rebuilt from the database so every image turns to the
	 * selected colour.
	 */
	public void getselectall()
	{
		dbAdapter.openDataBase();
		ContentValues values=new ContentValues();
		values.put("selected",1);
		values.put("Partiallychecked",0);
		dbAdapter.updateRecordsInDB("tbCategory",values, null, null);
		values.clear();
		values.put("selected",1);
		values.put("Partiallychecked",0);
		dbAdapter.updateRecordsInDB("tbSubCategory",values, null, null);
		values.clear();
		values.put("selected",1);
		dbAdapter.updateRecordsInDB("tbSubSubCategory",values, null, null);
		values.clear();
		dbAdapter.close();
		ReLoadData();
	}
	
	/**
	 * Mirror of getselectall with selected and Partiallychecked set to 0, reached only through the
	 * confirm dialog's Yes button.
	 */
	private void UnSelectAllCategories()
	{
		dbAdapter.openDataBase();
		ContentValues values=new ContentValues();
		values.put("selected",0);
		values.put("Partiallychecked",0);
		dbAdapter.updateRecordsInDB("tbCategory",values, null, null);
		values.clear();
		values.put("selected",0);
		values.put("Partiallychecked",0);
		dbAdapter.updateRecordsInDB("tbSubCategory",values, null, null);
		values.clear();
		values.put("selected",0);
		dbAdapter.updateRecordsInDB("tbSubSubCategory",values, null, null);
		values.clear();
		dbAdapter.close();
		ReLoadData();
	}
	
	/**
	 * Reads every tbcategory row and maps columns by their position in the SELECT: 0
	 * category_ref_id, 1 haschild, 2 selected, 3 id, 4 Category, 5 URL, 6 partiallychecked. Fields
	 * are set in that order, so if one value fails to parse, for example an empty haschild, the
	 * fields after it keep their defaults and the object is still added. The database is opened
	 * and closed around the read.
	 */
	public ArrayList<category_list> getCategoryList()
	{
		dbAdapter.openDataBase();
		ArrayList<ArrayList<String>> results=dbAdapter.selectRecordsFromDBList("SELECT category_ref_id,haschild,selected,id,Category,URL,partiallychecked FROM tbcategory;", null);
		ArrayList<category_list> mArraylist = new ArrayList<category_list>();
		ArrayList<String> list;
		for (int i=0;i<results.size();i++) 
		{
			list=results.get(i);
			category_list obj=new category_list();
			try
			{
				obj.category_ref_id = Integer.parseInt(list.get(0));
				obj.haschild = Integer.parseInt(list.get(1));
				obj.selected = Integer.parseInt(list.get(2));
				obj.id = Integer.parseInt(list.get(3));
				obj.Category = list.get(4);
				obj.URL = list.get(5);
				obj.Partiallychecked = Integer.parseInt(list.get(6));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			mArraylist.add(obj);
		}
		dbAdapter.close();
		return mArraylist;
	}
	
	/**
	 * Marks one category and all its descendants selected by matching id on tbCategory and
	 * CategoryId on the two child tables; for id 7 the clauses are id=7 and CategoryId=7. Clearing
	 * Partiallychecked lets getView draw the row as fully selected rather than partial. Errors are
	 * printed and swallowed.
	 */
	private void CheckChildsforCategory(Integer mCategoryID)
	{
		try
		{
			dbAdapter.openDataBase();
			ContentValues values=new ContentValues();
			values.put("selected",1);
			values.put("Partiallychecked",0);
			dbAdapter.updateRecordsInDB("tbCategory",values, "id=" + mCategoryID, null);
			values.clear();
			values.put("selected",1);
			values.put("Partiallychecked",0);
			dbAdapter.updateRecordsInDB("tbSubCategory",values, "CategoryId=" + mCategoryID, null);
			values.clear();
			values.put("selected",1);
			dbAdapter.updateRecordsInDB("tbSubSubCategory",values, "CategoryId=" + mCategoryID, null);
			dbAdapter.close();
			values.clear();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same matching as CheckChildsforCategory, with selected and Partiallychecked set to 0 so that
	 * getView draws the row as unselected.
	 */
	private void UnCheckChildsforCategory(Integer mCategoryID)
	{
		try
		{
			dbAdapter.openDataBase();
			ContentValues values=new ContentValues();
			values.put("selected",0);
			values.put("Partiallychecked",0);
			dbAdapter.updateRecordsInDB("tbCategory",values, "id=" + mCategoryID, null);
			values.clear();
			values.put("selected",0);
			values.put("Partiallychecked",0);
			dbAdapter.updateRecordsInDB("tbSubCategory",values, "CategoryId=" + mCategoryID, null);
			values.clear();
			values.put("selected",0);
			dbAdapter.updateRecordsInDB("tbSubSubCategory",values, "CategoryId=" + mCategoryID, null);
			dbAdapter.close();
			values.clear();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	


	/**
	 * Re-reads tbcategory and attaches a fresh adapter instead of updating the old one, so any
	 * change written to the database shows. It is called after bulk changes, from both handlers
	 * and from onStart.
	 */
	private void ReLoadData()
	{
		try
		{
			mCategory_List              			= getCategoryList();
			lv 										= (ListView)findViewById(R.id.lv_category);
			lv.setAdapter(new ListAdapter (this, R.id.lv_category, mCategory_List));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

	/**
	 * Shows a progress dialog and fetches the tree on a new thread, which keeps the network call
	 * off the main thread. A response without a root element counts as a failure: bFlag and
	 * Exception are set for handler to report. Otherwise the text is saved to feedurl.xml and
	 * parsed into rows. Either way, messages to handler dismiss the dialog and reload the list on
	 * the main thread.
	 */
	public void LoadXML()
	{
		dialog = new SpotsDialog(mContext,R.style.Custom);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				xml=XMLfunctions.getXML("GetCategoriesList","");
				Document doc = XMLfunctions.XMLfromString(xml);
				// A reply with no root element but one Exception element yields that element's
				// trimmed text; with no Exception element, or more than one, the text is "No
				// Data".
				if(doc.getElementsByTagName("root").getLength() == 0)
				{
					bFlag = 1;
					NodeList nodes = doc.getElementsByTagName("Exception");
					if(nodes.getLength()==1)
					{
						Element e = (Element)nodes.item(0);
						Exception = XMLfunctions.getValue(e, "Exception").trim();
					}
					else
						Exception = "No Data";
					handler.sendEmptyMessage(0);
				}
				else
				{
					// Only a tree is saved to feedurl.xml, and write errors are ignored, so later
					// launches skip the download once the file is written.
					try
					{
						CreateXMLFile(xml);
					}
					catch(Exception ex)
					{

					}
					SaveCategoryList(doc);
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Looks for feedurl.xml in the app's databases directory, which is built from the package
	 * name. onCreate uses the answer to choose between showing stored rows and downloading.
	 */
	private boolean XMLFileExist()
	{
		FILE_PATH = "/data/data/"+ getApplicationContext().getPackageName() +"/databases/";
		String path=FILE_PATH+FILE_NAME;
		File file = new File(path);
		if(file.exists())
			return true;
		
		return false;
	}
	
	/**
	 * Writes the response text to feedurl.xml, replacing any earlier file, by copying its bytes in
	 * the platform default charset through a 1024-byte buffer. read returns -1 at the end, which
	 * stops the loop. An IOException goes to the caller, and both callers ignore it.
	 */
	private void CreateXMLFile(String xml) throws IOException

	{
		FILE_PATH="/data/data/"+ getApplicationContext().getPackageName() +"/databases/";
		InputStream input = new ByteArrayInputStream(xml.getBytes());
		String path=FILE_PATH+FILE_NAME;
		OutputStream output=new FileOutputStream(path);
		int bytesRead=0;
		byte[] buffer=new byte[1024];
		while((bytesRead=input.read(buffer))>0)
		{
			output.write(buffer, 0, bytesRead);
		}
		output.flush();
		output.close();
		input.close();
	}
	
	/**
	 * Walks the parsed tree three levels deep and inserts one row per element, taking id, name and
	 * category_ref_id from its attributes. url is stored empty, and selected and Partiallychecked
	 * as 0, so a fresh save shows nothing selected. haschild is 1 when the element has any element
	 * of the next level inside it, which decides whether the row's arrow shows. For example,
	 * category 3 with two subcategories writes one tbCategory row with haschild 1 and two
	 * tbSubCategory rows with categoryid 3. A missing or non-numeric id attribute makes parseInt
	 * throw.
	 */
	private void SaveCategoryList(Document doc)
	{
		dbAdapter.openDataBase();
		NodeList nodes=doc.getElementsByTagName("category");
		ContentValues cv=new ContentValues();
		int varHasSubcategory=0;
		int varid=0;
		String varName="";
		for (int i=0;i<nodes.getLength();i++) 
		{
			Element node=(Element)nodes.item(i);
			varid=Integer.parseInt(node.getAttribute("id"));
			varName=node.getAttribute("name");
			cv.put("id",varid);
			cv.put("category", varName);
			cv.put("category_ref_id",Integer.parseInt(node.getAttribute("category_ref_id")));
			cv.put("selected",0);
			cv.put("url","");
			// getElementsByTagName matches descendants at any depth, not only direct children.
			NodeList subcategory=node.getElementsByTagName("subcategory");
			if(subcategory.getLength()>0)
				varHasSubcategory=1;
			else
				varHasSubcategory=0;
			cv.put("haschild",varHasSubcategory);
			cv.put("Partiallychecked",0);
			Long insertColumn=dbAdapter.insertRecordsInDB("tbCategory", null, cv);
			// An insert returning 0 shows a toast and stops the whole save, so elements after it
			// are not written.
			if(insertColumn==0)
			{
				Toast.makeText(getApplicationContext(), "Error in category addition.", Toast.LENGTH_LONG).show();
				return;
			}
			cv.clear();
			varHasSubcategory=0;
			// Keeps the parent id, since varid is overwritten inside the subcategory loop.
			int varCategoryId=varid;
			if(subcategory.getLength()>0)
			{
				for (int j=0;j<subcategory.getLength();j++) 
				{
					Element subnode=(Element)subcategory.item(j);
					varid=Integer.parseInt(subnode.getAttribute("id"));
					// Held for the sub-sub rows, whose subcategoryid must name this subcategory
					// after varid moves on.
					int varSubCategoryId=varid;
					varName=subnode.getAttribute("name");
					cv.put("id",varid);
					cv.put("subcategory", varName);
					cv.put("categoryid", varCategoryId);
					cv.put("category_ref_id",Integer.parseInt(subnode.getAttribute("category_ref_id")));
					cv.put("selected",0);
					cv.put("url","");
					cv.put("AllchildsSelected", 0);
					NodeList subsubcategory=subnode.getElementsByTagName("subsubcategory");
					if(subsubcategory.getLength()>0)
						varHasSubcategory=1;
					else
						varHasSubcategory=0;
					cv.put("haschild",varHasSubcategory);
					cv.put("Partiallychecked",0);
					insertColumn=dbAdapter.insertRecordsInDB("tbSubCategory", null, cv);
					if(insertColumn==0)
					{
						Toast.makeText(getApplicationContext(), "Error in sub category addition.", Toast.LENGTH_LONG).show();
						return;
					}
					cv.clear();
					if(subsubcategory.getLength()>0)
					{
						for (int k=0;k<subsubcategory.getLength();k++) 
						{
							Element subsubnode=(Element)subsubcategory.item(k);
							varid=Integer.parseInt(subsubnode.getAttribute("id"));
							varName=subsubnode.getAttribute("name");
							cv.put("id",varid);
							cv.put("subsubcategory", varName);
							cv.put("categoryid", varCategoryId);
							cv.put("subcategoryid", varSubCategoryId);
							cv.put("category_ref_id",Integer.parseInt(subsubnode.getAttribute("category_ref_id")));
							cv.put("selected",0);
							cv.put("url","");
							insertColumn=dbAdapter.insertRecordsInDB("tbSubSubCategory", null, cv);
							if(insertColumn==0)
							{
								Toast.makeText(getApplicationContext(), "Error in sub category addition.", Toast.LENGTH_LONG).show();
								return;
							}
							cv.clear();
						}
					}
				}
			}
		}
		
		dbAdapter_Close();
	}
	
	/**
	 * Builds the two lists that carry selections across a refresh. Each matching row adds its
	 * category_ref_id and a comma, and the final comma is cut off: selected ref ids 5 and 9 give
	 * "5,9", and with nothing selected the string stays empty. Partial states come only from the
	 * first two tables.
	 */
	private void Get_Selected_PartiallySelected_Categories()
	{
		dbAdapter.openDataBase();
		SelectedCategories="";
		PartiallySelectedCategories="";
		ArrayList<ArrayList<String>> results=dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbcategory where selected=1", null);
		ArrayList<String> list;
		for (int i=0;i<results.size();i++) 
		{
			list=results.get(i);
			SelectedCategories = SelectedCategories + list.get(0).toString() + ",";
		}
		
		results=dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbsubcategory where selected=1", null);
		for (int i=0;i<results.size();i++) 
		{
			list=results.get(i);
			SelectedCategories = SelectedCategories + list.get(0).toString() + ",";
		}

		results=dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbsubsubcategory where selected=1;", null);
		for (int i=0;i<results.size();i++) 
		{
			list=results.get(i);
			SelectedCategories = SelectedCategories + list.get(0).toString() + ",";
		}
		
		if(SelectedCategories.length()>0)
			SelectedCategories = SelectedCategories.substring(0,SelectedCategories.length()-1);

		results=dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbcategory where Partiallychecked=1", null);
		for (int i=0;i<results.size();i++) 
		{
			list=results.get(i);
			PartiallySelectedCategories = PartiallySelectedCategories + list.get(0).toString() + ",";
		}
		
		results=dbAdapter.selectRecordsFromDBList("SELECT category_ref_id FROM tbsubcategory where Partiallychecked=1", null);
		for (int i=0;i<results.size();i++) 
		{
			list=results.get(i);
			PartiallySelectedCategories = PartiallySelectedCategories + list.get(0).toString() + ",";
		}

		if(PartiallySelectedCategories.length()>0)
			PartiallySelectedCategories = PartiallySelectedCategories.substring(0,PartiallySelectedCategories.length()-1);

		dbAdapter.close();
	}
	
	/**
	 * Empties all three tables, because a null where clause deletes every row. refresh calls it
	 * only after a new tree has been parsed.
	 */
	private void Delete_Categories()
	{
		dbAdapter.openDataBase();
		dbAdapter.deleteRecordInDB("tbcategory", null, null);
		dbAdapter.deleteRecordInDB("tbsubcategory", null, null);
		dbAdapter.deleteRecordInDB("tbsubsubcategory", null, null);
		dbAdapter.close();
	}
	
	/**
	 * Re-applies the captured lists by setting selected or Partiallychecked to 1 on any row whose
	 * category_ref_id is listed; for "5,9" the clause is category_ref_id in (5,9). Rows not listed
	 * keep the 0 written by SaveCategoryList, and ref ids absent from the new tree match nothing.
	 * The sub-sub table gets only selected.
	 */
	private void Update_Selected_PartiallySelected_Categories()
	{
		dbAdapter.openDataBase();
		ContentValues values=new ContentValues();
		values.put("selected",1);
		dbAdapter.updateRecordsInDB("tbCategory",values, "category_ref_id in(" + SelectedCategories + ")", null);
		values.clear();
		values.put("Partiallychecked",1);
		dbAdapter.updateRecordsInDB("tbCategory",values, "category_ref_id in (" + PartiallySelectedCategories + ")", null);
		values.clear();
		values.put("selected",1);
		dbAdapter.updateRecordsInDB("tbSubCategory",values, "category_ref_id in (" + SelectedCategories + ")", null);
		values.clear();
		values.put("Partiallychecked",1);
		dbAdapter.updateRecordsInDB("tbSubCategory",values, "category_ref_id in (" + PartiallySelectedCategories + ")", null);
		values.clear();
		values.put("selected",1);
		dbAdapter.updateRecordsInDB("tbSubSubCategory",values, "category_ref_id in (" + SelectedCategories + ")", null);
		values.clear();
		dbAdapter.close();
	}
	/**
	 * Draws each category row from the list it was built with. The image colour shows the row's
	 * state and, through the view tag, is also the state the touch listener toggles.
	 */
	private class ListAdapter extends ArrayAdapter<category_list>
	{
		private ArrayList<category_list> mList;
		private ListAdapter(Context context, int textViewResourceId, ArrayList<category_list> list) 
		{
			super(context, textViewResourceId, list);
			mList=list;
		}  

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			image 							= (ImageView)findViewById(R.id.imageview_category);
			lblname  							=(TextView)findViewById(R.id.lbl_name);
			View view = convertView;
			try
			{
				// A recycled row view is reused, and only a missing one is inflated.
				if(view==null)
					view=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_list_view_item, null);
				final category_list mcategory=mList.get(position);
				if(mcategory!=null)
				{
					((TextView)view.findViewById(R.id.lbl_id)).setText(mcategory.get_id().toString());
					// Three states map to colours: selected 0 gives unselect, selected 1 with
					// Partiallychecked 0 gives dialog_color, and Partiallychecked 1 gives
					// orange_dark. A row with selected 0 takes the first branch even when
					// Partiallychecked is 1. The colour goes into the tag as well as the image
					// because the touch listener reads it back.
					if(mcategory.get_selected()==0)
					{
						((ImageView)view.findViewById(R.id.imageview_category)).setTag(R.color.unselect);
						((ImageView)view.findViewById(R.id.imageview_category)).setImageResource(R.color.unselect);
					}
					else if(mcategory.get_selected()==1 && mcategory.get_PartiallyChecked()==0)
					{
						((ImageView)view.findViewById(R.id.imageview_category)).setTag(R.color.dialog_color);
						((ImageView)view.findViewById(R.id.imageview_category)).setImageResource(R.color.dialog_color);
						arrSelected.add(mcategory.get_id());
					}
					else if (mcategory.get_PartiallyChecked()==1)
					{
						((ImageView)view.findViewById(R.id.imageview_category)).setTag(R.color.orange_dark);
						((ImageView)view.findViewById(R.id.imageview_category)).setImageResource(R.color.orange_dark);
					}
					// Taps move through the states by tag: dialog_color goes to unselect and
					// clears the category and its children in the database, while unselect and
					// orange_dark both go to dialog_color and check them all. A partially checked
					// row therefore becomes fully checked on one tap, never cleared. Returning
					// false leaves the event unconsumed.
					view.findViewById(R.id.imageview_category).setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							View imageview = v.findViewById(R.id.imageview_category);
							// the tag holds the colour currently shown for the selection state
							Integer color = (Integer)imageview.getTag();
							// A view with no tag yet becomes 0, which matches no resource id case,
							// so such a touch changes nothing.
							int mColor = color == null?0:color;
							// Each case also sets the row's loaded state, which a tap on the name
							// reads.
							switch (mColor)
							{
							case R.color.dialog_color:
								imageview.setTag(R.color.unselect);
								((ImageView)imageview).setImageResource(R.color.unselect);
								mcategory.selected = 0;
								arrSelected.remove(mcategory.get_id());
								UnCheckChildsforCategory(mcategory.get_id());
								break;
								
							case R.color.unselect:
								imageview.setTag(R.color.dialog_color);
								((ImageView)imageview).setImageResource(R.color.dialog_color);
								mcategory.selected = 1;
								mcategory.Partiallychecked = 0;
								arrSelected.add(mcategory.get_id());
								CheckChildsforCategory(mcategory.get_id());
								break;
							case R.color.orange_dark:
								imageview.setTag(R.color.dialog_color);
								((ImageView)imageview).setImageResource(R.color.dialog_color);
								mcategory.Partiallychecked = 0;
								arrSelected.remove(mcategory.get_id());
								arrSelected.add(mcategory.get_id());
								CheckChildsforCategory(mcategory.get_id());
								break;
							}
							return false;
						}
					});				
					((TextView)view.findViewById(R.id.lbl_name)).setText(mcategory.get_Category().toString());
					((TextView)view.findViewById(R.id.lbl_name)).setOnClickListener(new OnClickListener() {
						// Acts on the loaded fields: a partial row becomes fully checked, a
						// selected row is cleared and an unselected row is checked. The whole list
						// is then rebuilt from the database so the image catches up.
						public void onClick(View v) {
							// selected is compared as text, so only the exact values 1 and 0 take
							// a branch.
							String bch = mcategory.get_selected().toString();
							if(mcategory.get_PartiallyChecked()==1)
							{
							    arrSelected.remove(mcategory.get_id());
								arrSelected.add(mcategory.get_id());
								CheckChildsforCategory(mcategory.get_id());
							}
							else if(bch.equals("1"))
							{
								arrSelected.remove(mcategory.get_id());
								UnCheckChildsforCategory(mcategory.get_id());
							}
							else if(bch.equals("0"))
							{
								arrSelected.add(mcategory.get_id());
								CheckChildsforCategory(mcategory.get_id());
							}
							ReLoadData();
						}
					});
					// The arrow is set INVISIBLE rather than GONE, so rows without children still
					// keep its space in the layout.
					if(mcategory.get_haschild()==1)
					{
						((ImageView)view.findViewById(R.id.imageview_next)).setVisibility(View.VISIBLE);
					}
					else
					{
						((ImageView)view.findViewById(R.id.imageview_next)).setVisibility(View.INVISIBLE);
					}
					// Opens SubcategoryListview only for rows with children, passing this
					// category's id and name under CATEGORYID and CATEGORY.
					view.findViewById(R.id.imageview_next).setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
								
								if(mcategory.get_haschild()==1)
								{
								Bundle type = new Bundle();
								Intent i = new Intent(mContext,SubcategoryListview.class);
								type.putInt("CATEGORYID", mcategory.get_id());
								type.putString("CATEGORY", mcategory.get_Category().toString());
								i.putExtras(type);
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							return false;
						}
					});
					
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Closes the adapter only when one exists; SaveCategoryList ends through here when all inserts
	 * succeed.
	 */
	private void dbAdapter_Close()
	{
		if(dbAdapter!=null)
			dbAdapter.close();	
	}
	
	/**
	 * True only for an active network in the CONNECTED state, so a connecting network or no
	 * network at all counts as offline.
	 */
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
	
	/**
	 * Runs the new download on its own thread behind a progress dialog. The response is written to
	 * feedurl.xml before it is parsed, so even a reply without a tree replaces the file. At the
	 * end, refreshhandler gets a message whether or not the device was online.
	 */
	private void refresh()
	{
	    dialog = new SpotsDialog(mContext,R.style.Custom);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When offline at this point, no request is made and only the reload message is
				// sent.
				if(isOnline())
                {
					xml=XMLfunctions.getXML("GetCategoriesList","");
					try
					{
						CreateXMLFile(xml);
					}
					catch(Exception ex)
					{
	
					}
					Document doc = XMLfunctions.XMLfromString(xml);
					// The old rows are deleted, new rows saved, then selections re-applied, then
					// the list reloaded. This order is needed because each step reads what the
					// previous one wrote. A failed download keeps the old rows.
					if(doc != null && doc.getElementsByTagName("root").getLength() != 0)
					{
						Delete_Categories();
						SaveCategoryList(doc);
			            Update_Selected_PartiallySelected_Categories();
			            refresh = true;
					}
                }
				refreshhandler.sendEmptyMessage(0);
			}
		}).start();	
	}
	
	
	/**
	 * This makes a blocking HTTP call, so it must run off the main thread. It posts the device id,
	 * the stored firebase token (empty when the preference is unset) and the selected
	 * category ids. The response body is read to the end and then discarded.
	 */
	private void UpdateDeviceCategoryIds()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String android_id = Secure.getString(mContext.getContentResolver(),
                Secure.ANDROID_ID); 
        String devicetoken=settings.getString(Constants.FIREBASE_TOKEN,"");
        CommonFunctions cf=new CommonFunctions();
        // The id list comes from CommonFunctions, not from this class's SelectedCategories field.
        String categoryids=cf.Get_Selected_PartiallySelected_Categories();
        HttpClient httpclient = new DefaultHttpClient();
        String url=Constants.SERVICE_URL + "/MobileApp/Service.asmx/UpdateDeviceDetails_Android"; 
        HttpPost httppost = new HttpPost(url);
        try 
        {
           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
           nameValuePairs.add(new BasicNameValuePair("Mode", "UPDATE_DEVICE_CATEGORY"));
           nameValuePairs.add(new BasicNameValuePair("DeviceId", android_id));
           nameValuePairs.add(new BasicNameValuePair("DeviceToken", devicetoken));
           nameValuePairs.add(new BasicNameValuePair("Device_Category_Ids", categoryids));
           httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
           HttpResponse response = httpclient.execute(httppost);
           BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
           while (in.readLine() != null) 
           {
       	   }
           in.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        // Runs after the try block, so the connection manager is shut down even when an
        // IOException was caught.
        httpclient.getConnectionManager().shutdown();
	}
	
	/**
	 * Shows the dialog on the main thread, starts the upload on a further thread and returns at
	 * once. onPostExecute therefore dismisses the dialog without waiting for the post to finish.
	 */
	private class UpdateDeviceCategoryIds_in_Background extends AsyncTask<Void, Void, Void>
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
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					try 
					{
						UpdateDeviceCategoryIds();
					} 
					catch (Exception e) 
					{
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
	
	/**
	 * Every pause, such as opening the subcategory screen or finishing, uploads the current
	 * selections in the background.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		UpdateDeviceCategoryIds_in_Background updatedevicecategoryids_in_background = new UpdateDeviceCategoryIds_in_Background();
		updatedevicecategoryids_in_background.execute();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Uses the same closing animation as the back button.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

	/**
	 * Reloads from the database on every start, so changes written while another screen was in
	 * front show when this one returns. EasyTracker's start here is paired with its stop in
	 * onStop.
	 */
	@Override
	public void onStart() 
	{
	    super.onStart();
	    ReLoadData();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

}
