/*
 * Builds the home screen and sends each button tap to its screen, with a push_left animation in
 * place of the default transition.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The main menu: one button for each area of the app.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        int[] buttons = {R.id.btn_track, R.id.btn_news, R.id.btn_co2, R.id.btn_nearest, R.id.btn_country, R.id.btn_terms};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_track:
                intent = new Intent(this, TrackandtraceView.class);
                break;
            case R.id.btn_news:
                intent = new Intent(this, NewsListview.class);
                break;
            case R.id.btn_co2:
                intent = new Intent(this, CO2Calculator.class);
                break;
            case R.id.btn_nearest:
                // ISFROM tells WWDBranchesList how it was opened; the country list sends
                // "choosecountry" with a country name instead.
                intent = new Intent(this, WWDBranchesList.class).putExtra("ISFROM", "findoffice");
                break;
            case R.id.btn_country:
                intent = new Intent(this, WWDCountryList.class);
                break;
            // btn_terms and any other id not matched above land here.
            default:
                intent = new Intent(this, TermsConditions.class);
                break;
        }
        startActivity(intent);
        // Called right after startActivity so this animation pair applies to the switch just
        // started; the list and detail screens use the push_right pair on the way back.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
