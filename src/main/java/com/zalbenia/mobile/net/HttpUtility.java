/*
 * Sends one HTTP request per call through HttpURLConnection and puts the outcome into an
 * HttpCallResult instead of throwing. A non-blank parameter string is written as the body by the
 * inner UTFwriter. A 200 body is read through readZipResponse or readTextResponse, depending on
 * Content-Encoding, and is decoded as UTF-8. Cookies from a successful response go into a static
 * jar that every instance attaches to later requests. getErrMsg turns the client-side codes into
 * messages.
 */
package com.zalbenia.mobile.net;

import com.zalbenia.mobile.exception.NetworkException;
import com.zalbenia.mobile.net.cookie.CookieClient;
import com.zalbenia.mobile.net.cookie.CookieJar;
import com.zalbenia.mobile.utilss.RuntimeContext;
import com.zalbenia.mobile.utilss.StringHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpUtility
{
    public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * setRequestMethod receives the constant's name as it stands, so each name must be a valid
	 * HTTP verb.
	 */
	public enum HttpMethod
    {
        GET, POST
    }

    /**
     * 200 and 408 match HTTP statuses. 444 and 555 are defined here rather than sent by a server,
     * and 444 is set for any exception that is not a timeout.
     */
    public final static int CALLRESULT_OK = 200;
    public final static int CALLRESULT_TIMEOUT = 408;
    public final static int CALLRESULT_USER_ERROR = 444; // 客户端用户错误
    public final static int CALLRESULT_SERVER_ERROR = 555; // 服务器错误

    private TreeMap<Integer, Class<? extends Exception>> m_dicExceptionClass = new TreeMap<Integer, Class<? extends Exception>>();
    
    /**
     * The value is in milliseconds, i.e. 15 seconds, and is used for both the connect and the read
     * timeout.
     */
    protected static final int REQUEST_HTTP_TIMEOUT = 15 * 1000;    //超时时间
    /**
     * Because this field is static, a cookie captured by one instance is sent by all of them. It
     * stays null until a 200 response carries cookies.
     */
    protected static CookieJar currentCookie = null;

    /**
     * Public text copy of the jar, refreshed just before each request that sends cookies.
     */
    public static String cookie  = "";
    
    String proxyHost;
    String proxyPort;
    
    /**
     * registerException ignores null, so the empty map stays in place.
     */
    public HttpUtility()
    {
        registerException(null);      
    }

    /**
     * The timeout comes before the method here, unlike in the other overloads, and the parameter
     * string is empty.
     */
    public HttpCallResult callHttpRequestAndResponseWithoutParameter(String sUrl, String sEncode, int nTimeOut, HttpMethod method)
    {
        return callHttpRequestAndResponse(sUrl, sEncode, "", method, nTimeOut);
    }

    public HttpCallResult callHttpRequestAndResponse(String sUrl, String sEncode, String sParameter, HttpMethod method)
    {
        return callHttpRequestAndResponse(sUrl, sEncode, sParameter, method, REQUEST_HTTP_TIMEOUT);
    }

    /**
     * Catches every Exception, so callers check result.state rather than catching. Every request
     * property and cookie is set before getOutputStream or getResponseCode opens the connection.
     */
    public HttpCallResult callHttpRequestAndResponse(String sUrl, String sEncode, String sParameter, HttpMethod method,
            int nTimeOut)
    {
        // 3、获得连接
        // 这个函数只建立连接，但未真正连接，但已经可以传送连接头等信息了。
        // 当访问getInputStream()或getHeaderField()等方法时，才会真正连接。
        // 服务器一定要收到POST信息后，才会向客户端发送Http应答。
        HttpURLConnection objConn = null;
        HttpCallResult result = new HttpCallResult();        
        CookieClient cookieClient = new CookieClient();
        try
        {
            URL objURL = new URL(sUrl);
            // The cast holds for http and https URLs. Other schemes fail here, as a bad URL fails
            // on the line above, and both end as CALLRESULT_USER_ERROR.
            objConn = (HttpURLConnection)objURL.openConnection();       
            //建立输入通道
            objConn.setDoInput(true);
            //设置请求方式
            objConn.setRequestMethod(method.toString());
            //不允许缓存
            objConn.setUseCaches(false);
            // The charset is only advertised here; both response readers decode as UTF-8 whatever
            // sEncode is.
            objConn.setRequestProperty("Accept-Charset", sEncode);
            // With this header set here, a gzip body is decoded by readZipResponse and a deflate
            // body inside readTextResponse.
            objConn.setRequestProperty("Accept-Encoding", "gzip,deflate");

            objConn.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            objConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //浏览器用户代理信息，以下用户代理为android手机用户代理的
            objConn.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
            //禁用缓存
            objConn.setRequestProperty("Cache-Control", "no-cache");
            objConn.setRequestProperty("Pragma", "no-cache");
            //设置等待时间
            objConn.setReadTimeout(nTimeOut);
            // Exceeding either timeout raises SocketTimeoutException, which the catch block maps
            // to CALLRESULT_TIMEOUT.
            objConn.setConnectTimeout(nTimeOut);           

            // 是否自动跟随301和302，可通过setFollowRedirects(true)设置自动跟随30和302
            objConn.setInstanceFollowRedirects(true);
            
            // 弱登陆实现 
            if(currentCookie != null) {
            	cookie = currentCookie.toString();
            	cookieClient.setCookies(objConn, currentCookie);
            }
            
            // 4、 向URLConnection对象写入POST数据流
            if (StringHelper.isNotBlank(sParameter))
            {
                // 设置输出通道
                objConn.setDoOutput(true);
                //打开一个写的流  
                DataOutputStream objOutStream = new DataOutputStream(objConn.getOutputStream());
                // Writes the encoded parameter bytes without a length prefix. Input over 65535
                // encoded bytes throws and ends as CALLRESULT_USER_ERROR.
                UTFwriter objWriter = new UTFwriter(objOutStream);
                objWriter.writeUTF(sParameter);
                objOutStream.close();//关闭流
            }
            //     6、的到响应状态码的返回值responseCode，如果值为HttpURLConnection.HTTP_OK，说明连接成功。
            result.state = objConn.getResponseCode();
            // The body and cookies are read only for exactly 200. A 201 or 204 takes the else
            // branch.
            if (result.state == CALLRESULT_OK)
            {           	
            	Map<String, List<String>> dicResponseHeaders = objConn.getHeaderFields();
            	
            	// read cookie and cache it.
            	CookieJar responseCookie = cookieClient.getCookies(objConn);
            	// A response without cookies keeps the previous jar, so the session survives calls
            	// that set none.
            	if(responseCookie != null && responseCookie.size() > 0) {              
            		currentCookie = responseCookie;
            	}
            	
            	// Get the value of the header field
            	if (dicResponseHeaders.containsKey("Content-Encoding") || dicResponseHeaders.containsKey("content-encoding"))
                {
                    // The exact key is tried first, then the lower-case key. Any other casing
                    // matches neither check, and the body is then read as text.
                    List<String> lsContentEncoding = dicResponseHeaders.get("Content-Encoding");	                
                    if(lsContentEncoding == null) {
                    	lsContentEncoding = dicResponseHeaders.get("content-encoding");
                    }
                    // Only the first value is compared; any encoding but exact "gzip" is read as
                    // text, a "deflate" one inflated first.
                    if (lsContentEncoding.get(0).equals("gzip"))
                    {
                        result.result = readZipResponse(objConn);
                    } else
                    {
                        result.result = readTextResponse(objConn);
                    }
                } else
                {
                    result.result = readTextResponse(objConn);
                }
            } else
            { // 当返回的状态不是OK的时候，就要取出msg头中的Exception字段
                // state keeps the real status, e.g. 404, and result takes the server's URL-encoded
                // Exception header.
                result.result = objConn.getHeaderField("Exception");
                if (result.result == null)
                {
                    result.result = "";
                } else
                {
                    // If decoding fails, control jumps to the catch block and state becomes
                    // CALLRESULT_USER_ERROR.
                    result.result = URLDecoder.decode(result.result, "utf8");
                }
            }

            objConn.disconnect();
            objConn = null;
        } catch(Exception ex) {
            // An exception of another type also counts as a timeout when its message contains
            // "timed out".
            if (ex instanceof SocketTimeoutException || 
                    (ex.getMessage() != null && ex.getMessage().indexOf("timed out") >= 0))
            {
                result.state = CALLRESULT_TIMEOUT;
                // With state 408, getErrMsgInner returns the fixed timeout message.
                result.result = getErrMsgInner(result);
                if (result.result == null)
                    result.result = ex.getMessage();
            } else
            { // 客户端用户错误
                // This branch also takes NetworkException from readTextResponse and gzip read
                // errors. result is null when the exception has no message.
                result.state = CALLRESULT_USER_ERROR;
                result.result = ex.getMessage();
            }

            if (objConn != null)
                objConn.disconnect();
        }

        return result;
    }

    /**
     * Returns a fixed fallback message for any state not mapped below, including 200 and real
     * statuses such as 404.
     */
    public String getErrMsg(HttpCallResult objResult)
    {
        String sResult = getErrMsgInner(objResult);
        if (sResult == null)
            sResult = "未知错误";
        return sResult;
    }

    /**
     * Only 408, 444 and 555 are mapped, and the last two append the stored text. For example, 444
     * with "Connection refused" gives the client-error prefix followed by that text.
     */
    private String getErrMsgInner(HttpCallResult objResult)
    {
        String sResult = null;
        switch (objResult.state)
        {
        case HttpUtility.CALLRESULT_TIMEOUT:
            sResult = "访问网络超时";
            break;
        case HttpUtility.CALLRESULT_USER_ERROR:
            sResult = "客户端调用服务的方法出错，" + objResult.result;
            break;
        case HttpUtility.CALLRESULT_SERVER_ERROR:
            sResult = "服务器出错," + objResult.result;
            break;
        }
        return sResult;
    }

    /**
     * 读取网络数据流
     * 
     * @param conn
     *            HttpRequest连接
     * @return 数据流转换成的对应字符串
     * @throws IOException
     */
    public static String readTextResponse(HttpURLConnection conn) throws IOException, UnsupportedEncodingException,
            NetworkException
    {
        int nlength = 0;
        nlength = conn.getContentLength();
        RuntimeContext.writeDebugMsg("HttpUtility", (String.format("readResponse http length %s", String.valueOf(nlength))));

        int nReadLength = 0; // 已经读取的长度
        InputStream objInputStream = conn.getInputStream();
        // A deflated body's length is the compressed one, so it is inflated and read to its end.
        if ("deflate".equals(conn.getContentEncoding()))
        {
            objInputStream = new InflaterInputStream(objInputStream);
            nlength = -1;
        }
        // A known length is read in full; otherwise the stream is read to its end.
        if (nlength > 0)
        {
            // tempBuffer ends up holding the assembled body, and buffer is the scratch area for
            // each read.
            byte[] tempBuffer = null;
            byte[] buffer = new byte[nlength];
            int nStepReadLength; // 本次读取的长度
            do
            {
                nStepReadLength = objInputStream.read(buffer, 0, nlength); // 读取0至length长度的，放在buf中
                RuntimeContext.writeDebugMsg("HttpUtility", (String.format("InputStream read length %s", String.valueOf(nStepReadLength))));
                if (nStepReadLength > 0)
                {
                    // For example, with Content-Length 10 and 6 bytes already held, a read
                    // returning 5 exceeds the 4 remaining and throws.
                    if (nStepReadLength > nlength - nReadLength)
                        throw new NetworkException("读取网络数据时出现数据逻辑错误");

                    // The first chunk already sits at offset 0, so the scratch array itself
                    // becomes the result and a new scratch array is allocated; 6 of 10 bytes would
                    // fill indices 0 to 5.
                    if (tempBuffer == null)
                    {
                        tempBuffer = buffer;
                        buffer = new byte[nlength];
                    } else
                    {
                        // Later chunks are copied after the bytes already held, e.g. a 4-byte
                        // chunk to indices 6 to 9, and the scratch bytes are zeroed.
                        for (int i = 0; i < nStepReadLength; i++)
                        {
                            tempBuffer[nReadLength + i] = buffer[i];
                            buffer[i] = 0;
                        }
                    }

                    nReadLength += nStepReadLength;
                }
            } while (nReadLength < nlength && nStepReadLength != -1);

            objInputStream.close();
            if (tempBuffer != null)
                buffer = tempBuffer;
            // This means the stream ended before Content-Length bytes arrived.
            if (nReadLength != nlength)
                throw new NetworkException("读取网络数据时出现数据不一致的缺陷");

            return new String(buffer, "utf-8");
        } else
        {
            // An empty body returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(objInputStream, "utf-8"));
            StringBuilder s = new StringBuilder();
            char[] aryChars = new char[1024];
            for (int nRead; (nRead = reader.read(aryChars)) != -1; )
                s.append(aryChars, 0, nRead);
            objInputStream.close();
            // A 200 response with an empty body therefore gives callHttpRequestAndResponse a null
            // result.
            return s.length() == 0 ? null : s.toString();
        }
    }

    /**
     * 读取网络数据流gzip智
     * 
     * @param conn
     *            HttpRequest连接
     * @return 数据流转换成的对应字符串
     * @throws IOException
     */
    public static String readZipResponse(HttpURLConnection conn) throws IOException
    {
        // Collects the raw body in 128-byte reads and reallocates aryContent to the exact size
        // after each read. Reads of 128, 128 and 44 bytes leave it at 128, 256, then 300 bytes.
        byte[] aryBuffer = new byte[128];
        byte[] aryContent = new byte[0];

        InputStream objResponseStream = null;
            
            objResponseStream = conn.getInputStream();

            //循环读取
            int bytesRead = 0;
            while ((bytesRead = objResponseStream.read(aryBuffer, 0, aryBuffer.length)) != -1)
            {
                int startPos = aryContent.length;

                byte[] bTemp = aryContent;
                aryContent = new byte[aryContent.length + bytesRead];
                System.arraycopy(bTemp, 0, aryContent, 0, bTemp.length);
                System.arraycopy(aryBuffer, 0, aryContent, startPos, bytesRead);
            }
            objResponseStream.close();
        
        // A body that is not gzip fails with IOException, which callHttpRequestAndResponse reports
        // as CALLRESULT_USER_ERROR.
        return decompressGZIPContent(aryContent);
    }

    /**
     * A non-null map replaces the current one. The old map is cleared, and the given instance
     * itself is kept, so the caller's later changes show here.
     */
    public void registerException(TreeMap<Integer, Class<? extends Exception>> mapExceptionClass)
    {
        if (mapExceptionClass != null)
        {
            m_dicExceptionClass.clear();
            m_dicExceptionClass = mapExceptionClass;
        }
    }

    protected void registerExceptionEntry(int nErrCode, Class<? extends Exception> classException)
    {
        m_dicExceptionClass.put(nErrCode, classException);
    }
    
    /**
     * 解压缩GZIP内容
     * 
     * @param aryContent
     *            压缩的内容
     * @return 原始内容
     * @throws IOException
     */
    private static String decompressGZIPContent(byte[] aryContent) throws IOException
    {
        byte[] aryDecompressedContent = new byte[0];
        byte[] aryBuffer = new byte[128];

        GZIPInputStream objZippedInputStream = null;

        try
        {
            try
            {
                // The constructor reads the gzip header, so input that is not gzip fails here
                // rather than in the loop.
                objZippedInputStream = new GZIPInputStream(new ByteArrayInputStream(aryContent));
            } catch (IOException ex)
            {
                throw ex;
            }

            //循环读取
            int bytesRead = 0;
            while ((bytesRead = objZippedInputStream.read(aryBuffer)) != -1)
            {
                int startPos = aryDecompressedContent.length;

                byte[] bTemp = aryDecompressedContent;
                aryDecompressedContent = new byte[aryDecompressedContent.length + bytesRead];
                System.arraycopy(bTemp, 0, aryDecompressedContent, 0, bTemp.length);
                System.arraycopy(aryBuffer, 0, aryDecompressedContent, startPos, bytesRead);
            }
        } finally
        {
            // The stream is closed even when reading fails, and the IOException still propagates.
            if (objZippedInputStream != null)
                objZippedInputStream.close();
        }

        return new String(aryDecompressedContent, "utf8");
    }    
    
    /**
     * Inner class that writes encoded bytes to the stream it is given; the caller closes that
     * stream.
     */
    private class UTFwriter  
    {
    	public DataOutputStream dataOutputStream;
    	
    	public UTFwriter(DataOutputStream dataOutputStream) {
    		this.dataOutputStream = dataOutputStream;
    	}
    	
    	/**
    	 * Counts 1 byte for chars 1 to 127, 2 bytes up to 2047 (char 0 included) and 3 bytes
    	 * otherwise. For example, "aé中" counts 1 + 2 + 3 = 6, and each surrogate half counts 3.
    	 */
    	private long countUTFBytes(String str) {
            int utflen = 0;
            int length = str.length();
            for (int i = 0; i < length; i++) {
                int c = str.charAt(i);
                if ((c > 0) && (c <= 127)) {
                    utflen++;
                } else if (c <= 2047) {
                    utflen += 2;
                } else {
                    utflen += 3;
                }
            }
            return utflen;
        }

        public final void writeUTF(String str) throws UTFDataFormatException {
            long utflen = countUTFBytes(str);
            // 65535 is the largest unsigned 16-bit value. Longer input throws before any byte is
            // written.
            if (utflen > 65535)
                throw new UTFDataFormatException("UTFwrite");  
           
            writeUTFBytes(str, utflen);
        }
        
        void writeUTFBytes(String str, long count) {
            int stringLength = str.length();
            // The array is sized exactly, because countUTFBytes applies the same rules per char.
            byte[] b = new byte[(int) count];
            int localCount = 0;
            for (int i = 0; i < stringLength; i++) {
                int charCode = str.charAt(i);
                if ((charCode > 0x0) && (charCode <= 0x7f)) {
                    b[localCount++] = (byte) charCode;
                } else if (charCode <= 0x7ff) {
                    // Two-byte form: é (233) becomes 0xC3 0xA9, and char 0 becomes 0xC0 0x80.
                    b[localCount++] = (byte) (0xc0 | 0x1f & (charCode >> 0x6));
                    b[localCount++] = (byte) (0x80 | 0x3f & charCode);
                } else {
                    b[localCount++] = (byte) (0xe0 | 0xf & (charCode >> 0xc));
                    b[localCount++] = (byte) (0x80 | 0x3f & (charCode >> 0x6));
                    b[localCount++] = (byte) (0x80 | 0x3f & charCode);
                }
            }
            
            // Write the bytes only, without the length prefix of DataOutputStream.writeUTF
            try {
				// A write failure is printed and swallowed, so writeUTF returns normally and the
				// request goes on.
				dataOutputStream.write(b, 0, localCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
            
        }        
    }	
}
