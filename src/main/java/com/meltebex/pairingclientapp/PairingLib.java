/*
 * Pairs a client with a TV over HTTP and wraps native crypto routines from the pairinglib-jni
 * library. Pairing picks a path by challenge message. With an empty challenge, a step-0 GET is
 * sent. With a non-empty one, native clientstep1, 2 and 3 are chained around two POSTs whose
 * replies feed the next step. Each path returns a status tag or the final native output, which
 * Pairing maps into a PairingResponse, parsing session key and id from JSON. The encrypt/decrypt
 * methods pass a session key and body straight to the native code, and RemovePairing sends an
 * unpairing GET.
 */
package com.meltebex.pairingclientapp;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PairingLib {
	
	/**
	 * A failed library load is ignored here; any native method called afterwards throws
	 * UnsatisfiedLinkError.
	 */
	static 
	{
		try { 
			System.loadLibrary("pairinglib-jni");
		} 
		catch (UnsatisfiedLinkError e) {  
			
		} 
	}
	public static int mykye = 0;
	public static String myvalue = "";

	@SuppressLint("NewApi") 
	private String PairingRequestNewSession(String challenge_msg, String app_id, String device_id, String tv_host, String tv_port) throws IOException
	{		
		// The result is either one of the tags "DEVICE NOT PAIRED" or "NOT LAUNCHED", or the
		// string produced by clientstep3.
		String ServerResponseTagString = "DEVICE NOT PAIRED";		 
		
		String clientStep1Response = "";
		try
		{
			clientStep1Response = clientstep1(challenge_msg); 
		}
		catch (Exception e)
		{
		}
		// An empty result, or an exception from clientstep1 (which leaves it empty), ends the
		// exchange before any request is sent.
		if (clientStep1Response.contentEquals("")) 
		{
			 return ServerResponseTagString; 
		}
			
		// The same client instance sends both the step 1 and step 2 POSTs.
		HttpClient httpclient = new DefaultHttpClient();
		  
		 
		// Prepare a request object - STEP 1
		String query = "/ws/pairing?step=1&app_id="+app_id+"&device_id="+device_id; 
		URL url = new URL("http",tv_host, Integer.parseInt(tv_port),query);
		URI uri = null;
		try 
		{
			uri = url.toURI();
		} catch (URISyntaxException e1) {
		} 
		HttpPost httpPost = new HttpPost(uri);
		httpPost.setHeader("Content-Type","application/json"); 
		StringEntity ent1= new StringEntity(clientStep1Response);
		httpPost.setEntity(ent1);
		// Execute the request
		ServerResponseTagString = "NOT LAUNCHED";
		HttpResponse response1;  
		try 
		{
			response1 = httpclient.execute(httpPost);
		} 
		catch (Exception e)
		{
			return ServerResponseTagString;	 
		}
 
		int temp = response1.getStatusLine().getStatusCode(); 
		// 403 means the TV does not know the device; only 200 with a non-empty body continues to
		// step 2.
		if (temp == HttpURLConnection.HTTP_FORBIDDEN) 
		{   
			 Log.d("Key Debug", "STEP 2 - Device has not been paired!\n");
			 ServerResponseTagString = "DEVICE NOT PAIRED";
		} 
		else if (temp == HttpURLConnection.HTTP_OK) 
		{	
			String TV_Response1 = EntityUtils.toString(response1.getEntity()); 
			
			if(TV_Response1.length() != 0)
			{
				// Backslashes are stripped from the reply before it is passed to the native step;
				// the step 2 reply gets the same treatment.
				String tv_response_1_final = TV_Response1.replace("\\", ""); 
				 
				String clientStep2Response = clientstep2(tv_response_1_final, challenge_msg);
				 
			 
				query = "/ws/pairing?step=2&app_id="+app_id+"&device_id="+device_id+"&request_id=0";
				url = new URL("http", tv_host, Integer.parseInt(tv_port), query);
				uri = null;
				try
				{
					uri = url.toURI();
				} 
				catch (URISyntaxException e)
				{  
				} 
				httpPost = new HttpPost(uri);
				httpPost.setHeader("Content-Type","application/json"); 
				ent1 = new StringEntity(clientStep2Response);
				httpPost.setEntity(ent1); 	
				// Execute the request
				HttpResponse response2; 
				// Unlike step 1, a failure here propagates to the caller as IOException.
				response2 = httpclient.execute(httpPost); 
				
				temp = response2.getStatusLine().getStatusCode(); 
			
				if (temp == HttpURLConnection.HTTP_OK) 
				{
					String TV_responseString = EntityUtils.toString(response2.getEntity()); 
					if(TV_responseString.length() != 0)
					{
						tv_response_1_final = TV_responseString.replace("\\", "");    
						// A non-empty result is expected to be JSON carrying session_key and
						// session_id, which Pairing parses.
						String final_byte_array = clientstep3(tv_response_1_final);
						if(!final_byte_array.contentEquals(""))
						{
							ServerResponseTagString = final_byte_array;
						} 
						else
						{
							ServerResponseTagString = "DEVICE NOT PAIRED";
						} 
					} 
					else 
					{
						 ServerResponseTagString = "DEVICE NOT PAIRED";
					}
				} 
				else 
				{
					ServerResponseTagString = "DEVICE NOT PAIRED";
				}
			} 
			else 
			{
				 ServerResponseTagString = "DEVICE NOT PAIRED";
			}
		} 
		else 
		{
			ServerResponseTagString = "DEVICE NOT PAIRED";
		}
		return ServerResponseTagString;
	}
	
	private String PairingRequestNewPairing(String app_id, String device_id, String tv_host, String tv_port)
	{		 
		// Sends a step-0 GET and ignores both the response and any request exception, so it always
		// returns "DEVICE PAIRED".
		HttpClient httpclient = new DefaultHttpClient();
		URL url = null;
		String query = "/ws/pairing?step=0&app_id="+app_id+"&device_id="+device_id;
		//creating URL
		try
		{
			url = new URL("http", tv_host, Integer.parseInt(tv_port), query);
		}
		catch (MalformedURLException e)
		{
		}
		URI uri = null;
		try
		{
			uri = url.toURI();
		}  
		catch (URISyntaxException e) 
		{
		}
		HttpGet httpGet = new HttpGet(uri);

		// Execute the request
		try 
		{
			httpclient.execute(httpGet);
		} catch (ClientProtocolException e)
		{
    
		} catch (IOException e)
		{

		}
		return "DEVICE PAIRED";
	}
	
	/**
	 * return_code starts at PAIRING_LIB_FAIL and only changes for the not-paired tag or parsed
	 * JSON; "DEVICE PAIRED" leaves it unchanged.
	 */
	public PairingResponse Pairing(String challengeMsg, String app_id, String device_id, 
			String tv_host, String tv_port) throws IOException 
	{	
		PairingResponse response = new PairingResponse(); 
		response.return_code = PairingLibEnums.PAIRING_LIB_FAIL;
		String PairingResponseString = ""; 
		
		if (challengeMsg.contentEquals("")) 
		{
			PairingResponseString = PairingRequestNewPairing(app_id, device_id, tv_host, tv_port);
		} 
		else  
		{
			PairingResponseString = PairingRequestNewSession(challengeMsg, app_id, device_id, tv_host, tv_port);
		} 
		
		if(PairingResponseString.contentEquals("DEVICE NOT PAIRED"))
		{
			response.return_code = PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED; 
		}
		else if (PairingResponseString.contentEquals("NOT LAUNCHED")) 
		{
				response.return_code = PairingLibEnums.PAIRING_LIB_FAIL;
		}
		else if (!PairingResponseString.contentEquals("DEVICE PAIRED")) 
		{
		 
			// Any other string is read as JSON; a reply with session_id 5 sets NEW_SESSION_CREATED
			// with id 5, while a missing field or bad JSON keeps FAIL.
			JSONObject jObj = null;  
			try
			{
				jObj = new JSONObject(PairingResponseString);

				String SessionKeyString = jObj.getString("session_key"); 
				int SessionId = jObj.getInt("session_id"); 
				
				response.return_code = PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED;					  
				response.session_id = SessionId; 
				response.session_key = SessionKeyString;					
				
			}
			catch (JSONException e)
			{
				Log.e("JSON Parser", "Error parsing data " + e.toString()); 
			}
		}
		 
		return response;
	}
	
	public native String clientstep1(String challengeMsg);
	
	public native String clientstep2(String step1Content, String challengeMsg);
	
	public native String clientstep3(String step2Content);
	
	public native byte[] encryptbody1(byte[] key, byte[] ChunkedHttpBody, int len); 
	
	/**
	 * Thin wrapper over the native encryptbody1 with the same argument order.
	 */
	public byte[] EncryptHttpBodyMsg(byte[] SessionKey, byte[] ChunkedHttpBody, int len)
	{  
		return encryptbody1(SessionKey, ChunkedHttpBody, len);
	}
	
	public native String decryptbody1(byte[] key, byte[] encryptBytes, int bytelength, int receivelength);
	
	/**
	 * Chunked is passed as the native receivelength argument.
	 */
	public String DecryptHttpBodyMsg(byte[] sessionKey, byte[] HttpBody, int len, int Chunked)
	{
		return decryptbody1(sessionKey, HttpBody, len, Chunked);
	}
	
	
	/**
	 * Fire-and-forget GET to the remove endpoint; the response and any request exception are
	 * ignored.
	 */
	public void RemovePairing(String app_id, String device_id, String tv_host, String tv_port)
	{  

		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		String query = "/ws/pairing/remove?app_id="+app_id+"&device_id="+device_id; 

		URL url = null;
		try 
		{
			url = new URL("http", tv_host, Integer.parseInt(tv_port), query);
		} 
		catch (MalformedURLException e2) 
		{
	
		}
		URI uri = null;
		try 
		{
		   uri = url.toURI();
		} 
		catch (URISyntaxException e1) 
		{  
		}
	
		HttpGet httpGet = new HttpGet(uri);
		try 
		{
			httpclient.execute(httpGet);
		} 
		catch (ClientProtocolException e) 
		{
		} 
		catch (IOException e) 
		{
		}
	}
	
	PairingLibEnums returnCodes;
}
