/*
 * Shows the intent's post_title extra and, on a tap, opens the news list and closes itself.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Opened from a news notification: its text, and a button to the news list.
 */
public class NewsNotifyReceivedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_received);
        ((TextView) findViewById(R.id.txt_message)).setText(getIntent().getStringExtra("post_title"));
        findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewsNotifyReceivedActivity.this, NewsListview.class));
                // Finishing keeps this screen off the back stack, so going back from the list does
                // not return here.
                finish();
            }
        });
    }
}
