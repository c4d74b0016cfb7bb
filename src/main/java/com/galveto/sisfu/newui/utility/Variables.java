/*
 * setJsonObject must be called before start, since fill reads jsonObject on the worker thread.
 * start runs on ThreadOperator's background thread: it resets the tables, fills the five tables in
 * order and stores the version values. It then calls callBack on the UI thread whether loading
 * succeeded or failed.
 */
package com.galveto.sisfu.newui.utility;

import android.content.ContentValues;
import android.content.Context;

import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.callback.CallBackWithResult;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the reference data of the /service/variables reply into the local tables, records the
 * app and data versions, then calls the callback. The reply holds one array per table, each
 * item with the table's column names: countries, interests, gifts, cancellation_reasons and
 * questions.
 */
public class Variables {
    private final Context context;
    private final CallBack callBack;
    private JSONObject jsonObject;

    public Variables(Context context, CallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public Variables setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    public void start() {
        ThreadOperator.RunInBackground(null, new CallBackWithResult<Boolean>() {
            @Override
            public Boolean Result() {
                try {
                    MatDB matDB = MatDB.getInstance(context);
                    // Runs before any fill, so each fill starts on a reset table.
                    matDB.resetAllDBTable(false);
                    fill(matDB, MatDBTables.TAG_TABLE_COUNTRY, "countries");
                    fill(matDB, MatDBTables.TAG_TABLE_INTERESTS, "interests");
                    fill(matDB, MatDBTables.TAG_TABLE_GIFTS, "gifts");
                    fill(matDB, MatDBTables.TAG_TABLE_CANCELLATION_REASON, "cancellation_reasons");
                    fill(matDB, MatDBTables.TAG_TABLE_QUESTIONS, "questions");
                    MyPreference.getInstance().setString(context, MyPreference.LAST_APP_VERSION, AppControl.getVersionCode());
                    // The data version is always stored as "1"; the app version is whatever
                    // getVersionCode returns, which can be null.
                    MyPreference.getInstance().setString(context, MyPreference.LAST_DB_VERSION, "1");
                    return true;
                } catch (Exception e) {
                    AppUtil.printError(e);
                    // Any failure, such as a missing array key, ends the load here; tables filled
                    // before it are not undone by this code.
                    return false;
                }
            }
        }, new CallBackWithArgument<Boolean>() {
            @Override
            public void Invoke(Boolean loaded) {
                // The loaded flag is ignored, so the callback cannot tell success from failure.
                callBack.Invoke();
            }
        });
    }

    private void fill(MatDB matDB, String table, String key) throws Exception {
        JSONArray rows = jsonObject.getJSONArray(key);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            JSONArray names = row.names();
            // names() is null for an empty object, which then leaves the ContentValues empty.
            for (int j = 0; names != null && j < names.length(); j++) {
                String name = names.getString(j);
                // getString turns non-string values into text, so every column is stored as a
                // string: {"id":7,"name":"Tea"} gives id "7" and name "Tea".
                values.put(name, row.getString(name));
            }
            matDB.insertTable(table, values);
        }
    }
}
