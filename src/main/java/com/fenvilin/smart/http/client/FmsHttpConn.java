/*
 * Performs one blocking HTTP or HTTPS exchange through java.net and wraps the result in an Apache
 * HttpResponse. excute installs a process-wide default TLS socket factory backed by
 * MyX509TrustManager and sends optional text. It then copies the status, the first value of each
 * header and the whole body into a MyHttpResponse. No exception escapes: failures are printed and
 * the caller still receives a response, possibly with status 0, no headers and an empty or partial
 * body.
 */
package com.fenvilin.smart.http.client;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;

public class FmsHttpConn {
	/**
	 * PostVal null means no request body. An empty string still opens the output stream and writes
	 * zero bytes. A null Headers list throws inside the try and yields the empty response.
	 */
	public HttpResponse excute(String Url, String method, List<HeaderElement> Headers, String PostVal){
		MyHttpResponse rsp = new MyHttpResponse();
		// Accumulates the body; it stays empty if anything fails before reading starts.
		String returnVal = "";
        String postStr = ""; 
        // Stays null until response headers are parsed, and is replaced by an empty array below in
        // that case.
        Header[] headers = null;
        try{ 
        	// Built on every call. Its constructor throws when the platform has no
        	// X509TrustManager, which lands in the outer catch.
        	MyX509TrustManager xtm = new MyX509TrustManager();
        	SSLContext ctx = SSLContext.getInstance("SSL");  
            ctx.init(null, new TrustManager[] { xtm }, new SecureRandom());  
            if(ctx != null){
            	// This changes the default for every HttpsURLConnection opened afterwards in the
            	// process, not just this one.
            	HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());    
            } 
            
            postStr = PostVal;  
            Log.v("","postUrl:"+Url);  
            URL url = new URL(Url);  
            HttpURLConnection  conn = (HttpURLConnection) url.openConnection();  
            conn.setRequestProperty("Accept", "*/*");  
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod(method);  
            // Connect and read limits are 60000 ms, or 60 s, each.
            conn.setConnectTimeout(60000);  
            conn.setReadTimeout(60000);  
            conn.setDoInput(true);  
            conn.setDoOutput(postStr != null);  
            conn.setInstanceFollowRedirects(true);

			// Applied after the defaults, so a caller header named Content-Type or Accept replaces
			// them. It must run before connect, because request properties cannot change once
			// connected.
			for(HeaderElement Header : Headers){
					conn.setRequestProperty (Header.getName(),Header.getValue());
			}
            
            conn.connect();  
        
            if(postStr != null){
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                Log.v("","postStr length:"+postStr.length());  
                // Encoded as UTF-8, so the logged character count can differ from bytes sent; "é"
                // is 1 char but 2 bytes.
                out.write(postStr.getBytes("UTF-8"));
                out.flush();  
                out.close();  
            } 
                 
            // Reading the code here stores the status before header parsing, so the status
            // survives if later steps fail.
            Integer statusCode = conn.getResponseCode();
            rsp.setStatusCode(statusCode);
            Log.v("","statusCode:"+statusCode + ", msg:" + conn.getResponseMessage() + ", len:" + conn.getContentLength());  
            
            // On HttpURLConnection this map can hold the status line under a null key, which is
            // counted in the array size.
            Map<String, List<String>> map = conn.getHeaderFields();  
            headers = new Header[map.size()];
            int i = 0;
            for (final String key : map.keySet()) {  
            	final List<String> values = map.get(key);  
            	Header header = new Header() {
					@Override
					public HeaderElement[] getElements() throws ParseException {
						// Only name and value are filled in; callers cannot parse header elements.
						return null;
					}

					@Override
					public String getName() {
						// A null key, such as the status-line entry, becomes an empty name.
						return key != null ? key : "";
					}

					@Override
					public String getValue() {
						// Only the first value is kept; two Set-Cookie values become one header
						// carrying the first.
						return values.size() > 0 ? values.get(0) : "";
					}
				};
				headers[i++] = header;
            }

            // Error responses are read from the error stream
            InputStream in = null;  
            // An error status makes getInputStream throw an IOException (FileNotFoundException on
            // Android), so the body is read from the error stream. If there is none, the outer catch
            // leaves the body empty.
            try{ 
            	in = conn.getInputStream();  
            }catch(IOException e){
            	in = conn.getErrorStream();  
            }
        	InputStreamReader isr = null;
        	try{
        	// Decoded as UTF-8 whatever charset the server declares.
        	isr = new InputStreamReader(in, "utf-8");   
        	BufferedReader br = new BufferedReader(isr); 
	        String inputLine = "";  
	        // readLine drops line terminators, so a body "a\nb" is returned as "ab".
	        while((inputLine = br.readLine()) != null){  
	        	returnVal += inputLine;   
	        }  
	          
	        }finally{
	        	if(isr != null){
	        		isr.close();
	        	}
	        	// Runs even if reading throws, so the reader is closed and the connection
	        	// released.
	        	conn.disconnect();
	        }
	        Log.v("","returnVal length:"+returnVal.length());  
        }catch (Exception e) {  
            e.printStackTrace();  
        }

        // Still null when failure came before header parsing; the empty array keeps the loop and
        // callers off null.
        if(headers == null){
             headers = new Header[0];
		}
		for (Header header : headers) {
			Log.d("","https conn rsp header -> " + header.getName() + " => " + header.getValue());
		}
		rsp.setHeaders(headers);
		// The body may be partial if reading failed midway.
		rsp.setEntity(returnVal);	
        return rsp;
	}
	
    class MyX509TrustManager implements X509TrustManager {   

		private final X509TrustManager defaultManager;

		MyX509TrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted roots.
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			// The first X509TrustManager found becomes the delegate for server checks.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
			if (found == null) {
				throw new GeneralSecurityException("No X509TrustManager available");
			}
			defaultManager = found;
		}
    	  
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		}
 
		// Logs the server certificate, then verifies it against the platform's trusted roots
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			System.out.println("cert: " + chain[0].toString() + ", authType: " + authType);
			defaultManager.checkServerTrusted(chain, authType);
		}
 
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
    }

	/**
	 * Minimal holder: only headers, entity and status line carry data here.
	 */
	class MyHttpResponse implements HttpResponse{
		Header[] rspHeaders;
		HttpEntity rspEntity;
		StatusLine statusLine;
		/**
		 * Stays 0 and statusLine stays null if setStatusCode is never reached.
		 */
		int statusCode;

		@Override
		public Header[] getAllHeaders() {
			return rspHeaders;
		}

		public void setHeaders(Header[] headers) {
			rspHeaders = headers;
		}

		@Override
		public HttpEntity getEntity() {
			return rspEntity;
		}

		@Override
		public StatusLine getStatusLine() {
			return statusLine;
		}

        public void setEntity(final String body){
            try {
                // UTF-8 is a standard charset in Java, so the catch branch does not run in
                // practice.
                rspEntity = new ByteArrayEntity(body.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int code) throws IllegalStateException {
			statusCode = code;
			// The anonymous status line reads the outer statusCode field; its protocol version and
			// reason phrase are null.
			statusLine = new StatusLine() {
				@Override
				public int getStatusCode() {
					return statusCode;
				}

				@Override
				public ProtocolVersion getProtocolVersion() {
					return null;
				}

				@Override
				public String getReasonPhrase() {
					return null;
				}
			};
		}

		/**
		 * This and the remaining mutators ignore their arguments, and the lookup methods return
		 * false or null, so callers must use getAllHeaders, getEntity and getStatusLine.
		 */
		@Override
		public void addHeader(String s, String s1) {

		}

		@Override
		public void addHeader(Header header) {

		}

		@Override
		public boolean containsHeader(String s) {
			return false;
		}

		@Override
		public Header getFirstHeader(String s) {
			return null;
		}

		@Override
		public Header[] getHeaders(String s) {
			return null;
		}

		@Override
		public Header getLastHeader(String s) {
			return null;
		}

		@Override
		public Locale getLocale() {
			return null;
		}

		@Override
		public HttpParams getParams() {
			return null;
		}

		@Override
		public ProtocolVersion getProtocolVersion() {
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		public HeaderIterator headerIterator() {
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		public HeaderIterator headerIterator(String s) {
			return null;
		}

		@Override
		public void removeHeader(Header header) {

		}

		@Override
		public void removeHeaders(String s) {

		}

		@Override
		public void setEntity(HttpEntity httpEntity) {

		}

		@Override
		public void setHeader(String s, String s1) {

		}

		@Override
		public void setHeader(Header header) {

		}

		@Override
		public void setLocale(Locale locale) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void setParams(HttpParams httpParams) {

		}

		@Override
		public void setReasonPhrase(String s) throws IllegalStateException {

		}

		@Override
		public void setStatusLine(ProtocolVersion protocolVersion, int i) {

		}

		@Override
		public void setStatusLine(ProtocolVersion protocolVersion, int i, String s) {

		}

		@Override
		public void setStatusLine(StatusLine statusLine) {

		}
	};
}
