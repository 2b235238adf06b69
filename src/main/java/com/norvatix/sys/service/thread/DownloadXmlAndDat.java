/*
 * Downloads an XML file and a DAT file, from URLs fixed at construction, into the Config.PATHS
 * folder. The constructor creates one connection object per URL, and the length getters and
 * download methods reuse it rather than opening new ones. A download returns success without any
 * network access when its target file already exists. Otherwise it succeeds only if the written
 * file's size equals the reported content length, and the file is deleted on any mismatch or
 * error. Results are 1 for success and 0 for failure.
 */
package com.norvatix.sys.service.thread;

import android.util.Log;

import com.norvatix.sys.Config;
import com.norvatix.sys.utils.SDUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadXmlAndDat {
    private String xmlURL;
    private String datURL;
    /**
     * Null if the URL fails to parse, because the connection helpers only print the error.
     */
    private HttpURLConnection urlconXML;
    private HttpURLConnection urlconDAT;

    public DownloadXmlAndDat(String xml, String dat) {
        xmlURL = xml;
        datURL = dat;
        urlconXML = getConnectionXML();
        urlconDAT = getConnectionDAT();
    }

    private HttpURLConnection getConnectionXML() {
        HttpURLConnection urlcon = null;
        try {
            URL url = new URL(xmlURL);
            urlcon = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlcon;
    }

    private HttpURLConnection getConnectionDAT() {
        HttpURLConnection urlcon = null;
        try {
            URL url = new URL(datURL);
            urlcon = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlcon;
    }

    /**
     * getContentLength connects if needed and returns -1 when the response has no length; the int
     * is widened to long.
     */
    public long getXmlLength() {
        return urlconXML.getContentLength();
    }

    public long getDatLength() {
        return urlconDAT.getContentLength();
    }


    /**
     * The folder is created first; a name already present counts as downloaded.
     */
    public int downXml(String filename) {
        int downloadResult = 0;
        File folder = new File(Config.PATHS);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(Config.PATHS + "/" + filename);
        if (!file.exists()) {
            FileOutputStream fos = null;
            synchronized (DownloadXmlAndDat.class) {
                // The space check shares its lock with downDat and uses the reported length.
                if (!SDUtil.canUseSDCard(getXmlLength())) {
                    return 0;
                }
            }
            try {
                InputStream is = urlconXML.getInputStream();
                file.createNewFile();
                fos = new FileOutputStream(file);
                Log.i("createNewFile", "xml文件");
                byte[] buf = new byte[1024];
                int readCount = 0;
                while ((readCount = is.read(buf)) != -1) {
                    fos.write(buf, 0, readCount);
                }
                fos.flush();
                is.close();
            } catch (Exception e) {
                Log.i("Exception", e.toString());
                file.delete();
                return 0;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With an unknown length of -1 this comparison never holds, so such a download always
            // returns 0 and its file is deleted.
            downloadResult = file.length() == getXmlLength() ? 1 : 0;
            if (downloadResult == 0) {
                file.delete();
            }
        } else {
            downloadResult = 1;
        }
        return downloadResult;
    }

    /**
     * Same steps as downXml, using the DAT connection and its length.
     */
    public int downDat(String filename) {
        int downloadResult = 0;
        File folder = new File(Config.PATHS);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(Config.PATHS + "/" + filename);
        if (!file.exists()) {
            FileOutputStream fos = null;
            synchronized (DownloadXmlAndDat.class) {
                if (!SDUtil.canUseSDCard(getDatLength())) {
                    return 0;
                }
            }
            try {
                InputStream is = urlconDAT.getInputStream();
                file.createNewFile();
                fos = new FileOutputStream(file);
                Log.i("createNewFile", "dat文件");
                byte[] buf = new byte[1024];
                int readCount = 0;
                while ((readCount = is.read(buf)) != -1) {
                    fos.write(buf, 0, readCount);
                }

                fos.flush();
                is.close();
            } catch (Exception e) {
                Log.i("Exception", e.toString());
                file.delete();
                return 0;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            downloadResult = file.length() == getDatLength() ? 1 : 0;
            if (downloadResult == 0) {
                file.delete();
            }
        } else {
            downloadResult = 1;
        }
        return downloadResult;
    }

}
