/*
 * Starts downloads as tasks posted to a registered view and keeps each task under its data ID, so
 * a caller can poll until the task ends or interrupt all tasks; downloadSynchronously instead
 * blocks and gathers a whole response into a byte array. register must run before
 * startDownloadTask, because startDownloadTask posts to the stored view. connect is shared by
 * downloadSynchronously and tiDownloadTask, so header parsing and POST handling live in one place.
 */
package ti.dfusionmobile.download;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ti.dfusionmobile.tiInterface;

public class tiDownloadManager
{
    private static final String TAG = "tiDownloadManager";
    
    private static final String LOGTAG =  tiDownloadManager.class.getName();
    /**
     * Holds one task per data ID; an entry stays until waitForEndOfDownloadTask sees its task end,
     * and starting a second task with the same ID replaces the earlier entry.
     */
    private Map<Integer, tiDownloadTask> _taskMap = new HashMap<Integer, tiDownloadTask>();
    /**
     * Read buffer size of 4096 bytes; each read in downloadSynchronously asks for at most this
     * many.
     */
    public static final int BLOCK_SIZE = 0x1000;
    
    private View _view;
    
    public void register(View view)
    {
        _view = view;
        tiInterface.getInstance().SDK_instanceRegisterDownloadManager(this, this.getClass().getName());
    }
    
    public void startDownloadTask(int dataID, 
                                  String url, 
                                  boolean post, 
                                  String[] properties, 
                                  byte []body, 
                                  String threadName)
    {
        Log.i(LOGTAG, "dataID "+dataID +" URL:"+url);
        tiDownloadTask task = new tiDownloadTask(dataID, url, post, properties, body, threadName);
        _taskMap.put(Integer.valueOf(dataID), task);
        // View.post queues the task to run on the view's UI thread, so this returns without
        // waiting for the download.
        _view.post(task);
    }
    
    /**
     * Polls isAlive every 5 ms, then removes the entry and returns true; an unknown ID returns
     * true at once, and an interrupted wait returns false and keeps the entry.
     */
    public boolean waitForEndOfDownloadTask(int dataID)
    {
        Integer key = Integer.valueOf(dataID);
        if(_taskMap.containsKey(key) == true)
        {
            try
            {
                tiDownloadTask task = _taskMap.get(key);
                while(task.isAlive())
                {
                    Thread.sleep(5);
                }
            } 
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return false;
            }
            _taskMap.remove(key);
            return true;
        }
        else
            return true;
    }
    
    /**
     * Opens urlStr as downloadSynchronously and tiDownloadTask need it: the "Name: value" header
     * lines added, and for a POST the body written.
     */
    static URLConnection connect(String urlStr, boolean post, String[] properties, byte []body)
            throws IOException
    {
        // Uri.encode escapes every character except letters, digits, the unreserved marks and the
        // ones listed, so a space becomes %20 while "?=&:/+" stay as they are.
        URL url = new URL(Uri.encode(urlStr, "?=&:/+")); //manage the case where include white spaces in the url
        
        Log.e(TAG, "url :" + url.toString());
        
        URLConnection c = url.openConnection();
        
        
        if (properties != null) {
            
            for (int i = 0; i < properties.length; i++)
            {
                // For "Accept: text/html", iPos is 6, so the name is "Accept" and the value starts
                // at index 8, "text/html"; the value skips the colon and one more character, and
                // lines with no colon are ignored.
                int iPos = properties[i].indexOf(":");
                if (iPos != -1)
                    c.addRequestProperty(properties[i].substring(0, iPos),
                        properties[i].substring(iPos+2, properties[i].length())); 
            }
        }
        if (post) {

            // POST only works on http(s) URLs. Any other scheme fails this cast, which the
            // caller's generic catch turns into an empty or failed result.
            HttpURLConnection httpConnection = (HttpURLConnection) c;
            
            httpConnection.setRequestMethod("POST");
            httpConnection.setAllowUserInteraction(false);
            httpConnection.setDoOutput(true);
            // The connection opens before the body is written; with a null body, nothing follows
            // the headers.
            httpConnection.connect();
            if (body != null) {
        
                OutputStream outStream = httpConnection.getOutputStream();
                outStream.write(body);
                outStream.flush();
                outStream.close();
            }
        } else {
            
            c.connect();
        }
        
        return c;
    }

    public static byte [] downloadSynchronously(String urlStr, 
                                                boolean post, 
                                                String[] properties, 
                                                byte []body, 
                                                String threadName)
    {
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        Date start = new Date();
        
        try {
            URLConnection c = connect(urlStr, post, properties, body);
            
            byte stream_data[] = new byte[BLOCK_SIZE];
            
            InputStream in = c.getInputStream();
            
            int len = 0;
            
            // getContentLength is -1 when the length is unknown; otherwise the buffer is pre-sized
            // to the reported length.
            int sz = c.getContentLength();
            if (sz != -1)
                bOutStream = new ByteArrayOutputStream(sz);
            Log.i(LOGTAG, "started download");
            // The loop ends when read returns -1 at end of stream.
            while(len != -1)
            {
                len = in.read(stream_data, 0, BLOCK_SIZE);
                if(len != -1)
                {
                    bOutStream.write(stream_data, 0, len);
                }
            }
            in.close();
        } catch (MalformedURLException e) {
            Log.e(LOGTAG, "Malformed url : "+e.getMessage());
        } catch (IOException e) { 
            e.printStackTrace();
            Log.e(LOGTAG, "IO Error :"+e.getMessage());
        } catch (Exception e) { 
            e.printStackTrace();
            Log.e(LOGTAG, "Error :"+e.getMessage());
        }
        
        // Failures are only logged, so the result holds what was read before the failure: empty
        // when connecting fails, partial when reading stops midway.
        return bOutStream.toByteArray();
    }

    /**
     * Interrupts each tracked task but keeps its map entry.
     */
    public void stopAllTasks()
    {
        for (Map.Entry<Integer, tiDownloadTask> entry : _taskMap.entrySet())
        {
            entry.getValue().interrupt();
        }
    }
}
