package com.norvatix.sys.utils;

import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownLoad;

import java.io.File;

import org.xutils.ex.DbException;
import org.xutils.x;

public class FileUtil {
    /**
     * Removes the record, its saved file and, for a model, the folder it was unzipped into.
     */
    public static void delete(FileDownLoad fileDownLoad) {
        try {
            x.getDb(DBConfig.getDaoConfig()).deleteById(FileDownLoad.class, fileDownLoad.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        String savePath = fileDownLoad.getSavePath();
        deleteFile(new File(savePath));
        if (savePath.contains(".zip")) {
            deleteFile(new File(getUnzipFolder(savePath)));
        }
    }

    /**
     * The folder a model's zip is unzipped into: its save path less ".zip", e.g. "dir/upload_m.zip"
     * gives "dir/upload_m".
     */
    public static String getUnzipFolder(String savePath) {
        return savePath.substring(0, savePath.length() - 4);
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
