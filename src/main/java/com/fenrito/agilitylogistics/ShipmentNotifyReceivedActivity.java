package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Opened from a shipment notification: its text, and a button that asks TrackandtraceView to look
 * up the shipment whose reference is the text's first word.
 */
public class ShipmentNotifyReceivedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notify_received);
        final String message = getIntent().getStringExtra("shipment");
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("com.fenrito.agilitylogistics.ids", MODE_PRIVATE).edit()
                        .putInt("SearchFrom", 1)
                        .putString("RefNr", message.trim().split("\\s+")[0])
                        .commit();
                startActivity(new Intent(ShipmentNotifyReceivedActivity.this, TrackandtraceView.class));
                finish();
            }
        });
    }
}
