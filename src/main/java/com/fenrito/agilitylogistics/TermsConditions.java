/*
 * Shows the terms and conditions page in a WebView with JavaScript enabled, keeping link
 * navigation inside the view. A spinner shows from the first resource load until the page
 * finishes. The home button and Back both close the screen with a slide animation.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import dmax.dialog.SpotsDialog;

public class TermsConditions extends Activity{
	
	WebView webview;
	Button home;
	AlertDialog dialog;
	private Context mContext;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{	    
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.termswebview);
	     
	     mContext=this;
	     	     		    	 
	     webview = (WebView) findViewById(R.id.webView1);
	     
	     webview.setVisibility(View.VISIBLE);
	     WebSettings settings = webview.getSettings();
	     settings.setJavaScriptEnabled(true);
         startWebView("https://www.tagship.example/en/terms-conditions/");
    
	     home=(Button)findViewById(R.id.home);
		 home.setOnClickListener(new View.OnClickListener() 
		 {
		    @Override
			public void onClick(View v) 
			{
		    	finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    }
		 });
    }
    
    private void startWebView(String url) {

        //Create new webview Client to show progress dialog
        webview.setWebViewClient(new WebViewClient()
      {

              // Loading the URL here and returning true keeps taps on links inside this WebView
              // instead of handing them to another app.
              @Override
            public boolean shouldOverrideUrlLoading(WebView view,   String url)
            {
        	    view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
              // The spinner is created only once; after the first page the field is non-null, so
              // later navigations show none.
              if(dialog == null)
              {
                dialog = new SpotsDialog(mContext, R.style.Custom);
  				dialog.show();
              }                

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
              // The catch also covers a page that finishes before any resource load, when dialog
              // is still null.
              try {

                  if (dialog.isShowing()) {
                      dialog.dismiss();
                  }
              }catch(Exception exception){
            	  exception.printStackTrace();
              }
            }


            });              
            webview.loadUrl(url);
            
    }
    
    
    @Override
    public void onBackPressed() {
       finish();
	   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

}
