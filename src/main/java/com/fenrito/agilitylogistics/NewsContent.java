/*
 * Shows one news post full-screen and lets the user step through the cached posts, mail the
 * current one, or go back. onCreate reads the post's serial number, title, content, date,
 * categories and the total post count from the launching intent's extras, builds an HTML page and
 * loads it into the WebView. The next and previous buttons call move_to_previous_next, which
 * changes CurSNo, re-reads posts.xml from the app's databases folder, copies the matching entry
 * into the same fields and redraws. SendEmail reads those shared fields, so it mails whichever
 * post they last held.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class NewsContent extends Activity { 
	
	Button  next,prev,back ;
    Button email;
	Bundle bundle; 
	/**
	 * Serial number of the shown post, compared with each entry's sno element; 0 when the SNO
	 * extra is missing.
	 */
	int CurSNo ;
	String PostTitle ;
	String PostContent ; 
	String PostDate ; 
	String PostCategories ; 
	/**
	 * Upper bound for stepping forward; 0 when the extra is missing.
	 */
	int TotalPostCount;
	WebView webview;
	protected CommonFunctions app;
	public Context mcontext;
	static String FILE_NAME = "posts.xml";
	/**
	 * Filled in by move_to_previous_next before each read; static, so every instance shares it.
	 */
	static String FILE_PATH = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_content);
		mcontext=this;
		webview=(WebView) findViewById(R.id.webview) ;
		webview.setBackgroundColor(Color.TRANSPARENT);
		// Each key is checked before it is read, so a missing extra falls back to an empty string
		// or zero.
		bundle = this.getIntent().getExtras() ;
		if(bundle.containsKey("SNO")){
			CurSNo=bundle.getInt("SNO");
		}else{
			CurSNo=0;
		}  
		if(bundle.containsKey("POST TITLE")){
			PostTitle=bundle.getString("POST TITLE");
		}else{
			PostTitle="";
		}
		if(bundle.containsKey("POST CONTENT")){
			PostContent=bundle.getString("POST CONTENT");
		}else{
			PostContent=""; 
		}
		if(bundle.containsKey("POST DATE")){
			PostDate=bundle.getString("POST DATE");
		}else{
			PostDate="";
		}
		if(bundle.containsKey("POST CATEGORIES")){
			PostCategories=bundle.getString("POST CATEGORIES");
		}else{
			PostCategories=""; 
		}
		if(bundle.containsKey("TOTAL POST COUNT")){
			TotalPostCount=bundle.getInt("TOTAL POST COUNT");
		}else{
			TotalPostCount=0;
		}

		 // The content goes in unescaped so its HTML markup renders, while categories and date
		 // pass through htmlEncode and show as text, e.g. a date "1 < 2" becomes "1 &lt; 2".
		 String tmppostNews= String.format(
		             "<html><head><meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=2.0;'></head>"+
		             "<body><p align='Justify'><font size='3' face='Roboto-Thin' color='666666'>" +       
		             "%s" +     
		             "</font></p>" +    
		             "Posted in :<span style='color:d95e18' face='Roboto-Thin' font size='2'>" +  
		             "%s" +    
		             "</span><br>"  +   
		             "Posted on :<span style='color:d95e18' face='Roboto-Thin' font size='2'>" +     
		             "%s" +     
		             "</span><br>" +     
		             "</body></html>",   
		             PostContent,    
		             TextUtils.htmlEncode(PostCategories),    
		             TextUtils.htmlEncode(PostDate)    
		      );    
		   
        Log.i("html",tmppostNews);
           
        ((TextView) findViewById(R.id.posttitile)).setText(PostTitle);
        ((TextView) findViewById(R.id.post_date)).setText(PostDate);

		webview.getSettings().setJavaScriptEnabled(true);  
        webview.loadDataWithBaseURL(null, tmppostNews, "text/html", "utf-8", null); 
        // The tag comes from the layout for the screen configuration: "xlarge-portrait" gets
        // larger text, "portrait" normal, and any other value keeps the default size.
        String tag = (String) webview.getTag(); 
       
        if (tag.contentEquals("xlarge-portrait"))
        	webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
       
        if (tag.contentEquals("portrait"))
        	webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);  
		back=(Button) findViewById(R.id.btn_back);		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slide-right transition is set right after finish so the closing screen
				// animates out; onBackPressed uses the same pair.
				finish(); 
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

		});  
		next = (Button) findViewById(R.id.input_next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				move_to_previous_next("NEXT");
			}

		});
		prev= (Button) findViewById(R.id.input_prev);
		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				move_to_previous_next("PREV");
			}

		});
		
 	   email = (Button) findViewById(R.id.input_email);
	   email.setOnClickListener(new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {
 			SendEmail();
 		}

 	   });
		
	}

	private void move_to_previous_next(String type) 
	{
		XmlPullParser  parser;
		boolean matched = false;
		// Previous steps back and clamps at 1: from 1 it goes to 0 and is reset to 1, and the
		// start toast is shown; from 0 (no SNO extra) it becomes -1 and is also reset to 1.
		if(type == "PREV")
		{
			CurSNo--;
			if(CurSNo<=0)
			{
				CurSNo = 1;
			}
			findViewById(R.id.input_next).setClickable(true);
			if(CurSNo==1)
			{
				Toast.makeText(this, "Begining of post(s) reached", Toast.LENGTH_SHORT).show();	
			}
		}
		else
		{
			// Next steps forward and clamps at the total: with 5 posts, 5 becomes 6 and is reset
			// to 5, and the end toast is shown. With a total of 0 it is set to 0.
			CurSNo++;
			if(TotalPostCount<CurSNo)
			{
				CurSNo = TotalPostCount;
			}
			findViewById(R.id.input_prev).setClickable(true);
			if(TotalPostCount==CurSNo)
			{
				Toast.makeText(this, "End of post(s) reached", Toast.LENGTH_SHORT).show();	
			}
		}
	  	// The cache file sits in the app's private databases folder, found through the package
	  	// name.
	  	FILE_PATH = "/data/data/"+getApplicationContext().getPackageName()+"/databases/"; 
        String f =  FILE_PATH+FILE_NAME;
        parser = Xml.newPullParser(); 
   
        try { 
        	  
        File file = new File(f);
        InputStream inputStream = new FileInputStream(file);
        parser.setInput(inputStream, null);
        int eventType = parser.getEventType();
        boolean done = false;
         
        // Scan the cached posts for the entry whose sno equals CurSNo
        while (eventType != XmlPullParser.END_DOCUMENT && !done) { 

            String name = "";
            switch (eventType) {
 
            case XmlPullParser.START_TAG:
            	name = parser.getName();  
                // An sno element opens or closes the copy window; only elements read while matched
                // overwrite the fields, so if no entry matches, the previous post is drawn again.
                if (name.equalsIgnoreCase("sno")) {
                	// A non-numeric sno throws NumberFormatException, which the catch below
                	// handles, so nothing is redrawn.
                	int tmpSNO = Integer.parseInt(parser.nextText()); 
                    matched = tmpSNO==CurSNo;
                } 
                else if (matched) {
                        if (name.equalsIgnoreCase("sno")){}
                        else if (name.equalsIgnoreCase("id")){}
                        else if (name.equalsIgnoreCase("post_title"))
                        {
                        	PostTitle = parser.nextText();
                        }
                        else if (name.equalsIgnoreCase("post_content"))
                        {
                        	PostContent = parser.nextText();
                        }
                        else if (name.equalsIgnoreCase("post_date"))
                        {
                        	PostDate = parser.nextText();
                        }
                        else if (name.equalsIgnoreCase("post_category"))
                        {
                        	PostCategories = parser.nextText();
                        }
                        
                }
                break;

            case XmlPullParser.END_TAG:
            	name = parser.getName();
                // The closing post_category tag ends the copy window, so elements after it in the
                // entry are not copied.
                if (name.equalsIgnoreCase("post_category")
                        && matched) {
                    matched = false;
                } 
                else if (name.equalsIgnoreCase("NewDataSet")) {
                    // The closing NewDataSet tag stops the scan even before the end of the
                    // document.
                    done = true;
                }
                break;
            }
			eventType = parser.next();
		}
        inputStream.close();
        // Same template as in onCreate, so a post looks the same whether it was opened or reached
        // by stepping.
        String tmppostNews= String.format(
            "<html><head><meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=2.0;'></head>"+
            "<body><p align='Justify'><font size='3' face='Roboto-Thin' color='666666'>" +       
            "%s" +     
            "</font></p>" +    
            "Posted in :<span style='color:d95e18' face='Roboto-Thin' font size='2'>" +  
            "%s" +    
            "</span><br>"  +   
            "Posted on :<span style='color:d95e18' face='Roboto-Thin' font size='2'>" +     
            "%s" +     
            "</span>" +     
            "<br></body></html>",   
				PostContent,
				TextUtils.htmlEncode(PostCategories),
				TextUtils.htmlEncode(PostDate)
        );
        
        ((TextView) findViewById(R.id.posttitile)).setText(PostTitle);
        ((TextView) findViewById(R.id.post_date)).setText(PostDate);

		webview.getSettings().setJavaScriptEnabled(true);  
        webview.loadDataWithBaseURL(null, tmppostNews, "text/html", "utf-8", null); 
        
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
		private void SendEmail() {
			// ACTION_SEND with the message/rfc822 type asks the system for an app that handles
			// email.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent
		    .setType("message/rfc822");
		            String mailSubject = "Mail from Agility Application";
		            // The body joins title, content, date and categories, separated by blank lines
		            // that begin with a non-breaking space; the content is sent as stored, markup
		            // included.
		            String mailBody = PostTitle +"\n \n\u00a0"+ PostContent+"\n \n\u00a0Posted on"+ PostDate+"\n \n\u00a0Posted in"+PostCategories;
		   
		            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
		            		mailSubject);
		            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody
		                    );
		            try {
		                startActivity(emailIntent);
		            }
		            catch (ActivityNotFoundException e) {

		            		// Raised when no installed app accepts the intent; the user gets a
		            		// toast and the screen stays open.
		            		Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();	
		              }
		}

	@Override
	public void onBackPressed() {
		finish(); 
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override  
    public void onStart() {  
      super.onStart(); 
      // Analytics activityStart here and activityStop in onStop are called as a pair, so the
      // screen's visible time is tracked.
      EasyTracker.getInstance(this).activityStart(this);
           
    }

    @Override  
    public void onStop() {  
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
}
