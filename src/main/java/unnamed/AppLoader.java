/*
 * Asks an ad server for an ad, fetches the ad image and hands it to MainCanvas, keeping a per-app
 * client id in a RecordStore between runs. The constructor fixes the request parameters and
 * derives the host names. startLoading starts a LoaderThread. loadAd builds the query URL, gets
 * the reply text through fetchText, cuts the Error, Client Id, URL and Image values out of it, and
 * then fetches the image along the path that adMode and proxy mode select. In the default mode
 * plain HttpConnection requests are used; proxy mode writes raw HTTP/1.1 GET requests over static
 * keep-alive sockets that stay open across calls until prepare closes them. Results reach callers
 * through the status field and MainCanvas.notifyLoaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The socket and stream fields are static, so every AppLoader instance reuses the connections the
 * previous one opened until prepare clears them.
 */
final class AppLoader
{
    /**
     * Values set in the shown code: 0 until changed, 1 by markFailed, 2 when startLoading fails or
     * the server reply is unrecognised, 3 for a house ad, and 4 for a missing appId or an
     * invalid-input reply.
     */
    private int status = 0;
    private MIDlet midlet;
    private int screenWidth;
    private int screenHeight;
    private String clickUrl;
    private String clientId;
    private String appId;
    private String libVersion = "1.0.9";
    /**
     * Sent as the v query parameter, so the server receives "2.0.1-J2ME-1.0.9".
     */
    private String version = "2.0.1-J2ME-" + libVersion;
    private String requestUrl;
    /**
     * Sent as the po parameter; the constructor replaces an empty value with "551".
     */
    private String partnerId = "";
    /**
     * In loadAd, index 1 or 2 wins over proxy mode when the server is chosen; any other value
     * falls through to the proxy or default host.
     */
    private int m_nServerIndex = 0; //0: default; 1: test server 01; 2: test server 02
    /**
     * Chooses between HttpConnection requests (false) and the hand-written socket requests (true)
     * in fetchText and in loadAd's image fetch.
     */
    private boolean m_bProxyMode = false;
    /**
     * Stays -1 only when appId is empty; otherwise the constructor sets it, and loadAd sends it
     * only within 1 to 120.
     */
    private int age = -1;
    private String gender = "";
    private String keywords = "";
    private String location = "";
    private String deviceHashA = "";
    private String deviceHashB = "";
    /**
     * Only checked later, by isKeyLocationValid, when loadAd builds the request.
     */
    private String keyLocation = "";
    /**
     * Static labels, so the last constructed loader's validated values apply to every instance.
     */
    private static String goLabel = "GO";
    private static String skipLabel = "SKIP";
    /**
     * Primary-host connection and its streams; the cdn-prefixed fields mirror them for the CDN
     * host. Both sets are opened lazily by the socket fetch methods.
     */
    private static SocketConnection socketConnection;
    private static SocketConnection cdnConnection;
    private static DataOutputStream outputStream;
    private static DataOutputStream cdnOutputStream;
    private static DataInputStream inputStream;
    private static DataInputStream cdnInputStream;
    private static InputStreamReader streamReader;
    private static InputStreamReader cdnStreamReader;
    
    /**
     * Always returns null.
     */
    protected static AdSession current() {
        return null;
    }
    
    //Closes and clears the static socket connections and their streams
    protected static void prepare() {
        // Each close sits in its own try block, so one failing stream does not stop the rest from
        // closing. Readers go first, then the data streams, then the connections.
        try { if (streamReader != null) streamReader.close(); } catch (Exception e) {}
        try { if (cdnStreamReader != null) cdnStreamReader.close(); } catch (Exception e) {}
        try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
        try { if (cdnInputStream != null) cdnInputStream.close(); } catch (Exception e) {}
        try { if (outputStream != null) outputStream.close(); } catch (Exception e) {}
        try { if (cdnOutputStream != null) cdnOutputStream.close(); } catch (Exception e) {}
        try { if (socketConnection != null) socketConnection.close(); } catch (Exception e) {}
        try { if (cdnConnection != null) cdnConnection.close(); } catch (Exception e) {}
        // The socket fetch methods test these fields for null, so clearing them makes the next
        // proxy-mode fetch open fresh connections and streams.
        streamReader = cdnStreamReader = null;
        inputStream = cdnInputStream = null;
        outputStream = cdnOutputStream = null;
        socketConnection = cdnConnection = null;
    }
    
    /**
     * Stores the MIDlet, app id and screen size, then fills the optional parameters and host
     * names. With an empty appId it stops early with status 4, leaving the hosts null.
     */
    AppLoader(final MIDlet midlet, final String appId, final int screenWidth, final int screenHeight) {
        this.midlet = midlet;
        this.appId = appId;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (this.appId == null || "".equals(this.appId)) {
        	this.status = 4;
        }
        else {
        	
        	//Read the optional parameters
        	String szPo = AppLoader.readParam();
        	// readParam always returns an empty string, so as written each optional parameter
        	// below ends up empty or at its default. replaceAllOccurrences strips spaces and turns
        	// null into an empty string.
        	szPo = replaceAllOccurrences(szPo, " ", "");
        	partnerId = szPo;
        	// An empty partner id falls back to "551".
        	if (partnerId == null || "".equals(partnerId)) {
        		partnerId = "551"; //Default Po = 551
        	}
        	try {
        		szPo = AppLoader.readParam();

        		// parseInt("") throws NumberFormatException, so with the empty parameter the catch
        		// leaves the server index at 0.
        		m_nServerIndex = Integer.parseInt(szPo);
        	} catch (Exception ex) {
        		m_nServerIndex = 0;
        	}
        	
        	gender = AppLoader.readParam();
        	gender = replaceAllOccurrences(gender, " ", "");
        	// Only these eight spellings or an empty value are kept; anything else is logged and
        	// cleared, so no g parameter is sent.
        	if (gender == null || gender.equals("") || gender.equals("female") || gender.equals("Female")|| gender.equals("f")
        			|| gender.equals("F") || gender.equals("male") || gender.equals("Male") || gender.equals("m") || gender.equals("M") ){
        		//good to go        	
        	}
        	else {
        		gender = "";
        		System.out.println("The Gender is invalid. Use one of the following: female/Female/f/F/male/Male/m/M ");
        	}

        	// Spaces are stripped first, so " 3 5" parses as 35.
        	String szAge = AppLoader.readParam(); 
        	szAge = replaceAllOccurrences(szAge, " ", "");
        	
        	// An empty age becomes 0, which loadAd never sends because it requires age above 0.
        	if (szAge != null & !szAge.equals("")) {
        		try {
        			// Any integer parses here; the 1 to 120 range is applied in loadAd, so 150 is
        			// stored but not sent.
        			age = Integer.parseInt(szAge);
        		}
        		catch(Exception e){
        			System.out.println("The Age is invalid. should be > 0 and < 120 ");
        			age = 0;
        		}
        	}
        	else {
        		age = 0;
        	}
        	
        	keywords = AppLoader.readParam();
        	keywords = replaceAllOccurrences(keywords, " ", "");
        	location = AppLoader.readParam();
        	location = replaceAllOccurrences(location, " ", "");
        	// An empty or malformed location is logged and cleared, so no lg parameter is sent.
        	if (isValidCoordinates(location) ) {
        		//good to go
        	}
        	else {
        		System.out.println("gps coordinates are invalid. Should be provided in latitude, longitude format. For example: 53.542132,-2.239856");
        		location = "";
        	}
        	
        	// Device hashes are only space-stripped here; loadAd sends them as iesha and iemd when
        	// not empty.
        	deviceHashA = AppLoader.readParam();
        	deviceHashA = replaceAllOccurrences(deviceHashA, " ", "");
        	deviceHashB = AppLoader.readParam();
        	deviceHashB = replaceAllOccurrences(deviceHashB, " ", "");
        	keyLocation = AppLoader.readParam();
        	keyLocation = replaceAllOccurrences(keyLocation, " ", "");
        	AppLoader.goLabel = AppLoader.readParam();
        	AppLoader.goLabel = replaceAllOccurrences(AppLoader.goLabel, " ", "");
        	// A label passes with at most five characters, all letters, after spaces are removed.
        	// For example "GO NOW" becomes "GONOW" and is kept, while "GO!" falls back to "GO".
        	// isAlphabetic accepts an empty string.
        	if (AppLoader.goLabel != null && AppLoader.goLabel.length() <= 5 && isAlphabetic(AppLoader.goLabel) )
        		;// nothing to do here
        	else { 
        		System.out.println("interstitial_GO_txt is NOT Valid!");		      	  
        		AppLoader.goLabel = "GO"; 
        	}

        	// Same rule as the GO label, with "SKIP" as the fallback.
        	AppLoader.skipLabel = AppLoader.readParam();
        	AppLoader.skipLabel = replaceAllOccurrences(AppLoader.skipLabel, " ", "");
        	if (AppLoader.skipLabel != null && AppLoader.skipLabel.length() <= 5 && isAlphabetic(AppLoader.skipLabel) )
			  ; // nothing to do here
        	else {
        		System.out.println("interstitial_SKIP_txt is NOT Valid!");		      	  
        		AppLoader.skipLabel =  "SKIP"; 

        	}         	
        	
        	//Set the server address
        	AppLoader.this.adHost = (("http://m2m2.adnetwork.example/simpleM2M/clientRequestAd?").substring(7));
        	int nIndex = AppLoader.this.adHost.indexOf("/");
        	// Without a slash, primaryHost, hostSuffix and cdnHost stay null.
        	if (nIndex != -1) {
        		AppLoader.this.adHost = AppLoader.this.adHost.substring(0, nIndex);
        		// The socket requests connect to host:port, so port 80 is appended here.
        		AppLoader.this.primaryHost = AppLoader.this.adHost + ":80";        		
        		// Drops the first four characters of the host and prefixes "cdn1". For example
        		// "abcd.host.test" gives ".host.test" and the CDN host "cdn1.host.test:80".
        		AppLoader.this.hostSuffix = AppLoader.this.adHost.substring(4);
        		AppLoader.this.cdnHost = "cdn1" + AppLoader.this.hostSuffix + ":80";
        	}
        	
        	//Set the proxy mode - Default is false.
        	try {
        		// getAppProperty reads the MIDlet attribute. A missing or non-numeric value makes
        		// parseInt throw, and the catch sets false, so only the value 1 turns proxy mode
        		// on.
        		boolean bProxyMode = Integer.parseInt(AppLoader.this.midlet.getAppProperty("IA-X-connection")) == 1;
        		if (bProxyMode) {
        			m_bProxyMode = true;
        		}
        		else {
        			m_bProxyMode = false;
        		}
        		
        	} catch (Exception ex) {
        		m_bProxyMode = false;
        	}
        	
        }
    }
    
    protected final String getClickUrl() {
        return this.clickUrl;
    }
    
    protected final Image getAdImage() {
        return adImage;
    }
    
    protected final void setAdImage(final Image adImage) {
        this.adImage = adImage;
    }
    
    protected final int getStatus() {
        return this.status;
    }
    
    /**
     * Hands this loader to a new LoaderThread and returns at once.
     */
    protected final void startLoading() {
        try {
            final LoaderThread loaderThread = new LoaderThread(this);
            loaderThread.start();
        }
        catch (Exception e) {
            // If the thread cannot be created or started, the loader reports status 2 and
            // MainCanvas is still notified.
            this.status = 2;
            MainCanvas.getInstance();
            MainCanvas.notifyLoaded();
        }
    }
    
    /**
     * Returns the client id kept in a record store named after appId, or "-1" when there is none.
     */
    private String readStoredClientId() {
        String storeName = this.appId;
        String storedId = "-1";
        try {
            // The second argument creates the store if it does not exist yet.
            RecordStore settingsStore = RecordStore.openRecordStore(storeName, true);
            // Record ids in a RecordStore start at 1. A store with zero records, or more than one,
            // keeps the "-1" default.
            if (settingsStore.getNumRecords() == 1) {
                byte[] array = new byte[settingsStore.getRecordSize(1)];
                int recordLength = settingsStore.getRecord(1, array, 0);
                storedId = new String(array, 0, recordLength);
            }
            settingsStore.closeRecordStore();
        }
        catch (Exception ex) {}
        // Any RecordStore failure is swallowed, so the caller gets "-1" or the value read before
        // the failure.
        return storedId;
    }
    
    /**
     * Fetches the body of url with an HTTP GET and returns exactly the bytes read. A non-200 reply
     * throws IOException, and the finally block closes the stream and the connection on every
     * path.
     */
    private synchronized byte[] fetchBytes(final String url) throws IOException {
        final HttpConnection httpConnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
        InputStream openInputStream = null;
        try {
        httpConnection.setRequestMethod("GET");
        final int responseCode = httpConnection.getResponseCode();
        if (responseCode != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP response code: " + responseCode);
        }
        openInputStream = httpConnection.openInputStream();
        // getLength returns -1 when the server sends no length, which the next check treats as
        // unknown.
        int length = (int)((ContentConnection) httpConnection).getLength();
        ((ContentConnection) httpConnection).getType();
        boolean unknownLength = false;
        // Unknown length: start with 10240 bytes, grow by 10240 each time the buffer fills, and
        // stop only when read returns -1.
        if (length <= 0) {
            length = 10240;
            unknownLength = true;
        }
        int read = 0;
        int total = 0;
        // For a known length the buffer starts at no more than 10240 bytes. For example, a
        // 4000-byte body gets a 4000-byte buffer and a 25000-byte body gets 10240.
        byte[] array = new byte[unknownLength ? length : Math.min(length, 10240)];
        while (read != -1) {
            // Reads into the free tail of the buffer; read returns -1 at end of stream, which ends
            // the loop.
            read = openInputStream.read(array, total, array.length - total);
            if (read > 0) {
                total += read;
            }
            if (unknownLength) {
                if (total == array.length) {
                    final byte[] grown = new byte[array.length + 10240];
                    System.arraycopy(array, 0, grown, 0, array.length);
                    array = grown;
                    length = 102400;
                }
                else {
                    length = array.length - total;
                }
            }
            else if (total == length) {
                // Once the declared length is reached, the loop stops without waiting for end of
                // stream.
                read = -1;
            }
            else if (total == array.length) {
                // For length 25000 the buffer grows from 10240 to 20480 and then to 25000. The
                // final growBuffer call with used and limit both equal to total trims the buffer,
                // e.g. 3000 bytes in a 10240 buffer become a 3000-byte array.
                array = growBuffer(array, total, length);
            }
        }
        // Only the bytes read: an unknown length leaves unused room at the end
        return growBuffer(array, total, total);
        }
        finally {
        // Runs for the non-200 throw as well as for a normal return.
        if (openInputStream != null) {
            openInputStream.close();
        }
        if (httpConnection != null) {
            ((Connection) httpConnection).close();
        }
        }
    }
    
    //Replace substring in string
    private static String replaceAllOccurrences(final String source, final String target, final String replacement) {
        // A null source gives an empty string. For example "a b c" with target " " and replacement
        // "" gives "abc".
        if (source != null) {
            StringBuffer sb = new StringBuffer();
            // index starts at 1 so the loop runs at least once; each pass copies the text before
            // the next match plus the replacement, and the remainder is appended after the loop.
            int index = 1;
            String rest = source;
            while (index != -1) {
                index = rest.indexOf(target);
                if (index != -1) {
                    sb.append(rest.substring(0, index) + replacement);
                    rest = rest.substring(index + target.length());
                }
            }
            sb.append(rest);
            return sb.toString();
        }
        return "";
    }
    
    /**
     * Sends a GET for url over the persistent primary or CDN socket and returns the body of a 200
     * reply. It returns null for any other status or if the stream ends before the headers finish,
     * and also when the socket's timeout throws InterruptedIOException.
     */
    private synchronized byte[] fetchBytesViaSocket(final String url, final boolean useCdn) throws IOException {
        byte[] bytes = null;
        try {
            if (!useCdn) {
	        	if (AppLoader.socketConnection == null) {
	        		// The third argument asks Connector for timeout exceptions, which arrive as
	        		// the InterruptedIOException caught at the end. The connection and output
	        		// stream are opened once and kept in static fields.
	        		AppLoader.socketConnection = (SocketConnection)Connector.open("socket://" + primaryHost, Connector.READ_WRITE, true);
	        		AppLoader.socketConnection.setSocketOption(SocketConnection.KEEPALIVE, 2);
		    		AppLoader.outputStream = ((OutputConnection) AppLoader.socketConnection).openDataOutputStream();
		     		
	        	}
	        	// The url is written as the request target with a Host header and no Connection
	        	// header, so the HTTP/1.1 connection stays open for the next request.
	        	final byte[] request = ("GET " + url + " HTTP/1.1\r\nHost: " + primaryHost + "\r\n\r\n").getBytes();
	        	AppLoader.outputStream.write(request);
	        	AppLoader.outputStream.flush();
	            // The input stream and reader are created only once and shared by later calls on
	            // the same connection.
	            if (AppLoader.inputStream == null || AppLoader.streamReader == null) {
		        	AppLoader.inputStream = new DataInputStream(((InputConnection) AppLoader.socketConnection).openInputStream());
		            AppLoader.streamReader = new InputStreamReader(AppLoader.inputStream);
	        	}
        	}
            else {
	        	if (AppLoader.cdnConnection == null) {
	        		AppLoader.cdnConnection = (SocketConnection)Connector.open("socket://" + cdnHost, Connector.READ_WRITE, true);
	        		AppLoader.cdnConnection.setSocketOption(SocketConnection.KEEPALIVE, 2);
		    		AppLoader.cdnOutputStream = ((OutputConnection) AppLoader.cdnConnection).openDataOutputStream();
	        	}
	        	final byte[] request = ("GET " + url + " HTTP/1.1\r\nHost: " + cdnHost + "\r\n\r\n").getBytes();
	        	AppLoader.cdnOutputStream.write(request);
	        	AppLoader.cdnOutputStream.flush();
	            if (AppLoader.cdnInputStream == null || AppLoader.cdnStreamReader == null) {
		        	AppLoader.cdnInputStream = new DataInputStream(((InputConnection) AppLoader.cdnConnection).openInputStream());
		            AppLoader.cdnStreamReader = new InputStreamReader(AppLoader.cdnInputStream);
	        	}
            	
            }
	        // Stays 0 when the reply has no Content-Length header, and then readContent returns an
	        // empty array.
	        int contentLength = 0;
	        final StringBuffer stringBuffer = new StringBuffer(150000);
	        int ch = 0;
            
	        // Reads the header one character at a time through the reader until the blank line
	        // that ends it.
	        while (ch != -1) {
	        	if (!useCdn) {
		        	ch = AppLoader.streamReader.read();
	        	}
	        	else {
		        	ch = AppLoader.cdnStreamReader.read();
	        	}
	            stringBuffer.append((char)ch);
	            
	            // The whole buffer is searched again after each character; a match at index 0 does
	            // not count.
	            if (stringBuffer.toString().indexOf("\r\n\r\n") > 0) {
	                Vector headers = splitString(stringBuffer.toString(), "\r\n");
	            	//Get the Content Length
	                for (int i = 0; i < headers.size(); i++) {
	                    if (headers.elementAt(i).toString().indexOf("Content-Length") >= 0) {
	                    	// 15 is the length of "Content-Length:", so "Content-Length: 512"
	                    	// yields "512" after trim, which becomes 512. A non-numeric value
	                    	// throws NumberFormatException out of this method.
	                    	contentLength = Integer.valueOf(headers.elementAt(i).toString().substring(headers.elementAt(i).toString().indexOf("Content-Length:") + 15, headers.elementAt(i).toString().length()).trim());
	                    }
	                }
	            	// The status line is element 0 and must contain both "HTTP" and "200".
	            	if (headers.elementAt(0).toString().indexOf("HTTP") != -1 && headers.elementAt(0).toString().indexOf("200") != -1) {
	            		bytes = readContent(!useCdn ? AppLoader.inputStream : AppLoader.cdnInputStream, contentLength);
	            		return bytes;
	            	}
	            	// Any other status: its body is read off the kept-alive connection and nothing is returned
	            	readContent(!useCdn ? AppLoader.inputStream : AppLoader.cdnInputStream, contentLength);
	            	return null;
	            }
	        }
	        // Reached when the reader returns -1 before a complete header arrives.
	        return null;
        }
        catch (InterruptedIOException ex) {
            // bytes is assigned only right before the successful return, so a timeout always
            // yields null.
            return bytes;
        }
    }
    
    //Splits the string by the given separator
    private static Vector splitString(final String s, final String separator) {
        // Cuts s at each occurrence of separator, searching from start each time; a null s gives
        // an empty vector.
        final Vector vector = new Vector<String>();
        if (s != null) {
            int start = 0;
            int index = 0;
            while (index != -1) {
                index = s.indexOf(separator, start);
                if (index != -1) {
                    vector.addElement(s.substring(start, index));
                    start = index + 1;
                }
            }
            // Text after the last separator becomes the final element unless it is empty.
            if (start < s.length()) {
                vector.addElement(s.substring(start));
            }
        }
        return vector;
    }
    
    //Grows the buffer, keeping the used bytes, up to the given limit
    private static byte[] growBuffer(final byte[] array, final int used, final int limit) {
        // Doubles the array unless the doubled size would pass limit, in which case limit is used.
        // For example 10240 with limit 25000 gives 20480, and 20480 then gives 25000.
        final int size = array.length > limit - array.length ? limit : array.length * 2;
        final byte[] grown = new byte[size];
        // Only the first used bytes are carried over; the rest of the new array is zero.
        System.arraycopy(array, 0, grown, 0, used);
        return grown;
    }
    
    //Reads the given number of content bytes from the stream
    private static byte[] readContent(final DataInputStream in, final int contentLength) throws IOException {
        // Content-Length 0 returns an empty array.
        if (contentLength < 0) {
            throw new IOException("Invalid Content-Length: " + contentLength);
        }
        // Starts at no more than 10240 bytes and grows through growBuffer, so for 30000 the buffer
        // goes 10240, 20480, 30000.
        byte[] bytes = new byte[Math.min(contentLength, 10240)];
        int total = 0;
        while (total < contentLength) {
            if (total == bytes.length) {
                bytes = growBuffer(bytes, total, contentLength);
            }
            // readByte throws EOFException if the stream ends before contentLength bytes arrive,
            // so a short body surfaces as an IOException.
            bytes[total++] = in.readByte();
        }
        return bytes;
    }
    
    /**
     * Gets the reply body over HTTP, or over the primary socket in proxy mode, and decodes it as
     * UTF-8. A null body from the socket path gives an empty string.
     */
    private synchronized String fetchText(final String url) throws IOException {
        byte[] array;
        if (m_bProxyMode == false) {
            array = this.fetchBytes(url);
        } 
        else{
     		array = this.fetchBytesViaSocket(url, false);
        }
        String text = "";
        if (array != null) {
            text = new String(array, "utf-8");
        }
        return text;
    }
    
  
    /**
     * Requests the ad image over the persistent socket connection.
     * In ad mode 2 a GIF image is decoded by the GIF decoder when the device does not report GIF support.
     * @param url - The image url
     * @param useCdn - Indicates if we need to pull the image from the primary or the CDN server.
     * @return the image, or null if none was read
     */
    private synchronized Image fetchImageViaSocket(final String url, final boolean useCdn) throws IOException {
        Image image = null;
        
        try {
            if (!useCdn) {
	        	if (AppLoader.socketConnection == null) {
	        		// When no primary socket exists yet, this method replaces primaryHost with a
	        		// fixed host, and that value stays for later socket calls in this loader.
	        		primaryHost = "www.adnetwork.example:80";
	        		AppLoader.socketConnection = (SocketConnection)Connector.open("socket://" + primaryHost, Connector.READ_WRITE, true);
	        		AppLoader.socketConnection.setSocketOption(SocketConnection.KEEPALIVE, 2);
		    		AppLoader.outputStream = ((OutputConnection) AppLoader.socketConnection).openDataOutputStream();
	        	}
	        	final byte[] request = ("GET " + url + " HTTP/1.1\r\nHost: " + primaryHost + "\r\n\r\n").getBytes();
	        	AppLoader.outputStream.write(request);
	        	AppLoader.outputStream.flush();
	            if (AppLoader.inputStream == null || AppLoader.streamReader == null) {
		        	AppLoader.inputStream = new DataInputStream(((InputConnection) AppLoader.socketConnection).openInputStream());
		            AppLoader.streamReader = new InputStreamReader(AppLoader.inputStream);
	        	}
        	}
            else {
	        	if (AppLoader.cdnConnection == null) {
	        		AppLoader.cdnConnection = (SocketConnection)Connector.open("socket://" + cdnHost, Connector.READ_WRITE, true);
	        		AppLoader.cdnConnection.setSocketOption(SocketConnection.KEEPALIVE, 2);
		    		AppLoader.cdnOutputStream = ((OutputConnection) AppLoader.cdnConnection).openDataOutputStream();
	        	}
	        	final byte[] request = ("GET " + url + " HTTP/1.1\r\nHost: " + cdnHost + "\r\n\r\n").getBytes();
	        	AppLoader.cdnOutputStream.write(request);
	        	AppLoader.cdnOutputStream.flush();
	            if (AppLoader.cdnInputStream == null || AppLoader.cdnStreamReader == null) {
		        	AppLoader.cdnInputStream = new DataInputStream(((InputConnection) AppLoader.cdnConnection).openInputStream());
		            AppLoader.cdnStreamReader = new InputStreamReader(AppLoader.cdnInputStream);
	        	}            	
            }
	        int contentLength = 0;
            // Stays empty when the reply has no Content-Type header, which sends the body down the
            // byte-array path.
            String szContentType = "";
	        final StringBuffer stringBuffer = new StringBuffer(150000);
	        int ch = 0;
	        
	        while (ch != -1) {
	        	if (!useCdn) {
		        	ch = AppLoader.streamReader.read();
	        	}
	        	else {
		        	ch = AppLoader.cdnStreamReader.read();
	        	}
	            stringBuffer.append((char)ch);
	            
	            if (stringBuffer.toString().indexOf("\r\n\r\n") > 0) {
	                Vector headers = splitString(stringBuffer.toString(), "\r\n");
	            	//Get the Content Length and Content Type
	                for (int i = 0; i < headers.size(); i++) {
	                    if (headers.elementAt(i).toString().indexOf("Content-Length") >= 0) {
	                    	contentLength = Integer.valueOf(headers.elementAt(i).toString().substring(headers.elementAt(i).toString().indexOf("Content-Length:") + 15, headers.elementAt(i).toString().length()).trim());
	                    }
	                    if (headers.elementAt(i).toString().indexOf("Content-Type") >= 0) {
	                    	// 13 is the length of "Content-Type:"; the value is trimmed, so
	                    	// "Content-Type: image/gif" yields "image/gif".
	                    	szContentType = headers.elementAt(i).toString().substring(headers.elementAt(i).toString().indexOf("Content-Type:") + 13, headers.elementAt(i).toString().length()).trim();
	                    }
	                }
	            	if (headers.elementAt(0).toString().indexOf("HTTP") != -1 && headers.elementAt(0).toString().indexOf("200") != -1) {
	            		// Only ad mode 2 GIF replies take this branch; every other 200 reply is
	            		// read through Content-Length.
	            		if (adMode == 2 && szContentType != null && szContentType.equals("image/gif")) {
	            			// With a null protocol, Manager lists the content types supported for
	            			// every protocol; the check is repeated for each GIF reply and stored
	            			// in the static gifSupported.
	            			supportedContentTypes = Manager.getSupportedContentTypes(null);
	        	            final int length2 = supportedContentTypes.length;
	            			gifSupported = false;
	        	            for (int j = 0; j < length2; ++j) {
	        	                if ("image/gif".equals(supportedContentTypes[j])) {
	        	                	gifSupported = true;
	        	                }
	        	            }
	        	            // When GIF is reported as supported, this branch returns image without
	        	            // reading the body.
	        	            if (!gifSupported) {
	        	            	// A new decoder is created for each GIF and reads straight from
	        	            	// the socket stream, so Content-Length is not used on this path.
	        	            	gifDecoder = new Timeline();
	        	            	if (gifDecoder != null) {
	        	            		final int decodeResult;
	        	            		if (!useCdn)
	        	            			decodeResult = gifDecoder.decode(AppLoader.inputStream);
	        	            		else
	        	            			decodeResult = gifDecoder.decode(AppLoader.cdnInputStream);

	            	            	// Only a decode result of 0 takes the decoder's image; any
	            	            	// other result leaves image null.
	            	            	if (decodeResult == 0) {
	            	            		image = gifDecoder.getImage();  // Return the bitmap from the decoder.  The data should be good.
	            	            	}
	        	            		
	        	            		// The MainCanvas flags are set whether or not decoding
	        	            		// succeeded.
	        	            		MainCanvas.ready = true;
	        	            		MainCanvas.running =  true;
	        	            		
	        	            		return image;
	        	            	}
	        	            }
	        	            return image;
	            		}
	            		
	            		// Any body that is not a GIF handled above is read in full and decoded
	            		// with Image.createImage; an empty body returns null.
	            		final byte[] bytes = readContent(!useCdn ? AppLoader.inputStream : AppLoader.cdnInputStream, contentLength);
	            		if (bytes.length > 0) {
	            			//Create Image from Byte Array
	            			image = Image.createImage(bytes, 0, bytes.length);
	            		}
	            		return image;
	            	}
	            	// A non-200 body is read off the connection and the method returns null.
	            	readContent(!useCdn ? AppLoader.inputStream : AppLoader.cdnInputStream, contentLength);
	            	return null;
	            }
	        }
	        return null;
        }
        catch (InterruptedIOException ex) {
            // image is still null at the points where reads can time out, so a timeout returns
            // null.
            return image;
        }
    }
    
    
    /**
     * Fetches and decodes the image at url over HttpConnection. Every exception, including the
     * non-200 IOException thrown just below, is caught and turned into the result reached so far,
     * usually null.
     */
    private Image fetchImage(final String url) throws IOException {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        Image result = null;
        try {
            httpConnection = (HttpConnection)Connector.open(url);
            httpConnection.setRequestMethod("GET");
            final int responseCode = httpConnection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }
            
            // -1 here means the server sent no length and selects the growing-buffer reading
            // below.
            int length = (int)((ContentConnection) httpConnection).getLength();
            dataInputStream = ((InputConnection) httpConnection).openDataInputStream();
            String szContentType = ((ContentConnection) httpConnection).getType();
            
            // Same GIF rule as the socket path: in ad mode 2, a GIF is decoded by the Timeline
            // decoder when Manager does not list image/gif.
            if (adMode == 2 && szContentType != null && szContentType.equals("image/gif")) {
            	supportedContentTypes = Manager.getSupportedContentTypes(null);
            	final int length2 = supportedContentTypes.length;
            	gifSupported = false;
            	for (int j = 0; j < length2; ++j) {
            		if ("image/gif".equals(supportedContentTypes[j])) {
            			gifSupported = true;
            		}
            	}
            	if (!gifSupported) {
            		this.gifDecoder = new Timeline();
            		if (this.gifDecoder != null) {
            			// On a 0 result the decoder's input is closed and nulled after its image
            			// is taken; the MainCanvas flags are set either way.
            			if (this.gifDecoder.decode(dataInputStream) == 0) {
            				result = this.gifDecoder.getImage();  // Return the bitmap from the decoder.  The data should be good.
            				final Timeline decoder = this.gifDecoder;
            				try {
            					if (decoder.input != null) {
            						decoder.input.close();
            						decoder.input = null;
            					}
            				}
            				catch (Exception e) {}
            			}
            			
            			MainCanvas.ready = true;
            			MainCanvas.running =  true;
            		}
            	}
            }
            else if (!szContentType.equals("image/gif")) {
            	// Non-GIF content is read with the same buffer growth as fetchBytes and decoded
            	// from exactly total bytes. A null content type throws here, is caught below, and
            	// gives null.
            	boolean unknownLength = false;
            	if (length <= 0) {
            		length = 10240;
            		unknownLength = true;
            	}
            	int read = 0;
            	int total = 0;
            	byte[] array = new byte[unknownLength ? length : Math.min(length, 10240)];
            	while (read != -1) {
            		read = dataInputStream.read(array, total, array.length - total);
            		if (read > 0) {
            			total += read;
            		}
            		if (unknownLength) {
            			if (total == array.length) {
            				byte[] array2 = new byte[array.length + 10240];
            				System.arraycopy(array, 0, array2, 0, array.length);
            				array = array2;
            				length = 102400;
            			}
            			else {
            				length = array.length - total;
            			}
            		}
            		else {
            			if (total == length) {
            				read = -1;
            			}
            			else if (total == array.length) {
            				array = growBuffer(array, total, length);
            			}
            		}
            	}
            		
            	//Create Image from Byte Array
            	result = Image.createImage(array, 0, total);
              
            	// In ad mode 1, the image and the click URL are also appended to MainCanvas items,
            	// in that order; in both modes adImage receives a separately decoded copy.
            	if(adMode == 1)
            	{
            		adImage = Image.createImage(array, 0, total);
            		MainCanvas.getInstance().items.addElement(adImage);
            		MainCanvas.getInstance().items.addElement(clickUrl);
            	}
            	else{
            		adImage = Image.createImage(array, 0, total);
            	}
            }
            
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (httpConnection != null) {
                ((Connection) httpConnection).close();
            }
            return result;
        }
        catch (Exception ex3) {
            // Returns whatever result holds when the failure happened, so a GIF decoded before a
            // later failure is still returned.
            return result;
        }
        finally {
            // The stream and connection are closed here on every path, including after the early
            // closes above.
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (httpConnection != null) {
                ((Connection) httpConnection).close();
            }
        }
    }
    
    /**
     * Accepts a key location of two letters, or three letter pairs joined by commas. For example
     * "AB" and "AB,CD,EF" pass, while "ABC" and "AB;CD;EF" are logged and rejected.
     */
    private boolean isKeyLocationValid() {
        boolean b = false;
        if (keyLocation != null && !keyLocation.equals("")) {
            // Only lengths 2 and 8 are checked further; an empty value returns false without a
            // message.
            if (keyLocation.length() == 2 || keyLocation.length() == 8) {
                b = true;
                for (int i = 0; i < keyLocation.length(); ++i) {
                    // Positions 2 and 5 must hold commas and every other position must be an
                    // upper- or lower-case letter.
                    if (i != 2 && i != 5) {
                        if (!Character.isLowerCase(keyLocation.charAt(i)) && !Character.isUpperCase(keyLocation.charAt(i))) {
                            b = false;
                            System.out.println("The IaOptionalParams.Key_Location is INVALID! Please check your code. Should be of this format: XY or XY,ZT,WR");
                            break;
                        }
                    }
                    else if (keyLocation.charAt(i) != ',') {
                        b = false;
                        System.out.println("The IaOptionalParams.Key_Location is INVALID! Please check your code. Should be of this format: XY or XY,ZT,WR ");
                        break;
                    }
                }
            }
            else {
                System.out.println("The IaOptionalParams.Key_Location is INVALID! Please check your code. Should be of this format: XY or XY,ZT,WR");
            }
        }
        // Starts false, so any length other than 2 or 8 also returns false.
        return b;
    }
    
    //Returns an empty user defined parameter
    private static String readParam() {
        // Always returns a new empty string, so every optional parameter read in the constructor
        // is empty.
        return new String("");
    }
    
    //Return true if the string is alphabetic. Otherwise - return false.
    private static boolean isAlphabetic(final String str) {
        // null is rejected, but an empty string passes because the loop never runs.
        if (str == null) {
            return false;
        }
        // Stops at the first character that is neither upper- nor lower-case.
        int i = str.length();
        int n = 0;
        while (n < i) {
            if (Character.isUpperCase(str.charAt(n)) || Character.isLowerCase(str.charAt(n))) {
                ++n;
            }
            else {
                return false;
            }
        }
        return true;
    }
    
    //Returns true if the coordinates are in good format
    private static boolean isValidCoordinates(final String str) {
        boolean b = true;
        // null and strings of at most two characters fail before any parsing.
        if (str == null || str.length() <= 2) {
            return false;
        }
        // Splits at the first character with code 44; a string without it fails.
        final int index = str.indexOf(44);
        if (index == -1) {
            return false;
        }
        final String latitude = str.substring(0, index);
        final String longitude = str.substring(index + 1, str.length());
        // Both halves must parse with Float.parseFloat, otherwise the result is false.
        try {
            Float.parseFloat(latitude);
            Float.parseFloat(longitude);
        }
        catch (Exception ex) {
            b = false;
        }
        return b;
    }
    
    /**
     * errorMessage and response hold the parsed Error value and the raw reply of the last loadAd
     * call.
     */
    private String errorMessage;
    private String response;
    /**
     * adHost is the bare host name used to decide whether an image URL belongs to the primary
     * host; primaryHost and cdnHost carry ":80" for the socket requests.
     */
    private String adHost;
    private String hostSuffix;
    private String cdnHost;
    private String primaryHost;
    private Image adImage;
    /**
     * Recreated for every GIF that needs software decoding.
     */
    Timeline gifDecoder;
    private String[] supportedContentTypes;
    /**
     * Static, so its last value is shared by all loaders.
     */
    private static boolean gifSupported;
    /**
     * 0 by default; markImageAd sets 1, and loadAd fetches an image only in modes 1 and 2.
     */
    private int adMode = 0;
    
    /**
     * The assignment expression sets adMode to 1 and returns 1.
     */
    static int markImageAd(final AppLoader appLoader) {
        return appLoader.adMode = 1;
    }
    
    /**
     * Runs one full ad request for appLoader: builds and sends the query, saves the returned
     * client id, then fetches the image or sets an error status, and notifies MainCanvas.
     */
    static void loadAd(final AppLoader appLoader) throws IOException {
        final String urlStartTag = "<tns:URL>";
        final String urlEndTag = "</tns:URL>";
        final String imageStartTag = "<tns:Image>";
        final String imageEndTag = "</tns:Image>";
        
        //Reset the error message field
        appLoader.errorMessage = " ";
        // Sent as cid; "-1" when nothing has been stored yet. errorMessage is set to a single
        // space just before this.
        appLoader.clientId = appLoader.readStoredClientId();
        
        //Select the server
        String string;
        // A test server index takes precedence over proxy mode, and the test servers add
        // verbose=true ahead of the other parameters.
        if (appLoader.m_nServerIndex == 1) {
            string = "http://test01.adnetwork.example:8080/simpleM2M/clientRequestAd?" + "verbose=true&";
        }
        else if (appLoader.m_nServerIndex == 2) {
             string = "http://test02.adnetwork.example:8080/simpleM2M/clientRequestAd?" + "verbose=true&";
        } 
        else if (appLoader.m_bProxyMode) {
            string = "http://m2m2.adnetwork.example/simpleM2M/clientRequestAd?";
        }
        else {
        	string = "http://m2m1.adnetwork.example/simpleM2M/clientRequestAd?";
        }
        
        //Build the request
        String request = string + "aid=" + appLoader.appId;
        // Values are appended as they stand; the constructor has already stripped their spaces.
        request = request + "&v=" + appLoader.version;
        request = request + "&cid=" + appLoader.clientId;
        request = request + "&po=" + appLoader.partnerId;
        request = request + "&h=" + appLoader.screenHeight;
        request = request + "&w=" + appLoader.screenWidth;
        // Age 0, the constructor's fallback, is left out, and so is anything above 120.
        if (appLoader.age > 0 && appLoader.age <= 120) {
        	request = request + "&a=" + appLoader.age;
        }
    	if (!appLoader.gender.equals("")) {
    		request = request + "&g=" + appLoader.gender;
        }
    	if (!appLoader.keywords.equals("")) {
    		request = request + "&k=" + appLoader.keywords;
        }
    	if (!appLoader.location.equals("")) {
    		request = request + "&lg=" + appLoader.location;
        }
        // The l parameter goes out only when isKeyLocationValid accepts the value, which also logs
        // a rejected one.
        if (!appLoader.keyLocation.equals("") && appLoader.isKeyLocationValid()) {
        	request = request + "&l=" + appLoader.keyLocation;
        }
        
        //Device Hash Params
    	if (!appLoader.deviceHashA.equals("")) {
    		request = request + "&iesha=" + appLoader.deviceHashA;
        }
    	if (!appLoader.deviceHashB.equals("")) {
    		request = request + "&iemd=" + appLoader.deviceHashB;
        }
        appLoader.requestUrl = request;
        // response is the UTF-8 text from fetchText; the offsets below assume it holds Error and
        // Client Id values in double quotes.
        appLoader.response = appLoader.fetchText(appLoader.requestUrl);
        // "Error=" is 6 characters, plus one for the opening quote, so for Error="OK" the cut
        // starts at O and ends before the next quote, giving OK. An empty response makes substring
        // throw StringIndexOutOfBoundsException.
        final int errorIndex = appLoader.response.indexOf("Error=") + 7;
        final String errorPart = appLoader.response.substring(errorIndex);
        appLoader.errorMessage = errorPart.substring(0, errorPart.indexOf("\""));
      
        //Reading the returning Client ID and saving it in the record store
        final int clientIdIndex = appLoader.response.indexOf("Client Id=") + 11;
        final String clientIdPart = appLoader.response.substring(clientIdIndex);
        final String newClientId = clientIdPart.substring(0, clientIdPart.indexOf("\""));
        final String storeName = appLoader.appId;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // The single record is overwritten when it exists; otherwise a new record is added, so
            // readStoredClientId finds it next time.
            if (store.getNumRecords() == 1) {
                store.setRecord(1, newClientId.getBytes(), 0, newClientId.getBytes().length);
            }
            else {
                store.addRecord(newClientId.getBytes(), 0, newClientId.getBytes().length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
        
        //An ad is available
        if (appLoader.errorMessage.indexOf("OK") != -1 || appLoader.errorMessage.indexOf("House Ad") != -1) {
            // Both "OK" and "House Ad" count as an ad; a house ad also sets status 3, while "OK"
            // leaves status unchanged.
            if (appLoader.errorMessage.indexOf("House Ad") != -1) {
                appLoader.status = 3;
            }
            // The click URL lies between the URL tags. A missing end tag makes indexOf return -1
            // and substring throw.
            final int urlStart = appLoader.response.indexOf(urlStartTag) + urlStartTag.length();
            final int urlEnd = appLoader.response.indexOf(urlEndTag);
            appLoader.clickUrl = appLoader.response.substring(urlStart, urlEnd);
            final int imageStart = appLoader.response.indexOf(imageStartTag) + imageStartTag.length();
            final int imageEnd = appLoader.response.indexOf(imageEndTag);
            String imageUrl = appLoader.response.substring(imageStart, imageEnd);
            String head;
            String tail;
            // Each "amp;" is removed, turning "&amp;" into "&"; for example "a?x=1&amp;y=2"
            // becomes "a?x=1&y=2".
            while (imageUrl.indexOf("amp;") != -1) {
                head = imageUrl.substring(0, imageUrl.indexOf("amp;"));
                tail = imageUrl.substring(imageUrl.indexOf("amp;") + 4);
                imageUrl = head + tail;
            }
            while (appLoader.clickUrl.indexOf("amp;") != -1) {
                head = appLoader.clickUrl.substring(0, appLoader.clickUrl.indexOf("amp;"));
                tail = appLoader.clickUrl.substring(appLoader.clickUrl.indexOf("amp;") + 4);
                appLoader.clickUrl = head + tail;
            }
            
            // Mode 1 fetches raw bytes: over HTTP normally, in proxy mode over the primary socket
            // when the URL contains adHost, and otherwise over the CDN socket.
            if (appLoader.adMode == 1) {
                byte[] e;
                if (!appLoader.m_bProxyMode) {
                	if ((e = appLoader.fetchBytes(imageUrl)) != null) {
                		appLoader.adImage = Image.createImage(e, 0, e.length);
                	}
                }
                else if (appLoader.m_bProxyMode && imageUrl.indexOf(appLoader.adHost) != -1) {
                	// A null from the socket fetch leaves adImage as it was.
                	if ((e = appLoader.fetchBytesViaSocket(imageUrl, false)) != null) {
                		appLoader.adImage = Image.createImage(e, 0, e.length);
                	}
                }
                else if ((e = appLoader.fetchBytesViaSocket(imageUrl, true)) != null) {
                	appLoader.adImage = Image.createImage(e, 0, e.length);
                }
                // The image and the click URL go to the first two places in the MainCanvas items
                // before MainCanvas is notified.
                MainCanvas.getInstance().items.insertElementAt(appLoader.adImage, 0);
                MainCanvas.getInstance().items.insertElementAt(appLoader.clickUrl, 1);
                MainCanvas.getInstance();
                MainCanvas.notifyLoaded();
            }
            else if (appLoader.adMode == 2) {
                // Mode 2 goes through the image fetchers, which also handle GIF decoding, using
                // the same host choice as mode 1.
                if (!appLoader.m_bProxyMode) {
                	appLoader.adImage = appLoader.fetchImage(imageUrl);
                }
                else if (appLoader.m_bProxyMode && imageUrl.indexOf(appLoader.adHost) != -1) {
                	appLoader.adImage = appLoader.fetchImageViaSocket(imageUrl, false);
                }
                else {
                	appLoader.adImage = appLoader.fetchImageViaSocket(imageUrl, true);
                }
                MainCanvas.getInstance();
                final Display display = Display.getDisplay(MainCanvas.midlet);
                MainCanvas.getInstance();
                // The display's current screen is set to null and MainCanvas is repainted before
                // the loaded notification.
                display.setCurrent(null);
                MainCanvas.getInstance().repaint();
                MainCanvas.getInstance();
                MainCanvas.notifyLoaded();
            }
        }
        else if (appLoader.errorMessage.indexOf("Invalid Input") != -1 || appLoader.errorMessage.indexOf("Unknown AppID") != -1) {
            // An invalid-input or unknown-app reply sets status 4 and still notifies MainCanvas.
            System.out.println("You are using Invalid input parameters. Can you please check the app Id that you're using and try again?");

            appLoader.status = 4;
            MainCanvas.getInstance();
            MainCanvas.notifyLoaded();
        }
        else {
            System.out.println("Internal Error occured. if this problem consists, please email support@adnetwork.example ");

            // Every other Error value sets status 2.
            appLoader.status = 2;
            MainCanvas.getInstance();
            MainCanvas.notifyLoaded();
        }
    }
    
    /**
     * Sets status 1 and returns it.
     */
    static int markFailed(final AppLoader appLoader) {
        appLoader.status = 1;
        return appLoader.status;
    }
}
