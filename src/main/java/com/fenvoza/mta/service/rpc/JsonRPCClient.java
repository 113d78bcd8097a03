/*
 * Client for a JSON-over-HTTP service: each public method builds or takes a request object, picks
 * a service path, posts it through send and wraps the returned JSONObject in a response model.
 * Paths are appended to the inherited base URL, and all calls share the inherited HTTP client.
 * Registration, update and login pick a path from a RegistrationVersion value, while the other
 * calls have a single path. Transport and parse errors propagate as IOException or JSONException,
 * and a non-2xx reply reaches the response constructors as null.
 */
package com.fenvoza.mta.service.rpc;

import android.util.Log;

import com.fenvoza.mta.model.BaseRegistrationRequest;
import com.fenvoza.mta.model.BaseRegistrationResponse;
import com.fenvoza.mta.model.BasicAnswer;
import com.fenvoza.mta.model.BasicResponse;
import com.fenvoza.mta.model.LoginResponse;
import com.fenvoza.mta.model.MessageContainer;
import com.fenvoza.mta.model.MessagePullRequest;
import com.fenvoza.mta.model.MessagePulledRequest;
import com.fenvoza.mta.model.RegistrationRequest;
import com.fenvoza.mta.model.RegistrationResponse;
import com.fenvoza.mta.model.UpdateRegistrationDataRequest;
import com.fenvoza.mta.model.UpdateRegistrationDataResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonRPCClient extends AbstractHTTPService
{
    private static final String TAG = JsonRPCClient.class.getSimpleName();

    /**
     * Each path is appended directly to httpUrl and begins with a slash, so a base URL ending in a
     * slash would yield a double slash.
     */
    private static final String LOGIN_METHOD_V2 = "/IMSMobileClientService.svc/LoginMobileClientV2";

    private static final String LOGIN_METHOD_V3 = "/IMSMobileClientService.svc/LoginMobileClientV3";

    private static final String FORGOT_PASSWORD_METHOD = "/IMSMobileClientService.svc/ForgotMobileClientPassword";

    private static final String CHANGE_PASSWORD_METHOD = "/IMSMobileClientService.svc/ChangeMobileClientPassword";

    private static final String UPDATE_CLIENT_METHOD_V2 = "/IMSMobileClientService.svc/UpdateMobileClientDataV2";

    private static final String UPDATE_CLIENT_METHOD_V3 = "/IMSMobileClientService.svc/UpdateMobileClientDataV3";

    private static final String REGISTER_METHOD = "/IMSMobileClientService.svc/RegisterMobileClient";

    private static final String REGISTER_METHOD_V2 = "/IMSMobileClientService.svc/RegisterMobileClientV2";

    private static final String REGISTER_METHOD_V3 = "/IMSMobileClientService.svc/RegisterMobileClientV3";

    private static final String SEND_ACKNOWLEDGEMENT_METHOD = "/IMSMobileClientService.svc/PulledOutboundMessages";

    private static final String SEND_ANSWER_METHOD = "/IMSMobileClientService.svc/InsertInboundMessage";

    private static final String LOAD_MESSAGES_METHOD = "/IMSMobileClientService.svc/PullOutboundMessages";

    /**
     * Takes the default URL from the properties resource via the inherited constructor, which
     * throws IllegalArgumentException if it cannot be read.
     */
    public JsonRPCClient()
    {
    }

    public JsonRPCClient(String httpUrl)
    {
        super(httpUrl);
    }

    public RegistrationResponse registerDevice(RegistrationRequest registrationRequest)
            throws JSONException, IOException
    {
        // toJson is called twice, once for this log line and once for the request body.
        Log.d(TAG, "Request = " + registrationRequest.toJson().toString());
        String requestUrl;
        // V2 and V3 map to their own paths; any other version falls to the unversioned register
        // path.
        switch (registrationRequest.registrationVersion)
        {
            case V2:
            {
                requestUrl = httpUrl + REGISTER_METHOD_V2;
                break;
            }
            case V3:
            {
                requestUrl = httpUrl + REGISTER_METHOD_V3;
                break;
            }
            default:
            {
                requestUrl = httpUrl + REGISTER_METHOD;
                break;
            }
        }
        JSONObject result = send(requestUrl, registrationRequest.toJson());
        // send returns null for a non-2xx status, which is logged as "error" and still passed to
        // the response constructor.
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new RegistrationResponse(result);
    }

    public UpdateRegistrationDataResponse updateDeviceData(UpdateRegistrationDataRequest updateRegistrationDataRequest)
            throws JSONException, IOException
    {
        Log.d(TAG, "Request = " + updateRegistrationDataRequest.toJson().toString());
        String requestUrl;
        // Only V3 has its own update path; every other version, V2 included, uses the V2 path.
        switch (updateRegistrationDataRequest.registrationVersion)
        {
            case V3:
            {
                requestUrl = httpUrl + UPDATE_CLIENT_METHOD_V3;
                break;
            }
            default:
            {
                requestUrl = httpUrl + UPDATE_CLIENT_METHOD_V2;
                break;
            }
        }
        JSONObject result = send(requestUrl, updateRegistrationDataRequest.toJson());
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new UpdateRegistrationDataResponse(result);
    }

    public LoginResponse login(String email, String password, BaseRegistrationRequest.RegistrationVersion registrationVersion) throws JSONException, IOException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Email", email);
        jsonObject.put("Password", password);
        // The password is left out of the log
        Log.d(TAG, "Request = " + new JSONObject().put("Email", email).toString());
        String requestUrl;
        // V3 selects the V3 login path and every other version uses V2; there is no unversioned
        // login path.
        switch (registrationVersion)
        {
            case V3:
                requestUrl = httpUrl + LOGIN_METHOD_V3;
                break;
            default:
                requestUrl = httpUrl + LOGIN_METHOD_V2;
                break;
        }
        JSONObject result = send(requestUrl, jsonObject);
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new LoginResponse(result);
    }

    public BaseRegistrationResponse forgotPassword(String email) throws JSONException, IOException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Email", email);
        Log.d(TAG, "Request = " + jsonObject.toString());
        // Only the email is sent, and the reply is wrapped as a plain BaseRegistrationResponse.
        JSONObject result = send(httpUrl + FORGOT_PASSWORD_METHOD, jsonObject);
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new BaseRegistrationResponse(result);
    }

    public BaseRegistrationResponse changePassword(long deviceId, String oldPassword, String newPassword)
            throws JSONException, IOException
    {
        JSONObject jsonObject = new JSONObject();
        // The device id goes out as a JSON number under MobileclientID, next to both passwords.
        jsonObject.put("MobileclientID", deviceId);
        jsonObject.put("OldPassword", oldPassword);
        jsonObject.put("NewPassword", newPassword);
        // The passwords are left out of the log
        Log.d(TAG, "Request = " + new JSONObject().put("MobileclientID", deviceId).toString());
        JSONObject jsonResponse = send(httpUrl + CHANGE_PASSWORD_METHOD, jsonObject);
        Log.d(TAG, "Return = " + (jsonResponse == null ? "error" : jsonResponse.toString()));
        return new BaseRegistrationResponse(jsonResponse);
    }

    public MessageContainer loadMessages(MessagePullRequest messagePullRequest)
            throws JSONException, IOException
    {
        Log.d(TAG, "Request = " + messagePullRequest.toJson().toString());
        JSONObject result = send(httpUrl + LOAD_MESSAGES_METHOD, messagePullRequest.toJson());
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new MessageContainer(result);
    }

    public BasicResponse sendAcknowledgement(MessagePulledRequest messagePulledRequest)
            throws JSONException, IOException
    {
        Log.d(TAG, "Request = " + messagePulledRequest.toJson().toString());
        JSONObject result = send(httpUrl + SEND_ACKNOWLEDGEMENT_METHOD, messagePulledRequest.toJson());
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new BasicResponse(result);
    }

    public BasicResponse sendAnswer(BasicAnswer basicAnswer)
            throws JSONException, IOException
    {
        // BasicAnswer serialises with generateJson rather than toJson, again once for the log and
        // once for the body.
        Log.d(TAG, "Request = " + basicAnswer.generateJson().toString());
        JSONObject result = send(httpUrl + SEND_ANSWER_METHOD, basicAnswer.generateJson());
        Log.d(TAG, "Return = " + (result == null ? "error" : result.toString()));
        return new BasicResponse(result);
    }

    /**
     * Posts the JSON document to url and returns the parsed reply, or null when the status is
     * outside 200–299; exceptions from the client or the parser propagate to the caller.
     */
    private JSONObject send(String url, JSONObject jsonDocument)
            throws IOException, JSONException
    {
        Log.d(TAG, "Url = " + url);
        HttpPost post = new HttpPost(url);
        // The body is encoded as UTF-8 and labelled application/json with a utf-8 Content-Encoding
        // header.
        StringEntity entity = new StringEntity(jsonDocument.toString(), HTTP.UTF_8);
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING, "utf-8"));
        post.setEntity(entity);
        HttpResponse response = httpClient.execute(post);
        int statusCode = response.getStatusLine().getStatusCode();
        Log.d(TAG, "Status code = " + statusCode);
        // SC_MULTIPLE_CHOICES is 300, so any status from 200 to 299 counts as success: a 200 or
        // 201 is read, while a 404 or 500 falls through to the null return.
        if (HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES)
        {
            // The body is decoded as UTF-8 through an 8192-character buffer.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                    HTTP.UTF_8), 8192);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                // Each line is re-terminated with a newline; the JSON tokenizer treats it as
                // whitespace, so splitting into lines does not change the parsed object.
                builder.append(line).append("\n");
            }
            // The raw body is logged only when VERBOSE is loggable for this tag, whereas the
            // callers' debug lines log the parsed result regardless.
            if (Log.isLoggable(TAG, Log.VERBOSE))
            {
                Log.v(TAG, "POST response: " + builder.toString());
            }
            // Throws JSONException if the body is not a single JSON object, for example a JSON
            // array or an HTML error page.
            return new JSONObject(new JSONTokener(builder.toString()));
        }
        // Non-success replies log only the status line, such as "HTTP/1.1 500 Internal Server
        // Error"; the body is not read.
        Log.e(TAG, response.getStatusLine().toString());

        return null;
    }
}
