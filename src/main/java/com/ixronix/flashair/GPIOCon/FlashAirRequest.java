/*
 * Fetches a URL with a plain HTTP GET and returns the whole reply body as text, turning any I/O
 * failure into a logged empty string.
 */
package com.ixronix.flashair.GPIOCon;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FlashAirRequest {
	/**
	 * Sends an HTTP GET to the URL and returns the body of the reply. When the card can't be
	 * reached, it returns "" and never null, so the caller finds no "OK" in it.
	 */
	public static String getString(String command)
	{
		try{
			HttpURLConnection urlCon = (HttpURLConnection)new URL(command).openConnection();
			InputStream in = urlCon.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while( (length = in.read(buffer)) != -1 )
				out.write(buffer, 0, length);
			in.close();
			urlCon.disconnect();
			// Decoding once after every read keeps a UTF-8 character that spans two 1024-byte
			// chunks intact.
			return out.toString("UTF-8");
		} catch(IOException e){
			Log.d("FlashAir", "getString failed: " + e.toString());
			return "";
		}
	}
}
