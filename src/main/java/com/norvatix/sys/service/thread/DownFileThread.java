/*
 * Worker thread that works through a database queue of FileDownLoad rows, downloading one file at
 * a time with resumable HTTP range requests. Each pass of its loop picks up the in-progress row,
 * or claims the first waiting one under a class lock. It then streams that file to its save path,
 * re-reading the row to notice a pause or deletion, and records progress, speed and final state in
 * the database. Progress and completion are announced through DownService broadcasts, and zip
 * downloads are extracted by unZipFile before being marked done. The thread ends when no row is in
 * progress or waiting, when storage is short, or when its row is deleted mid-transfer.
 */
package com.norvatix.sys.service.thread;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.service.DownService;
import com.norvatix.sys.utils.FileUtil;
import com.norvatix.sys.utils.SDUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DownFileThread extends Thread {
    /**
     * Used as the Context for the toast and for every broadcast.
     */
    private DownService mContext;

    public DownFileThread(DownService context) {

        mContext = context;

    }

    @Override
    public void run() {
        super.run();
        // Each pass handles one download; the loop ends only through the returns inside it.
        while (true) {
            try {
                // A row already in progress is taken before any waiting row, so the current
                // download is continued first.
                FileDownLoad fileDownLoad = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("state", "=", DBConfig.STATE_ING).findFirst();
                if (fileDownLoad == null) {
                    // The class lock makes finding a waiting row and marking it PREPARE one step,
                    // so two threads using this lock cannot both claim the same row.
                    synchronized (DownFileThread.class) {
                        fileDownLoad = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("state", "=", DBConfig.STATE_WAITING).findFirst();
                        if (fileDownLoad == null) {
                            return;
                        }
                        fileDownLoad.setState(DBConfig.STATE_PREPARE);
                        x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                    }
                    fileDownLoad.setState(DBConfig.STATE_ING);
                    x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                }
                try {
                    FileOutputStream fos;
                    // A nonzero sizeDown means part of the file is already saved, so it is opened
                    // for appending; otherwise it is truncated.
                    if (fileDownLoad.getSizeDown() != 0)
                        fos = new FileOutputStream(fileDownLoad.getSavePath(), true);
                    else
                        fos = new FileOutputStream(fileDownLoad.getSavePath());
                    URL url = new URL(fileDownLoad.getUrl());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    // With sizeDown 300000 this sends "bytes=300000-" and the new bytes are
                    // appended after the existing 300000; with 0 it asks for the whole file.
                    httpURLConnection.setRequestProperty("Range", "bytes=" + fileDownLoad.getSizeDown() + "-");
                    int totalSize = httpURLConnection.getContentLength();
                    // Only the first response's length is stored, because a later range response
                    // reports just the remaining bytes.
                    if (fileDownLoad.getSizeTotal() == 0) {
                        fileDownLoad.setSizeTotal(totalSize);
                        x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                    }
                    Log.i("totalsize", totalSize + "");

                    try {
                        synchronized (DownFileThread.class) {
                            // On failure the row is marked SD_FAIL, a toast is posted, and the
                            // thread ends before reading the body.
                            if (!SDUtil.canUseSDCard(totalSize)) {
                                fileDownLoad.setState(DBConfig.STATE_SD_FAIL);
                                x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                                // A toast needs a looper thread, so it is shown from the main one.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "内存不足，请及时清理", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                        }
                    } catch (DbException e) {
                        fileDownLoad.setState(DBConfig.STATE_SD_FAIL);
                        x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                        return;
                    }
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // A 100 KB buffer, the same size used in the progress-broadcast threshold
                    // below.
                    byte[] bs = new byte[1024 * 100];
                    int readCount;
                    boolean hasPaused = false;
                    DbManager dbManager = x.getDb(DBConfig.getDaoConfig());
                    long begin = System.currentTimeMillis();
                    while ((readCount = inputStream.read(bs)) != -1) {
                        // Re-reading the row for every chunk lets other code pause or delete the
                        // download; a pause keeps the partial file so a later range request can
                        // resume it.
                        fileDownLoad = dbManager.findById(FileDownLoad.class, fileDownLoad.getId());
                        if (fileDownLoad == null) {
                            return;
                        }
                        if (fileDownLoad.getState() == DBConfig.STATE_PAUSE) {
                            hasPaused = true;
                            break;
                        }
                        fos.write(bs, 0, readCount);
                        // Read again after the write, so the new count is added to the latest
                        // stored sizeDown.
                        fileDownLoad = dbManager.findById(FileDownLoad.class, fileDownLoad.getId());
                        if (fileDownLoad == null) {
                            break;
                        }
                        fileDownLoad.setSizeDown(fileDownLoad.getSizeDown() + readCount);
                        Log.i("sizedown", "" + fileDownLoad.getSizeDown());
                        long end = System.currentTimeMillis();
                        // Speed covers this chunk only: 102400 bytes over 200 ms gives
                        // ceil(102400*1000/1024/200) = 500.0, stored as "500.0 kb/s". The max of 1
                        // prevents division by zero when two chunks arrive in the same
                        // millisecond.
                        String speed = Math.ceil(readCount * 1000.0 / 1024 / Math.max(end - begin, 1)) + " kb/s";
                        begin = end;
                        fileDownLoad.setSpeed(speed);
                        dbManager.update(fileDownLoad);
                        // No progress broadcast once 102401 bytes or fewer remain: with a total of
                        // 1000000 and 950000 done, 50000 remain, so only the completion broadcast
                        // follows. A total of -1 makes the difference negative, so no progress is
                        // ever broadcast.
                        if ((fileDownLoad.getSizeTotal() - fileDownLoad.getSizeDown()) > 1024 * 100 + 1) {

                            Intent intent = new Intent();
                            intent.setAction("com.down.progress.go");

                            intent.putExtra("filedown", fileDownLoad);
                            mContext.sendBroadcast(intent);
                        }

                    }

                    // Without a content length the total is -1, and the stream's end is the file's end.
                    if (fileDownLoad != null && !hasPaused && fileDownLoad.getSizeTotal() < 0) {
                        fileDownLoad.setSizeTotal(fileDownLoad.getSizeDown());
                    }
                    // If the stream ends short of the total, the row stays in progress, and the
                    // next pass resumes it with a new range request.
                    if (fileDownLoad != null && !hasPaused && fileDownLoad.getSizeDown() == fileDownLoad.getSizeTotal()) {
                        // Matches ".zip" anywhere in the path, not only as the suffix.
                        if (fileDownLoad.getSavePath().contains(".zip")) {
                            unZipFile(fileDownLoad.getSavePath(), FileUtil.getUnzipFolder(fileDownLoad.getSavePath()), fileDownLoad);
                        } else {
                            fileDownLoad.setState(DBConfig.STATE_DONE);
                            x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                        }
                        // For a zip, unZipFile has already set the row to DONE before this
                        // broadcast carries it.
                        Intent intent = new Intent();
                        intent.setAction("com.down.tip.go");
                        intent.putExtra("filedown", fileDownLoad);
                        mContext.sendBroadcast(intent);
                    }
                    inputStream.close();
                    fos.close();
                    httpURLConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    fileDownLoad.setState(DBConfig.STATE_URL_FAIL);
                    x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);
                }


            } catch (DbException e) {
                // The error is printed and the loop starts over with the next pass.
                e.printStackTrace();
            }
        }

    }


    /**
     * Extracts each entry whose path stays inside decompressDir, then deletes the archive and
     * marks the row DONE. Any exception propagates before the archive is deleted or the state
     * changes.
     */
    public static void unZipFile(String archive, String decompressDir, FileDownLoad fileDownLoad) throws IOException, FileNotFoundException, ZipException {
        BufferedInputStream bi;
        ZipFile zf = new ZipFile(archive);
        // The trailing separator stops a sibling such as "/data/out2" from passing the prefix
        // check meant for "/data/out".
        String targetDir = new File(decompressDir).getCanonicalPath() + File.separator;
        Enumeration<? extends ZipEntry> e = zf.entries();
        while (e.hasMoreElements()) {
            ZipEntry zipEntry = e.nextElement();
            String entryName = zipEntry.getName();
            // Joined with "/" so that lastIndexOf("/") below finds the parent: entry "a/b.txt"
            // gives "dir/a/b.txt", and "dir/a" is created.
            String path = decompressDir + "/" + entryName;
            // skip entries that would land outside the target directory
            if (!new File(path).getCanonicalPath().startsWith(targetDir)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                System.out.println("正在创建解压目录 - " + entryName);
                File decompressDirFile = new File(path);
                if (!decompressDirFile.exists()) {
                    decompressDirFile.mkdirs();
                }

            } else {
                System.out.println("正在创建解压文件 - " + entryName);
                String fileDir = path.substring(0, path.lastIndexOf("/"));
                File fileDirFile = new File(fileDir);
                if (!fileDirFile.exists()) {
                    fileDirFile.mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(decompressDir + "/" + entryName));
                bi = new BufferedInputStream(zf.getInputStream(zipEntry));
                byte[] readContent = new byte[1024];
                int readCount = bi.read(readContent);
                while (readCount != -1) {
                    bos.write(readContent, 0, readCount);
                    readCount = bi.read(readContent);
                }
                bos.close();
            }
        }
        zf.close();
        File file = new File(archive);
        file.delete();
        fileDownLoad.setState(DBConfig.STATE_DONE);
        x.getDb(DBConfig.getDaoConfig()).update(fileDownLoad);

    }

}
