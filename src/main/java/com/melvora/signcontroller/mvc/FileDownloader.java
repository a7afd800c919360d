package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.hal.WatchdogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This utility class handles the details of downloading
 * files from an HTTP server.
 */
public class FileDownloader
{
    private final String _downloadPath;
    private final URL _url;

    private volatile boolean _finished;
    private volatile IOException _exception;
    private boolean _downloadRunning;

    private InputStream _in;
    private OutputStream _out;

    private static final int BUFSIZE = 8 * 1024;

    /**
     * Instances of this class will download a file from the specified
     * URL and store it in the specified path.  The download does not
     * begin until one of the download methods is called.
     */

    public FileDownloader(final URL url, final String downloadPath)
    {
        _url = url;
        _downloadPath = downloadPath;
        _finished = false;
        _downloadRunning = false;
    }


    /**
     * Returns true once the download has ended, successfully or not.
     */
    public boolean isFinished()
    {
        return _finished;
    }

    /**
     * If an exception occurred during the download this method will
     * return a non-null value.
     */
    public IOException getException()
    {
        return _exception;
    }

    /**
     * Closes the input and output streams, which ends the background
     * thread that is downloading the file.
     */
    public void cancelDownload()
    {
        synchronized (this)
        {
            if (_in != null)
            {
                try
                {
                    _in.close();
                }
                catch (IOException e)
                {
                }
            }

            if (_out != null)
            {
                try
                {
                    _out.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }


    /**
     * This is a blocking method that checks the watchdog while it waits for
     * up to maxDownloadTimeMillis for the download to complete.
     *
     * @param maxDownloadTimeMillis the maximum number of milliseconds to wait
     * @throws IOException if the download was not completed successfully
     */
    public void startFileDownloadAndWaitSafely(int maxDownloadTimeMillis, int pollIntervalMillis,
            WatchdogInterface watchdog, Log log) throws IOException
    {
        startFileDownload();

        long timeoutTime = System.currentTimeMillis() + maxDownloadTimeMillis;
        while (System.currentTimeMillis() < timeoutTime)
        {
            WatchdogUtils.feedWatchdog(watchdog, log);
            WatchdogUtils.sleepSafely(pollIntervalMillis, watchdog, log);
            if (isFinished()) break;
        }

        if (!isFinished())
        {
            log.info("Cancelling download, exceeded timeout");
            cancelDownload();
            throw new IOException("Download exceeded timeout of " + maxDownloadTimeMillis + " ms");
        }

        IOException ioex = getException();
        if (ioex != null)
        {
            throw ioex;
        }
    }


    /**
     * This method will start up a background thread that does
     * the actual work of downloading the file.  If an exception
     * occurs in the background thread then its value can be
     * retrieved with getException().  This method will return
     * once the background thread has been started.  To
     * determine when the download has finished use isFinished().
     *
     * This method can only be called one!
     */
    public void startFileDownload() throws IOException
    {
        synchronized(this)
        {
            if (_downloadRunning)
            {
                throw new IOException("Can only run startFileDownload() once");
            }
            _downloadRunning = true;
        }
        
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    downloadFilePrivate();
                }
                catch(IOException e)
                {
                    _exception = e;
                }
                finally
                {
                    synchronized(FileDownloader.this)
                    {
                        _downloadRunning = false;
                    }
                }
            }
        };
        t.start();
    }
    
    /**
     * This method downloads a file in blocking mode.  It refuses to run
     * while another download is running, and it removes any existing
     * file at the download path -- so use this carefully!
     * 
     * @throws IOException
     */
    public void fileDownloadBlocking() throws IOException
    {
        synchronized(this)
        {
            if (_downloadRunning)
            {
                throw new IOException("Can only run startFileDownload() once");
            }
            _downloadRunning = true;
        }
        
        try
        {
            downloadFilePrivate();
        }
        finally
        {
            synchronized(this)
            {
                _downloadRunning = false;
            }
        }
    }


    private void downloadFilePrivate() throws IOException
    {
        InputStream rawInputStream = _url.openStream();

        try
        {
            // remove existing file
            File f = new File(_downloadPath);
            if (f.exists()) f.delete();

            //
            // synchronize around the construction of the buffered streams
            // so cancelDownload() sees both or neither of them.
            //
            synchronized(this)
            {
                _in = new BufferedInputStream(rawInputStream);
                _out = new BufferedOutputStream(new FileOutputStream(_downloadPath));
            }

            byte[] buffer = new byte[BUFSIZE];
            int bytesRead = 0;
            while ((bytesRead = _in.read(buffer)) != -1)
            {
                _out.write(buffer, 0, bytesRead);
            }

            _out.flush();
        }
        finally
        {
            if (_in != null)
            {
                try
                {
                    _in.close();
                }
                catch (IOException e)
                {
                }
            }
            if (_out != null)
            {
                try
                {
                    _out.close();
                }
                catch (IOException e)
                {
                }
            }

            _finished = true;
        }

    }

}
