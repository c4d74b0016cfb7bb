/*
 * doInBackground runs off the main thread. On any failure it stores the exception's toString in
 * errorText and returns null. onPostExecute then runs on the main thread and either reports
 * errorText or parses the body. The two steps share state only through this instance, and an
 * AsyncTask runs once, so each upload needs a new task.
 */
package com.galveto.sisfu.newui.objects.upload;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the raw bytes of the upload's file to its URL (session data is already in the URL's
 * query string) and reads the JSON reply. The listener gets, on the main thread, the reply on
 * success, or an error text when the URL is missing, the transfer fails, the reply is not JSON
 * or it carries a non-empty errorcode.
 */
public class UploadAsyncTask extends AsyncTask<Void, Void, String> {

    private Upload upload;
    private UploadListener listener;
    /**
     * Set only when doInBackground fails; read in onPostExecute when the result is null.
     */
    private String errorText;

    public UploadAsyncTask(Upload upload, UploadListener listener) {
        this.upload = upload;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // A missing URL becomes an IOException, so it ends in the same error path as a
            // transfer failure.
            if (upload.getUploadUrl() == null) throw new IOException("No upload url");
            File file = new File(upload.getFilePath());
            connection = (HttpURLConnection) upload.getUploadUrl().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The body length is fixed to the file size, so the file is streamed, not buffered
            // whole. A missing file reports length 0, then fails when FileInputStream opens it.
            connection.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            // At status 400 and above the error stream is read, so a JSON error body from the
            // server still reaches onPostExecute. getErrorStream returns null when there is no
            // body.
            InputStream reply = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (reply == null) throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(reply, body);
            } finally {
                reply.close();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            errorText = e.toString();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a listener the result is dropped.
        if (listener == null) return;
        if (result == null) {
            listener.error(errorText);
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            // A missing or empty errorcode, or the text "null" (what optString gives for a JSON
            // null), counts as success.
            String errorCode = reply.optString("errorcode", "");
            if (errorCode.isEmpty() || errorCode.equalsIgnoreCase("null"))
                listener.success(reply);
            else
                listener.error(reply.optString("errormsg", errorCode));
        } catch (JSONException e) {
            // A body that is not JSON, such as an HTML error page, is passed on unchanged as the
            // error text.
            listener.error(result);
        }
    }
}
