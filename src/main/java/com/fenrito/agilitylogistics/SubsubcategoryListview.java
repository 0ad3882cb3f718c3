/*
 * Shows the sub-sub-categories stored for one category and sub-category pair as a tappable list,
 * and writes each selection change straight to the local database. The ids arrive as intent extras
 * in onCreate. onStart and each change then rebuild the list through ReLoadData, which rereads the
 * rows via getSubSubCategoryList. When the screen pauses, a background task rolls the selection up
 * into the parent sub-category row as none, partial or full. It then posts the device's category
 * id string to the server. The database helper is opened and closed around each single read or
 * write rather than held open.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrito.agilitylogistics.interfacelayer.subsubcategory_list;
import com.fenrito.agilitylogistics.util.Constants;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SubsubcategoryListview extends Activity
{
	/**
	 * Rows last read from the database; null until onStart first calls ReLoadData, so the
	 * select-all buttons rely on that having run.
	 */
	private ArrayList<subsubcategory_list>  mSubSubCategory_List;
	DBAdapter dbAdapter;
	/**
	 * Ids of rows currently marked selected, kept in step by the adapter and the click handlers.
	 */
	ArrayList<Integer> arrSelected;
	private Context mContext;
	/**
	 * Filter values for the list query; each stays 0 when its extra is absent, which then matches
	 * only rows stored with that id.
	 */
	private Integer Category_Id=0;
	private Integer SubCategory_Id=0;
	String SubCategory ="";
	AlertDialog dialog;
	
	Button back,selectall,unselectall;
	
	
	public SubsubcategoryListview ()
	{
		
	}
   
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    	
	     super.onCreate(savedInstanceState);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	     setContentView(R.layout.subsubcategory_list_view);
	     
	     this.mContext=  this;
	     
	     Intent i = getIntent();
	     // Receiving the Data
	     Bundle b = i.getExtras();
	       	     
	     if (b.containsKey("CATEGORYID")) 
	     {
	    	 Category_Id = b.getInt("CATEGORYID");
	     }
	     else
	     {
	    	 Category_Id =0;
	     }
	     
	     if (b.containsKey("SUBCATEGORYID")) 
	     {
	    	 SubCategory_Id = b.getInt("SUBCATEGORYID");
	     }
	     else
	     {
	    	SubCategory_Id =0;
	     }
	     
	     if (b.containsKey("SUBCATEGORY")) 
	     {
	    	 SubCategory = b.getString("SUBCATEGORY");
	    	 // The header is only set when the extra is present; otherwise the layout's own text
	    	 // stays.
	    	 TextView header =  (TextView) findViewById(R.id.lbl_header);
	    	 header.setText(SubCategory);
	     }
	     else
	     {
	    	 SubCategory ="";
	     }
	     
	     dbAdapter = DBAdapter.getDBAdapterInstance(SubsubcategoryListview.this);  
	     
	     arrSelected =new ArrayList<Integer>();
	     selectall =(Button)findViewById(R.id.buttonswitch01);
	     selectall.setOnClickListener(new View.OnClickListener() 
	     {
	    	@Override
			public void onClick(View v) 
	    	{
	    		// Writes selected=1 for every row currently listed, one update per row, then
	    		// reloads so the images and row objects reflect the stored values.
	    		arrSelected.clear();
	    		subsubcategory_list category_list;
	    		for(int i =0;i<mSubSubCategory_List.size();i++)
		    	{
	    			category_list = mSubSubCategory_List.get(i); 
	    			CheckAllSubSubCategory(category_list.get_id());
	    		}	        			    					    	            			    		
		    	
	    		ReLoadData();
	    	}
		});
	 	
	     unselectall =(Button)findViewById(R.id.buttonswitch02);
	     unselectall.setOnClickListener(new View.OnClickListener() 
	     {
	    	@Override
			public void onClick(View v) 
	    	{
	    		// Same as select-all but writes 0 for every listed row.
	    		arrSelected.clear();
	    		subsubcategory_list category_list;
	    		for(int i =0;i<mSubSubCategory_List.size();i++)
		    	{
	    			category_list = mSubSubCategory_List.get(i); 
	    			UnCheckAllSubSubCategory(category_list.get_id());
	    		}	        			    					    	            			    		
		    	
	    		ReLoadData();
	    	}
		});
	 	
	    back =(Button)findViewById(R.id.btn_back);
	    back.setOnClickListener(new View.OnClickListener() 
	    {
	    	@Override
			public void onClick(View v) 
	    	{
	    		finish();
	    		// Slide-out animation played when this screen closes; onBackPressed uses the same
	    		// pair.
	    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    	}
	    });
	
    }
	   
	public ArrayList<subsubcategory_list> getSubSubCategoryList()
	{
		// Opens before reading and closes before returning, so each call stands on its own.
		dbAdapter.openDataBase(); 
		
		// Columns come back in this fixed order, which the get(n) indexes below depend on;
		// changing the list means changing those indexes too.
		String query = "SELECT category_ref_id,selected,id,SubSubCategory,URL,categoryid,subcategoryid FROM tbsubsubcategory where categoryid=" +Category_Id +" and subcategoryid=" +SubCategory_Id;
		
    	ArrayList<ArrayList<String>> RecDetails = dbAdapter.selectRecordsFromDBList(query, null);
			
		ArrayList<subsubcategory_list> allcategory = new ArrayList<subsubcategory_list>();
		subsubcategory_list P;
		
		for(int i=0;i<RecDetails.size();i++)
		{
			ArrayList<String> innerArrayDetails =RecDetails.get(i);
			P = new subsubcategory_list();
			
			// If a value fails to parse, the fields after it keep their defaults but the row is
			// still added.
			try
			{
				P.category_ref_id = Integer.parseInt(innerArrayDetails.get(0));
				P.selected = Integer.parseInt(innerArrayDetails.get(1));
				P.id = Integer.parseInt(innerArrayDetails.get(2));
				P.SubSubCategory = innerArrayDetails.get(3);
				P.URL = innerArrayDetails.get(4);
				P.categoryid = Integer.parseInt(innerArrayDetails.get(5));
				P.subcategoryid = Integer.parseInt(innerArrayDetails.get(6));
			}
			catch(Exception ex)
			{
				
			}
			
			allcategory.add(P);
		}
		
		dbAdapter_Close();
				
		return allcategory;
	}
	
	/**
	 * Sets the selected flag of one row by its Id; called once per row, so each call opens and
	 * closes the database.
	 */
	private void CheckAllSubSubCategory(Integer SubSubCategoryId) 
	{  
        // Updating the values in DB
    	dbAdapter.openDataBase();
        ContentValues cv = new ContentValues();
    
        cv.put("selected", 1);
    
    	dbAdapter.updateRecordsInDB("tbSubSubCategory", cv,"Id=" + SubSubCategoryId,null);
    
	    cv.clear();
	    
	    dbAdapter_Close();
   
    }
	
	/**
	 * Counterpart that clears the flag to 0.
	 */
	private void UnCheckAllSubSubCategory(Integer SubSubCategoryId) 
	{  
        // Updating the values in DB
    	dbAdapter.openDataBase();
        ContentValues cv = new ContentValues();
    
        cv.put("selected", 0);
    
    	dbAdapter.updateRecordsInDB("tbSubSubCategory", cv,"Id=" + SubSubCategoryId,null);
    
	    cv.clear();
	    
	    dbAdapter_Close();
   
    }
	
	private void dbAdapter_Close() 
    {

        // The null check guards the case where no adapter instance was obtained.
        if (dbAdapter != null) {

            dbAdapter.close();

        }

    }
	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Reloading here rather than in onCreate means returning to the screen picks up changes
		// stored meanwhile.
		ReLoadData();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Every pause, including leaving for another screen, pushes the rollup and the server
		// update.
		new UpdateDeviceCategoryIds_in_Background().execute(); 
	}
	
	
	// Background Async Task that updates the sub category selection state and sends the selected categories to the server.
	public class UpdateDeviceCategoryIds_in_Background extends AsyncTask<Void, Void, Void>{
		 
		

        /**
         * Spinner shown while the task runs.
         */
        protected void onPreExecute() 
        {
           
           dialog = new SpotsDialog(mContext, R.style.Custom);
           dialog.show();
           
        }
   		 
        @Override
        protected Void doInBackground(Void... unused) 
        {
       
        	// Work runs on a separate thread, so doInBackground returns at once and onPostExecute
        	// dismisses the spinner without waiting for the database and network steps below.
        	new Thread(new Runnable() 
	        {
				 public void run() 
				 {					
	
					 try
					 {
					    	
						 	dbAdapter.openDataBase();
						 	
						 	// Both counts filter by subcategoryid only, unlike the list query,
						 	// which also filters on categoryid.
						 	String sCountAllSubCategoryRecords = "SELECT count(*) FROM tbsubsubcategory where subcategoryid=" +String.valueOf(SubCategory_Id) +";" ;
					        
					        int AllSubCategoryRecords = (int) dbAdapter.GetAggregateValue(sCountAllSubCategoryRecords);


							String sCountSelectedSubCategoryRecords = "SELECT count(*) FROM tbsubsubcategory where selected=1"+" and subcategoryid=" +String.valueOf(SubCategory_Id) +";" ;
					        
						    int SelectedSubCategoryRecords = (int) dbAdapter.GetAggregateValue(sCountSelectedSubCategoryRecords);
						    
							 ContentValues cv= new ContentValues();
			        		    
							// Rollup into the parent row. With 5 rows and 2 selected, the last
							// branch stores selected=1 and Partiallychecked=1. With 5 of 5 it
							// stores 1 and 0. With 0 selected, including a sub-category with no
							// rows, it stores selected=0 and leaves Partiallychecked as it was.
							if(SelectedSubCategoryRecords==0)
							{
								    cv.put("selected", 0);
								    
								    dbAdapter.updateRecordsInDB("tbSubCategory", cv,"Id=" + String.valueOf(SubCategory_Id),null);
								    cv.clear();
		
							}
							else
							{
								if (AllSubCategoryRecords==SelectedSubCategoryRecords)
								{							
							    
								    cv.put("selected", 1);
								    cv.put("Partiallychecked", 0);
								    
								    dbAdapter.updateRecordsInDB("tbSubCategory", cv,"Id=" + String.valueOf(SubCategory_Id),null);
		
								    cv.clear();
								}
								else
								{
										cv.put("selected", 1);
		
										cv.put("Partiallychecked", 1);
							    
										dbAdapter.updateRecordsInDB("tbSubCategory", cv,"Id=" + String.valueOf(SubCategory_Id),null);
							
										cv.clear();
		
								}
							}						    				    
						    				    
						    // Closed before the network call, so the database is not held open
						    // during the request.
						    dbAdapter_Close();	
							
							// Called from the background thread, so the blocking HTTP request
							// stays off the main thread.
							UpdateDeviceCategoryIds();
					 }
					 catch(Exception ec)
					 {
						ec.printStackTrace();
					 }
				 }
			}).start();
        	
            
        	return null;
        }
   		 
        /*After completing background task*/
        protected void onPostExecute(Void result) 
        {
			// Runs right after the thread has started, not after it finishes.
			dialog.dismiss();;	   			 
        }

	}
		
	/**
	 * Posts four form fields: the mode, the device id, the token saved in default preferences
	 * (empty if never stored) and the id string built by CommonFunctions. Response lines are only
	 * logged. I/O errors are printed, and the connection manager is shut down in both cases.
	 */
	private void UpdateDeviceCategoryIds() 
	{
        CommonFunctions utility = new CommonFunctions();
        String Device_Categories = utility.Get_Selected_PartiallySelected_Categories();
              
       // Getting Preferenced 
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String deviceId=android.provider.Settings.Secure.getString(mContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        String _authentication = preferences.getString(Constants.FIREBASE_TOKEN, "");
                
        String Mode = "UPDATE_DEVICE_CATEGORY";
        
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.SERVICE_URL + "/Logistics/Production/MobileTagShipment/Service.asmx/UpdateDeviceDetails_Android");

        // Initial capacity only; the list grows to hold the four pairs added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("Mode",Mode));
        nameValuePairs.add(new BasicNameValuePair("DeviceId",deviceId));
        nameValuePairs.add(new BasicNameValuePair("DeviceToken",_authentication));
        nameValuePairs.add(new BasicNameValuePair("Device_Category_Ids",Device_Categories));

        try 
        {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            while ((line = rd.readLine()) != null) {
                Log.i("SubSubCategory", line);
            }
            rd.close();
        } 
        catch (IOException e) 
        {
        	e.printStackTrace();
        }
        httpclient.getConnectionManager().shutdown();

    }
	
	
	private void ReLoadData()
	{
		mSubSubCategory_List = getSubSubCategoryList();
    	ListView listview = (ListView) findViewById(R.id.lv_subsubcategory);
        // Builds a fresh adapter each time instead of notifying the old one, so the list mirrors
        // what the database holds.
        listview.setAdapter(new ListAdapter(this, R.id.lv_subsubcategory,mSubSubCategory_List));
	}
	
	/**
	 * Row adapter: each row shows the id, a colored square for its state and the name; tapping the
	 * square or the name changes the stored flag.
	 */
	private class ListAdapter extends ArrayAdapter<subsubcategory_list> 
	{
		private ArrayList<subsubcategory_list> mList;

		private ListAdapter(Context context, int textviewresourceid,ArrayList<subsubcategory_list> l) 
		{
			super(context, textviewresourceid, l);
			this.mList = l;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) 
		{
			try 
			{
				// Inflates only when no recycled view is passed in.
				if (view == null) 
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.subsubcategory_list_view_item, null);

				}

				final subsubcategory_list l = mList.get(position);

				if (l != null)
				{
					TextView tvt = (TextView) view.findViewById(R.id.lbl_id);
					tvt.setText(l.get_id().toString());

					ImageView imageview = (ImageView) view.findViewById(R.id.imageview_subsubcategory);
					
					// The tag records the state so the touch handler can tell it from the view
					// alone; a selected row is also added to arrSelected each time it is drawn.
					if (l.get_selected()==0)
					{
						imageview.setTag(R.color.unselect);
						imageview.setImageResource(R.color.unselect);
					}
					else if (l.get_selected()==1)
					{
						imageview.setTag(R.color.dialog_color);
						imageview.setImageResource(R.color.dialog_color);
						
						arrSelected.add(l.get_id());
					}

					view.findViewById(R.id.imageview_subsubcategory).setOnTouchListener(new View.OnTouchListener() 
				    {
				        @Override
				        public boolean onTouch(View v, MotionEvent event) 
				        {
				        	// The tag set in getView decides the transition; a missing tag becomes
				        	// 0, which matches no case and changes nothing.
				        	View viewTag = v.findViewById(R.id.imageview_subsubcategory);
				        	Integer obj = (Integer) viewTag.getTag();
				        	Integer tag=0;
				        	
				        	if (obj == null) 
				        	{
				        	    tag=0;
				        	}
				        	else
				        	{
				        		tag =obj;
				        	}
				        	
				        	switch (tag)
				        	{
				   	
					   			case R.color.unselect:
					        		viewTag.setTag(R.color.dialog_color);
					        		((ImageView) viewTag).setImageResource(R.color.dialog_color);
					        		// Updates the cached row object as well as the database, so a
					        		// later tap on the name reads the new state without a reload.
					        		l.selected = 1;
					        		arrSelected.add(l.get_id());
					        		
					        		 CheckAllSubSubCategory(l.get_id());
					        		
					        		break;	
					        		
					   			case R.color.dialog_color:
					   				
					        		viewTag.setTag(R.color.unselect);
					        		((ImageView) viewTag).setImageResource(R.color.unselect);
					        		l.selected = 0;
					        		// get_id() returns an Integer, so this removes that value
					        		// rather than the element at an index.
					        		arrSelected.remove(l.get_id());
					        		UnCheckAllSubSubCategory(l.get_id());
					        		
					        		break;
					        		
					            // An orange_dark tag is never set in this class, but if present it
					            // is treated as selecting the row; removing before adding keeps a
					            // single copy of the id.
					            case R.color.orange_dark:
					            	
					            	viewTag.setTag(R.color.dialog_color);
					        		((ImageView) viewTag).setImageResource(R.color.dialog_color);
					        		l.selected = 1;
					        		arrSelected.remove(l.get_id());
					        		
					        		arrSelected.add(l.get_id());
					        		
					        		 CheckAllSubSubCategory(l.get_id());
					        		
					        		break;	
					            
				        	}				        	
				        	
				        // Returning false leaves the touch unconsumed, so other handlers still
				        // receive it. The list is not reloaded here; each case above sets this
				        // row's selected field instead.
				        return false;
				        }
				    });
					
					
					tvt = (TextView) view.findViewById(R.id.lbl_name);
					tvt.setText(l.get_SubSubCategory().toString());
					
					
					TextView lblName = (TextView) view.findViewById(R.id.lbl_name);
					lblName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) 
						{
					    	// Decides from the value read at the last reload or set by a tap on
					    	// the image; ReLoadData then reads the stored value again.
					    	String strSelected = l.get_selected().toString();
					    	if(strSelected.equals("1"))
					    	{
					    		arrSelected.remove(l.get_id());
					    		UnCheckAllSubSubCategory(l.get_id());
					    	}
					    	else if(strSelected.equals("0"))
					    	{
					    		arrSelected.add(l.get_id());
					    		CheckAllSubSubCategory(l.get_id());
					    	}
					    	
					    	ReLoadData();
						}
					});	
				}
			}
			
			catch (Exception e) 
			{
				// Any failure while binding is printed, and the view is returned as far as it was
				// filled.
				e.printStackTrace();
			}
			return view;
		}
	}
	
	
	@Override
    protected void onDestroy() 
	{
		
		super.onDestroy();
		
	}
	
	 @Override
	  public void onBackPressed() {
	     // Same close and animation as the back button.
	     finish();
	     overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	  }
}
