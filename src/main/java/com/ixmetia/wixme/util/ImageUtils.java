/*
 * Converts image data between raw bytes and Base64 text. Two readers buffer a whole file or stream
 * in memory in 1024-byte chunks and encode it with Android's Base64 DEFAULT flag, and a writer
 * decodes such text back into a file. The readers log I/O errors and rethrow them, while the
 * writer logs them and carries on.
 */
package com.ixmetia.wixme.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImageUtils {

    /**
     * Reads the whole file before encoding, so memory use grows with the file size. A missing file
     * reaches the caller as FileNotFoundException.
     */
    public static String imageFileToBase64(String imgPath) throws IOException {
    	
    	String base64String = "";
    	
    	InputStream inputStream = null;
    	byte[] buffer = new byte[1024];
    	int len;
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	
    	try {
    		
    		inputStream = new FileInputStream(imgPath);
    		 
    	    while ((len = inputStream.read(buffer)) != -1) {
    	      byteArrayOutputStream.write(buffer, 0, len);
    	    }	
        	inputStream.close();
            
        } catch (FileNotFoundException e) {
        	
        	Log.d("Wixme", e.getMessage());
        	throw e;
        	
        } catch (IOException e) {
        	
        	Log.d("Wixme", e.getMessage());
        	throw e;
        } finally {
        	IOUtils.closeQuietly(inputStream);
        }
    	
    	byte imageContent[] = byteArrayOutputStream.toByteArray();
        base64String = Base64.encodeToString(imageContent, Base64.DEFAULT);
        
        return base64String;

    }
    
    /**
     * Drains and closes the caller's stream in every case, including on failure, so the stream
     * cannot be used again afterwards.
     */
    public static String imageStreamToBase64(InputStream inputStream) throws IOException {
    	
    	String base64String = "";

    	byte[] buffer = new byte[1024];
    	int len;
    	ByteArrayOutputStream byteArrayOutputStream = null;
    	
    	try {
    		
    		byteArrayOutputStream = new ByteArrayOutputStream();
    		 
    	    while ((len = inputStream.read(buffer)) != -1) {
    	      byteArrayOutputStream.write(buffer, 0, len);
    	    }	
        	inputStream.close();
            
        } catch (FileNotFoundException e) {
        	
        	Log.d("Wixme", e.getMessage());
        	throw e;
        	
        } catch (IOException e) {
        	
        	Log.d("Wixme", e.getMessage());
        	throw e;
        } finally {
        	IOUtils.closeQuietly(inputStream);
        }
    	
    	byte imageContent[] = byteArrayOutputStream.toByteArray();
        base64String = Base64.encodeToString(imageContent, Base64.DEFAULT);
        
        return base64String;

    }
    
    /**
     * Does nothing for a null string. The file is opened before decoding, so invalid Base64 or a
     * failed write could leave an empty or partial file. The catch closes and deletes that file
     * and only logs, so callers get no sign of the failure.
     */
    public static void base64ToFile(String base64String, String filePath) {
    	
	    FileOutputStream fileOutputStream = null;

	    if (base64String != null) {
	        
	    	try {
	    	
	    		fileOutputStream = new FileOutputStream(filePath);
	    		
	    		byte[] imageContent = null;
				imageContent = Base64.decode(base64String, Base64.DEFAULT);
                fileOutputStream.write(imageContent);
                fileOutputStream.flush();
                fileOutputStream.close();
                
            } catch (Exception ex) {
            	
            	// no truncated image is left behind
            	IOUtils.closeQuietly(fileOutputStream);
            	new File(filePath).delete();
            	Log.d("Wixme", ex.getMessage());
            }

        }
	 
	}   

}
