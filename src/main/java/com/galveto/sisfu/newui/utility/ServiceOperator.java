package com.galveto.sisfu.newui.utility;

import android.annotation.SuppressLint;
import android.util.Log;

import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.callback.CallBackWithResult;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.objects.NDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Stateless static helpers. Every request creates its own HTTP client, and all shared values are
 * read from AppControl at the moment the request body is built.
 */
public class ServiceOperator {
    /**
     * Shorthand that sends with no ErrorEvent, so failures only log or show dialogs.
     */
    public static void Post(Map<String, String> Parameters, String ServiceAddress,
                            CallBackWithArgument<JSONObject> AfterEvent) {
        Post(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Default request: sends the token fields, passes the title and wait message to
     * ThreadOperator.Run, and routes the reply through the errorcode-screening interpreter.
     */
    public static void Post(final Map<String, String> Parameters, final String ServiceAddress,
                            final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            // With no active activity the request is never built. The call logs, and ErrorEvent is
            // the only signal the caller gets.
            if (AppControl.ActiveActivity != null) {
                // When the connection check fails, a connection-error dialog is shown and
                // ErrorEvent fires; nothing is sent.
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        // The producer runs ParameterString and PostAction and returns the raw
                        // reply text. The consumer passes that text to the interpreter, which
                        // decides between AfterEvent and ErrorEvent.
                        ThreadOperator.Run(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                // Building the body reads Parameters only when the producer runs,
                                // so map changes the caller makes before then are included.
                                String postRequest = ParameterString(Parameters);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        PostAfterInterpreter(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                                , NWarningMessages.getMessageTitle(), NWarningMessages.getWaitMessage());
                    } catch (Exception ex) {
                        // This inner catch covers exceptions thrown out of the ThreadOperator.Run
                        // call itself; exceptions inside the interpreter are caught there.
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    // The dialog and ErrorEvent are independent: ErrorEvent fires right after
                    // NDialog.show returns, not when the user dismisses the dialog.
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            // exp.getMessage() may be null, which Log.i rejects, so it is logged as text.
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand for the no-wait variant with no ErrorEvent.
     */
    public static void PostNotWait(Map<String, String> Parameters, String ServiceAddress,
                                   CallBackWithArgument<JSONObject> AfterEvent) {
        PostNotWait(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Same checks and interpretation as Post, but scheduled with ThreadOperator.RunInBackground,
     * which gets no title or wait message.
     */
    public static void PostNotWait(final Map<String, String> Parameters, final String ServiceAddress,
                                   final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            if (AppControl.ActiveActivity != null) {
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        // RunInBackground takes the same producer and consumer pair as Run, only
                        // without the message arguments.
                        ThreadOperator.RunInBackground(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                String postRequest = ParameterString(Parameters);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        PostAfterInterpreter(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand for PostOnly with no ErrorEvent.
     */
    public static void PostOnly(Map<String, String> Parameters, String ServiceAddress,
                                CallBackWithArgument<JSONObject> AfterEvent) {
        PostOnly(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Unlike the other variants, this one skips the ActiveActivity and connection checks and goes
     * straight to ThreadOperator.RunInBackground. A scheduling failure only fires ErrorEvent and
     * is neither printed nor logged.
     */
    public static void PostOnly(final Map<String, String> Parameters, final String ServiceAddress,
                                final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            // With no connection check up front, a network failure surfaces later as an
            // "Exception=" reply from PostAction, which PostAfterInterpreter turns into
            // ErrorEvent.
            ThreadOperator.RunInBackground(null, new CallBackWithResult<String>() {
                @Override
                public String Result() {
                    String postRequest = ParameterString(Parameters);
                    return PostAction(postRequest, ServiceAddress);
                }
            }, new CallBackWithArgument<String>() {
                        @Override
                        @SuppressLint("NewApi")
                        public void Invoke(String postResponse) {
                            PostAfterInterpreter(postResponse, AfterEvent, ErrorEvent);
                        }
                    }
            );
        } catch (Exception ex) {
            // No AppUtil.printError here, so a failure to schedule is silent apart from
            // ErrorEvent.
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand for the tokenless variant with no ErrorEvent.
     */
    public static void PostNotToken(Map<String, String> Parameters, String ServiceAddress,
                                    CallBackWithArgument<JSONObject> AfterEvent) {
        PostNotToken(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Like Post, but the body comes from ParameterStringNotToken. Because no token is needed, this
     * variant can never hit the client_error:token_empty short-circuit.
     */
    public static void PostNotToken(final Map<String, String> Parameters, final String ServiceAddress,
                                    final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            if (AppControl.ActiveActivity != null) {
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        ThreadOperator.Run(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                // A body without the token, pushToken or token_empty check. It
                                // always goes over the network.
                                String postRequest = ParameterStringNotToken(Parameters);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        PostAfterInterpreter(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                                , NWarningMessages.getMessageTitle(), NWarningMessages.getWaitMessage());
                    } catch (Exception ex) {
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand for PostNotControl with no ErrorEvent.
     */
    public static void PostNotControl(Map<String, String> Parameters, String ServiceAddress,
                                      CallBackWithArgument<JSONObject> AfterEvent) {
        PostNotControl(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Waits like Post and sends the token, but the reply goes to PostAfterInterpreterNotControl. A
     * reply carrying an errorcode therefore reaches AfterEvent unscreened, and the caller must
     * inspect it.
     */
    public static void PostNotControl(final Map<String, String> Parameters, final String ServiceAddress,
                                      final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            if (AppControl.ActiveActivity != null) {
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        ThreadOperator.Run(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                String postRequest = ParameterString(Parameters);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        // If the token is empty, the synthetic {"errorcode" :
                                        // "token_empty"} JSON from PostAction reaches AfterEvent
                                        // here instead of the token_empty handler.
                                        PostAfterInterpreterNotControl(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                                , NWarningMessages.getMessageTitle(), NWarningMessages.getWaitMessage());
                    } catch (Exception ex) {
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand for the background, unscreened variant with no ErrorEvent.
     */
    public static void PostNotControlNotWait(Map<String, String> Parameters, String ServiceAddress,
                                             CallBackWithArgument<JSONObject> AfterEvent) {
        PostNotControlNotWait(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Combines RunInBackground (no wait message) with the raw interpreter. The token fields are
     * still appended by ParameterString.
     */
    public static void PostNotControlNotWait(final Map<String, String> Parameters, final String ServiceAddress,
                                             final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            if (AppControl.ActiveActivity != null) {
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        ThreadOperator.RunInBackground(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                String postRequest = ParameterString(Parameters);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        PostAfterInterpreterNotControl(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand for the background, tokenless, unscreened variant with no ErrorEvent.
     */
    public static void PostNotControlNotToken(Map<String, String> Parameters, String ServiceAddress,
                                              CallBackWithArgument<JSONObject> AfterEvent) {
        PostNotControlNotToken(Parameters, ServiceAddress, AfterEvent, null);
    }

    /**
     * Runs through RunInBackground with no message arguments, builds the body without the token,
     * and passes every parseable reply to AfterEvent.
     */
    public static void PostNotControlNotToken(final Map<String, String> Parameters, final String ServiceAddress,
                                              final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            if (AppControl.ActiveActivity != null) {
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        ThreadOperator.RunInBackground(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                // The tokenless body makes the synthetic token_empty reply
                                // impossible here as well.
                                String postRequest = ParameterStringNotToken(Parameters);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        PostAfterInterpreterNotControl(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Parameterless shorthand with no ErrorEvent.
     */
    public static void Post(String ServiceAddress, CallBackWithArgument<JSONObject> AfterEvent) {
        Post(ServiceAddress, AfterEvent, null);
    }

    /**
     * Same flow as the map-based Post, but the body holds only the fixed platform and token
     * fields.
     */
    public static void Post(final String ServiceAddress,
                            final CallBackWithArgument<JSONObject> AfterEvent, final CallBack ErrorEvent) {
        try {
            if (AppControl.ActiveActivity != null) {
                if (AppControl.InternetConnectionListener(AppControl.ActiveActivity)) {
                    try {
                        ThreadOperator.Run(null, new CallBackWithResult<String>() {
                            @Override
                            public String Result() {
                                // A null map adds no caller pairs, so with token "abc" the body
                                // starts directly with "platform=android&platformid=…&token=abc".
                                String postRequest = ParameterString(null);
                                return PostAction(postRequest, ServiceAddress);
                            }
                        }, new CallBackWithArgument<String>() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void Invoke(String postResponse) {
                                        PostAfterInterpreter(postResponse, AfterEvent, ErrorEvent);
                                    }
                                }
                                , NWarningMessages.getMessageTitle(), NWarningMessages.getWaitMessage());
                    } catch (Exception ex) {
                        AppUtil.printError(ex);
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    }
                } else {
                    NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                    if (ErrorEvent != null) ErrorEvent.Invoke();
                }
            } else {
                Log.i("Hata", "ActiveActivity yok.");
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception exp) {
            Log.i("Hata", String.valueOf(exp.getMessage()));
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Builds the form body for token-bearing requests. For example, {"id":"5"} with Token "abc",
     * no push token and language "tr" gives "id=5&platform=android&platformid=<device
     * id>&version=<version code>&token=abc&lang=tr". A null value is sent as the text "null"
     * because of String.valueOf.
     */
    @SuppressLint("NewApi")
    public static String ParameterString(Map<String, String> Parameters) {
        // Concatenation in a loop. Pair order follows the map's iteration order, which is
        // unspecified for a HashMap.
        String result = "";
        if (Parameters != null) {
            for (Map.Entry<String, String> entry : Parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Keys and values are URL-encoded. Every pair ends with '&', which lets the fixed
                // platform fields below be appended straight after. A null map contributes
                // nothing.
                result += URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8) + "&";
            }
        }
        // An empty Token replaces the whole body with the client_error marker, dropping every
        // caller parameter. PostAction recognises that marker and never sends it.
        if (!AppControl.Token.isEmpty()) {
            result += "platform=android" + "&platformid=" + AppControl.GetDeviceID() + "&version=" + AppControl.getVersionCode() + "&token=" + AppControl.Token;
            // The push token is loaded from MyPreference only while the cached value is empty. A
            // stored non-empty value is cached in AppControl.PushToken, so later calls skip the
            // lookup. The lookup needs BaseActivity.instance.
            if (StringUtils.isEmpty(AppControl.PushToken)) {
                AppControl.PushToken = MyPreference.getInstance().getString(BaseActivity.instance, MyPreference.FCM_TOKEN, "");
            }
            // If the preference holds no push token either, the default "" leaves pushToken out of
            // the body.
            if (!AppControl.PushToken.equals("")) {
                result += "&pushToken=" + AppControl.PushToken;
            }
            // lang is appended only when a current language is set; the server then presumably
            // receives no lang field.
            if (!AppControl.CurrentLanguage.isEmpty()) {
                result += "&lang=" + AppControl.CurrentLanguage;
            }
        } else {
            // This exact text is what PostAction splits on ':' to produce the token_empty
            // errorcode.
            result = "client_error:token_empty";
        }
        return result;
    }

    /**
     * Same as ParameterString but with no token, push token or empty-token short-circuit. For
     * example, {"q":"a b"} gives "q=a+b&platform=android&platformid=<device id>&version=<version
     * code>", plus "&lang=…" when a language is set.
     */
    @SuppressLint("NewApi")
    public static String ParameterStringNotToken(Map<String, String> Parameters) {
        String result = "";
        if (Parameters != null) {
            for (Map.Entry<String, String> entry : Parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                result += URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8) + "&";
            }
        }
        // Appended unconditionally, so even a null or empty map yields a non-empty body.
        result += "platform=android" + "&platformid=" + AppControl.GetDeviceID() + "&version=" + AppControl.getVersionCode();
        if (!AppControl.CurrentLanguage.isEmpty()) {
            result += "&lang=" + AppControl.CurrentLanguage;
        }
        return result;
    }

    /**
     * Sends to the default AppControl.ApplicationServer address.
     */
    public static String PostAction(final String PostParameterValues) {
        return PostAction(PostParameterValues, AppControl.ApplicationServer);
    }

    /**
     * Strings containing "client_error" never reach the network. The text after the first ':'
     * becomes a JSON errorcode, so "client_error:token_empty" yields {"errorcode" :
     * "token_empty"}, which PostAfterInterpreter then routes to the token_empty handler of
     * AppControl.CustomizedErrors and ErrorEvent.
     */
    public static String PostAction(final String PostParameterValues, final String ServiceServer) {
        String result_ = "";
        // The check is a substring search over the whole body, so any body containing
        // "client_error" anywhere is answered locally rather than sent.
        if (PostParameterValues.contains("client_error")) {
            // For "client_error:token_empty", split(":") gives ["client_error", "token_empty"],
            // and element 1 becomes the errorcode. A marker with no ':' would throw
            // ArrayIndexOutOfBoundsException here.
            result_ = "{\"errorcode\" : \"" + PostParameterValues.split(":")[1] + "\"}";
        } else {
            // A new DefaultHttpClient is created for each call and shut down in finally, so no
            // connections are reused between requests.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost request = new HttpPost(ServiceServer);
                StringEntity params = new StringEntity(PostParameterValues, "UTF-8");
                // The header declares a form-encoded body. The pairs themselves were already
                // encoded by ParameterString, so StringEntity sends the text as it is.
                request.addHeader("content-type", "application/x-www-form-urlencoded; charset=utf-8");
                request.setEntity(params);
                HttpResponse response = httpClient.execute(request);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                // readLine drops line terminators, so a reply of "{\"a\":1}" over two lines
                // "{\"a\":" and "1}" is rebuilt as "{\"a\":1}". The lines are joined with nothing
                // in between.
                while ((sResponse = reader.readLine()) != null) {
                    result_ += sResponse;
                }
                reader.close();
                // An empty body is turned into an "Exception=" text so that PostAfterInterpreter
                // treats it as a failure rather than as an empty reply.
                if(result_.isEmpty()){
                    result_ = "Exception= " + NWarningMessages.getNotFoundData();
                }
            } catch (Exception ex) {
                // Any transport or read failure, whatever its type, becomes the same
                // connection-error "Exception=" text. The caller cannot tell a timeout from a bad
                // address.
                Log.e(ex.getClass().getName(), String.valueOf(ex.getMessage()));
                result_ = "Exception= " + NWarningMessages.getInternetConnectionError();
            } finally {
                // Runs on both the success and failure paths and releases the client's
                // connections. The reader is closed only on success.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result_;
    }

    /**
     * Sends the PostParameterValues list as a URL-encoded form body. Failures are only logged, and
     * an empty string is returned with no "Exception=" marker.
     */
    public static String PostAction(final List<NameValuePair> PostParameterValues, final String ServiceServer) {
        // List-based overload: UrlEncodedFormEntity does the encoding and sets its own content
        // type. There are no client_error or empty-body checks.
        HttpClient httpClient = new DefaultHttpClient();
        String result_ = "";
        try {
            HttpPost request = new HttpPost(ServiceServer);
            // With the "UTF-8" charset, pairs are encoded as name=value joined by '&', e.g. [a=1,
            // b=x y] becomes "a=1&b=x+y".
            request.setEntity(new UrlEncodedFormEntity(PostParameterValues, "UTF-8"));
            HttpResponse response = httpClient.execute(request);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            while ((sResponse = reader.readLine()) != null) {
                result_ += sResponse;
            }
            reader.close();
        } catch (Exception ex) {
            // After a failure result_ stays "", which PostAfterInterpreter treats as a connection
            // error, and PostAfterInterpreterNotControl as a server error.
            Log.e(ex.getClass().getName(), String.valueOf(ex.getMessage()));
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result_;
    }

    /**
     * Shorthand with no ErrorEvent.
     */
    @SuppressLint("NewApi")
    public static void PostAfterInterpreter(final String PostResponse, final CallBackWithArgument<JSONObject> AfterEvent) {
        PostAfterInterpreter(PostResponse, AfterEvent, null);
    }

    /**
     * Turns a PostAction reply into one of three outcomes: AfterEvent with the parsed JSON, an
     * errorcode handler or dialog followed by ErrorEvent, or a connection dialog and ErrorEvent
     * when the reply is empty. Exceptions thrown by AfterEvent or by a handler are caught below
     * and also fire ErrorEvent.
     */
    @SuppressLint("NewApi")
    public static void PostAfterInterpreter(final String PostResponse, final CallBackWithArgument<JSONObject> AfterEvent,
                                            final CallBack ErrorEvent) {
        try {
            // A null PostResponse would throw here and be caught by the catch below, which prints
            // the error and fires ErrorEvent.
            if (!PostResponse.isEmpty()) {
                // PostAction's failure texts ("Exception= …") go to the catch by way of this
                // throw. They are printed there but shown in no dialog.
                if(PostResponse.contains("Exception=")) {
                    throw new Exception(PostResponse);
                }
                // Text that is not a JSON object, such as an HTML error page, throws JSONException
                // and ends in the catch.
                JSONObject result = new JSONObject(PostResponse);
                if (result.has("errorcode")) {
                    // An errorcode that is empty or the text "null" counts as success, so
                    // {"errorcode":""} still reaches AfterEvent.
                    if (result.getString("errorcode") != null && !result.getString("errorcode").isEmpty() && !result.getString("errorcode").equalsIgnoreCase("null")) {
                        // An errorcode with its own handler in AppControl.CustomizedErrors runs
                        // that handler; any other shows the server's message.
                        CallBackWithArgument<JSONObject> handler = AppControl.CustomizedErrors.get(result.getString("errorcode"));
                        if (handler != null) handler.Invoke(result);
                        else NDialog.parsingError(result);
                        // ErrorEvent fires after the handler or dialog, so a handler runs first
                        // even when the caller also reacts to the failure.
                        if (ErrorEvent != null) ErrorEvent.Invoke();
                    } else {
                        // An errorcode that is present but blank or "null" is handled as a normal
                        // reply.
                        AfterEvent.Invoke(result);
                    }
                } else {
                    // No errorcode key at all is the plain success path.
                    AfterEvent.Invoke(result);
                }
            } else {
                // The empty-reply branch handles both an empty string from the list-based
                // PostAction and any other empty reply.
                NDialog.show(NWarningMessages.getInternetConnectionError(), NDialog.DialogTypeMultiOptions.OK, null);
                if (ErrorEvent != null) ErrorEvent.Invoke();
            }
        } catch (Exception e) {
            // Covers thrown "Exception=" replies, JSON parse errors, a null AfterEvent, and
            // exceptions from callbacks.
            AppUtil.printError(e);
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }

    /**
     * Shorthand with no ErrorEvent.
     */
    @SuppressLint("NewApi")
    public static void PostAfterInterpreterNotControl(final String PostResponse, final CallBackWithArgument<JSONObject> AfterEvent) {
        PostAfterInterpreterNotControl(PostResponse, AfterEvent, null);
    }

    /**
     * Parses the reply and passes it to AfterEvent with no errorcode or "Exception=" screening.
     */
    @SuppressLint("NewApi")
    public static void PostAfterInterpreterNotControl(final String PostResponse, final CallBackWithArgument<JSONObject> AfterEvent,
                                                      final CallBack ErrorEvent) {
        try {
            if (!PostResponse.isEmpty()) {
                // An "Exception= …" reply is not valid JSON, so here it fails to parse and reaches
                // ErrorEvent through the catch instead of being rethrown.
                AfterEvent.Invoke(new JSONObject(PostResponse));
            } else {
                // An empty reply shows a server-error dialog with the literal "0000" between the
                // two messages. Unlike the screening interpreter, this branch does not fire
                // ErrorEvent.
                NDialog.show(NWarningMessages.getServerError() + "0000\r\n" + NWarningMessages.getServerResultError(), NDialog.DialogTypeMultiOptions.OK, null);
            }
        } catch (Exception ex) {
            // Both parse failures and exceptions thrown by AfterEvent end here and fire
            // ErrorEvent.
            AppUtil.printError(ex);
            if (ErrorEvent != null) ErrorEvent.Invoke();
        }
    }
}
