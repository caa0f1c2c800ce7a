/*
 * Sends HTTP GET and form-encoded POST requests through a Commons HttpClient held in the public
 * client field. A successful body is appended to the caller's StringBuilder, and the status code
 * is returned. GET parameters are URL-encoded as UTF-8 and appended to the URL, with a 5-second
 * socket timeout and the default retry handler. A POST answered by a redirect with a Location
 * header is followed by a parameterless GET, whose result is returned instead. CreateHttpClient
 * builds a client with a 10-second connect timeout, suitable for the constructor.
 */
package com.yw.platform.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpClientApi {
	
	public static final String DEFAULT_CHARSET = "utf-8";
	//请求超时时间
	public static final int REQUEST_TIMEOUT = 5 * 1000;
	//链接超时时间
	public static final int CONNECT_OUT_TIME = 10 * 1000;
	
	
	/**
	 * Only a 200 reply fills the response. ERROR is what callers get back when executeMethod
	 * throws before any status is read.
	 */
	public static final int SUCCESS = 200;
	public static final int ERROR = -1;
	
	public HttpClient client;
	public HttpClientApi(HttpClient httpClient) {
		this.client = httpClient;
	}
	
	/**
	 * 发送get请求,并返回内容到StringBuilder中
	 * @param url 请求的url地址
	 * @param inputParams 请求的参数
	 * @param response 返回的内容
	 * @param charset 返回内容的编码
	 * @return 返回的请求的状态码
	 */
	public int getRequest(String url, HashMap<String, Object> inputParams, StringBuilder response,String charset) {
		if(inputParams != null && inputParams.size() > 0){
			// A '?' is added only when the URL has none. Each pair is then prefixed with '&', and
			// the later replace turns '?&' into '?'. Example: base /a with {k=v} becomes /a?&k=v,
			// then /a?k=v.
			url += (url.indexOf("?") == -1 ) ? "?":"";
			Iterator iterator = inputParams.keySet().iterator();
			String paramValue;
			// The size-bounded loop, together with the hasNext check, visits each key once. Order
			// follows HashMap iteration, not insertion.
			for (int i = 0; i < inputParams.size(); i++) {
		        if (!iterator.hasNext())
		        	break;
		        Object element = iterator.next();
				try {
					Object temp = inputParams.get(element);
					// Null values are sent as an empty string (k=). Keys are appended without
					// encoding.
					paramValue = URLEncoder.encode(temp == null? "" : temp.toString(), DEFAULT_CHARSET);
					url += "&"+element+"="+paramValue;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    }
			url = url.replace("?&", "?");
		}
		
		HttpMethod getMethod = new GetMethod(url);
		getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,REQUEST_TIMEOUT);
		getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		int  statusCode=ERROR;//初始值
		try {
			statusCode = client.executeMethod(getMethod);
			if(statusCode==SUCCESS){
				// Response bytes are decoded with the given charset, defaulting to UTF-8. A
				// non-200 status leaves response untouched.
				charset = charset == null?DEFAULT_CHARSET : charset;
				String returnstr = new String(getMethod.getResponseBody(),charset);
				response.append(returnstr);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releasing in finally hands the connection back to the manager even when execution
			// throws.
			getMethod.releaseConnection();
		}
		return statusCode;
	}

	public int getRequest(String url, HashMap<String, Object> inputParams1, HashMap<String, Object> inputParams2, StringBuilder response,String charset) {
		// Encodes both maps in turn, so the second map's pairs follow the first's. A key present
		// in both is sent twice.
		for (HashMap<String, Object> inputParams : new HashMap[] { inputParams1, inputParams2 }) {
			if(inputParams != null && inputParams.size() > 0){
				url += (url.indexOf("?") == -1 ) ? "?":"";
				Iterator iterator = inputParams.keySet().iterator();
				for (int i = 0; i < inputParams.size(); i++) {
			        if (!iterator.hasNext())
			        	break;
			        Object element = iterator.next();
					Object temp = inputParams.get(element);
					try {
						String paramValue = URLEncoder.encode(temp == null? "" : temp.toString(), DEFAULT_CHARSET);
						url += "&"+element+"="+paramValue;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			    }
				url = url.replace("?&", "?");
			}
		}
		HttpMethod getMethod = new GetMethod(url);
		getMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT,REQUEST_TIMEOUT);
		getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		int  statusCode=ERROR;//初始值
		try {
			statusCode = client.executeMethod(getMethod);
			if(statusCode==SUCCESS){
				charset = charset == null?DEFAULT_CHARSET : charset;
				String returnstr = new String(getMethod.getResponseBody(),charset);
				response.append(returnstr);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			getMethod.releaseConnection();
		}
		return statusCode;
	}

	public int  postRequest (String url,HashMap<String, String> inputParams,StringBuilder response,String charset){
		int status = ERROR;
		PostMethod postMethod = null;
		try {
			postMethod = new PostMethod(url);
			postMethod.setRequestHeader("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.3 (KHTML, like Gecko) Chrome/6.0.472.63 Safari/534.3");
			// The charset named in Content-type follows the charset argument, defaulting to UTF-8.
			postMethod.setRequestHeader("Content-type", "application/x-www-form-urlencoded;charset="+(charset == null?DEFAULT_CHARSET : charset));
		
			if(inputParams != null && inputParams.size() > 0){
				NameValuePair[] colls = new NameValuePair[inputParams.size()];
		        Iterator iterator = inputParams.keySet().iterator();
		        for (int i = 0; i < inputParams.size(); i++) {
		        	if (!iterator.hasNext())
			        	break;
		        	Object element = iterator.next();
		        	// Each key and value becomes one form field. The array is sized to the map, so
		        	// every slot is filled.
		        	colls[i] = new NameValuePair((String)element, inputParams.get(element));
		        }
				postMethod.setRequestBody(colls) ;
			}
			
			// A null client is replaced with a plain HttpClient without CreateHttpClient's
			// settings. It stays in the field for later calls.
			if(client == null)
				client = new HttpClient();
			status = client.executeMethod(postMethod);
			
			// Covers statuses 301, 302, 303 and 307. With no Location header, the redirect status
			// itself is returned and nothing is appended.
			if(status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_SEE_OTHER  || status == HttpStatus.SC_TEMPORARY_REDIRECT)
			{
				Header locationHeader = postMethod.getResponseHeader("location");
				String newuri = null;
				if (locationHeader != null)
				{
					newuri = locationHeader.getValue();
					
					// An empty Location becomes '/'. The POST connection is released before the
					// follow-up GET reuses the client.
					if (newuri == null || newuri.equals(""))
						newuri = "/";
					postMethod.releaseConnection();
					status = getRequest(newuri, null,response,charset);
					return status;
				}
			}
			else if(status == SUCCESS){
				charset = charset == null?DEFAULT_CHARSET : charset;
				String returnstr = new String(postMethod.getResponseBody(),charset);
				response.append(returnstr);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (postMethod != null)
				postMethod.releaseConnection();
		}
		return status;
	}

	/**
	 * 产生一个HttpClient的实例
	 * @return HttpClient
	 * */
	public static HttpClient CreateHttpClient(){
		HttpClient httpclient = new HttpClient();
		httpclient.getParams().setCookiePolicy(CookiePolicy.DEFAULT);
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECT_OUT_TIME);
		return httpclient;
	}
	
}
