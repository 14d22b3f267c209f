/*
 * Finds devices on the local network from a background task: it sends one UDP broadcast to port
 * 56415, then collects replies until a 3-second receive timeout. Each non-empty reply is read as
 * text for the model name, HTTPS port, DDNS domains and WAN IPs, and its MAC is taken from raw
 * bytes 12 to 17. Replies with a positive HTTPS port go to MainActivity.putNewDiscovery on the UI
 * thread. A final empty progress call, made whatever way the loop ends, tells MainActivity to put
 * its discovery list.
 */
package com.AltaBex.MobileACS;

import android.content.Context;
import android.os.AsyncTask;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.DeviceInfo;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Scanner;

public class AutoDiscovery extends AsyncTask<String, DeviceInfo, Void>{
	ArrayList<DeviceInfo> devices;
	private Context mContext;
	public AutoDiscovery(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Tokens split on brackets, whitespace, colon and equals; for example "ModelName=X1" gives
	 * tokens ModelName and X1, so "X1" is returned, and "ERROR" is returned if the key never
	 * appears.
	 */
	private String getModelName(String info)
	{
		String model_name = "ERROR";
		Scanner scan = new Scanner(info);
		scan.useDelimiter("[\\[\\]\\s:=]"); 
		
		while(scan.hasNext())
		{
			String text = scan.next();		
			if(text.equalsIgnoreCase("ModelName"))
			{
				model_name = scan.next();
				break;
			}		
		}
		
		return model_name;
	}
	
	/**
	 * Returns -1 when no HTTPS key is present, which doInBackground uses to drop a reply.
	 */
	private int getHttpsPort(String info)
	{
		int https_port = -1;
		Scanner scan = new Scanner(info);
		scan.useDelimiter("[\\[\\]\\s:=]");
		
		while(scan.hasNext())
		{
			String text = scan.next();		
			if(text.equalsIgnoreCase("HTTPS"))
			{
				https_port = Integer.valueOf(scan.next().trim());
				break;
			}		
		}
		
		return https_port;
	}
	
	/**
	 * Reads a count after the DDNS key and then that many tokens; for example "DDNS=2:a.com:b.com"
	 * yields [a.com, b.com], and a missing key leaves the count at 0 and the list empty.
	 */
	private static ArrayList<String> getDDNSDomains(String info)
	{
		ArrayList<String> domains = new ArrayList<String>();
		
		int domain_num = 0;
		Scanner scan = new Scanner(info);
		scan.useDelimiter("[\\[\\]\\s:=]");
		
		while(scan.hasNext())
		{
			String text = scan.next();
			if(text.equalsIgnoreCase("DDNS"))
			{
				domain_num = scan.nextInt();
				break;
			}
		}
		
		while(domain_num-- > 0)
		{
			domains.add(scan.next());
		}
		
		return domains;
	}
	
	/**
	 * Same count-then-values layout as the DDNS list, but each value is parsed as a Long; for
	 * example "WAN=1:3232235777" yields [3232235777].
	 */
	public static ArrayList<Long> getWanIPs(String info)
	{
		ArrayList<Long> ips = new ArrayList<Long>();
		
		int wan_num = 0;
		Scanner scan = new Scanner(info);
		scan.useDelimiter("[\\[\\]\\s:=]");
		
		while(scan.hasNext())
		{
			String text = scan.next();
			if(text.equalsIgnoreCase("WAN"))
			{
				wan_num = scan.nextInt();
				break;
			}
		}
		
		while(wan_num-- > 0)
		{
			ips.add(Long.valueOf(scan.next().trim()));
		}
		
		return ips;
	}

	
	
	/**
	 * Works on the raw reply bytes, not the decoded text; bytes 12 to 17 become uppercase hex
	 * pairs joined by dashes, for example 0x0a followed by five more bytes gives "0A-..".
	 */
	private String getMacString(byte[] rec)
	{
		byte[] mac = new byte[6];
		for(int i=12;i<18;i++)
		{
			mac[i-12] = rec[i];
		}
	    StringBuilder sb = new StringBuilder(18);
	    for (byte b : mac) {
	        if (sb.length() > 0)
	            sb.append('-');
	        sb.append(String.format("%02x", b).toUpperCase());
	    }
	  
	    return sb.toString();
	}
	@Override
    protected void onProgressUpdate(DeviceInfo... params) {
		
		// An empty call comes only from the finally block and marks the end of discovery.
		if(params.length > 0)
			MainActivity.getInstance().putNewDiscovery(params[0]);
		else
			MainActivity.getInstance().putDiscoveryList();
		
    }
	@Override
	protected Void doInBackground(String... params) {

		devices = new ArrayList<DeviceInfo>();
		DatagramSocket m_Socket = null;
		try{
			m_Socket = new DatagramSocket();	
			// The timeout is the normal way out of the receive loop below, through
			// SocketTimeoutException.
			m_Socket.setSoTimeout(3000);
			
			// The target address can be overridden with the mobileacs.discovery system property;
			// it defaults to the limited broadcast address.
			InetSocketAddress addr = new InetSocketAddress(System.getProperty("mobileacs.discovery", "255.255.255.255"), 56415);
			
			byte[] broadcast = new byte[] { (byte)0xDD, (byte)0x80, (byte)0x0b, 
											(byte)0x00, (byte)0x44, (byte)0x52, 
											(byte)0x41, (byte)0x59, (byte)0x54, 
											(byte)0x45, (byte)0x4B, (byte)0x41, 
											(byte)0x50, (byte)0x50, (byte)0x73};
			
			DatagramPacket m_DataPack=new DatagramPacket(broadcast, broadcast.length, addr);
			m_Socket.send(m_DataPack);
			
			// One buffer and packet serve every reply; getLength gives the size of the reply just
			// received.
			byte[] buf = new byte[1024];
			DatagramPacket back=new DatagramPacket(buf, buf.length);
			
			// Collect replies until the socket times out
			while(true)
			{
				m_Socket.receive(back);
				
				byte[] rec = back.getData();
				
				String received = new String( back.getData(), 0, back.getLength());	
				
				if(received.length() > 0 )
				{
					DeviceInfo deviceInfo = new DeviceInfo(getModelName(received),back.getAddress().getHostAddress(),
														   getMacString(rec),getHttpsPort(received),
														   getDDNSDomains(received), getWanIPs(received));
					
					// Replies without a positive HTTPS port are parsed but not published.
					if(getHttpsPort(received) > 0)
					{
						publishProgress(deviceInfo);
					}
				}
																	 				
			}
			
			
		} catch(SocketTimeoutException e){
			 
			
		}catch (Exception e) {
			e.printStackTrace();
			// Any other error ends discovery; it is logged through DataManager, and the finally
			// block still closes the socket and signals the end.
			DataManager.addErrorLog(CommonUtilities.getActivatedContext(), "02", "", "00-00-00-00-00-00", getClass().getName());
		}
		  
		finally{
			// Always runs, so the socket is closed and MainActivity gets the end signal even after
			// a timeout or an error.
			if(m_Socket != null)
				m_Socket.close();
			publishProgress();
		}
		
		return null;
	}
	
	

}
