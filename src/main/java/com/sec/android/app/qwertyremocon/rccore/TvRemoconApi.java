package com.sec.android.app.qwertyremocon.rccore;

import static com.meltebex.pairingclientapp.PairingLibEnums.PAIRING_LIB_DEVICE_NOT_PAIRED;
import static com.meltebex.pairingclientapp.PairingLibEnums.PAIRING_LIB_FAIL;
import static com.meltebex.pairingclientapp.PairingLibEnums.PAIRING_LIB_NEW_SESSION_CREATED;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meltebex.pairingclientapp.PairingLib;
import com.meltebex.pairingclientapp.PairingResponse;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener.RCEventID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Nearly all state and behaviour is static, so every instance shares the same connection, pairing
 * session and flags. Instances exist mainly to hold the event listener that the static callbacks
 * reach through getinstance().
 */
public class TvRemoconApi extends Activity {
	
	private static final String LOG_TAG = "TvRemoconApi";	
    /**
     * Counts how many instances exist: the constructor increments it and finalize decrements it.
     */
    private static int countObjects = 0; 
	/**
	 * The first instance created, either by getinstance or by a direct constructor call; it is the
	 * one whose listener receives callbacks.
	 */
	private static TvRemoconApi m_gTvRemocon = null;	
	/**
	 * Android context used for Wi-Fi lookups and private file storage; set through setDataContext
	 * before connecting or pairing.
	 */
	private static Context myctx = null;
	/**
	 * Address of the TV currently targeted on the HTTP path; ConnectDevice overwrites it, and
	 * every /ws/remote URI and raw socket is built from it.
	 */
	public static String TV_IP ="";
	/**
	 * HTTP port for newer TVs. ConnectDevice sets it from its argument and Pair resets it to 8080;
	 * the older native path is given 55000 instead.
	 */
	public static int TV_PORT = 8080;
	/**
	 * Name of the private file that savepConnectionfile appends to and GetSavedServerInfo reads
	 * back.
	 */
	public static String m_dataSavePath = "smartview_tvinfo";	
	private static TVINFO m_currentTVInfo = new TVINFO();		
	/**
	 * Shared pairing-library object used both for pairing and for encrypting HTTP bodies with the
	 * session key.
	 */
	public static PairingLib PairingObj = new PairingLib();	
	/**
	 * Result of the most recent pairing attempt; its session_id and session_key feed the
	 * Session-Id header and body encryption on every HTTP send.
	 */
	private static PairingResponse m_pairResponse;
	/**
	 * m_AndroidMAC is the phone's Wi-Fi MAC with ':' replaced by '-', and it is sent as SLDeviceID
	 * on all later requests; m_TVMacaddress is the target TV's MAC and keys the pairing file.
	 */
	public static String m_phoneName, m_AndroidMAC, m_TVMacaddress;
	/**
	 * Connected flag for the HTTP path, returned by IsConnect when m_NewTV is set.
	 */
	private static boolean connection_TV = false;
	/**
	 * AES128Key is produced by OnRSACallback for the encrypt/decrypt callbacks; AES128HTTPKey is
	 * produced by OnHTTPRSACallback for OnHTTPEncryptCallback.
	 */
	private static byte[] AES128Key, AES128HTTPKey;
	/**
	 * True when the selected TV uses the HTTP path; chosen by SetSelectedTV_Year from the
	 * discovered model year.
	 */
	private static boolean m_NewTV = false;	
	/**
	 * m_Enc makes HTTP senders encrypt bodies and add a Session-Id header. m_EncP additionally
	 * switches mouse moves to a raw socket request.
	 */
	public static boolean m_Enc = false;	
	public static boolean m_EncP = false;
	/**
	 * PIN read from the pairing file by getPairInfo and reused by ConnectDevice to re-pair
	 * silently; it is cleared after the new session has been saved.
	 */
	private static String SessionChangePIN = "";
	public static final int TV_STATUS_DTV = 0;
	public static final int TV_STATUS_APP = 1;
	/**
	 * Background poller restarted on each successful connect and stopped by CloseConnection; a
	 * fresh instance is always created before start() is called.
	 */
	private static PollingMsgForConnection m_PollingMsgForConnection = new PollingMsgForConnection();
	
	/**
	 * Creates an instance lazily if none exists yet, so the static callbacks always have an object
	 * to read the listener from.
	 */
	public static TvRemoconApi getinstance(){
		if(m_gTvRemocon == null){
			m_gTvRemocon = new TvRemoconApi();
		}
		return m_gTvRemocon;
	}
	/**
	 * Any constructor call registers itself as the shared instance when none exists yet, so an
	 * Activity created by the system can become the callback holder.
	 */
	public TvRemoconApi(){
		countObjects++;		
		if(m_gTvRemocon == null){
			m_gTvRemocon = this;
		}
	}
	protected void finalize() throws Throwable {
		countObjects--;
		super.finalize();
	}	
	
	private TvRemoconEventListener m_CBEvtListener = null;
	/**
	 * Registers the listener that receives command results and discovery events; passing null
	 * silences all callbacks.
	 */
	public void setcallbackHdr(TvRemoconEventListener cbhdr){
		m_CBEvtListener = cbhdr;
	}
	public TvRemoconEventListener getcallbackHdr(){
		return m_CBEvtListener;
	}	
	/**
	 * Converts the integer message id into an RCEventID by ordinal position and forwards it to the
	 * registered listener. An id outside the enum's range throws ArrayIndexOutOfBoundsException,
	 * and nothing is delivered when no listener is set.
	 */
	public static void OnCommandResultCallback(int nMsgID, int param1, int param2, String param3, byte[] param4) {
		RCEventID evtid = RCEventID.values()[nMsgID];			 
		TvRemoconEventListener callbackHandler = TvRemoconApi.getinstance().getcallbackHdr();		
		if(callbackHandler != null){			
			callbackHandler.onCommandResultCallback(evtid, param1, param2, param3, param4);			
		}
	}
	/**
	 * Same ordinal mapping as OnCommandResultCallback, but forwards a discovered TV's info to the
	 * listener's discovery handler.
	 */
	public static void OnDeviceDiscoveryCallback(int nMsgID, TVINFO tvinfo) {
		RCEventID evtid = RCEventID.values()[nMsgID];			 
		TvRemoconEventListener callbackHandler = TvRemoconApi.getinstance().getcallbackHdr();		
		if(callbackHandler != null){			
			callbackHandler.onDeviceDiscoveryCallback(evtid, tvinfo);			
		}
	}
	/**
	 * Convenience overload that always passes false for the broadcast flag.
	 */
	public static int OldSendRemocon(REMOCONCODE RemoconCode, int nType){ 
		return OldSendRemocon( RemoconCode, nType, false);		
	}	
	/**
	 * Appends the per-device identifier as a user_identifier query parameter before handing the
	 * action string to the native interactive sender; e.g. "a=1" becomes
	 * "a=1&user_identifier=<id>".
	 */
	public static void SendMultiControlCommand(String value){
		String UUID = GetUUID();	
		SendInteractiveAction(value+"&user_identifier="+UUID);
	}
	/**
	 * Returns a persistent device identifier. It asks native code first, and if that yields null
	 * or empty it generates a random UUID and tries to store it natively. If the native library is
	 * not linked, both errors are swallowed, so each call returns a new random value.
	 */
	public static String GetUUID(){
		String UUID = null;		
		try{
			UUID = getUUID();
		}
		catch (UnsatisfiedLinkError e){					
		}					
		if(UUID == null || UUID == "" || UUID.length() == 0){
			java.util.UUID randomId = java.util.UUID.randomUUID();
			UUID = randomId.toString();									
			try{
				setUUID(UUID);
			}
			catch (UnsatisfiedLinkError e){					
			}					
		}
		return UUID;
	}	
	/**
	 * Builds an RSA public key from the TV's data and uses it to wrap a fresh random 16-byte AES
	 * key. That key becomes AES128Key for the later encrypt/decrypt callbacks. Returns the
	 * ciphertext length written into RSACipher, which must be large enough, or 0 if anything
	 * throws.
	 */
	public static int OnRSACallback(byte[] data, int nLength, byte[] RSACipher)
	{
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");				
			// The modulus is read as 129 bytes starting at offset 6 of data, so data must hold at
			// least 135 bytes. The extra leading byte lets BigInteger treat the value as positive
			// when it is zero.
			byte[] byteMod = new byte[129];
			System.arraycopy( data, 6, byteMod, 0, 129);
			BigInteger modulus = new BigInteger(byteMod);								
			// The public exponent is fixed at 3 rather than read from data.
			BigInteger publicExp=new BigInteger("3",10);

			KeyFactory factory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec pub = new RSAPublicKeySpec(modulus, publicExp);
			PublicKey key = factory.generatePublic(pub);
			cipher.init(Cipher.ENCRYPT_MODE, key);				
						
			// The key material comes from a random UUID: its high 64 bits fill bytes 0–7 and its
			// low half fills bytes 8–15.
			UUID uuid = UUID.randomUUID();								
			long high = uuid.getMostSignificantBits();
			long low = uuid.getLeastSignificantBits();
			BigInteger highValue = new BigInteger(Long.toString(high));				
			BigInteger lowValue = new BigInteger(Long.toString(low));				
						
	        // longToBytes gives exactly 8 big-endian bytes, whereas BigInteger.toByteArray returns
	        // a minimal two's-complement form whose length depends on the value.
	        byte[] highBytes = longToBytes(high);
	        byte[] lowBytes = lowValue.toByteArray();

			AES128Key = new byte[16];			
			System.arraycopy( highBytes, 0, AES128Key, 0,  8);
			System.arraycopy( lowBytes, 0, AES128Key, 8,  8);
						
			byte[] cipherData = cipher.doFinal(AES128Key);		
			System.arraycopy( cipherData, 0, RSACipher, 0,  cipherData.length);
			return cipherData.length;				
		} catch(Exception e) {							
		}						
		return 0;
	}
	/**
	 * Writes the long big-endian into 8 bytes by filling from the last index backwards and
	 * shifting right 8 bits each step; e.g. 0x0102 becomes 00 00 00 00 00 00 01 02.
	 */
	private static byte[] longToBytes(long value)
	{
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}
	/**
	 * AES-encrypts inData with AES128Key and copies the result into cipherData, returning its
	 * length. OnRSACallback must have run first, otherwise the key is null, the spec constructor
	 * throws, and 0 is returned.
	 */
	public static int OnEncryptCallback(byte[] inData, int nLength, byte[] cipherData)
	{				
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");												
			SecretKeySpec skeySpec = new SecretKeySpec(AES128Key, "AES/ECB/PKCS7Padding");									
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// With PKCS7 padding the output is inData rounded up to the next multiple of 16,
			// always at least one byte longer. For example 20 bytes become 32, so cipherData needs
			// that room.
			byte[] tmpcipherData = cipher.doFinal(inData);					
			
			System.arraycopy( tmpcipherData, 0, cipherData, 0,  tmpcipherData.length);
			return tmpcipherData.length;
		} catch(Exception e) {							
		}
		return 0;
	}
	/**
	 * Mirror of OnEncryptCallback using the same AES128Key. Returns the unpadded plaintext length,
	 * or 0 when the key is missing, the padding is invalid, or clearData is too short.
	 */
	public static int OnDecryptCallback(byte[] inData, int nLength, byte[] clearData)
	{				
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");												
			SecretKeySpec skeySpec = new SecretKeySpec(AES128Key, "AES/ECB/PKCS7Padding");									
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] tmpclearData = cipher.doFinal(inData);					
			
			System.arraycopy( tmpclearData, 0, clearData, 0,  tmpclearData.length);
			return tmpclearData.length;
		} catch(Exception e) {							
		}
		return 0;
	}
	
	/**
	 * Same RSA key-wrapping steps as OnRSACallback, but the new key is stored in AES128HTTPKey and
	 * the wrapped key is pushed to native code through SendHTTPAES128Key instead of being returned
	 * in a buffer. Returns the wrapped length, or 0 on any exception.
	 */
	public static int OnHTTPRSACallback(byte[] data, int nLength)
	{
		int HttpRes = 0;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");				
			byte[] byteMod = new byte[129];
			System.arraycopy( data, 6, byteMod, 0, 129);
			BigInteger modulus = new BigInteger(byteMod);								
			BigInteger publicExp=new BigInteger("3",10);

			KeyFactory factory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec pub = new RSAPublicKeySpec(modulus, publicExp);
			PublicKey key = factory.generatePublic(pub);
			cipher.init(Cipher.ENCRYPT_MODE, key);				
						
			UUID uuid = UUID.randomUUID();								
			long high = uuid.getMostSignificantBits();
			long low = uuid.getLeastSignificantBits();
			BigInteger highValue = new BigInteger(Long.toString(high));				
			BigInteger lowValue = new BigInteger(Long.toString(low));				
						
			byte[] highBytes = longToBytes(high);
		    byte[] lowBytes = lowValue.toByteArray();
		  
			AES128HTTPKey = new byte[16];			
			System.arraycopy( highBytes, 0, AES128HTTPKey, 0,  8);
			System.arraycopy( lowBytes, 0, AES128HTTPKey, 8,  8);
						
			// The native send only happens after encryption succeeds, so a failure leaves the
			// previous wrapped key unsent while AES128HTTPKey already holds the new value.
			byte[] RSACipher = cipher.doFinal(AES128HTTPKey);					
			SendHTTPAES128Key(RSACipher, RSACipher.length);
			return RSACipher.length;	
															
		} catch(Exception e) {							
		}						
		return HttpRes;
	}
	/**
	 * Returns -1 when no HTTP key has been established yet, 0 when encryption throws, and
	 * otherwise the padded ciphertext length copied into encrybody.
	 */
	public static int OnHTTPEncryptCallback(byte[] inData, int nLength, byte[] encrybody)
	{				
		if(AES128HTTPKey == null){
			return -1;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");												
			SecretKeySpec skeySpec = new SecretKeySpec(AES128HTTPKey, "AES/CBC/PKCS7Padding");									
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] tmpencrybody = cipher.doFinal(inData);					
			
			System.arraycopy( tmpencrybody, 0, encrybody, 0,  tmpencrybody.length);
			return tmpencrybody.length;
		} catch(Exception e) {							
		}
		return 0;
	}
	public static boolean getConnection_TV(){
		return connection_TV;
	}
	public static void setConnection_TV(boolean value){
		connection_TV = value;
	}
	private static void setPairingResponse(PairingResponse value){
		m_pairResponse = value;
	}
	public static PairingResponse getPairingResponse(){
		return m_pairResponse;
	}
	
	/**
	 * Every HTTP request carries these two headers: SLDeviceID, which is the dashed Wi-Fi MAC at
	 * all call sites, and DeviceName, which is the phone name stored by Create.
	 */
	public static void SetHeaderHttp(HttpPost httpIN, String UUID)
	{	
		httpIN.addHeader("SLDeviceID", UUID);
		httpIN.addHeader("DeviceName", m_phoneName);
	}		
	/**
	 * Connects to the TV with the given MAC. Returns 0 when connected, -1 when pairing needs user
	 * input or the connect call fails, -2 when the session is not usable or a stale pairing entry
	 * cannot be removed, and -3 when re-pairing with the stored PIN fails. Older TVs are delegated
	 * to the native connect on port 55000.
	 */
	public static int ConnectDevice(String szTargetDeviceName, String szTargetDeviceModelName, String szIpAddress, String szMadAddress, int nPort){
		setConnection_TV(false);		
		// Must run first, because it decides m_NewTV and the encryption flags for this TV from the
		// discovery list.
		SetSelectedTV_Year(szMadAddress);
		if(m_NewTV){			
	         WifiManager mng = (WifiManager) myctx.getSystemService(Context.WIFI_SERVICE);  
	         WifiInfo info = mng.getConnectionInfo();  
	         // The phone's Wi-Fi MAC with ':' replaced by '-' serves as the device id for pairing
	         // and for all later requests.
	         String UUID = info.getMacAddress();  
	         UUID = UUID.replace(':', '-');
	         m_AndroidMAC = UUID;
	         m_TVMacaddress = szMadAddress;
	         TV_IP = szIpAddress;
	         TV_PORT = nPort;
			
			PairingResponse pr = new PairingResponse();
			try {
				if (myctx != null) {			
					// A stored pairing entry makes getPairInfo report NEW_SESSION_CREATED and set
					// SessionChangePIN. That entry selects the silent re-pair branch; otherwise
					// the else branch starts a fresh pairing.
					pr = getPairInfo(m_TVMacaddress);					
					if(pr.return_code == PAIRING_LIB_NEW_SESSION_CREATED){		
						// Re-pairs using the PIN saved earlier, so the user is not prompted again.
						pr = PairingObj.Pairing(SessionChangePIN, "12345", UUID, TV_IP, Integer.toString(TV_PORT));	
						if(pr.return_code == PAIRING_LIB_FAIL){
							pr.return_code = PAIRING_LIB_FAIL;
							return -3;
						}
						else if(pr.return_code == PAIRING_LIB_DEVICE_NOT_PAIRED){
							pr.return_code = PAIRING_LIB_DEVICE_NOT_PAIRED;
							// The TV no longer knows this phone, so the stale file entry is
							// dropped and a PIN-less pairing is started; -1 tells the caller that
							// a PIN is now needed, which is then supplied through Pair.
							removepairingdata(m_TVMacaddress);
							PairingObj.Pairing("", "12345", UUID, TV_IP, Integer.toString(TV_PORT));							
							return -1;
						}
						else{
							// On success the old entry is replaced: remove first, then append
							// "mac,sessionId,sessionKey,PIN". This keeps one line per MAC in the
							// pairing file.
							removepairingdata(m_TVMacaddress);
							savepairfile(m_TVMacaddress+","+Integer.toString(pr.session_id)+","+pr.session_key+","+SessionChangePIN);
							SessionChangePIN = "";
						}
						if(pr.return_code == null){
							return -1;
						}	
						else{
							setPairingResponse(pr);
						}
					}else{
						// No stored entry: starts pairing with an empty PIN and records the
						// response, but still returns -1 because no session exists yet.
						setPairingResponse(PairingObj.Pairing("", "12345", UUID, TV_IP, Integer.toString(TV_PORT))); 	
						return -1;
					}
				} else {			
					// Without a context nothing can be read or saved, so a failed response is
					// recorded and the check below returns -2.
					pr.return_code = PAIRING_LIB_FAIL;
					setPairingResponse(pr);	
				}
			} catch (Exception e) {}
			// Only a fresh session proceeds to the connect request; any other stored result
			// returns -2.
			if(getPairingResponse().return_code == PAIRING_LIB_NEW_SESSION_CREATED){				
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams hparm=httpclient.getParams(); 
				hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
				String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/connect";
				HttpPost httpIN = new HttpPost(uri);		
				if(m_Enc){
					// The session id header is only added for encrypting TVs, matching the
					// behaviour of the send methods.
					httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
				}		
				SetHeaderHttp(httpIN, UUID);
				
				// Starts as 404 so a missing response is never mistaken for success; the
				// null-response check comes before the status check.
				int status_code = 404;
				HttpResponse httpresponse = null;
				try{			
					HttpResponse _httpresponse = httpclient.execute(httpIN);
					status_code = _httpresponse.getStatusLine().getStatusCode(); //200
					httpclient.getConnectionManager().shutdown();
					httpresponse = _httpresponse; 
				}
				catch(IOException e){
					httpresponse = null;
				}	
				TvRemoconEventListener callbackHandler = TvRemoconApi.getinstance().getcallbackHdr();
				if(httpresponse == null){	
					if(callbackHandler != null){
						callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
					}
					return -1;
				}else if(status_code == 200){
					// The connected flag is set before SetCurrentTV, so a lookup failure returns
					// -1 while IsConnect already reports true.
					setConnection_TV(true);
					if(callbackHandler != null){
						// The connected TV must appear in the current discovery list, because its
						// TVINFO is saved and returned by GetServerInfo; this check runs only when
						// a listener is registered.
						if(!SetCurrentTV(m_TVMacaddress)){
							callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
							return -1;
						}
						savepConnectionfile(m_currentTVInfo);	
						try{		
							callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_SUCCESS, 0, 0, "", " ".getBytes());	
						}
						catch (Exception e) {}
					}		
					// A running poller is stopped before being replaced, so at most one poller is
					// active after each connect.
					if(!m_PollingMsgForConnection.isRunning())
					{
						m_PollingMsgForConnection = new PollingMsgForConnection();
					}
					else
					{
						m_PollingMsgForConnection.stopThread();
						m_PollingMsgForConnection = new PollingMsgForConnection();								
					}					
					// Opens the touch and mouse channels on the TV before polling starts.
					TouchMouseCreate();
					m_PollingMsgForConnection.start();		
					return 0;
				}
				else{
					// On a non-200 reply the stored pairing is discarded so the next attempt
					// re-pairs; -2 means there was no pairing file to clean.
					if(!removepairingdata(m_TVMacaddress))		
						return -2;
				}	
				return -1;				
			}else{
				return -2;
			}
		}
		else{
			return OldConnectDevice(szTargetDeviceName, szTargetDeviceModelName, szIpAddress, szMadAddress, 55000);
		}
	}	
	/**
	 * Must be called before ConnectDevice or Pair, which use the context for Wi-Fi and file access
	 * without checking it first.
	 */
	public static void setDataContext(Context value){
		myctx = value;
	}	
	/**
	 * Completes pairing with a PIN the user entered, targeting the TV_IP and m_TVMacaddress left
	 * by ConnectDevice. On success it saves the session with the PIN, posts /ws/remote/connect,
	 * and returns 0 after a 200 reply, otherwise -1.
	 */
	public static int Pair(String PIN){		
		// Pairing always uses port 8080 here, whatever port ConnectDevice was given.
		TV_PORT = 8080;
		WifiManager mng = (WifiManager) myctx.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = mng.getConnectionInfo();  
        String UUID = info.getMacAddress();  
        UUID = UUID.replace(':', '-');
        m_AndroidMAC = UUID;
		try {			
			PairingResponse pr = PairingObj.Pairing(PIN, "12345", UUID, TV_IP, Integer.toString(TV_PORT));
			setPairingResponse(pr);
		} catch (Exception e) {}		
		TvRemoconEventListener callbackHandler = TvRemoconApi.getinstance().getcallbackHdr();
		// Anything but a new session, including an exception inside Pairing that keeps the
		// previous response, is reported as a connect failure.
		if(getPairingResponse().return_code == PAIRING_LIB_NEW_SESSION_CREATED){			
			if (myctx != null) {				
				// The PIN is stored with the session so that later ConnectDevice calls can re-pair
				// without asking the user.
				savepairfile(m_TVMacaddress+","+Integer.toString(getPairingResponse().session_id)+","+getPairingResponse().session_key+","+PIN);
			}
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String uri = "http://" + TV_IP+":"+TV_PORT + "/ws/remote/connect";
			HttpPost httpIN = new HttpPost(uri);	
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}					
			SetHeaderHttp(httpIN, UUID);			
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode();
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}		
			if(httpresponse == null){			
				if(callbackHandler != null){
					callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
				}
				return -1;
			}
			else{
				if(status_code == 200){					
					setConnection_TV(true);
					// Unlike ConnectDevice, the current-TV lookup, the save, the poller restart
					// and the touch/mouse setup all run only when a listener is registered.
					if(callbackHandler != null){
						if(!SetCurrentTV(m_TVMacaddress)){
							callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
							return -1;
						}
						savepConnectionfile(m_currentTVInfo);	
						if(!m_PollingMsgForConnection.isRunning())
						{
							m_PollingMsgForConnection = new PollingMsgForConnection();
						}
						else
						{
							m_PollingMsgForConnection.stopThread();
							m_PollingMsgForConnection = new PollingMsgForConnection();								
						}						
						TouchMouseCreate();
						m_PollingMsgForConnection.start();
						try{		
							callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_SUCCESS, 0, 0, "", " ".getBytes());	
						}
						catch (Exception e) {}
					}		
					return 0;
				}
				else{
					return -1;
				}	
			}																						
		}						
		else{					
			if(callbackHandler != null){				
				callbackHandler.onCommandResultCallback(RCEventID.MSG_TV_CONNECT_FAIL, 0, 0, "", " ".getBytes());
			}			
			return -1;
		}
	}	
	/**
	 * For HTTP TVs this tears down the touch/mouse channels, clears the connected flag and stops
	 * polling, always returning 0; older TVs use the native close.
	 */
	public static int CloseConnection(){
		if(m_NewTV)
		{
			TouchMouseDelete();
			setConnection_TV(false);
			m_PollingMsgForConnection.stopThread();	
			return 0;				
		}else{		
			return OldCloseConnection();
		}	
	}	
	/**
	 * Sends two raw PUT requests, for /ws/remote/touch and /ws/remote/mouse, over one socket
	 * without reading any reply. Every error is ignored and the finally block closes the socket on
	 * each path.
	 */
	private static void TouchMouseCreate(){
		Socket socket = null;
		try {
			InetAddress serverAddr = InetAddress.getByName(TV_IP);				
			socket = new Socket(serverAddr, TV_PORT);
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			String requestMessage = ""; 				
			// The Host header always names port 8080, while the socket itself connects to TV_PORT.
			requestMessage = "PUT /ws/remote/touch HTTP/1.1\r\nUser-Agent: iApp\r\nHost: "+TV_IP+":8080\r\nConnection: Keep-Alive\r\nKeep-Alive : timeout=100, max=1000\r\nAccept: */*\r\n\r\n";
			wr.write(requestMessage);wr.flush();			 				
			requestMessage = "PUT /ws/remote/mouse HTTP/1.1\r\nUser-Agent: iApp\r\nHost: "+TV_IP+":8080\r\nConnection: Keep-Alive\r\nKeep-Alive : timeout=100, max=1000\r\nAccept: */*\r\n\r\n";
			wr.write(requestMessage);wr.flush();			 				
			wr.close();
			socket.close();	
		} catch (Exception e) {}		
		finally {
			if(socket != null){
				try { socket.close(); } catch (IOException e) {}
			}
		}
	}	
	/**
	 * Counterpart of TouchMouseCreate that sends DELETE for the touch and mouse paths over one
	 * socket, again without reading replies or reporting errors.
	 */
	private static void TouchMouseDelete(){
		Socket socket = null;
		try {
			InetAddress serverAddr = InetAddress.getByName(TV_IP);				
			socket = new Socket(serverAddr, TV_PORT);
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			String requestMessage = ""; 				
			requestMessage = "DELETE /ws/remote/touch HTTP/1.1\r\nUser-Agent: iApp\r\nHost: "+TV_IP+":8080\r\nConnection: Keep-Alive\r\nKeep-Alive : timeout=100, max=1000\r\nAccept: */*\r\n\r\n";
			wr.write(requestMessage);wr.flush();			 				
			requestMessage = "DELETE /ws/remote/mouse HTTP/1.1\r\nUser-Agent: iApp\r\nHost: "+TV_IP+":8080\r\nConnection: Keep-Alive\r\nKeep-Alive : timeout=100, max=1000\r\nAccept: */*\r\n\r\n";
			wr.write(requestMessage);wr.flush();			 				
			wr.close();
			socket.close();	
		} catch (Exception e) {}		
		finally {
			if(socket != null){
				try { socket.close(); } catch (IOException e) {}
			}
		}
	}
	/**
	 * The HTTP path reports the local flag set by connect, pair and close; older TVs ask native
	 * code.
	 */
	public static boolean IsConnect(){
		if(m_NewTV){
			return getConnection_TV();
		}else{
			return OldIsConnect();
		}
	}
    /**
     * Native entry points of the core library; several of the Java methods above fall back to the
     * Old* variants declared below when m_NewTV is false.
     */
    public static native int RefreshDiscovery();
    public static native TVINFO[] GetServerInfoArray();
    public static native int ConnectInteractiveDevice();
    public static native int CloseInteractiveConnection();
    public static native int SendInteractiveAction(String szAction);
    public static native boolean IsInteractiveConnect();
    public static native void SendTouchFlick(short posX, short posY, short flickX, short flickY, short velocity, short strength);
    public static native void SendTouchPress(short posX, short posY);
    public static native void SendTouchRelease(short posX, short posY);
    public static native void SendTouchMove(short posX, short posY, short moveX, short moveY);
    public static native int OnPowerSuspendModeChange(boolean hasSuspend);
    public static native void RequestInteractiveImage(String szShortUrl);
    public static native float GetCoreLibVersion();
    public static native void SendRemoconString(String szRcString);
    public static native void SetAreaInfo(String szAreainfo);
    protected static native boolean setUUID(String pId);
    protected static native String getUUID();
    public static native void SendMultiTouchBegin(int posX, int posY, int dx, int dy);    
    public static native void SendMultiTouchMove(int posX, int posY, int dx, int dy);
    public static native void SendMultiTouchEnd(int posX, int posY, int dx, int dy);    
    public static native void RequestBluetoothMAC(String szMAC);
    public static native void SendAccelerometer(float valuex, float valuey, float valuez);
    public static native void SendHTTPAES128Key(byte[] p_Body, int nLength);
    public static native void SendStretch(short posX1, short posY1, short posX2, short posY2);
    public static native void SendPinch(short posX1, short posY1, short posX2, short posY2);    
    public static native int SendSpeakerAction(String szFirstNum, String szManufacturer, String szModel, String szNickName);    
    /**
     * Maps DISCOVERY_NORMAL to device type 0 and DISCOVERY_DMR to 1, with any other value also
     * giving 0. It stores the phone name for the DeviceName header and always initialises through
     * the native OldCreate, since both branches do the same thing.
     */
    public static int Create(String szPhoneName, String szDataSavePath, String szAreaInfo, DiscoveryType discoveryType) {
    	int nDeviceType = 0;
    	if(discoveryType == DiscoveryType.DISCOVERY_NORMAL){
    		nDeviceType = 0;
    	}
    	else if(discoveryType == DiscoveryType.DISCOVERY_DMR){
    		nDeviceType = 1;
    	}
    	if(m_NewTV){
    		m_phoneName = szPhoneName;
    		return OldCreate(szPhoneName, szDataSavePath, szAreaInfo, nDeviceType);
    	}
    	else{
    		m_phoneName = szPhoneName;
    		return OldCreate(szPhoneName, szDataSavePath, szAreaInfo, nDeviceType);
    	}
    }
    /**
     * Native functions used for older TVs and for discovery; GetServerInfoArray above supplies the
     * list that SetSelectedTV_Year and SetCurrentTV search.
     */
    public static native int OldCreate(String szPhoneName, String szDataSavePath, String szAreaInfo, int nDeviceType); 
    public static native int Destroy();
    public static native TVINFO OldGetServerInfo();
    public static native int RequestDeviceStatus();
    public static native int GetDeviceStatus();
    public static native int OldConnectDevice(String szTargetDeviceName, String szTargetDeviceModelName, String szIpAddress, String szMadAddress, int nPort);
    public static native int OldCloseConnection();
    public static native boolean OldIsConnect();
    public static native int OldSendRemocon(REMOCONCODE RemoconCode, int nType, boolean bBroadcast);
    public static native void OldSendTouchEventPress(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID);
    public static native void OldSendTouchEventRelease(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID);
    public static native void OldSendTouchEventMove(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID);
    public static native void OldSendTouchEventKeyPress(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID);
    public static native void OldSendTouchEventKeyRelease(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID);    
    public static native int OldSendData(String pValue);
    public static native int OldSendData(int pValue);
    public static native TVINFO OldGetSavedServerInfo();
    public static native int OldSendKeyInputEnd();  
    /**
     * Appends the TV's fields as 11 lines in a fixed order that GetSavedServerInfo reads back by
     * position. The file is opened in append mode, so every successful connect adds another
     * 11-line record.
     */
    private static void savepConnectionfile(TVINFO tvdata) {
        try {
            if (myctx != null) {    
                FileOutputStream fos = myctx.openFileOutput(m_dataSavePath, Context.MODE_APPEND);    
                if (fos != null) {
                	String temp = tvdata.m_szName+System.getProperty("line.separator")+
                    			  tvdata.m_szMAC+System.getProperty("line.separator")+
                    			  tvdata.m_szModelName+System.getProperty("line.separator")+
                    			  tvdata.m_bMHP+System.getProperty("line.separator")+
                    			  tvdata.m_nDeviceType+System.getProperty("line.separator")+
                    			  tvdata.m_bTTX+System.getProperty("line.separator")+
                    			  tvdata.m_nModelYear+System.getProperty("line.separator")+
                    			  tvdata.m_nPort+System.getProperty("line.separator")+
                    			  tvdata.m_nSupportFunction+System.getProperty("line.separator")+
                    			  tvdata.m_nType+System.getProperty("line.separator")+
                    			  tvdata.m_szIP+System.getProperty("line.separator");                    
                    fos.write(temp.getBytes());
                    fos.close();
                }
            }
        } catch (Exception e) {}
    } 
	/**
	 * Looks up target_mac in the native discovery list and makes that entry the current TV. A null
	 * or empty list, or no match, resets the current TV to an all-empty TVINFO and returns false.
	 * Null entries are skipped, and the first match wins.
	 */
	private static boolean SetCurrentTV(String target_mac) {		
		TVINFO[] TVinfo_temp = GetServerInfoArray();		
		if(TVinfo_temp == null){
			m_currentTVInfo = new TVINFO("","","","",0,0,false,false,0,0,0,"","");
			return false;
		}
		int info_length = TVinfo_temp.length;
		if(info_length == 0){
			m_currentTVInfo = new TVINFO("","","","",0,0,false,false,0,0,0,"","");
			return false;
		}
		for (int info_count=0 ; info_count < info_length ; info_count++) {
			if(TVinfo_temp[info_count]!= null){
				if(TVinfo_temp[info_count].m_szMAC.equals(target_mac)){ 
					m_currentTVInfo = TVinfo_temp[info_count];
					return true;
				}
			}
		}
		m_currentTVInfo = new TVINFO("","","","",0,0,false,false,0,0,0,"","");
		return false;
	}
	/**
	 * Sets m_NewTV, m_Enc and m_EncP from the first discovered entry whose MAC matches, after
	 * resetting all three to false. Only model years 4, 5 and 7 select the HTTP path. Support
	 * function 4 sets m_Enc, and 5 sets both m_Enc and m_EncP; for example, year 5 with function 5
	 * leaves all three true. When nothing matches, all three stay false.
	 */
	private static void SetSelectedTV_Year(String target_mac) {		
		TVINFO[] TVinfo_temp = GetServerInfoArray();		
		if(TVinfo_temp == null){
			m_NewTV = false;
			m_Enc = false;
			m_EncP = false;
			return;
		}
		int info_length = TVinfo_temp.length;
		if(info_length == 0){
			m_NewTV = false;
			m_Enc = false;
			m_EncP = false;
			return;
		}
		m_NewTV = false;
		m_Enc = false;
		m_EncP = false;
		for (int info_count=0 ; info_count < info_length ; info_count++) {
			if(TVinfo_temp[info_count]!= null){
				if(TVinfo_temp[info_count].m_szMAC.equals(target_mac)){ 
					if(TVinfo_temp[info_count].m_nModelYear == 4 || TVinfo_temp[info_count].m_nModelYear == 5 || TVinfo_temp[info_count].m_nModelYear == 7){					
						m_NewTV = true;
						if(TVinfo_temp[info_count].m_nSupportFunction == 4){
							m_Enc = true;
						}
						if(TVinfo_temp[info_count].m_nSupportFunction == 5){
							m_Enc = true;
							m_EncP = true;
						}
						return;
					}
					else{
						return;
					}
				}
				else{
					// A non-matching entry resets the flags, which had already been cleared above,
					// so flags are only ever set by the matching entry.
					m_NewTV = false;
					m_Enc = false;
					m_EncP = false;
				}
			}
		}
	}			
    /**
     * For HTTP TVs this rebuilds a TVINFO from the append-only file written by
     * savepConnectionfile; other TVs use the native saved info.
     */
    public static TVINFO GetSavedServerInfo() {   	    	
		if(m_NewTV){
			TVINFO tvinfo_temp = new TVINFO();
			try {
				if (myctx != null) {					
					File file = myctx.getFileStreamPath(m_dataSavePath);
	    			if(file.exists()){
	    				FileInputStream in = myctx.openFileInput(m_dataSavePath);
	    				InputStreamReader inputStreamReader = new InputStreamReader(in);
	                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	                    String line = null;	                    
	                    // The index wraps modulo 11, so each record overwrites the same fields in
	                    // turn. With two full records (22 lines) the result holds the second, most
	                    // recent one; a truncated last record would mix fields from two records.
	                    for (int i = 0; (line = bufferedReader.readLine()) != null; i = (i + 1) % 11) {	                    	
	                    	if(i == 0){
	                    		tvinfo_temp.m_szName = line;
	                    	}
	                    	else if(i == 1){
	                    		tvinfo_temp.m_szMAC = line;
	                    	}
	                    	else if(i == 2){
	                    		tvinfo_temp.m_szModelName = line;
	                    	}
	                    	else if(i == 3){
	                    		tvinfo_temp.m_bMHP = Boolean.valueOf(line);
	                    	}
	                    	else if(i == 4){
	                    		tvinfo_temp.m_nDeviceType = Integer.parseInt(line);
	                    	}
	                    	else if(i == 5){
	                    		tvinfo_temp.m_bTTX = Boolean.valueOf(line);
	                    	}
	                    	else if(i == 6){
	                    		tvinfo_temp.m_nModelYear = Integer.parseInt(line);
	                    	}
	                    	else if(i == 7){
	                    		tvinfo_temp.m_nPort = Integer.parseInt(line);
	                    	}
	                    	else if(i == 8){
	                    		tvinfo_temp.m_nSupportFunction = Integer.parseInt(line);
	                    	}
	                    	else if(i == 9){
	                    		tvinfo_temp.m_nType = Integer.parseInt(line);
	                    	}
	                    	else if(i == 10){
	                    		tvinfo_temp.m_szIP = line;
	                    	}
	                    }
	                    in.close();
	    			}
	    			return tvinfo_temp;
				}
				else{					
					return 	tvinfo_temp;
				}
			} catch (Exception e) {
				// A parse failure, such as a non-numeric port line, stops reading and returns
				// whatever fields were filled so far.
				return 	tvinfo_temp;
			} 
		}
		else{
			return OldGetSavedServerInfo();
		}
    }
	/**
	 * Sends text to the TV keyboard endpoint. The body is plain bytes or, when m_Enc is set,
	 * encrypted with the current session key. Returns 0 on HTTP 200 and -1 on any other status or
	 * network failure, and requires a prior successful pairing when encryption is on.
	 */
	public static int SendData(String pValue) {		
		if(m_NewTV){
			int value =  -1;	
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/keyboard";
			HttpPost httpIN = new HttpPost(uri);		
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), pValue.getBytes(), pValue.getBytes().length);					
			}	
			else{
				EncyrptedMessage = pValue.getBytes();				
			}		
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}
			SetHeaderHttp(httpIN, UUID);	
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}	
			if(httpresponse == null){	
				value = -1;				
			}
			else{
				if(status_code == 200){						
					value = 0;		
				}
				else{
					value = -1;
				}	
			}
			return value;		
		}else{
			return OldSendData(pValue);
		}
	}
	/**
	 * Sends the number as its decimal text on the HTTP path, so 42 is sent as "42"; older TVs
	 * receive the raw int through native code.
	 */
	public static int SendData(int pValue) {		
		if(m_NewTV){
			return SendData(Integer.toString(pValue));
		}else{
			return OldSendData(pValue);
		}
	}	
	/**
	 * Sends one key event to /ws/remote/keys as "type,KEY,false"; for example, nType 0 with
	 * REMOCON_VOLUP sends "normal,KEY_VOLUP,false". Connect and read timeouts are both 5 seconds.
	 * Returns 0 on HTTP 200, otherwise -1.
	 */
	public static int SendRemocon(REMOCONCODE RemoconCode, int nType) {
		if(m_NewTV){	        		        			
			int value = 0;
			final HttpParams httpParameters = new BasicHttpParams();
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
								
			String UUID = m_AndroidMAC;
			
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));			 	
			HttpClient httpclient =new DefaultHttpClient(httpParameters);	
			
			String Message= MakeRemoconSendMsg(nType)+","+remotecodefind(RemoconCode)+","+"false";
			
			String uri = null;			
			
			uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/keys";
			
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
			
			HttpPost httpIN = new HttpPost(uri);			
			
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}			
			TvRemoconApi.SetHeaderHttp(httpIN, UUID);		
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				e.printStackTrace();
				httpresponse = null;
			}				
			if(httpresponse == null){				
				value = -1;
			}
			else if(status_code == 200){
				value = 0;	
			}
			else{
				value = -1;
			}
			return value;
		}else{
			return OldSendRemocon( RemoconCode, nType, false);
		}
	}
	/**
	 * Maps 0 to "normal" and 2 to "press"; 3, 4, 1 and every other value map to "release".
	 */
	public static String MakeRemoconSendMsg(int nType)
	{
		String strTypeStr;
		switch(nType)
		{
		case 0: 
			strTypeStr = "normal";  
			break; 
		case 2: 
			strTypeStr = "press";  
			break; 
		case 3: 
			strTypeStr = "release";  
			break; 
		case 4: 
			strTypeStr = "release"; 
			break;
		default: 
			strTypeStr = "release";  
			break; 
		}		
		return strTypeStr;
	}	
	/**
	 * Posts "press,x,y,sMove,iMove,subAction,device" to /ws/remote/touch and ignores the outcome.
	 * The other SendTouchEvent* methods use the same layout with a different leading verb.
	 */
	public static void SendTouchEventPress(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID) {		
		if(m_NewTV){		
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "press"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(sMove)+","+Integer.toString(iMove)+","+Integer.toString(subActionIndex)+","+Integer.toString(inputDeviceID);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/touch";		       
			HttpPost httpIN = new HttpPost(uri);			
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}
		}else{
			OldSendTouchEventPress(posX, posY, sMove, iMove, subActionIndex, inputDeviceID);
		}	
	}
	public static void SendTouchEventRelease(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID) {
		if(m_NewTV){
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "release"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(sMove)+","+Integer.toString(iMove)+","+Integer.toString(subActionIndex)+","+Integer.toString(inputDeviceID);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/touch";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}		
		}else{
			OldSendTouchEventRelease(posX, posY, sMove, iMove, subActionIndex, inputDeviceID);
		}	
	}
	/**
	 * Unlike press and release, move shuts the client's connections down in finally, so this
	 * happens whether or not execute throws.
	 */
	public static void SendTouchEventMove(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID) {
		if(m_NewTV){						
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "move"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(sMove)+","+Integer.toString(iMove)+","+Integer.toString(subActionIndex)+","+Integer.toString(inputDeviceID);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/touch";	       
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);							
			try{			
				httpclient.execute(httpIN);
			}
			catch(IOException e){				
			}
			finally{
				httpclient.getConnectionManager().shutdown();
			}	
		}else{
			OldSendTouchEventMove(posX, posY, sMove, iMove, subActionIndex, inputDeviceID);
		}	
	}
	public static void SendTouchEventKeyPress(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID) {		
		if(m_NewTV){
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "keypress"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(sMove)+","+Integer.toString(iMove)+","+Integer.toString(subActionIndex)+","+Integer.toString(inputDeviceID);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/touch";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
						
			try{			
				httpclient.execute(httpIN);
			}
			catch(IOException e){				
			}
			finally{
				httpclient.getConnectionManager().shutdown();
			}	
		}else{
			OldSendTouchEventKeyPress(posX, posY, sMove, iMove, subActionIndex, inputDeviceID);
		}	
	}
	public static void SendTouchEventKeyRelease(int posX, int posY, int sMove, int iMove, int subActionIndex, int inputDeviceID) {
		if(m_NewTV){
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "keyrelease"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(sMove)+","+Integer.toString(iMove)+","+Integer.toString(subActionIndex)+","+Integer.toString(inputDeviceID);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/touch";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}	
			SetHeaderHttp(httpIN, UUID);
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
						
			try{			
				httpclient.execute(httpIN);
			}
			catch(IOException e){				
			}
			finally{
				httpclient.getConnectionManager().shutdown();
			}	
		}else{
			OldSendTouchEventKeyRelease(posX, posY, sMove, iMove, subActionIndex, inputDeviceID);
		}	
	}
	/**
	 * Posts "press,x,y,dx,dy,button" to /ws/remote/mouse; for example, MOUSE_LBUTTON at (10,20)
	 * with no delta sends "press,10,20,0,0,lbutton". The result is ignored, and there is no native
	 * fallback for older TVs, so nothing is sent when m_NewTV is false.
	 */
	public static void SendMouseEventPress(int posX, int posY, int deltaX, int deltaY, MOUSECODE mCode) {		
		if(m_NewTV){			
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "press"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(deltaX)+","+Integer.toString(deltaY)+","+MouseCodeConverter(mCode);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/mouse";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}
		}		
	}
	/**
	 * Same request as SendMouseEventPress with the verb "release".
	 */
	public static void SendMouseEventRelease(int posX, int posY, int deltaX, int deltaY, MOUSECODE mCode) {
		if(m_NewTV){			
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "release"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(deltaX)+","+Integer.toString(deltaY)+","+MouseCodeConverter(mCode);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/mouse";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}			
		}			
	}
	/**
	 * Posts a "move" mouse event to the TV.
	 */
	public static void SendMouseEventMove(int posX, int posY, int deltaX, int deltaY, MOUSECODE mCode) {
		if(m_NewTV){					
			// When m_EncP is set, the move goes out as a hand-built POST over a raw socket, with a
			// plain body and neither Session-Id nor device headers.
			if(m_EncP){				
				Socket socket = null;
				try {
					InetAddress serverAddr = InetAddress.getByName(TV_IP);				
					socket = new Socket(serverAddr, TV_PORT);
					BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
					String Message= "move"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(deltaX)+","+Integer.toString(deltaY)+","+MouseCodeConverter(mCode);				
					String requestMessage = ""; 								
					// Content-Length uses the character count; the body holds only ASCII letters,
					// digits, commas and minus signs, so that equals its UTF-8 byte length.
					requestMessage = "POST /ws/remote/mouse HTTP/1.1\r\nUser-Agent: iApp\r\nHost: "+TV_IP+":8080\r\nConnection: Keep-Alive\r\nContent-Length: "+Message.length()+"\r\nAccept: */*\r\n\r\n"+Message;				 				
					wr.write(requestMessage);
					wr.flush();			 				
					wr.close();
					socket.close();					
				} catch (Exception e) {}
				finally {
					if(socket != null){
						try { socket.close(); } catch (IOException e) {}
					}
				}
			}
			else{			
		        // Otherwise the move takes the same HttpClient route as the other mouse events,
		        // with shutdown in finally.
		        String UUID = m_AndroidMAC;
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams hparm=httpclient.getParams(); 
				hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
				String Message= "move"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(deltaX)+","+Integer.toString(deltaY)+","+MouseCodeConverter(mCode);
				byte[] EncyrptedMessage;
				if(m_Enc){
					EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
				}	
				else{
					EncyrptedMessage = Message.getBytes();				
				}
		        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/mouse";		        
				HttpPost httpIN = new HttpPost(uri);				
				if(m_Enc){
					httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
				}						
				SetHeaderHttp(httpIN, UUID);						
				AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
				httpEntity.setContentType("text/plain");
				httpIN.setEntity(httpEntity);							
				try{			
					try{
						httpclient.execute(httpIN);
					}
					finally{
						httpclient.getConnectionManager().shutdown();
					}
				}
				catch(IOException e){				
				}
			}
		}			
	}
	/**
	 * Posts a "wheel" mouse event whose button field normally carries the wheel direction code;
	 * failures are ignored.
	 */
	public static void SendMouseEventWheel(int posX, int posY, int deltaX, int deltaY, MOUSECODE mCode) {
		if(m_NewTV){			
	        String UUID = m_AndroidMAC;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String Message= "wheel"+","+Integer.toString(posX)+","+Integer.toString(posY)+","+Integer.toString(deltaX)+","+Integer.toString(deltaY)+","+MouseCodeConverter(mCode);
			byte[] EncyrptedMessage;
			if(m_Enc){
				EncyrptedMessage = PairingObj.EncryptHttpBodyMsg(getPairingResponse().session_key.getBytes(), Message.getBytes(), Message.getBytes().length);					
			}	
			else{
				EncyrptedMessage = Message.getBytes();				
			}
	        String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/mouse";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, UUID);						
			AbstractHttpEntity httpEntity = new ByteArrayEntity(EncyrptedMessage);
			httpEntity.setContentType("text/plain");
			httpIN.setEntity(httpEntity);							
			try{			
				httpclient.execute(httpIN);
			}
			catch(IOException e){				
			}
			finally{
				httpclient.getConnectionManager().shutdown();
			}		
		}			
	}
	/**
	 * Converts a mouse code to the lowercase token used in mouse message bodies; any code not
	 * listed maps to "none".
	 */
	public static String MouseCodeConverter(MOUSECODE mCode) {
		String MouseCode;
		switch(mCode)
		{
		case MOUSE_NONE: 
			MouseCode = "none";
			break; 
		case MOUSE_LBUTTON: 
			MouseCode = "lbutton";
			break; 
		case MOUSE_MBUTTON: 
			MouseCode = "mbutton";
			break; 
		case MOUSE_RBUTTON: 
			MouseCode = "rbutton";
			break; 
		case MOUSE_SLBUTTON: 
			MouseCode = "slbutton";
			break; 
		case MOUSE_SRBUTTON: 
			MouseCode = "srbutton";
			break; 
		case MOUSE_WHEEL_FORWARD: 
			MouseCode = "wheelforward";
			break; 
		case MOUSE_WHEEL_BACKWARD: 
			MouseCode = "wheelbackward";
			break; 
		default: 
			MouseCode = "none";
			break; 					
		}
		return MouseCode;
	}	
    /**
     * On the HTTP path this returns the TV chosen by SetCurrentTV, or a new empty TVINFO if none
     * has been set; otherwise it asks native code.
     */
    public static TVINFO GetServerInfo() {    	    	
		if(m_NewTV){
			TVINFO tvinfo_temp = null;
			if (m_currentTVInfo != null){
				tvinfo_temp = m_currentTVInfo;
			}
			else{
				return new TVINFO();
			}
			return tvinfo_temp;
		}
		else{
			return OldGetServerInfo();
		}
    }
    /**
     * Posts an empty body to /ws/remote/keyboardend. Returns 0 on HTTP 200 and -1 when no response
     * arrives; any other status falls back to the native OldSendKeyInputEnd, whose result is
     * returned.
     */
    public static int SendKeyInputEnd() {
		if(m_NewTV){	
						
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparm=httpclient.getParams(); 
			hparm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,new ProtocolVersion("HTTP",1,1));
			String uri = "http://" + TV_IP+":"+Integer.toString(TV_PORT) + "/ws/remote/keyboardend";		        
			HttpPost httpIN = new HttpPost(uri);				
			if(m_Enc){
				httpIN.setHeader("Session-Id", Integer.toString(getPairingResponse().session_id));	
			}						
			SetHeaderHttp(httpIN, m_AndroidMAC);						
			
			int status_code = 404;
			HttpResponse httpresponse = null;
			try{			
				HttpResponse _httpresponse = httpclient.execute(httpIN);
				status_code = _httpresponse.getStatusLine().getStatusCode(); //200
				httpclient.getConnectionManager().shutdown();
				httpresponse = _httpresponse; 
			}
			catch(IOException e){
				httpresponse = null;
			}	
			if(httpresponse == null){	
				return -1;
			}else if(status_code == 200){					
				return 0;		
			}
			else{
				return OldSendKeyInputEnd();
			}
		}
		else{
			return OldSendKeyInputEnd();
		}	
    } 
    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    //Pairing
    private static void savepairfile(String value) {
        // Appends one pairing line per call; there is no de-duplication here, so callers remove
        // the MAC's old entry first.
        try {
              FileOutputStream fos = myctx.openFileOutput("securedata_qorrnjsrl", Context.MODE_APPEND);     
              String temp = value+System.getProperty("line.separator");                    
              fos.write(temp.getBytes());
              fos.close();
        } catch (Exception e) {}
    } 
	/**
	 * Deletes the pairing entry for one MAC by loading the file into a map keyed by MAC, dropping
	 * that key, then deleting and rewriting the file from the remaining values. Returns true only
	 * when the file existed. When it is missing, getPairfile returns null and this returns false.
	 */
	private static boolean removepairingdata(String MAC) {		
		boolean result = false;
		HashMap<String,String> readData = getPairfile();
        if(readData != null){
        	readData.remove(MAC);
        }
        else{
        	return false;
        }
        // The rewrite follows HashMap iteration order, so line order is not preserved, and
        // duplicate MAC lines collapse to the last one read.
        Collection<String> itr = readData.values();    
        Iterator<String> pair_iterator = itr.iterator();
        File file = myctx.getFileStreamPath("securedata_qorrnjsrl");
	    if(file.exists()){
	    	myctx.deleteFile("securedata_qorrnjsrl");
            try {
            	if (myctx != null) {    
	                FileOutputStream fos = myctx.openFileOutput("securedata_qorrnjsrl", Context.MODE_APPEND);    
	                if (fos != null) {
	                	fos.flush();
		                while(pair_iterator.hasNext())
		                {
		                	String temp = pair_iterator.next()+System.getProperty("line.separator");
		                    fos.write(temp.getBytes());
		                }              
		                fos.close();
	                }
            	}
            } catch (Exception e) {}
	    	 result = true;
	    }
	    return result;
	}
	/**
	 * Looks up the saved session for a MAC. A hit parses "mac,sessionId,sessionKey,PIN" into the
	 * result, copies the PIN into SessionChangePIN as a side effect, and reports
	 * NEW_SESSION_CREATED. A missing file or MAC reports DEVICE_NOT_PAIRED.
	 */
	public static PairingResponse getPairInfo(String szMac){
		HashMap<String,String> readData = getPairfile();
		PairingResponse result = new PairingResponse();
        if(readData == null){
        	result.return_code = PAIRING_LIB_DEVICE_NOT_PAIRED;
        	return result;
        }
        else{
        	if(readData.get(szMac) == null){
        		result.return_code = PAIRING_LIB_DEVICE_NOT_PAIRED;
        	}
        	else{
    			// For example, "mac,17,abc,1234" yields session 17, key "abc" and PIN "1234". A
    			// line saved with an empty PIN, such as "mac,17,abc,", splits into only 3 parts
    			// because String.split drops trailing empties, so no fields are set but the code
    			// is still NEW_SESSION_CREATED.
    			String[] temp = readData.get(szMac).split(",");
    			if(temp.length > 3){
    				result.session_id = Integer.parseInt(temp[1]);
    				result.session_key = temp[2];
    				SessionChangePIN = temp[3];
    			}
    			result.return_code = PAIRING_LIB_NEW_SESSION_CREATED;
    			return result;
        	}
        }
		return result;
	}
	/**
	 * Reads the pairing file into a map from the first comma field (the MAC) to the whole line,
	 * with later lines for the same MAC replacing earlier ones. Returns null when the file does
	 * not exist, and the partly filled map if reading throws.
	 */
	private static HashMap<String,String> getPairfile(){
		HashMap<String,String> readData = new HashMap<String,String>();
		try 
        {
            File file = myctx.getFileStreamPath("securedata_qorrnjsrl");
    		if(file.exists()){
    			FileInputStream in = myctx.openFileInput("securedata_qorrnjsrl");
    			InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = null;
	            while ((line = bufferedReader.readLine()) != null) {
	            	readData.put(line.split(",")[0], line);
	            }
	            in.close();
            }
    		else{
    			readData = null;
    		}
         } 
         catch (Exception e) {}
		 return readData;
	}
	
    /**
     * Translates a remote-control code into the key name used in /ws/remote/keys bodies. Several
     * codes share one name, such as REMOCON_1 and REMOCON_BD_1 both mapping to "KEY_1". Codes not
     * listed fall back to "KEY_MTS".
     */
    public static String remotecodefind(REMOCONCODE RemoconCode) {
        String buffer;
        switch(RemoconCode)
        {
            case REMOCON_1: 
            case REMOCON_BD_1:
            	buffer = "KEY_1";
            	break; 
            case REMOCON_2:
            case REMOCON_BD_2:
            	buffer = "KEY_2";
            	break; 
            case REMOCON_3:
            case REMOCON_BD_3:
            	buffer = "KEY_3";
            	break; 
            case REMOCON_4:
            case REMOCON_BD_4:
            	buffer = "KEY_4";
            	break; 
            case REMOCON_5:
            case REMOCON_BD_5:
            	buffer = "KEY_5";
            	break; 
            case REMOCON_6:
            case REMOCON_BD_6:
            	buffer = "KEY_6";
            	break; 
            case REMOCON_7:
            case REMOCON_BD_7:
            	buffer = "KEY_7";
            	break; 
            case REMOCON_8:
            case REMOCON_BD_8:
            	buffer = "KEY_8";
            	break; 
            case REMOCON_9:
            case REMOCON_BD_9:
            	buffer = "KEY_9";
            	break; 
            case REMOCON_0:
            case REMOCON_10:
            case REMOCON_BD_0:
            	buffer = "KEY_0";
            	break; 
            case REMOCON_DASH:
            case REMOCON_3DIGIT:
            	buffer = "KEY_PLUS100";
            	break; 
            case REMOCON_CHUP:
            case REMOCON_BD_CHUP:
            	buffer = "KEY_CHUP";
            	break; 
            case REMOCON_CHDOWN:
            case REMOCON_BD_CHDOWN:
            	buffer = "KEY_CHDOWN";
            	break; 
            case REMOCON_VOLUP:
            case REMOCON_BD_VOLUP:
            	buffer = "KEY_VOLUP";
            	break; 
            case REMOCON_VOLDOWN:
            case REMOCON_BD_VOLDOWN:
            	buffer = "KEY_VOLDOWN";
            	break; 
            case REMOCON_PRECH:
            	buffer = "KEY_PRECH";
            	break; 
            case REMOCON_ENTER:
            case REMOCON_BD_ENTER:
            	buffer = "KEY_ENTER";
            	break; 
            case REMOCON_RETURN:
            case REMOCON_BD_RETURN:
            	buffer = "KEY_RETURN";
            	break; 
            case REMOCON_MUTE:
            case REMOCON_BD_MUTE:
            	buffer = "KEY_MUTE";
            	break; 
            case REMOCON_TOOLS:
            case REMOCON_BD_TOOLS:
            	buffer = "KEY_TOOLS";
            	break; 
            case REMOCON_MENU:
            	buffer = "KEY_MENU";
            	break; 
            case REMOCON_UP:
            case REMOCON_BD_UP:
            	buffer = "KEY_UP";
            	break; 
            case REMOCON_DOWN:
            case REMOCON_BD_DOWN:
            	buffer = "KEY_DOWN";
            	break; 
            case REMOCON_LEFT:
            case REMOCON_BD_LEFT:
            	buffer = "KEY_LEFT";
            	break; 
            case REMOCON_RIGHT:
            case REMOCON_BD_RIGHT:
            	buffer = "KEY_RIGHT";
            	break; 
            case REMOCON_APP:
            case REMOCON_BD_INTERNET_TV:
            	buffer = "KEY_RSS";
            	break; 
            case REMOCON_EXIT:
            case REMOCON_BD_EXIT:
            	buffer = "KEY_EXIT";
            	break; 
            case REMOCON_RED:
            case REMOCON_BD_A:
            	buffer = "KEY_RED";
            	break; 
            case REMOCON_GREEN:
            case REMOCON_BD_B:
            	buffer = "KEY_GREEN";
            	break; 
            case REMOCON_BLUE:
            case REMOCON_BD_D:
            	buffer = "KEY_CYAN";
            	break; 
            case REMOCON_YELLOW:
            case REMOCON_BD_C:
            	buffer = "KEY_YELLOW";
            	break; 
            case REMOCON_SOURCE:
            	buffer = "KEY_SOURCE";
            	break; 
            case REMOCON_CHLIST:
            case REMOCON_BD_CHLIST:
            	buffer = "KEY_CH_LIST";
            	break; 
            case REMOCON_FAVCH:
            	buffer = "KEY_FAVCH";
            	break; 
            case REMOCON_REW:
            case REMOCON_BD_REW:
            	buffer = "KEY_REWIND";
            	break; 
            case REMOCON_FF:
            case REMOCON_BD_FF:
            	buffer = "KEY_FF";
            	break; 
            case REMOCON_PLAY:
            case REMOCON_BD_PLAY:
            	buffer = "KEY_PLAY";
            	break; 
            case REMOCON_PLAY_PAUSE:
            	buffer = "KEY_PLAY_PAUSE";
            	break; 
            case REMOCON_PAUSE:
            case REMOCON_BD_PAUSE:
            	buffer = "KEY_PAUSE";
            	break; 
            case REMOCON_REC:
            case REMOCON_BD_REC:
            	buffer = "KEY_REC";
            	break; 
            case REMOCON_POWER:
            	buffer = "KEY_POWEROFF";
            	break; 
            case REMOCON_STOP:
            case REMOCON_BD_STOP:
            	buffer = "KEY_STOP";
            	break; 
            case REMOCON_INFO:
            case REMOCON_BD_INFO:
            	buffer = "KEY_INFO";
            	break; 
            case REMOCON_CONTENTS:
            	buffer = "KEY_CONTENTS";
            	break; 
            case REMOCON_GUIDE:
            case REMOCON_BD_GUIDE:
            	buffer = "KEY_GUIDE";
            	break; 
            case REMOCON_TV:
            	buffer = "KEY_TV";
            	break; 
            case REMOCON_SOUND_MODE:
            	buffer = "KEY_VAL_43";
            	break; 
            case REMOCON_PICTURE_MODE:
            	buffer = "KEY_PMODE";
            	break; 
            case REMOCON_PSIZE:
            	buffer = "KEY_PICTURE_SIZE";
            	break; 
            case REMOCON_MTS:
            	buffer = "KEY_MTS";
            	break; 
            case REMOCON_CAPTION:
            	buffer = "KEY_CAPTION";
            	break; 
            case REMOCON_YAHOO:
            	buffer = "KEY_ZOOM1";
            	break; 
            case REMOCON_MEDIA:
            	buffer = "KEY_W_LINK";
            	break; 
            case REMOCON_SRS:
            	buffer = "KEY_SRS";
            	break; 
            case REMOCON_3D:
            	buffer = "KEY_PANNEL_CHDOWN";
            	break; 
            case REMOCON_D:
            	buffer = "KEY_APP_LIST";
            	break; 
            case REMOCON_DUAL:
            	buffer = "KEY_MTS";
            	break; 
            case REMOCON_AD:
            	buffer = "KEY_AD";
            	break; 
            case REMOCON_HDMI:
            	buffer = "KEY_HDMI";
            	break; 
            case REMOCON_SLEEP:
            case REMOCON_BD_SLEEP:
            	buffer = "KEY_SLEEP";
            	break; 
            case REMOCON_ESAVING:
            	buffer = "KEY_ESAVING";
            	break; 
            case REMOCON_SUBTITLE:
            	buffer = "KEY_CAPTION";
            	break; 
            case REMOCON_ANTENA:
            	buffer = "KEY_ANTENA";
            	break; 
            case REMOCON_HOTAPPS:
            	buffer = "KEY_ZOOM1";
            	break; 
            case REMOCON_INTERACTIVE:
            	buffer = "KEY_RSS";
            	break; 
            case REMOCON_REWIND_RE:
            	buffer = "KEY_REWIND_";
            	break; 
            case REMOCON_FORWARD_RE:
            	buffer = "KEY_FF_";
            	break; 
            case REMOCON_E_MANUAL:
            	buffer = "KEY_TOPMENU";
            	break; 
            case REMOCON_SEARCH:
            case REMOCON_BD_SEARCH:
            	buffer = "KEY_DTV_SIGNAL";
            	break; 
            case REMOCON_11:
            case REMOCON_BD_FUNCTION:
            case REMOCON_BD_HMDIIN:
            	buffer = "KEY_11";
            	break; 
            case REMOCON_12:
            case REMOCON_BD_POPUPMENU:
            	buffer = "KEY_12";
            	break; 
            case REMOCON_BS:
            	buffer = "KEY_CUSTOM";
            	break; 
            case REMOCON_CS:
            	buffer = "KEY_AUTO_ARC_RESET";
            	break; 
            case REMOCON_QUICK_REPLAY:
            	buffer = "KEY_QUICK_REPLAY";
            	break; 
            case REMOCON_MHP:
            	buffer = "KEY_TTX_MIX";
            	break; 
            case REMOCON_TTX:
            case REMOCON_BD_TTX:
            	buffer = "KEY_TTX_MIX";
            	break; 
            case REMOCON_TTX_MIX:
            case REMOCON_BD_TTX_MIX:
            	buffer = "KEY_TTX_MIX";
            	break; 
            case REMOCON_TTX_INDEX:
            	buffer = "KEY_MENU";
            	break; 
            case REMOCON_TTX_PAGEDOWN:
            case REMOCON_BD_TTX_PAGEDOWN:
            	buffer = "KEY_CHDOWN";
            	break; 
            case REMOCON_TTX_SUBPAGE:
            	buffer = "KEY_PRECH";
            	break; 
            case REMOCON_TTX_PAGEUP:
            case REMOCON_BD_TTX_PAGEUP:
            	buffer = "KEY_CHUP";
            	break; 
            case REMOCON_TTX_HOLD:
            case REMOCON_BD_TTX_HOLD:
            	buffer = "KEY_RETURN";
            	break; 
            case REMOCON_TTX_DOUBLESIZE:
            case REMOCON_BD_TTX_DOUBLESIZE:
            	buffer = "KEY_TOOLS";
            	break; 
            case REMOCON_TTX_STORE:
            case REMOCON_BD_TTX_STORE:
            	buffer = "KEY_CH_LIST";
            	break; 
            case REMOCON_TTX_REVEAL:
            case REMOCON_BD_TTX_REVEAL:
            	buffer = "KEY_INFO";
            	break; 
            case REMOCON_TTX_FLOFLIST:
            	buffer = "KEY_SOURCE";
            	break; 
            case REMOCON_TTX_CANCEL:
            case REMOCON_BD_TTX_CANCEL:
            	buffer = "KEY_EXIT";
            	break; 
            case REMOCON_BD_EJECT:
            	buffer = "KEY_OPEN";
            	break; 
            case REMOCON_BD_MENU:
            case REMOCON_BD_TTX_INDEX:
            	buffer = "KEY_W_LINK";
            	break; 
            case REMOCON_BD_DISCMENU:
            	buffer = "KEY_DISC_MENU";
            	break; 
            case REMOCON_BD_TITLEMENU:
            	buffer = "BD_KEY_TITLEMENU";
            	break; 
            case REMOCON_BD_PREV:
            	buffer = "KEY_REWIND_";
            	break; 
            case REMOCON_BD_NEXT:
            	buffer = "KEY_FF_";
            	break; 
            case REMOCON_BD_FULLSCREEN:
            	buffer = "BD_KEY_FULLSCREEN";
            	break; 
            case REMOCON_BD_REPEAT:
            	buffer = "KEY_REPEAT";
            	break; 
            case REMOCON_BD_SUBTITLE:
            	buffer = "KEY_SUB_TITLE";
            	break; 
            case REMOCON_BD_AUDIO:
            	buffer = "KEY_MTS";
            	break; 
            case REMOCON_BD_BONUSVIEW:
            	buffer = "BD_KEY_BONUSVIEW";
            	break; 
            case REMOCON_BD_3D:
            	buffer = "KEY_PANNEL_CHDOWN";
            	break; 
            case REMOCON_BD_3DAUDIO:
            	buffer = "KEY_DOOR";
            	break; 
            case REMOCON_BD_NETFLIX:
            	buffer = "KEY_DEVICE_CONNECT";
            	break; 
            case REMOCON_BD_CINEMANOW:
            	buffer = "KEY_DVR_MENU";
            	break; 
            case REMOCON_BD_PLII:
            	buffer = "KEY_LIVE";
            	break; 
            case REMOCON_BD_SFE:
            	buffer = "D_KEY_SCROLL_LEFT";
            	break; 
            case REMOCON_BD_DSP:
            	buffer = "KEY_LINK";
            	break; 
            case REMOCON_BD_TUNERMEMORY:
            	buffer = "KEY_SEFFECT";
            	break; 
            case REMOCON_BD_MO_ST:
            	buffer = "KEY_FM_RADIO";
            	break; 
            case REMOCON_BD_VSOUND:
            	buffer = "D_KEY_SCROLL_DOWN";
            	break; 
            case REMOCON_BD_IPODSYNC:
            	buffer = "KEY_VAL_30";
            	break; 
            case REMOCON_BD_TONE:
            	buffer = "BDRX_TONE";
            	break; 
            case REMOCON_BD_SDIRECT:
            	buffer = "KEY_CONVERT_AUDIO_MAINSUB";
            	break; 
            case REMOCON_BD_AUDIOASSIGN:
            	buffer = "BDRX_AUDIO_ASSIGN";
            	break; 
            case REMOCON_BD_POWER:
            	buffer = "BD_KEY_POWER";
            	break; 
            case REMOCON_BD_TTX_SUBPAGE:
            	buffer = "KEY_RSS";
            	break; 
            case REMOCON_BD_TTX_FLOFLIST:
            	buffer = "KEY_GUIDE";
            	break; 
            case REMOCON_BD_VTUNER:
            	buffer = "KEY_PIP_SCAN";
            	break; 
            case REMOCON_BD_NEO6:
            	buffer = "BDRX_NEO6";
            	break; 
            case REMOCON_BD_RECPAUSE:
            	buffer = "KEY_VAL_23";
            	break; 
            case REMOCON_SNS:
            	buffer = "KEY_TURBO";
            	break; 
            case REMOCON_SETUP:
            	buffer = "KEY_AUTO_ARC_JACK_IDENT";
            	break; 
            case REMOCON_WATCH_TV:
            	buffer = "KEY_NINE_SEPERATE";
            	break; 
            case REMOCON_DEVICE:
            	buffer = "KEY_HDMI2";
            	break; 
            case REMOCON_HISTORY_BAR:
            	buffer = "KEY_AUTO_ARC_CAPTION_ENG";
            	break; 
            case REMOCON_FAMILY_HAB:
            	buffer = "KEY_AUTO_ARC_C_FORCE_AGING";
            	break; 

            case REMOCON_BD_MICVOL_UP:
            	buffer = "MICVOL_UP_KEY";
            	break; 
            case REMOCON_BD_MICVOL_DOWN:
            	buffer = "MICVOL_DN_KEY";
            	break; 
            case REMOCON_BD_RDS_DISPLAY:
            	buffer = "RDS_DSIPLAY";
            	break;
            case REMOCON_BD_RDS_TA:
            	buffer = "RDS_TA";
            	break;
            case REMOCON_BD_RDS_PTYPLUS:
            	buffer = "RDS_PTYPLUS";
            	break;
            case REMOCON_BD_RDS_PTYMINUS:
            	buffer = "RDS_PTYMINUS";
            	break;
            case REMOCON_BD_RDS_PTYSEARCH:
            	buffer = "RDS_PTYSEARCH";
            	break;
            case REMOCON_SMART_NUMBER:
            	buffer = "KEY_HDMI4";
            	break; 
            case REMOCON_BD_PANDORA:
            	buffer = "KEY_DSS_MODE";
            	break; 
            case REMOCON_BD_DISC2DIGITAL:
            	buffer = "KEY_MAGIC_BRIGHT";
            	break; 
            case REMOCON_BD_KARAOKE:
            	buffer = "KEY_STILL_PICTURE";
            	break; 
            case REMOCON_BD_DIMMER:
            	buffer = "KEY_VAL_24";
            	break; 
            case REMOCON_BD_PIP:
            	buffer = "BD_KEY_BONUSVIEW";
            	break; 
            case REMOCON_BD_WWW:
            	buffer = "KEY_DVR";
            	break; 
            case REMOCON_BD_SOCIALTV:
            	buffer = "KEY_TURBO";
            	break; 
            case REMOCON_BD_REPEAT_AB:
            	buffer = "KEY_RSURF";
            	break; 
            case REMOCON_BD_VUDU:
            	buffer = "KEY_ID_INPUT";
            	break; 
            case REMOCON_BD_SW_LEVEL:
            	buffer = "KEY_VCHIP";
            	break; 
            case REMOCON_USB_HUB:
            	buffer = "KEY_PANNEL_SOURCE";
            	break; 
            case REMOCON_CAMERA:
            	buffer = "KEY_AUTO_ARC_USBJACK_INSPECT";
            	break; 
            case REMOCON_SMART_DUALVIEW:
            	buffer = "KEY_AUTO_ARC_LNA_OFF";
            	break; 
            case REMOCON_STATUS:
            	buffer = "KEY_AUTO_ARC_ANTENNA_SATELLITE";
            	break; 
            case REMOCON_RECOMMEND:
            	buffer = "KEY_AUTO_ARC_ANTENNA_AIR";
            	break; 
            case REMOCON_BD_VOD:
            	buffer = "KEY_DTV";
            	break; 
            case REMOCON_BD_DASH:
            	buffer = "KEY_GAME";
            	break; 
            
            // Any code without its own case, including values added to REMOCONCODE later, is sent
            // as "KEY_MTS".
            default:
            	buffer = "KEY_MTS";
            	break; 
        }
		return buffer;        
    }
		
}
