/*
 * Reads the distinct country names from the office database when created, shows them in
 * alphabetical order, and opens the office list for the tapped country. The database is opened,
 * read and closed again before the list view is built, so the list works only from the names
 * already copied into mList.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrito.agilitylogistics.interfacelayer.WWDCountryListitem;

import java.util.ArrayList;

/**
 * The countries that have offices. A tap lists that country's offices.
 */
public class WWDCountryList extends Activity {
    /**
     * Filled only in onCreate; its order is the row order on screen, so a tapped position indexes
     * it directly.
     */
    private final ArrayList<WWDCountryListitem> mList = new ArrayList<WWDCountryListitem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wwd_country_list);

        DBAdapterWwd dbAdapter = DBAdapterWwd.getDBAdapterInstance(this);
        // On a fresh install this first open runs DBAdapterWwd's onCreate, loading the tables from
        // the asset script before the query.
        dbAdapter.openDataBase();
        // Rows with id 0 are left out, and distinct lists a country once even when it has several
        // offices.
        for (ArrayList<String> row : dbAdapter.selectRecordsFromDBList(
                "select distinct country_name from tbwwdnew where id<>0 order by country_name", null)) {
            WWDCountryListitem item = new WWDCountryListitem();
            item.Name = row.get(0);
            mList.add(item);
        }
        dbAdapter.close();

        ListView lv = (ListView) findViewById(R.id.lv_country);
        // The adapter would otherwise take each row's text from toString; getView overwrites it
        // with the item's name.
        lv.setAdapter(new ArrayAdapter<WWDCountryListitem>(this, android.R.layout.simple_list_item_1, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setText(getItem(position).getName());
                return v;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WWDCountryList.this, WWDBranchesList.class);
                // Together with COUNTRY_NAME this tells WWDBranchesList which country was picked;
                // the main menu sends "findoffice" with no country.
                intent.putExtra("ISFROM", "choosecountry");
                intent.putExtra("COUNTRY_NAME", mList.get(position).getName());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
