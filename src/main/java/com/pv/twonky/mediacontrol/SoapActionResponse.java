/*
 * Immutable holder for a SOAP action's outcome: an integer result code plus the response header
 * and body strings, each returned exactly as given to the constructor.
 */
package com.pv.twonky.mediacontrol;

public class SoapActionResponse {
	
    private int mResult;
    private String mHeader;
    private String mBody;


    public SoapActionResponse(int result, String header, String body){
        mResult = result;
        mHeader = header;
        mBody = body;
    }

    public int getResult(){
        return mResult;
    }

    public String getHeader(){
        return mHeader;
    }

    public String getBody(){
        return mBody;
    }
}
