/*
 * Fetches an advertisement over HTTP and publishes it through static fields that other code reads:
 * an image, a click link, a text line and a loaded flag, kept as separate sets for the regular ad
 * and the house ad. The constructor only stores which fetch run() performs, and paint draws
 * nothing. A fetch downloads the response body, pulls the link, text and image address out of it
 * with plain string searches, then downloads the image. If the regular ad cannot be used, run()
 * falls back to the items returned by MainCanvas.fetchItems.
 */
package com.taltavik.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MainCanvas;

public final class AdScreen2 extends Canvas implements Runnable
{
	// Which fetch run() performs: 1 for an ad, 2 for a house ad
	private int adMode=-1;
	static boolean adLoaded = false;
	public static Image adImage=null;
	public static String adLink="noAd";
	public static String adText="";
	
	public static boolean houseAdLoaded = false;
	public static Image houseAdImage=null;
	public static String houseAdLink="noAd";
	public static String houseAdText="";
	
	public AdScreen2(int adMode)
	{
		this.adMode = adMode;
	}
	
	protected final void paint(Graphics g)
	{
		
	}
	
	public final void run()
	{
		switch(adMode)
		{
			case 1:
				// Cleared first so the check below reflects only this fetch.
				adLoaded = false;
				fetchAd();
				// adLoaded stays false on a non-200 status, a "No Ad" body or a parse failure
				// before the text is read; the vector then supplies the image at index 0 and the
				// link at index 1, with empty text.
				if (!adLoaded) {
					Vector md = MainCanvas.fetchItems(GameMIDlet.instance, "APP_ID_PLACEHOLDER");

					// A null vector leaves adLoaded false and ends the run.
					if (md == null) {
						return;
					}
					adImage = (Image) md.elementAt(0);
					adLink = (String) md.elementAt(1);
					adText = "";
					adLoaded = true;
				}
				break;
				
			case 2:
				houseAdLoaded = false;
				fetchHouseAd();
				break;
		}
			
	}
	
	/**
	 * Sends one GET and, on HTTP 200, parses the body into adLink, adText and adImage; every path
	 * returns false, so the outcome is known only through adLoaded.
	 */
	private static boolean fetchAd()
	{
		HttpConnection c = null;
		DataInputStream is = null;
		Canvas can = GameMIDlet.instance.gameCanvas;
		String adName = replace("" + GameMIDlet.instance.getAppProperty("MIDlet-Name"), " ", "_");
		String url = "http://adserver.example/adManager/ad.php?platform=j2me"+"&aid="+adName+"&h="+0+"&w="+0+"&touch="+can.hasPointerEvents();
		
		StringBuffer b = new StringBuffer();
		System.out.println("requesting..."+url);
		try
		{
			c = (HttpConnection) Connector.open(url);
			
			// Set the request method and headers
			c.setRequestMethod(HttpConnection.GET);			
			
			// Getting the response code will open the connection,
			// send the request, and read the HTTP response headers.
			// The headers are stored until requested.
			
			int status = c.getResponseCode();
			
			switch (status) {
				case HttpConnection.HTTP_OK:
					b = new StringBuffer();
					is = c.openDataInputStream();
					// Each byte read becomes one char, so the parsers below see the body byte for
					// byte.
					for (int i=0;(i=is.read())!= -1;)
					{
						b.append((char) i);
					}
					
					System.out.println(b.toString());
					
					// The link is parsed first, so a "No Ad" body throws before any flag is set
					// and run() takes its fallback.
					adLink = extractLink(new String(b));
					adText = extractText(new String(b));
					// Non-blank text marks the ad as loaded before the image download; if
					// extractImage then throws, the catch keeps a text-only ad and sets the image
					// to null.
					if(!adText.trim().equals(""))
							adLoaded = true;
					
					adImage = extractImage(new String(b));
					adLoaded = true;
					
					break;
				default:
					System.out.println("Error in opening HTTP Connection. Error#" + status);
			}
	
		} catch (Exception e)
		{
			if(adLoaded)
				adImage=null;
			
			System.out.println("error in conn:"+e);
		}
		
		// Closing sits outside the try, so it runs after both success and failure; errors from
		// close are ignored.
		try
		{
			if (is != null)
				is.close();
			if (c != null)
				c.close();
		} catch (Exception e){}
		
		return false;
	}
	
	
	
	
	
	/////////////////////////house ad////
	
	
	private static boolean fetchHouseAd()
	{
		// Follows the same steps as fetchAd against the house-ad address and writes the houseAd
		// fields instead; run() has no fallback here, so on failure houseAdLoaded stays false.
		HttpConnection c = null;
		DataInputStream is = null;
		Canvas can = GameMIDlet.instance.gameCanvas;
		String adName = replace("" + GameMIDlet.instance.getAppProperty("MIDlet-Name"), " ", "_");
		String url = "http://adserver.example/houseAd/nokia/ad.php?aid="+adName+"&h="+0+"&w="+0+"&touch="+can.hasPointerEvents();
		
		StringBuffer b = new StringBuffer();
		System.out.println("requesting..."+url);
		try
		{
			c = (HttpConnection) Connector.open(url);
			
			// Set the request method and headers
			c.setRequestMethod(HttpConnection.GET);			
			
			// Getting the response code will open the connection,
			// send the request, and read the HTTP response headers.
			// The headers are stored until requested.
			
			int status = c.getResponseCode();
			
			switch (status) {
				case HttpConnection.HTTP_OK:
					b = new StringBuffer();
					is = c.openDataInputStream();
					for (int i=0;(i=is.read())!= -1;)
					{
						b.append((char) i);
					}
					
					System.out.println(b.toString());
					
					houseAdLink = extractLink(new String(b));
					houseAdText = extractText(new String(b));
					if(!houseAdText.trim().equals(""))
							houseAdLoaded = true;
					
					houseAdImage = extractImage(new String(b));
					houseAdLoaded = true;
					
					break;
				default:
					System.out.println("Error in opening HTTP Connection. Error#" + status);
			}
	
		} catch (Exception e)
		{
			if(houseAdLoaded)
				houseAdImage=null;
			
			System.out.println("error in conn:"+e);
		}
		
		try
		{
			if (is != null)
				is.close();
			if (c != null)
				c.close();
		} catch (Exception e){}
		
		return false;
	}
	
	
	
	/**
	 * Takes the first href after the first "<a": the value starts 6 characters after "href=", past
	 * the opening quote, and ends at the next quote, so <a href="p?x=1&amp;y=2"> gives p?x=1&y=2.
	 */
	private static String extractLink(String in) throws Exception
	{
		// extract the link
		if(in.indexOf("No Ad")!=-1)
		{
			throw new Exception("no Ad");
		}
		
		int start=in.indexOf("<a");
		
		int ind=in.indexOf("href=",start);
		int end=in.indexOf("\"",ind+6);
		
		String link=in.substring(ind+6,end);
		
		link=replace(link, "&amp;", "&");
		return link;		
	}
	
	/**
	 * Uses the same scheme for value= in the first "<text" tag, skipping 7 characters; for
	 * value="" the start equals the closing quote's index, so the result is empty.
	 */
	private static String extractText(String in)throws Exception
	{
		if(in.indexOf("No Ad")!=-1)
		{
			throw new Exception("no Ad");
		}
		
		int start=in.indexOf("<text");
		
		int ind=in.indexOf("value=",start);
		int end=in.indexOf("\"",ind+7);
		
		if((ind+7)==(end))
			return "";
		
		String link=in.substring(ind+7,end);
		
		return link;
	}
	
	
	
	
	
	/**
	 * Replaces every match from left to right without rescanning inserted text, so ("Big Game", "
	 * ", "_") gives Big_Game; text after the last match is appended at the end.
	 */
	private static String replace(String text, String searchString, String replacementString) {
        StringBuffer sBuffer = new StringBuffer();
        int pos = 0, lastPos = 0;
        while ((pos = text.indexOf(searchString, lastPos)) >= 0) {
            sBuffer.append(text.substring(lastPos, pos));
            sBuffer.append(replacementString);
            lastPos = pos + searchString.length();
        }
        sBuffer.append(text.substring(lastPos));
        return sBuffer.toString();
    }
	
	
	/**
	 * Reads src= in the first "<img" tag, skipping 5 characters; an empty src throws, which the
	 * fetch methods handle like a missing ad.
	 */
	private static Image extractImage(String in)throws Exception
	{
		if(in.indexOf("No Ad")!=-1)
		{
			throw new Exception("no Ad");
		}
		
		int start=in.indexOf("<img");
		
		int ind=in.indexOf("src=",start);
		int end=in.indexOf("\"",ind+5);
		
		if((ind+5)==(end))
			throw new Exception("no Ad");
		
		String link=in.substring(ind+5,end);
		
		return loadImage(link);
	}
	
	/** Downloads an image from the given URL **/
	private static Image loadImage(String imgPathOrURL) throws Exception {
		HttpConnection conn = null;
		DataInputStream inStream = null;
		try {
			conn = (HttpConnection) Connector.open(imgPathOrURL);
			inStream = new DataInputStream(conn.openInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the body in 1024-byte chunks because its length is not known beforehand;
			// createImage throws if the bytes are not a supported image.
			byte[] buf = new byte[1024];
			int n;
			while ((n = inStream.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			byte[] data = out.toByteArray();
	
			return Image.createImage(data, 0, data.length);
	
		} finally {
			// The finally block runs even when decoding throws, so the connection is always
			// closed.
			if(conn!=null)
			conn.close();
			if(inStream!=null)
			inStream.close();
		}
	}
}
