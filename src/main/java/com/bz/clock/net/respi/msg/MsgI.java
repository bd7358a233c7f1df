/*
 * Contract for a message: encode the request, name its URL, consume the reply.
 */
package com.bz.clock.net.respi.msg;

interface MsgI {

	/**
	 * response
	 */
	public  void unmasharl(byte[] respbyte);
	
	/**
	 * request
	 */
	public  byte[] masharl() throws Exception;
	

	/**
	 * url
	 */
	public String getUrlString();
}
