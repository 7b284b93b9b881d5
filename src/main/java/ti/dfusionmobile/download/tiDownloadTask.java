package ti.dfusionmobile.download;

import android.util.Log;

import java.io.InputStream;
import java.net.URLConnection;

import ti.dfusionmobile.tiInterface;

/**
 * Streams one URL to the engine in BLOCK_SIZE blocks under its data id, with the started, data,
 * progress and finished notices, a failed notice on an error and a cancelled one once
 * interrupted.
 */
public class tiDownloadTask extends Thread
{
    private static final String LOGTAG = tiDownloadTask.class.getName();

    private int _dataID;
    private String _url;
    private boolean _post;
    private String[] _properties;
    private byte[] _body;

    public tiDownloadTask(int dataID, String url, boolean post, String[] properties, byte[] body, String threadName)
    {
        super(threadName);
        _dataID = dataID;
        _url = url;
        _post = post;
        _properties = properties;
        _body = body;
    }

    @Override
    public void run()
    {
        tiInterface sdk = tiInterface.getInstance();
        int total = 0;
        try
        {
            URLConnection c = tiDownloadManager.connect(_url, _post, _properties, _body);
            InputStream in = c.getInputStream();
            sdk.SDK_instanceNotifyStartedDownload(_dataID, c.getContentLength());
            byte block[] = new byte[tiDownloadManager.BLOCK_SIZE];
            int len;
            // The flag is this task's own, as the task may run on the thread it was posted to.
            while (!isInterrupted() && (len = in.read(block, 0, tiDownloadManager.BLOCK_SIZE)) != -1)
            {
                sdk.SDK_instanceSendDataToDownloadManager(_dataID, block, len);
                total += len;
                sdk.SDK_instanceNotifyProgressDownload(_dataID, total);
            }
            in.close();
            if (isInterrupted())
                sdk.SDK_instanceNotifyCanceledDownload(_dataID, total);
            else
                sdk.SDK_instanceNotifyFinishedDownload(_dataID, total);
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "Download " + _dataID + " failed: " + e);
            sdk.SDK_instanceNotifyFailedDownload(_dataID, total);
        }
    }
}
