/*
 * Reads and writes HTTP/1.1 messages directly on socket streams. getMessage reads header bytes one
 * at a time up to the blank line and passes each line to parseHttpHeader, which fills an
 * HttpPacket. It then reads exactly Content-Length body bytes. sendMessage adds the Content-Length
 * header and blank line, then writes header and body together.
 */
package com.AltaBex.MobileACS.Utilities;

import android.content.Context;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.HttpPacket;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Scanner;

public class HttpUtilities {
	
	public static String Http200 = "HTTP/1.1 200 OK\r\n";
	public static String Http204 = "HTTP/1.1 204 No Content\r\n";
	
	private static void parseHttpHeader(String header, HttpPacket packet){
		Scanner scan = new Scanner(header);
		// Each single colon or whitespace character is its own delimiter. "Content-Length: 42\r"
		// therefore yields "content-length", an empty token, then "42", and the empty token is
		// what the extra next() calls skip.
		scan.useDelimiter("[:\\s]");
		
		String title = scan.next().toLowerCase();
		
		if(title.equals("put")){
			packet.setMethod(Constants.HttpMethod.PUT);
			packet.setURI(scan.next());
		}else if(title.contains("http")){
			// A status line such as "HTTP/1.1 200 OK" gives title "http/1.1", and the next token,
			// 200, becomes the status.
			packet.setStatus(Integer.valueOf(scan.next()));
		}else if(title.equals("get")){
			packet.setMethod(Constants.HttpMethod.GET);
			packet.setURI(scan.next());
		}else if(title.equals("post")){
			packet.setMethod(Constants.HttpMethod.POST);
			packet.setURI(scan.next());
		}else if(title.equals("content-length")){
			scan.next();

			packet.setLength(Integer.valueOf(scan.next().trim()));	
		}else if(title.equals("www-authenticate")){
			scan.next();
			// Stores the rest of the line after the name, trimmed, under the lowercased header
			// name. Headers not matched above are ignored.
			packet.addHeader(title, scan.nextLine().trim());
		}
	}
	
	public static HttpPacket getMessage(InputStream reader) throws Exception{
		String tmp = "";
		HttpPacket packet = new HttpPacket();
		ByteArrayOutputStream message;
		int read, readTotal;
		int i = -1;
		
		
		// Read header lines until an empty line (CR LF after LF)
		do{	
			// Reading stops at end of stream (-1) and also at a zero byte.
			if(( i = reader.read()) > 0){
				if(i == '\n')
				{		
					parseHttpHeader(tmp, packet);
					tmp = "";
					// After each LF the next byte is checked. A CR means the blank line CRLF, so
					// its LF is consumed and header parsing ends. The blank line itself is never
					// parsed. Any other byte starts the next header line.
					i = reader.read();
					if(i == '\r'){
						reader.read();
						break;
					}else
						tmp += String.valueOf((char) i);
				}else
					tmp += String.valueOf((char) i);
			}else
				break;
		}while(true);	

		readTotal = 0;			
		int length = packet.getLength();
		
		if(length < 0)
			throw new IOException("Invalid Content-Length: " + length);
		
		// Initial capacity is capped at 2048, so a large declared length does not allocate all its
		// memory up front. The buffer grows as bytes arrive.
		message = new ByteArrayOutputStream(Math.min(length, 2048));
		
		byte[] buf = new byte[2048];
		
		while(readTotal < length)
		{
			// Asks for at most 2048 bytes per read. For length 5000 that is requests of 2048,
			// 2048, then 904, though a read may return fewer bytes and the loop repeats.
			read = (length - readTotal > 2048) ? 2048 : (length - readTotal);
			
			read = reader.read(buf, 0, read);
			
			if(read < 0)
				throw new EOFException("Connection closed before end of message body");
			
			if(read > 0){
				message.write(buf, 0, read);
				readTotal += read;
			}
		}
		
		packet.setMessage(message.toByteArray());	
		
		return packet;
	}
	
	public static void sendMessage(BufferedOutputStream writer, String header, byte xmlMessage[], Context ctx, String macAddress){
		try{
			// The caller's header must already end its last line with CRLF. This adds
			// Content-Length and the blank line that ends the header block.
			header += "Content-Length: " + xmlMessage.length + "\r\n\r\n";
			ByteBuffer msg = ByteBuffer.allocate(header.length() + xmlMessage.length);
			msg.put(header.getBytes());
			msg.put(xmlMessage);
	
			// Header and body go out in one write and are flushed at once. Failures are only
			// logged with the device MAC and are not reported to the caller.
			writer.write(msg.array());
			writer.flush();
		}catch(Exception e){
			System.out.println("HttpUtilities: failed to write message @sendMessage()");
			DataManager.addErrorLog(ctx, "01", "(failed to write message)", macAddress, "com.AltaBex.MobileACS.Utilities.HttpUtilities");
		}
	}
}
