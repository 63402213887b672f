/*
 * Downloads a url into a folder under external storage in 4096-byte chunks, calling the listener
 * with the running total after each chunk, and returns 0, 1 or -1; the partial file is deleted on
 * cancel and on failure.
 */
package com.soldaro.ls.dzhtt.util;

import android.content.Context;
import android.os.Environment;

import com.soldaro.ls.dzhtt.config.Confign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: a blocking download to the external storage, reporting the bytes read so far.
 */
public class FileUtil {

    public interface Send {
        void sendSize(int size);
    }

    private Send send;

    public void setOnDownSizeLis(Send send) {
        this.send = send;
    }

    /**
     * @return 0 when the file is saved, -1 when the download failed, 1 when it was cancelled
     */
    public int downFile(String url, String dir, String fileName, Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        File file = new File(folder, fileName);
        HttpURLConnection connection = null;
        try {
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before each chunk is written: once Confign.isStopDown is false, the
                    // download stops and returns 1.
                    if (!Confign.isStopDown) {
                        file.delete();
                        return 1;
                    }
                    out.write(buffer, 0, n);
                    total += n;
                    if (send != null) {
                        // The running total: chunks of 4096 and 1000 bytes report 4096, then 5096.
                        send.sendSize(total);
                    }
                }
            } finally {
                // Runs on both the 0 and the 1 return, before the connection is disconnected.
                out.close();
                in.close();
            }
            return 0;
        } catch (Exception e) {
            // Any network or storage failure lands here.
            LogUtils.showLog("FileUtil", String.valueOf(e));
            file.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
