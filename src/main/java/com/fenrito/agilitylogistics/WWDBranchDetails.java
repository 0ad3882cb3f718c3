/*
 * Shows one office as a single block of text built from intent extras, and leaves with a
 * push_right animation on either back control.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * One office, from the extras WWDBranchesList passes.
 */
public class WWDBranchDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wwd_branch_details);
        // Keys are those WWDBranchesList puts: name, legal name and country first, then the
        // address, phones and e-mail, then the coordinates.
        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.details)).setText(b.getString("BRANCH")
                + "\n" + b.getString("LEGAL_NAME")
                + "\n" + b.getString("COUNTRY")
                + "\n\n" + b.getString("ADDRESS")
                + "\n\nTel: " + b.getString("TELEPHONE")
                + "\nFax: " + b.getString("FAX")
                + "\nE-mail: " + b.getString("EMAIL")
                + "\n\n" + b.getString("LATITUDE") + ", " + b.getString("LONGITUDE"));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The on-screen back button and the device back key both end here, so both get the
        // push_right pair, the reverse of the push_left used on the way in.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
