/*
 * Sends a JSON string by HTTP POST to an upload or query path on a configurable server and reports
 * the outcome through a caller-supplied HttpResult. The caller picks the action with HttpHandle
 * and passes in an HttpResult. sendByPost then checks the payload, builds the URL, signs the body
 * with MD5Tool.md5 and writes it. It sorts the HTTP status or the caught exception into one of the
 * int codes. Every handled outcome sets both code and result, with result "" on every failure.
 */
package com.dorvotro.drive_dna.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 实现http通信的工具类
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * Values written into HttpResult.code: 0 means a 200 response whose body is in result, and
     * each other value names the step or status that failed.
     */
    public static final int HTTP_SUCCESS = 0;
    public static final int ERROR_POST_INVALID_CONTENT = 1;     //无效的上传内容(空)
    public static final int ERROR_POST_URL = 2;                 //URL错误
    public static final int ERROR_POST_CONNECT = 3;             //通信连接错误
    public static final int ERROR_POST_PROTOCOL = 4;            //通信协议错误
    public static final int ERROR_POST_ENCODING = 5;            //无效的编码格式错误
    public static final int ERROR_POST_TIMEOUT = 6;             //通信连接超时
    public static final int ERROR_POST_NOT_FOUND = 7;           //通信的URL地址没有找到
    public static final int ERROR_POST_OTHER = 8;               //其它的通信错误
    public static final int ERROR_POST_HANDLE_ERROE = 9;        //处理命令字错误

    //通信处理动作
    public static enum HttpHandle {
        UPLOAD, QUERY //上传，查询
    }

    //处理里程DNA状态结果
    public static class HttpResult {
        public int code;        //通信反馈的状态码：0：成功
        public String result;   //通信反馈的结果信息（正常情况下时JSON成功数据，非正常情况为空字符串）
    }

    //服务器地址，系统属性dna.server可以改为其它地址
    private static final String SDK_SERVER = "http://203.0.113.10:7030";

    //SDK上传数据的URL地址
    private static final String SDK_URL_UPLOAD = "/upload/data";

    //查询驾驶习惯的URL地址
    private static final String SDK_URL_QUERY = "/query/data";

    /**
     * 使用POST发送http请求，并且接收服务器的返回进行处理
     *
     * @param handle     处理动作
     * @param sendData   发送的JSON数据字符串
     * @param httpResult 处理状态结果
     */
    public static void sendByPost(HttpHandle handle, String sendData, HttpResult httpResult) {

        // TextUtils.isEmpty is true for both null and "", so neither reaches URL building and no
        // request is made.
        if (TextUtils.isEmpty(sendData)) {
            httpResult.code = ERROR_POST_INVALID_CONTENT;
            httpResult.result = "";
            return;
        }
        URL url;
        try {

            // Enum constants are compared by identity, so a null handle throws nothing here and
            // falls into the else branch.
            if (handle == HttpHandle.UPLOAD) {
                // The dna.server system property replaces the default base, and the path is
                // appended as is, so a base ending in "/" gives a double slash.
                url = new URL(System.getProperty("dna.server", SDK_SERVER) + SDK_URL_UPLOAD);
            } else if (handle == HttpHandle.QUERY) {
                url = new URL(System.getProperty("dna.server", SDK_SERVER) + SDK_URL_QUERY);
            } else {
                httpResult.code = ERROR_POST_HANDLE_ERROE;
                httpResult.result = "";
                return;
            }

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Both timeouts are in milliseconds; when they expire a SocketTimeoutException is
            // thrown, which is an IOException and so ends as ERROR_POST_CONNECT rather than
            // ERROR_POST_TIMEOUT.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true); //可以向发送数据
            conn.setDoInput(true);  //可以接收数据
            byte[] bytecap = sendData.getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the UTF-8 byte count, not the char count: "é" is one char but two
            // bytes, so sending "é" gives 2.
            conn.setRequestProperty("Content-Length", bytecap.length + "");
            conn.setRequestProperty("Charset", "UTF-8");
            // The signature is taken over the Java string sendData, not over the bytecap array
            // that is actually written.
            String sign = MD5Tool.md5(sendData);
            conn.setRequestProperty("sign", sign);
            OutputStream os = conn.getOutputStream();
            os.write(bytecap);
            os.flush();
            // getResponseCode completes the request and blocks until the status line is read, so
            // the body must already be written and flushed.
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {//请求资源成功（协议成功状态为200）
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String temp = null;
                // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                while (null != (temp = br.readLine())) {
                    sb.append(temp);
                }
                br.close();
                httpResult.code = HTTP_SUCCESS;//成功的通信状态
                httpResult.result = sb.toString();
            } else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == code || HttpURLConnection.HTTP_GATEWAY_TIMEOUT == code) {
                Log.e(TAG, "sendByPost(): Request http timeout!");
                httpResult.code = ERROR_POST_TIMEOUT;//通信超时
                httpResult.result = "";
            } else if (HttpURLConnection.HTTP_NOT_FOUND == code) {
                Log.e(TAG, "sendByPost(): Request http not found!");
                httpResult.code = ERROR_POST_NOT_FOUND;//找不到通信的地址资源（一般是地址错误）
                httpResult.result = "";
            } else {
                Log.e(TAG, "sendByPost(): Request http other error!");
                // Any status besides 200, 404, 408 and 504, for example 201 or 500, ends here with
                // an empty result.
                httpResult.code = ERROR_POST_OTHER;//其它的通信反馈错误（如500或300系类）
                httpResult.result = "";
            }
        } catch (MalformedURLException e) {//URL相关格式错误
            Log.e(TAG, "sendByPost(): URL protocol, format, or path error!");
            httpResult.code = ERROR_POST_URL;//URL格式或通信协议的通信错误
            httpResult.result = "";
            e.printStackTrace();
        } catch (ProtocolException e) {//通信协议错误
            Log.e(TAG, "sendByPost(): Http_Post protocol error!");
            httpResult.code = ERROR_POST_PROTOCOL;
            httpResult.result = "";
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {//使用系统不支持的编码格式
            Log.e(TAG, "sendByPost(): Encoding UTF-8 not support!");
            httpResult.code = ERROR_POST_ENCODING;
            httpResult.result = "";
            e.printStackTrace();
        } catch (IOException e) {//通信异常
            Log.e(TAG, "sendByPost(): Communication exception!!");
            httpResult.code = ERROR_POST_CONNECT;
            httpResult.result = "";
            e.printStackTrace();
        }
    }
}
