/*
 * Holds one HTTP message: headers, URI, method, status, a body, and a length that is set apart
 * from the body. isEmpty checks only that stored length, so a caller that sets a body must also
 * call setLength for the packet to count as non-empty.
 */
package com.AltaBex.MobileACS.Params;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.Soap.SoapMessage;

import java.util.HashMap;
import java.util.Map;

public class HttpPacket
{
	private Map<String, String> headers = new HashMap<String, String>();
	private String URI;
    private byte[] message;
    private Constants.HttpMethod method;
    private int length;
    private int status;
    public HttpPacket() {
    	
    }
    
    public void addHeader(String header, String value)
    {
    	headers.put(header, value);
    }
    
    /**
     * Returns null for a header never added; adding the same name again overwrites the earlier
     * value.
     */
    public String getHeader(String header)
    {
    	if(headers.containsKey(header))
    		return headers.get(header);
    	else
    		return null;
    }
    
    public void setStatus(int s)
    {
    	status = s;
    }
    
    public void setAuthInfo(String auth)
    {
    	
    }
    public int getStatus()
    {
    	return status;
    }
    public void setMessage(byte[] data)
    {
    	// Copies the bytes, so later changes to the caller's array do not reach the packet.
    	message = new byte[data.length];
    	for(int i = 0; i <data.length; i++)
    		message[i] = data[i];
    }
    
    public void setURI(String uri)
    {
    	URI = uri;
    }
    
    public String getURI()
    {
    	return URI;
    }
    
    public void setMethod(Constants.HttpMethod method)
    {
    	this.method = method;
    }
    
    public void setLength(int length)
    {
    	this.length = length;
    }
    
    public boolean isEmpty()
    {
    	return length == 0;
    }
    
    public SoapMessage getSoapMessage()
    {
    	String stringData = "";
    	try
    	{
    		// If no body was set or decoding throws, the exception is swallowed and the
    		// SoapMessage is built from an empty string.
    		stringData = new String(message, "UTF-8");
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	return new SoapMessage(stringData);
    }
    
    public byte[] getRawMessage()
    {
    	return message;
    }
    
    public int getLength()
    {
    	return length;
    }
    
    public Constants.HttpMethod getHttpType()
	{
		return method;
	}
}
