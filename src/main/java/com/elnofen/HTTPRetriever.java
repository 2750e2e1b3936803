/*
 * Downloads files from an expansion server over HTTP with basic authentication and saves them to
 * local storage. Results are reported through the shared finishedTask, taskSuccessful and
 * taskMessage fields of the game object held by ScreenManager, not through the return value. Each
 * method clears those fields and then sends an asynchronous GET through Gdx.net. The listener
 * later sets taskMessage or taskSuccessful, and sets finishedTask as its final step, so callers
 * poll finishedTask after the call returns. Because the fields are shared, a second call made
 * before the first finishes resets the flags that the first will later set.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no per-instance state, and the package-private constructor does nothing.
 */
public class HTTPRetriever {
	private static final String TAG = "HTTPRetriever";
	
	/**
	 * Sent in the Authorization header of every request through basicAuthentication; both download
	 * methods use the same pair.
	 */
	private static final String userName = "USERNAME_PLACEHOLDER";
	private static final String password = "PASSWORD_PLACEHOLDER";
	
	HTTPRetriever() {
		
	}

    /**
     * Returns true once the request has been handed to Gdx.net, not once the file is saved. It
     * returns false only if building or sending the request throws right away, and in that case
     * finishedTask is already set.
     */
    public Boolean downloadFile(String filePath, String dest, int timeoutSeconds) {
    	//Download a file from the expansion server
    	//Filename should be relative to the expansion base URL
    	//dest is the local path, relative to the current directory.
 	   
    	Log.i(TAG, "downloadFile(" + filePath + ")"); 
    	// A value of 0 maps to a 60000 ms default; any other value is multiplied by 1000, so 30
    	// becomes 30000 ms. From here on the variable holds milliseconds.
    	if (timeoutSeconds * 1000 == 0) {
    		timeoutSeconds = 60000;
    	}
    	else {
    		timeoutSeconds *= 1000;
    	}
    	
    	// The listener runs after this method returns, so it captures these final copies: the path
    	// for error messages and the destination for saving.
    	final String fPath = filePath;
    	final String saveDest = dest;
    	
    	try {
	        // Reset before sending, because the listener may write these fields at any time after
	        // sendHttpRequest.
	        ScreenManager.getInstance().getGame().finishedTask = false;
	        ScreenManager.getInstance().getGame().taskSuccessful = false;
	        ScreenManager.getInstance().getGame().taskMessage = "";

	        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
	        // filePath is appended straight onto the base URL, which comes from the
	        // elnofen.downloads.url system property or the default. The base must therefore end
	        // with a slash, and filePath should not begin with one.
	        HttpRequest httpGet = 	httpRequestBuilder.
	        		newRequest().
	        		url(System.getProperty("elnofen.downloads.url", "https://downloads.example/expansion/") + filePath).
	        		method(Net.HttpMethods.GET).
	        		basicAuthentication(userName, password).
	        		timeout(timeoutSeconds).
	        		build();
	
	        HttpRequest httpPost = new HttpRequest(HttpMethods.GET);
		
	        // The callbacks arrive later on a thread other than the caller's, so this method
	        // returns before any of them runs.
	        Gdx.net.sendHttpRequest(httpGet, new HttpResponseListener() {
	            public void handleHttpResponse(HttpResponse httpResponse) {
	            	int statusCode = httpResponse.getStatus().getStatusCode();
	            	
		            Log.i(TAG, "handleHttpResponse(): statusCode = " + statusCode);
		            
		            // Any 2xx status counts as success; redirects and every other code take the
		            // error branch.
		            if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
		            	// download successful
			            InputStream is = httpResponse.getResultAsStream();
			            
			            BufferedOutputStream bout = null;
			            BufferedInputStream in = null;	            
			            try {
				            // Gdx.files.local resolves saveDest against the app's local storage.
				            // write(false) truncates an existing file rather than appending to it.
				            FileHandle saveFile = Gdx.files.local(saveDest);
			            	bout = new BufferedOutputStream(saveFile.write(false));
				            
			            	in = new BufferedInputStream(is);
				            // Copies the body in 16 KB chunks; read returns -1 at end of stream,
				            // which ends the loop.
				            byte[] data = new byte[16384];
				            int x = 0;
				            while ((x = in.read(data)) > 0)
				            {
				              bout.write(data, 0, x);
				            }
				            // Both streams are closed and nulled here, so the finally block skips
				            // them on the success path.
				            bout.flush();
				            bout.close();
				            bout = null;
				            in.close();
				            in = null;
				            
				            // exists() checks only that the file is there, not its size, so an
				            // empty response body still counts as success.
				            if (saveFile.exists())
				            	ScreenManager.getInstance().getGame().taskSuccessful = true;
				            else
				            	ScreenManager.getInstance().getGame().taskMessage = "There was a problem saving the file " + saveDest + ".";
				            
				            Log.i(TAG, "Done downloading, flagging as finished");
			        	    // Set after taskSuccessful or taskMessage, so a poller that sees it
			        	    // true then reads the outcome.
			        	    ScreenManager.getInstance().getGame().finishedTask = true;
			            }
		    	        catch (Exception e) {
		    	        	// Any exception while opening, copying or closing ends the task, and
		    	        	// taskSuccessful stays false from the reset.
		    	        	ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + e.toString();
		    	            Log.i(TAG, "error:" + e.toString());
		    	            ScreenManager.getInstance().getGame().finishedTask = true;
		    	            e.printStackTrace();
		    	        }
		              	finally {			             
		        	    	// Each close swallows its own IOException, so one failing stream does
		        	    	// not stop the others from being closed.
		        	    	try {if (bout != null) bout.close();} catch (IOException e) {};
		        	    	try {if (in != null) in.close();} catch (IOException e) {};
		        	    	try {if (is != null) is.close();} catch (IOException e) {};
		        	    }
		    
		            }
		            else {
		            	// Builds a message from the path, the status code and a reason chosen by
		            	// the switch. For example, 404 gives "Could not download file x: (code
		            	// 404) file not found on server..." followed by the retry advice.
		            	String errorMessage = "Could not download file " + fPath + ": (code " + statusCode + ") ";
		            	switch (statusCode) {
			     			case HttpStatus.SC_FORBIDDEN:
			     				errorMessage += "forbidden";
			     				break;
			     			case HttpStatus.SC_NOT_FOUND:
			     				errorMessage += "file not found on server. This may be a normal update. Try again and if not resolved within 24 hours, contact technical support";
			     				break;
			     			case HttpStatus.SC_GONE:
			     				errorMessage += "file missing on server. This may be a normal update. Try again and if not resolved within 24 hours, contact technical support";
			     				break;
			     			case HttpStatus.SC_REQUEST_TIMEOUT:
			     				errorMessage += "timeout";
			     				break;
			     			case 429:
			     				errorMessage += "too many requests, please wait a while";
			     				break;
			     			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			     				errorMessage += "server error, please try again later";
			     				break;
			     			case HttpStatus.SC_BAD_GATEWAY:
			     				errorMessage += "bad gateway, the server may be down or your connection may be faulty";
			     				break;
			     			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			     				errorMessage += "the server is currently unavailable, try again later";
			     				break;
			     			case HttpStatus.SC_GATEWAY_TIMEOUT:
			     				errorMessage += "gateway timeout, please try again later";
			     				break;
			     			case 511:
			     				errorMessage += "network authentication error, please contact technical support";
			     				break;
			     			// Any code not listed above gets the generic reason.
			     			default:
			     				errorMessage += "uknown error";
			     				break;
			             }
		            	// The error path sets only the message and finishedTask; taskSuccessful
		            	// keeps its reset value of false.
		            	ScreenManager.getInstance().getGame().taskMessage = errorMessage;
		            	ScreenManager.getInstance().getGame().finishedTask = true;
		            }
	            }
	
	            // Reached when the request cannot complete at the connection level; the
	            // throwable's text becomes the message.
	            public void failed(Throwable t) {
	            	Log.i(TAG, "error: " + t.toString());
	            	ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + t.toString();
		            ScreenManager.getInstance().getGame().finishedTask = true;
	            }

				@Override
				public void cancelled() {
	                // Ends the task with a fixed message and no success flag.
	                Log.i(TAG, "cancelled");  
	            	ScreenManager.getInstance().getGame().taskMessage = "Download cancelled.";
		            ScreenManager.getInstance().getGame().finishedTask = true;						
				}
	        });
		}
	    catch (Exception e) {
	    	// Only failures thrown synchronously while building or sending land here; later errors
	    	// go to the listener. This is the one path that returns false.
	    	Log.i(TAG, "error: " + e.toString());
	    	ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + e.toString();
            ScreenManager.getInstance().getGame().finishedTask = true;
	    	return false;
	    }
		
    	// true means only that the request was dispatched.
    	return true;
    }  
    

    /**
     * Same flow as downloadFile, with three differences: the path goes under keycodes/, the
     * timeout is fixed at 20 seconds, and after a save a runnable is posted that sets finishedTask
     * and taskSuccessful again if the file exists.
     */
    public Boolean downloadKeyFile(String filePath, String dest) {
    	//Download a key file from the expansion server
    	//Filename should be relative to the keycodes folder of the expansion base URL
    	//dest is the local path, relative to the current directory.
 	   
    	Log.i(TAG, "downloadKeyFile(" + filePath + ")"); 
    	
    	final String fPath = filePath;
    	final String saveDest = dest;
    	
    	try {
	        ScreenManager.getInstance().getGame().finishedTask = false;
	        ScreenManager.getInstance().getGame().taskSuccessful = false;
	        ScreenManager.getInstance().getGame().taskMessage = "";

	        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
	        HttpRequest httpGet = 	httpRequestBuilder.
	        		newRequest().
	        		url(System.getProperty("elnofen.downloads.url", "https://downloads.example/expansion/") + "keycodes/" + filePath).
	        		method(Net.HttpMethods.GET).
	        		basicAuthentication(userName, password).
	        		timeout(20 * 1000).
	        		build();
	
	        HttpRequest httpPost = new HttpRequest(HttpMethods.GET);
		
	        Gdx.net.sendHttpRequest(httpGet, new HttpResponseListener() {
	            public void handleHttpResponse(HttpResponse httpResponse) {
	            	int statusCode = httpResponse.getStatus().getStatusCode();
	            	
		            Log.i(TAG, "handleHttpResponse(): statusCode = " + statusCode);
		            
		            if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
		            	// download successful
			            InputStream is = httpResponse.getResultAsStream();
			            
			            BufferedOutputStream bout = null;
			            BufferedInputStream in = null;
			            // Declared final outside the try so the posted Runnable can capture it; it
			            // is assigned exactly once inside the try.
			            final FileHandle file;

			            try {
				            file = Gdx.files.local(saveDest);
			            	bout = new BufferedOutputStream(file.write(false));
				            
			            	in = new BufferedInputStream(is);
				            byte[] data = new byte[16384];
				            int x = 0;
				            while ((x = in.read(data)) > 0)
				            {
				              bout.write(data, 0, x);
				            }
				            bout.flush();
				            bout.close();
				            bout = null;
				            in.close();
				            in = null;
				            
				            if (file.exists())
				            	ScreenManager.getInstance().getGame().taskSuccessful = true;
				            else
				            	ScreenManager.getInstance().getGame().taskMessage = "There was a problem saving the file " + saveDest + ".";
				            
				            // Set here on the network thread, so a poller can see finishedTask
				            // true before the posted runnable runs.
				            ScreenManager.getInstance().getGame().finishedTask = true;
				            
		    	    	    // postRunnable runs this body on the application's render thread
		    	    	    // during a later frame. It sets the same flags again only if the file
		    	    	    // still exists, and never clears them.
		    	    	    Gdx.app.postRunnable(new Runnable() {
	        	    		    public void run () {
	        	    		    	Log.i(TAG, "postRunnable: run()");
	        	        	        if (file.exists()) {
	        	        	    	    try {
	    	        	            	    ScreenManager.getInstance().getGame().finishedTask = true;
	        	        	    			ScreenManager.getInstance().getGame().taskSuccessful = true;
	        	        	    	    }
	        	        	    	    catch (Exception e) {
	        	        	    		    e.printStackTrace();
	        	        	        	    ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + e.toString();	        	        			
	        	        	    	    }
	        	        	        }
	        	        	    	
	        	        	    }
		    	    	        });
			            }
		    	        catch (Exception e) {
		    	        	// A failure while saving skips the posted runnable entirely, so
		    	        	// taskSuccessful stays false.
		    	        	ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + e.toString();
		    	            Log.i(TAG, "error:" + e.toString());
		    	            ScreenManager.getInstance().getGame().finishedTask = true;
		    	            e.printStackTrace();
		    	        }
		              	finally {			             
		        	    	// Same cleanup as in downloadFile: each close ignores its own
		        	    	// IOException.
		        	    	try {if (bout != null) bout.close();} catch (IOException e) {};
		        	    	try {if (in != null) in.close();} catch (IOException e) {};
		        	    	try {if (is != null) is.close();} catch (IOException e) {};
		        	    }
		    
		            }
		            else {
		            	// Uses the same status-code-to-reason mapping as downloadFile.
		            	String errorMessage = "Could not download file " + fPath + ": (code " + statusCode + ") ";
		            	switch (statusCode) {
			     			case HttpStatus.SC_FORBIDDEN:
			     				errorMessage += "forbidden";
			     				break;
			     			case HttpStatus.SC_NOT_FOUND:
			     				errorMessage += "file not found on server. This may be a normal update. Try again and if not resolved within 24 hours, contact technical support";
			     				break;
			     			case HttpStatus.SC_GONE:
			     				errorMessage += "file missing on server. This may be a normal update. Try again and if not resolved within 24 hours, contact technical support";
			     				break;
			     			case HttpStatus.SC_REQUEST_TIMEOUT:
			     				errorMessage += "timeout";
			     				break;
			     			case 429:
			     				errorMessage += "too many requests, please wait a while";
			     				break;
			     			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			     				errorMessage += "server error, please try again later";
			     				break;
			     			case HttpStatus.SC_BAD_GATEWAY:
			     				errorMessage += "bad gateway, the server may be down or your connection may be faulty";
			     				break;
			     			case HttpStatus.SC_SERVICE_UNAVAILABLE:
			     				errorMessage += "the server is currently unavailable, try again later";
			     				break;
			     			case HttpStatus.SC_GATEWAY_TIMEOUT:
			     				errorMessage += "gateway timeout, please try again later";
			     				break;
			     			case 511:
			     				errorMessage += "network authentication error, please contact technical support";
			     				break;
			     			default:
			     				errorMessage += "uknown error";
			     				break;
			             }
		            	ScreenManager.getInstance().getGame().taskMessage = errorMessage;
		            	ScreenManager.getInstance().getGame().finishedTask = true;
		            }
	            }
	
	            // A connection-level failure ends the task with the throwable's text and no
	            // success flag.
	            public void failed(Throwable t) {
	            	Log.i(TAG, "error: " + t.toString());
	            	ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + t.toString();
		            ScreenManager.getInstance().getGame().finishedTask = true;
	            }

				@Override
				public void cancelled() {
	                Log.i(TAG, "cancelled");  
	            	ScreenManager.getInstance().getGame().taskMessage = "Download cancelled.";
		            ScreenManager.getInstance().getGame().finishedTask = true;						
				}
	        });
		}
	    catch (Exception e) {
	    	// Only synchronous failures while building or sending reach this block, and it is the
	    	// only path that returns false.
	    	Log.i(TAG, "error: " + e.toString());
	    	ScreenManager.getInstance().getGame().taskMessage = "Could not download file: " + e.toString();
            ScreenManager.getInstance().getGame().finishedTask = true;
	    	return false;
	    }
		
    	return true;
    }
}
