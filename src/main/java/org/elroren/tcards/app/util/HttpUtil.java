/*
 * Static helpers over AsyncHttpClient that upload a local file as a multipart field and download
 * an image as a Bitmap. downloadFile wraps the caller's listener. If gzip is allowed, the first
 * request asks for gzip encoding; if the bytes then fail to decode, the wrapper repeats the
 * request once with identity encoding. A second decode failure, or any HTTP failure, reaches the
 * caller as response(false, null). HTTP failures also go to the application's error listener.
 */
package org.elroren.tcards.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.elroren.tcards.app.application.MyApplication;
import org.json.JSONObject;

public class HttpUtil {

    //上传文件
    public static void uploadFile(String filePath, String postUrl) throws Exception {
        //选择文件
        File file = new File(filePath);
        // A missing or empty file only shows a toast and returns; no request is sent.
        if (!file.exists() || file.length() <= 0) {
            NormalUtil.showToast(MyApplication.getInstance(), "文件不存在", 2);
            return;
        }
        //利用AsyncHttpClient对象上传线程提交文件数据
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The file goes in the multipart field "uploadfile"; success only shows a toast, and
        // failure passes the status and error to the application's error listener.
        params.put("uploadfile", file);
        client.post(postUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] response) {
                //上传成功
                NormalUtil.showToast(MyApplication.getInstance(), "上传成功", 2);
            }

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
                MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, arg3);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                //上传进度显示
                Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }
        });
    }

    //下载文件
    public static void downloadFile(final String downloadUrl, final boolean canSupportGZIP,
                                    final DownloadListener listener) {
        // Each call makes a fresh client, so the encoding header set in downLoader never carries
        // over to the retry.
        AsyncHttpClient client = new AsyncHttpClient();

        downLoader(downloadUrl, client, new DownloadListener() {
            @Override
            public void NotSurpportGZIP() {
                // Recursion depth is bounded: the retry passes false, so a second decode failure
                // lands here and reports failure instead of retrying again.
                if (!canSupportGZIP) {
                    listener.response(false, null);
                    return;
                }
                NormalUtil.showToast(MyApplication.getInstance(), "重新下载", 2);
                downloadFile(downloadUrl, false, listener);
            }

            @Override
            public void response(boolean isSuccess, Bitmap inBitmap) {
                listener.response(isSuccess, inBitmap);
            }
        }, canSupportGZIP);
    }

    private static void downLoader(String url,
                                   AsyncHttpClient client, final DownloadListener listener,
                                   final boolean canSupportGZIP) {
        // The gzip flag chooses between asking for gzip and asking for uncompressed "identity"
        // content.
        client.addHeader(AsyncHttpClient.HEADER_ACCEPT_ENCODING, canSupportGZIP ? AsyncHttpClient.ENCODING_GZIP : "identity");
        // Responses with other content types are rejected by the binary handler and reach
        // onFailure.
        String[] allowedTypes = new String[]{"image/png", "image/jpeg", "text/html"};
        //利用AsyncHttpClient对象下载文件数据
        client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                //下载成功
                String root = Environment.getExternalStorageDirectory().getPath();

                String tempPath = root + "/temp.jpg";
                // A null decode result is treated as a wrong encoding and sent to NotSurpportGZIP,
                // which decides between retry and failure.
                Bitmap inBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);

                if (inBitmap == null) {
                    listener.NotSurpportGZIP();
                } else {
                    NormalUtil.showToast(MyApplication.getInstance(), "下载成功\n"
                                    + tempPath,
                            2);
                    listener.response(true, inBitmap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
                // HTTP failures are reported twice: to the application-wide status listener, then
                // to the caller as (false, null).
                MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
                listener.response(false, null);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                //下载进度显示
                Log.i(MyApplication.getInstance().getMyPackageName(), "Progress进度>>>>>" + bytesWritten + " / " + totalSize);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                //输出重试次数
                Log.i(MyApplication.getInstance().getMyPackageName(), "重试次数>>>>>" + retryNo);
            }
        });
    }

    public interface ResponseDataListener {

        void response(boolean isSuccess, JSONObject response);
    }

    public interface GetAccessTokenListener {

        void isSuccess(boolean isSuccess);
    }

    /**
     * NotSurpportGZIP is called when downloaded bytes don't decode to a bitmap; response carries
     * the final outcome, with a null bitmap on failure.
     */
    public interface DownloadListener {

        void NotSurpportGZIP();

        void response(boolean isSuccess, Bitmap response);
    }
}
