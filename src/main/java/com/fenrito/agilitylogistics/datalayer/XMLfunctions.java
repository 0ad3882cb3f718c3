/*
 * Builds form-encoded and SOAP requests for the services, runs each through one HTTP helper with a
 * 30-second limit, and parses the replies into DOM documents. Each named web method goes through
 * post, which appends the method name to the form service path and turns the listed IO failures
 * into an Exception document; the SOAP lookup builds its own envelope. XMLfromString and getValue
 * read whatever reply comes back, error documents included, since those are well-formed XML as
 * well.
 */
package com.fenrito.agilitylogistics.datalayer;

import android.text.TextUtils;

import com.fenrito.agilitylogistics.util.Constants;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Calls the web services and reads their XML replies. A call that fails returns a document naming
 * the failure: an Exception element with the exception's simple class name for the form posts, a
 * results element with a msg for the SOAP lookup.
 */
public class XMLfunctions {

    /**
     * Ends with a slash so the method name is appended directly: "Tbldbhit_countGlobal" gives
     * SERVICE_URL followed by ".../Service.asmx/Tbldbhit_countGlobal".
     */
    private static final String SERVICE = Constants.SERVICE_URL + "/Production/MobileTagShipment/Service.asmx/";
    private static final String SOAP_SERVICE = Constants.SERVICE_URL + "/Production/JobTracking/Service.svc";
    /**
     * Milliseconds, used both for opening the connection and for waiting between reads.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Sends param as the single form field Param to the given method.
     */
    public static String getXML(String method, String param) {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        fields.add(new BasicNameValuePair("Param", param));
        return post(method, fields);
    }

    public static String UpdateDeviceDetails(String mode, String deviceId, String token, String categoryIds) {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        fields.add(new BasicNameValuePair("Mode", mode));
        fields.add(new BasicNameValuePair("DeviceId", deviceId));
        fields.add(new BasicNameValuePair("DeviceToken", token));
        fields.add(new BasicNameValuePair("Device_Category_Ids", categoryIds));
        return post("UpdateDeviceDetails_Android", fields);
    }

    public static String UpdateDBHitCount(String deviceId, String deviceType, String consignmentId, String jobNo,
                                          String osVersion, String status, String nextStatus, String statusDate,
                                          String nextStatusDate, String appVersion, String country, String hitDate,
                                          String sourceSystem) {
        // names and values are parallel, the i-th name labelling the i-th argument, so both arrays
        // must keep the same order and length.
        String[] names = {"DeviceId", "DeviceType", "ConsignmentId", "JobNo", "OSVersion", "Status", "NextStatus",
                "StatusDate", "NextStatusDate", "AppVersion", "Country", "HitDate", "SourceSystem"};
        String[] values = {deviceId, deviceType, consignmentId, jobNo, osVersion, status, nextStatus, statusDate,
                nextStatusDate, appVersion, country, hitDate, sourceSystem};
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        for (int i = 0; i < names.length; i++) {
            fields.add(new BasicNameValuePair(names[i], values[i]));
        }
        return post("Tbldbhit_countGlobal", fields);
    }

    public static String getXML_From_SOAP(String method, String reference) {
        // The reference is HTML-encoded so characters such as < or & in it cannot break the
        // envelope; the method name goes in unchanged, as the element name and in the SOAPAction
        // header.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<" + method + " xmlns=\"http://tempuri.org/\"><reference>" + TextUtils.htmlEncode(reference)
                + "</reference></" + method + "></s:Body></s:Envelope>";
        try {
            HttpPost httppost = new HttpPost(SOAP_SERVICE);
            httppost.setHeader("SOAPAction", "http://tempuri.org/" + method);
            httppost.setEntity(new StringEntity(envelope, "text/xml", "UTF-8"));
            return execute(httppost);
        } catch (Exception e) {
            return "<results><msg>" + TextUtils.htmlEncode("Tracking service unavailable: "
                    + e.getClass().getSimpleName()) + "</msg></results>";
        }
    }

    private static String post(String method, List<NameValuePair> fields) {
        String failure;
        // UnsupportedEncodingException, MalformedURLException and both timeouts are IOException
        // subclasses, so each is caught before IOException to keep its own name; a connect timeout
        // gives an Exception element holding ConnectTimeoutException. Runtime exceptions are not
        // caught here.
        try {
            HttpPost httppost = new HttpPost(SERVICE + method);
            httppost.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
            return execute(httppost);
        } catch (UnsupportedEncodingException e) {
            failure = "UnsupportedEncodingException";
        } catch (MalformedURLException e) {
            failure = "MalformedURLException";
        } catch (SocketTimeoutException e) {
            failure = "SocketTimeoutException";
        } catch (ConnectTimeoutException e) {
            failure = "ConnectTimeoutException";
        } catch (IOException e) {
            failure = "IOException";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Exception>" + failure + "</Exception>";
    }

    private static String execute(HttpPost httppost) throws IOException {
        // A new client for each call, so no connection or cookie state is shared between calls;
        // the body is read as UTF-8 whatever the HTTP status.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), TIMEOUT);
        HttpResponse response = httpclient.execute(httppost);
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Element names keep their prefixes, since the parser is not namespace-aware: callers look up
     * "a:JobDetails" by that name. Text that does not parse gives null.
     */
    public static Document XMLfromString(String xml) {
        try {
            // A null or malformed string fails inside the try and also yields null, which callers
            // must check before use.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getValue(Element item, String name) {
        // The element's own name is checked first, so asking an element for its own tag returns
        // its whole text.
        if (item.getNodeName().equals(name)) {
            return item.getTextContent();
        }
        // Otherwise the first matching descendant in document order wins: with two a:Status
        // elements the first one's text comes back, and "" when there is none.
        NodeList nodes = item.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
