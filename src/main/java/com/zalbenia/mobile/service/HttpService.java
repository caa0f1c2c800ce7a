package com.zalbenia.mobile.service;

import com.zalbenia.mobile.exception.NetworkException;
import com.zalbenia.mobile.exception.TimeoutException;
import com.zalbenia.mobile.model.EncryptType;
import com.zalbenia.mobile.net.HttpCallResult;
import com.zalbenia.mobile.net.HttpUtility;
import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.net.cookie.CookieJar;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The calls every control makes. All instances share HttpUtility's cookie cache.
 */
public class HttpService extends HttpUtility
{
    private static final String LOGIN_URL = "https://passport.example/?m=appUser&action=login";
    private static final String REGISTER_URL = "https://passport.example/?m=appUser&action=register";

    /**
     * POSTs the parameters form-encoded and returns the answer's text (null for an empty body).
     * A timeout throws TimeoutException, any other failure or a status other than 200
     * NetworkException.
     */
    public String httpPost(String url, RequestParams params) throws Exception
    {
        return answer(callHttpRequestAndResponse(url, "UTF-8", params.toSimpleString(), HttpMethod.POST));
    }

    /**
     * GETs the URL with the parameters added to its query string.
     */
    public String httpGet(String url, RequestParams params) throws Exception
    {
        String query = params.toSimpleString();
        if (query.length() > 0)
            url += (url.indexOf('?') < 0 ? "?" : url.endsWith("&") || url.endsWith("?") ? "" : "&") + query;
        return answer(callHttpRequestAndResponseWithoutParameter(url, "UTF-8", REQUEST_HTTP_TIMEOUT, HttpMethod.GET));
    }

    /**
     * The cookies the last answer that set any gave; null before that.
     */
    public CookieJar getCookie()
    {
        return currentCookie;
    }

    public String login(String user, String pwd, EncryptType type) throws Exception
    {
        return httpPost(LOGIN_URL, accountParams(user, pwd, type));
    }

    public String register(String user, String pwd, EncryptType type) throws Exception
    {
        return httpPost(REGISTER_URL, accountParams(user, pwd, type));
    }

    private RequestParams accountParams(String user, String pwd, EncryptType type) throws Exception
    {
        RequestParams params = new RequestParams();
        params.put("uname", user);
        if (type == EncryptType.md5)
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
            pwd = String.format("%032x", new BigInteger(1, digest));
        }
        params.put("pwd", pwd);
        return params;
    }

    private String answer(HttpCallResult result) throws Exception
    {
        if (result.state == CALLRESULT_OK)
            return result.result;
        if (result.state == CALLRESULT_TIMEOUT)
            throw new TimeoutException();
        throw new NetworkException(getErrMsg(result));
    }
}
