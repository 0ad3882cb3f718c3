/*
 * Reacts to a new Firebase messaging token by saving it in the default shared preferences and
 * posting it, with the device's ANDROID_ID, to the app's server. onTokenRefresh gathers the two
 * values and hands them to sendRegistrationIdToServer. That method sends one form-encoded POST,
 * logs the reply line by line and swallows network errors, and nothing here retries a failed send.
 */
package com.fenrito.agilitylogistics.notifications;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.fenrito.agilitylogistics.util.Constants;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private Context mContext;
    
    @Override
    public void onTokenRefresh() {
        mContext = this;


        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saved before the network call, so the token is kept even when sending fails.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(Constants.FIREBASE_TOKEN,refreshedToken).apply();

        // ANDROID_ID identifies the device to the server, paired with the token.
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        sendRegistrationIdToServer(android_id, refreshedToken);
    }

    /**
     * Blocks until the reply is fully read; it builds its own client on every call and shuts it
     * down at the end.
     */
    public void sendRegistrationIdToServer(String android_id, String refreshedToken) {
        HttpClient httpclient = new DefaultHttpClient();
        // URI configurations
        HttpPost httppost = new HttpPost(Constants.SERVICE_URL + "/Production/MobileTagShipment/Service.asmx/UpdateDeviceDetails_Android");
        try {
            // Set POST data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            // The server receives four form fields: Mode REGISTER, the device id, the token and an
            // empty Device_Category_Ids value.
            nameValuePairs.add(new BasicNameValuePair("Mode","REGISTER"));
            nameValuePairs.add(new BasicNameValuePair("DeviceId", android_id));
            nameValuePairs.add(new BasicNameValuePair("DeviceToken", refreshedToken));
            nameValuePairs.add(new BasicNameValuePair("Device_Category_Ids", ""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            // The reply is only logged; its content does not change what this method does.
            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Get the response content
            String responseline;
            while ((responseline = r.readLine()) != null) {
                // Log on to LogCat
                Log.i("FCMIntentService", responseline);
            }
            r.close();

        } catch (UnsupportedEncodingException e) {
            // Each catch only prints the stack trace, so the method returns normally and the
            // caller cannot tell that registration failed.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch( ConnectTimeoutException e ) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after success or any of the caught exceptions, releasing this call's client
        // connections.
        httpclient.getConnectionManager().shutdown();
    }
}
