/*
 * Reads lists of decimal numbers from resources bundled with the application into arrays of a
 * fixed, caller-given size. Each loader puts a leading slash on the name so the lookup starts at
 * the resource root. It then collects characters up to each comma, parses them and moves on. On
 * any failure, such as a missing resource or a number that does not parse, it prints the error and
 * returns null. The Class used for the lookup is resolved once by name and cached in callerClass.
 */
package com.taltavik.game;

import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceLoader
{
	/**
	 * Filled on first use by any of the loaders and reused after that.
	 */
	private static Class callerClass;
	
    /**
     * Each of the len values must be followed by a comma, the last one included, and must contain
     * no spaces, since the parse rejects them. "3,-7,12," with len 3 gives {3, -7, 12}, and any
     * values past len are left unread.
     */
    public static short[] loadShortArray(String resourceFileName,int len){
    	// A name without a leading slash would be resolved relative to this class's package, so
    	// one is added: "data/map.txt" becomes "/data/map.txt".
    	if(!resourceFileName.startsWith("/"))
    		resourceFileName = "/"+resourceFileName;
        short[] temp = new short[len];
        String total = "";
        InputStream is = null;
        InputStreamReader isr = null;
        try {
        	is = (callerClass==null?(callerClass=classForName("com.taltavik.game.ResourceLoader")):callerClass).getResourceAsStream(resourceFileName);
            isr = new InputStreamReader(is);
            char temp2;
            for(int i=0; i<temp.length;i++){
                while((temp2 = (char)isr.read())!=','){
                    total += temp2;
                }
                // A value outside -32768 to 32767 makes parseShort throw, so the whole load
                // returns null.
                temp[i] = Short.parseShort(total);
                total = "";
            }
            isr.close();
            return temp;
        } catch (Exception ex) {
            System.out.println("Exception LoadResources:"+ex);
        }
        return null;
    }
    
    /**
     * Same format as loadShortArray, but each value must fit in a byte, -128 to 127.
     */
    public static byte[] loadByteArray(String resourceFileName,int len){
    	if(!resourceFileName.startsWith("/"))
    		resourceFileName = "/"+resourceFileName;
        byte[] temp = new byte[len];
        String total = "";
        InputStream is = null;
        InputStreamReader isr = null;
        try {
        	is = (callerClass==null?(callerClass=classForName("com.taltavik.game.ResourceLoader")):callerClass).getResourceAsStream(resourceFileName);
            isr = new InputStreamReader(is);
            char temp2;
            for(int i=0; i<temp.length;i++){
                while((temp2 = (char)isr.read())!=','){
                    total += temp2;
                }
                temp[i] = Byte.parseByte(total);
                total = "";
            }
            isr.close();
            return temp;
        } catch (Exception ex) {
            System.out.println("Exception LoadResources:"+ex);
        }
        return null;
    }
    /**
     * Same format again, with each value in the int range.
     */
    public static int[] loadIntArray(String resourceFileName,int len){
    	if(!resourceFileName.startsWith("/"))
    		resourceFileName = "/"+resourceFileName;
        int[] temp = new int[len];
        String total = "";
        InputStream is = null;
        InputStreamReader isr = null;
        try {
        	is = (callerClass==null?(callerClass=classForName("com.taltavik.game.ResourceLoader")):callerClass).getResourceAsStream(resourceFileName);
            isr = new InputStreamReader(is);
            char temp2;
            for(int i=0; i<temp.length;i++){
                while((temp2 = (char)isr.read())!=','){
                    total += temp2;
                }
                temp[i] = Integer.parseInt(total);
                total = "";
            }
            isr.close();
            return temp;
        } catch (Exception ex) {
            System.out.println("Exception LoadResources:"+ex);
        }
        return null;
    }
    
    /**
     * Reads exactly 4000 comma-terminated byte values into 4 rows of 1000, row by row. The first
     * 1000 values fill row 0, the next 1000 fill row 1, and so on.
     */
    public static byte[][] loadByteMatrix(String resourceFileName){
    	if(!resourceFileName.startsWith("/"))
    		resourceFileName = "/"+resourceFileName;
        byte[][] temp = new byte[4][1000];
        String total = "";
        InputStream is = null;
        InputStreamReader isr = null;
        try {
        	is = (callerClass==null?(callerClass=classForName("com.taltavik.game.ResourceLoader")):callerClass).getResourceAsStream(resourceFileName);
            isr = new InputStreamReader(is);
            char temp2;
            for(int i = 0 ; i< 4 ; i++)
            {
	            for(int j=0; j<1000;j++)
	            {
		                while((temp2 = (char)isr.read())!=','){
		                    total += temp2;
		                }
		                temp[i][j] = Byte.parseByte(total);
		                total = "";
	             }
            }
            isr.close();
            return temp;
        } catch (Exception ex) {
            System.out.println("Exception LoadResources:"+ex);
        }
        return null;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so the loaders need no catch for it.
     */
    private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
