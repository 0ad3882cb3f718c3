/*
 * Shows the subcategories of one category from local database tables and lets the user toggle each
 * one as selected, unselected or partly selected. onStart calls ReLoadData, which re-reads
 * tbsubcategory through getSubCategoryList and binds a fresh ListAdapter. Row taps and the
 * select-all and unselect-all buttons write the new state to tbSubCategory and tbSubSubCategory
 * through CheckChildsforSubCategory and UnCheckChildsforSubCategory. arrSelected is shared state:
 * it is cleared on each reload and refilled as getView draws rows. On every onPause a background
 * task rolls the subcategory states up into the tbCategory row and posts the device's selected
 * category ids to a web service.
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

import com.fenrito.agilitylogistics.interfacelayer.subcategory_list;
import com.fenrito.agilitylogistics.util.Constants;

import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SubcategoryListview extends Activity {
	/**
	 * Taken from the CATEGORYID extra, or 0 when absent. It filters every query and update here
	 * and is passed on to SubsubcategoryListview.
	 */
	private Integer Category_Id = 0;
	private String Category = "";
	/**
	 * Holds the rows from the last ReLoadData. The select-all and unselect-all handlers iterate
	 * it, so it is null until onStart has run once.
	 */
	private ArrayList<subcategory_list> mSubCategory_List;
	/**
	 * Holds the ids of rows drawn as fully or partly selected. getView adds to it while drawing,
	 * and taps add or remove single ids.
	 */
	ArrayList<Integer> arrSelected;
	Button selectall;
	Button unselectall;
	Button back;
	/**
	 * Shown by the background task's onPreExecute and dismissed in its onPostExecute.
	 */
	AlertDialog dialog;
	private Context mContext;
	DBAdapter dbAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subcategory_list_view);
		mContext = this;

		selectall = (Button) findViewById(R.id.buttonswitch01);
		unselectall = (Button) findViewById(R.id.buttonswitch02);

		back = (Button) findViewById(R.id.btn_back);

		Bundle extras = getIntent().getExtras();
		// If CATEGORYID is missing, the queries below select subcategories whose categoryid is 0.
		if (extras.containsKey("CATEGORYID")) {
			Category_Id = extras.getInt("CATEGORYID");
		} else {
			Category_Id = 0;
		}
		// The header label is only set when a CATEGORY name is passed; otherwise it keeps its
		// layout text.
		if (extras.containsKey("CATEGORY")) {
			Category = extras.getString("CATEGORY");
			TextView lbl_header = (TextView) findViewById(R.id.lbl_header);
			lbl_header.setText(Category);
		} else {
			Category = "";
		}

		dbAdapter = DBAdapter.getDBAdapterInstance(this);

		arrSelected = new ArrayList<Integer>();

		// Marks every loaded subcategory and all of its sub-subcategories as selected in the
		// database, then reloads. getView refills arrSelected as the rows redraw.
		selectall.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				arrSelected.clear();
				for (int count = 0; count < mSubCategory_List.size(); count++) {
					subcategory_list item = (subcategory_list) mSubCategory_List
							.get(count);
					CheckChildsforSubCategory(item.get_id());
				}
				ReLoadData();

			}
		});

		// Same as select-all but writes selected=0. Partiallychecked is left as stored, and
		// getView still draws these rows as unselected because it tests selected==0 first.
		unselectall.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				arrSelected.clear();
				for (int count = 0; count < mSubCategory_List.size(); count++) {
					subcategory_list item = (subcategory_list) mSubCategory_List
							.get(count);
					UnCheckChildsforSubCategory(item.get_id());
				}
				ReLoadData();
			}
		});

		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

		});
	}

	/**
	 * Returns this category's subcategories ordered by name. Each row's columns arrive by
	 * position, so the indexes parsed below must follow the SELECT column order.
	 */
	public ArrayList<subcategory_list> getSubCategoryList() {
		// Cleared here because getView adds ids back as each row is drawn after the reload.
		arrSelected.clear();
		dbAdapter.openDataBase();
		String QrForConfigData = "SELECT category_ref_id,haschild,selected,id,SubCategory,URL,categoryid,allchildsselected,partiallychecked FROM tbsubcategory where categoryid="
				+ Category_Id + " order by subcategory;";
		ArrayList<ArrayList<String>> parsedArray = dbAdapter
				.selectRecordsFromDBList(QrForConfigData, null);

		ArrayList<subcategory_list> catlist = new ArrayList<subcategory_list>();
		for (int j = 0; j < parsedArray.size(); j++) {
			ArrayList<String> itemList = parsedArray.get(j);
			subcategory_list udt = new subcategory_list();
			// If any numeric column is null or not a number, parsing stops at that field. The
			// later fields keep the subcategory_list defaults, and the row is still added.
			try {
				udt.category_ref_id = Integer.parseInt(itemList.get(0));
				udt.haschild = Integer.parseInt(itemList.get(1));
				udt.selected = Integer.parseInt(itemList.get(2));
				udt.id = Integer.parseInt(itemList.get(3));
				udt.SubCategory = itemList.get(4);
				udt.URL = itemList.get(5);
				udt.categoryid = Integer.parseInt(itemList.get(6));
				udt.AllChildsSelected = Integer.parseInt(itemList.get(7));
				udt.Partiallychecked = Integer.parseInt(itemList.get(8));
			} catch (Exception ex) {
			}
			catlist.add(udt);
		}
		dbAdapter_Close();

		return catlist;
	}

	/**
	 * Renders one subcategory_list per row and reuses recycled row views through convertView. Each
	 * bind attaches new listeners that capture that row's item.
	 */
	private class ListAdapter extends ArrayAdapter<subcategory_list> {

		private ArrayList<subcategory_list> mList;

		private ListAdapter(Context context, int textviewid,
				ArrayList<subcategory_list> lst) {
			super(context, textviewid, lst);
			this.mList = lst;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			try {
				if (item == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					item = vi.inflate(R.layout.subcategory_list_view_item, null);
				}

				final subcategory_list listItem = mList.get(position);
				if (listItem != null) {
					TextView lbl_id = (TextView) item.findViewById(R.id.lbl_id);
					lbl_id.setText(listItem.get_id().toString());

					ImageView imageview_subcategory = (ImageView) item
							.findViewById(R.id.imageview_subcategory);
					// The ImageView tag stores the colour id for the current state so the touch
					// listener can tell the state apart: 0 gives unselected, 1 with
					// partiallychecked 0 gives full, and partiallychecked 1 gives partial. If no
					// branch matches, a reused view keeps its previous image and tag.
					if (listItem.get_selected() == 0) {
						imageview_subcategory.setTag(R.color.unselect);
						imageview_subcategory
								.setImageResource(R.color.unselect);
					} else if ((listItem.get_selected() == 1)
							&& ((listItem.get_PartiallyChecked()) == 0)) {
						imageview_subcategory.setTag(R.color.dialog_color);
						imageview_subcategory
								.setImageResource(R.color.dialog_color);
						SubcategoryListview.this.arrSelected
								.add(listItem.get_id());
					} else if ((listItem.get_PartiallyChecked()) == 1) {
						imageview_subcategory.setTag(R.color.orange_dark);
						imageview_subcategory
								.setImageResource(R.color.orange_dark);
						SubcategoryListview.this.arrSelected
								.add(listItem.get_id());
					}

					// Reacts to the touch event without checking its action type, and returns
					// false so the event is not consumed. It updates the image and the database
					// directly without calling ReLoadData.
					item.findViewById(R.id.imageview_subcategory)
							.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									View v1 = v
											.findViewById(R.id.imageview_subcategory);
									Integer imgTag;
									if (v1.getTag() == null) {
										// An untagged view maps to 0, which matches no case below,
										// so nothing changes.
										imgTag = 0;
									} else {
										imgTag = (Integer) v1.getTag();
									}
									// Each case also sets the row's loaded state, which a tap on
									// the name reads.
									switch (imgTag) {
									// States cycle as full to unselected, partial to full, and
									// unselected to full.
									case R.color.dialog_color:
										v1.setTag(R.color.unselect);
										((ImageView) v1)
												.setImageResource(R.color.unselect);
										listItem.selected = 0;
										// get_id() is an Integer, so this removes that value from
										// the list, not the element at that index.
										arrSelected.remove(listItem.get_id());
										UnCheckChildsforSubCategory(listItem
												.get_id());
										break;
									case R.color.orange_dark:
										v1.setTag(R.color.dialog_color);
										((ImageView) v1)
												.setImageResource(R.color.dialog_color);
										listItem.Partiallychecked = 0;
										// Removing before adding keeps the id in the list only
										// once.
										arrSelected.remove(listItem.get_id());
										arrSelected.add(listItem.get_id());
										CheckChildsforSubCategory(listItem
												.get_id());
										break;
									case R.color.unselect:
										v1.setTag(R.color.dialog_color);
										((ImageView) v1)
												.setImageResource(R.color.dialog_color);
										listItem.selected = 1;
										listItem.Partiallychecked = 0;
										arrSelected.add(listItem.get_id());
										CheckChildsforSubCategory(listItem
												.get_id());
										break;
									}

									return false;
								}
							});

					TextView lbl_name = (TextView) item
							.findViewById(R.id.lbl_name);
					lbl_name.setText(listItem.get_SubCategory().toString());
					lbl_name.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String tmpstatus;

							// Reads the state held in listItem, which an image tap may already
							// have changed. A partial row becomes full, a full row becomes
							// unselected and an unselected row becomes full. The list is then
							// rebuilt from the database.
							tmpstatus = (listItem.get_selected()).toString();
							if (listItem.get_PartiallyChecked() == 1) {
								arrSelected.remove(listItem.get_id());
								arrSelected.add(listItem.get_id());
								CheckChildsforSubCategory(listItem.get_id());
							} else {
								if (tmpstatus.equals("1")) {
									arrSelected.remove(listItem.get_id());
									UnCheckChildsforSubCategory(listItem
											.get_id());
								} else if (tmpstatus.equals("0")) {
									arrSelected.add(listItem.get_id());
									CheckChildsforSubCategory(listItem.get_id());
								}
							}
							ReLoadData();
						}
					});

					ImageView imageview_next = (ImageView) item
							.findViewById(R.id.imageview_next);
					if (listItem.get_haschild() == 1) {
						// The else branch uses View.INVISIBLE, which keeps the arrow's space so
						// rows stay aligned.
						imageview_next.setVisibility(View.VISIBLE);

						// Opens the sub-subcategory screen, passing the category and subcategory
						// ids and names under the same keys this activity reads for its own
						// extras.
						item.findViewById(R.id.imageview_next).setOnTouchListener(
								new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										Bundle bundle = new Bundle();
										bundle.putInt("CATEGORYID", Category_Id);
										bundle.putString("CATEGORY", Category);
										bundle.putInt("SUBCATEGORYID",
												listItem.get_id());
										bundle.putString("SUBCATEGORY", listItem
												.get_SubCategory().toString());
										Intent intent = new Intent(mContext,
												SubsubcategoryListview.class);
										intent.putExtras(bundle);
										startActivity(intent);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
										return false;
									}
								});
					} else
						imageview_next.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				// A failure while binding is only printed. The view is still returned, possibly
				// only partly filled.
				e.printStackTrace();
			}
			return item;
		}
	}

	/**
	 * Sets the subcategory to fully selected by clearing partiallychecked, and marks every
	 * sub-subcategory under it as selected. It opens and closes the database itself, so callers
	 * need not hold it open. SQLite matches table names regardless of case.
	 */
	private void CheckChildsforSubCategory(Integer iID) {
		dbAdapter.openDataBase();
		ContentValues vals = new ContentValues();
		Integer integer = 1;
		vals.put("selected", integer);
		vals.put("partiallychecked", 0);
		dbAdapter.updateRecordsInDB("tbSubCategory", vals, "Id=" + iID, null);
		vals.clear();
		vals.put("selected", integer);
		dbAdapter.updateRecordsInDB("tbSubSubCategory", vals, "SubCategoryId="
				+ iID, null);
		vals.clear();
		dbAdapter.close();

	}
	/**
	 * Sets selected=0 on the subcategory and all of its sub-subcategories, but does not touch
	 * partiallychecked.
	 */
	private void UnCheckChildsforSubCategory(Integer iID) {
		dbAdapter.openDataBase();
		ContentValues vals = new ContentValues();
		Integer integer = 0;
		vals.put("selected", integer);
		dbAdapter.updateRecordsInDB("tbSubCategory", vals, "Id=" + iID, null);
		vals.clear();
		vals.put("selected", integer);
		dbAdapter.updateRecordsInDB("tbSubSubCategory", vals, "SubCategoryId="
				+ iID, null);
		vals.clear();
		dbAdapter.close();
	}

	private void dbAdapter_Close() {
		if (dbAdapter != null) {
			dbAdapter.close();
		}
	}

	/**
	 * Re-reads the list every time the activity becomes visible, including when the user returns
	 * from a child screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ReLoadData();
	}

	/**
	 * Runs the roll-up and upload each time the activity leaves the foreground, including when a
	 * child screen is opened.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		new UpdateDeviceCategoryIds_in_Background().execute();
	}

	/**
	 * Makes a blocking HTTP POST, so it must run off the main thread; Android rejects network
	 * calls on the UI thread. It sends Mode, DeviceId, DeviceToken and the id list from
	 * CommonFunctions as form fields.
	 */
	private void UpdateDeviceCategoryIds() {
		CommonFunctions commonFunctions = new CommonFunctions();
		String Device_Ids = commonFunctions
				.Get_Selected_PartiallySelected_Categories();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The device is identified by its ANDROID_ID; the token falls back to "" when no
		// firebase token preference is stored.
		String DeviceId = android.provider.Settings.Secure.getString(
				mContext.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		String DeviceToken = pref.getString(Constants.FIREBASE_TOKEN, "");

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				Constants.SERVICE_URL + "/ShipperApp/Production/MobileTagShipment/Service.asmx/UpdateDeviceDetails_Android");
		try {
			List<BasicNameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<BasicNameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("Mode",
					"UPDATE_DEVICE_CATEGORY"));
			nameValuePairs.add(new BasicNameValuePair("DeviceId", DeviceId));
			nameValuePairs.add(new BasicNameValuePair("DeviceToken",
					DeviceToken));
			nameValuePairs.add(new BasicNameValuePair("Device_Category_Ids",
					Device_Ids));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					(response.getEntity().getContent())));

			// the response body is read and discarded
			while (br.readLine() != null) {

			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs whether or not an IOException occurred, and releases the client's connections.
		// Other exceptions propagate to the caller's catch.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Shows a progress dialog, then recomputes the category's selected and partial flags from its
	 * subcategories and uploads the selection.
	 */
	public class UpdateDeviceCategoryIds_in_Background extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			dialog = new SpotsDialog(mContext, R.style.Custom);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			new Thread(new Runnable() {
				public void run() {
					try {
						dbAdapter.openDataBase();
						String CountQry = "";
						CountQry += "SELECT count(*) FROM tbsubcategory where categoryid="
								+ String.valueOf(Category_Id) + ";";
						// Three counts are taken: all subcategories, fully checked ones
						// (selected=1, partiallychecked=0) and partly checked ones (selected=1,
						// partiallychecked=1).
						long MyCount = dbAdapter.GetAggregateValue(CountQry);
						int TotalCategoryCount = (int) MyCount;

						String CountQryAll = "";
						CountQryAll += "SELECT count(*) FROM tbsubcategory "
								+ "where (selected=1 and partiallychecked=0) and categoryid="
								+ String.valueOf(Category_Id) + ";";
						MyCount = dbAdapter.GetAggregateValue(CountQryAll);
						int TotalCheckedCategoryCount = (int) MyCount;

						String CountQryPartial = "";
						CountQryPartial += "SELECT count(*) FROM tbsubcategory "
								+ "where (selected=1 and Partiallychecked=1) and categoryid="
								+ String.valueOf(Category_Id) + ";";
						MyCount = dbAdapter.GetAggregateValue(CountQryPartial);
						int TotalPartialCheckedCategoryCount = (int) MyCount;

						ContentValues vals = new ContentValues();
						// Example: with 5 subcategories, 5 fully checked gives the category
						// selected=1 and Partiallychecked=0. 0 full and 0 partial gives
						// selected=0. 2 full and 0 partial falls to the last branch and gives
						// selected=1 and Partiallychecked=1.
						if (TotalCheckedCategoryCount == 0) {
							if (TotalPartialCheckedCategoryCount == 0) {
								// Not any single rec is checked
								vals.put("selected", 0);
								// Only selected is written here, so the category's
								// Partiallychecked keeps its stored value.
								dbAdapter
										.updateRecordsInDB(
												"tbCategory",
												vals,
												"Id="
														+ String.valueOf(Category_Id),
												null);
								vals.clear();
							} else {
								// atleast one record is partially checked
								vals.put("selected", 1);
								vals.put("Partiallychecked", 1);
								dbAdapter
										.updateRecordsInDB(
												"tbCategory",
												vals,
												"Id="
														+ String.valueOf(Category_Id),
												null);
								vals.clear();
							}
						} else {
							// atleast one record is checked
							if (TotalCategoryCount == TotalCheckedCategoryCount) {
								// All records are checked
								vals.put("selected", 1);
								vals.put("Partiallychecked", 0);
								dbAdapter
										.updateRecordsInDB(
												"tbCategory",
												vals,
												"Id="
														+ String.valueOf(Category_Id),
												null);
								vals.clear();
							} else if (TotalCategoryCount == TotalPartialCheckedCategoryCount) {
								// All records are partially checked
								vals.put("selected", 1);
								vals.put("Partiallychecked", 1);
								dbAdapter
										.updateRecordsInDB(
												"tbCategory",
												vals,
												"Id="
														+ String.valueOf(Category_Id),
												null);
								vals.clear();
							} else {
								// Atleast one record is not checked &
								// atleat one record is checked OR
								// Atleast one record is not in partially
								// checked state & atleat one
								// record is partially checked
								vals.put("selected", 1);
								vals.put("Partiallychecked", 1);
								dbAdapter
										.updateRecordsInDB(
												"tbCategory",
												vals,
												"Id="
														+ String.valueOf(Category_Id),
												null);
								vals.clear();
							}
						}
						// Runs after the tbCategory update, on this same background thread, while
						// the database is still open.
						UpdateDeviceCategoryIds();
						dbAdapter.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
		}
	}

	/**
	 * Builds a new adapter on each call instead of refreshing the old one. Name taps and the
	 * select buttons call it, but image taps do not.
	 */
	private void ReLoadData() {
		mSubCategory_List = getSubCategoryList();
		ListView lv = (ListView) findViewById(R.id.lv_subcategory);
		ListAdapter adapter = new ListAdapter(SubcategoryListview.this,
				R.id.lv_subcategory, mSubCategory_List);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the on-screen back button.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
