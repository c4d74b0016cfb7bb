/*
 * Collects a file path, upload URL, context and listener through UploadBuilder, and starts the
 * upload as soon as the Upload object is built. The constructor passes itself and the listener to
 * UploadAsyncTask and calls execute. Calling load() therefore both builds and starts the upload,
 * and there is no separate start call.
 */
package com.galveto.sisfu.newui.objects.upload;

import android.content.Context;

import java.net.URL;

public class Upload {
    private String filePath;
    private URL uploadUrl;
    private UploadListener listener;
    private Context context;

    public Upload(UploadBuilder uploadBuilder){
        this.filePath = uploadBuilder.filePath;
        this.uploadUrl = uploadBuilder.uploadUrl;
        this.context = uploadBuilder.context;
        this.listener = uploadBuilder.listener;
        // Every field is assigned before this call, so the task gets a fully set Upload; any
        // builder setter that was not called leaves its field null.
        new UploadAsyncTask(this,this.listener).execute();
    }

    public String getFilePath() {
        return filePath;
    }

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public UploadListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public static class UploadBuilder{
        private String filePath;
        private URL uploadUrl;
        private UploadListener listener;
        private Context context;

        public UploadBuilder(Context context) {
            this.context = context;
        }

        public UploadBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public UploadBuilder uploadUrl(URL uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public UploadBuilder addListener(UploadListener uploadListener){
            this.listener = uploadListener;
            return this;
        }

        public Upload load(){
            return new Upload(this);
        }
    }
}
