/*
 * Sends one image file and three identity fields to a URL as a multipart/form-data POST, then
 * returns the server's reply as a string. uploadFile opens the connection and uses writeField for
 * each text part. It then writes the file part and the closing boundary, and reads the response.
 * Both methods use the class-wide BOUNDARY, which must match the one announced in the Content-Type
 * header. Any exception along the way yields null.
 */
package com.calvilin.lent.maike.utils;

import com.calvilin.lent.maike.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:以 multipart/form-data 上传图片（头像、截图）
 */
public class AvaUtil {
    /**
     * Set once when the class loads, so every upload in the process uses the same boundary string.
     */
    private static final String BOUNDARY = "----maike" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    /**
     * 上传文件，同时带上 userid、api_token、client_id；其它字段放在 url 的参数里。返回服务器的响应
     */
    public static String uploadFile(File file, String url) {
        MyApplication app = MyApplication.getInstance();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Text parts are written before the file part. The userid comes from the shared
            // preferences, with an empty string when it is absent.
            writeField(out, "userid", (String) SharedPreferencesUtil.getParam(app, "userid", ""));
            writeField(out, "api_token", app.api_token);
            writeField(out, "client_id", DeviceUtil.getIMEIDeviceId(app));
            // Header of the file part. The blank line (two CRLFs) separates the part headers from
            // the raw file bytes that follow, which are declared as JPEG.
            out.write(("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The "--" after the final boundary marks the end of the body. Closing the stream
            // completes the request before the response code is read.
            out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // A non-200 status still returns a body, read from the error stream, so callers must
            // parse the text to tell success from failure.
            InputStream result = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = result.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            result.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes one text part in UTF-8: the boundary line, a Content-Disposition line with the field
     * name, a blank line, then the value followed by CRLF.
     */
    private static void writeField(DataOutputStream out, String name, String value) throws Exception {
        out.write(("--" + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
                + value + LINE_END).getBytes("UTF-8"));
    }
}
