package com.meltebex.pairingclientapp;

/**
 * The outcome of a pairing request: its return code and, when a new session was created, the
 * session's id and key.
 */
public class PairingResponse
{
	public PairingLibEnums return_code;
	public int session_id;
	public String session_key;
}
