/*
 * Callbacks for an upload's result: parsed JSON on success, a string on error.
 */
package com.galveto.sisfu.newui.objects.upload;

import org.json.JSONObject;

public interface UploadListener {
    public void success(JSONObject resultJson);
    public void error(String errorResult);
}
