/*
 * Reports WebView load results through JSLoadCallBack, using manager.webViewCreated as a shared
 * flag: the error callbacks clear it, and onPageFinished reports success only while it is still
 * set. Failure reaches the callback only from the two onReceivedError overloads and only when
 * manager.jsPreloaded is set; otherwise an error just stops the success call. Each error is also
 * logged and tracked as a custom event.
 */
package com.alibaba.cloudgame;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns WebView page events into a JSLoadCallBack result. Every error of the page itself clears
 * webViewCreated.
 */
class InitWebViewClient extends WebViewClient {
    final JSLoadCallBack callBack;
    final JsInitManager manager;

    InitWebViewClient(JsInitManager manager, JSLoadCallBack callBack) {
        this.manager = manager;
        this.callBack = callBack;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        StringBuilder sb = new StringBuilder();
        sb.append("onPageFinished: ");
        sb.append(manager.webViewCreated);
        LogUtil.e("CGJsInitManager", sb.toString());
        
        // A load whose error callback cleared the flag gets no success call here; with jsPreloaded
        // unset it gets no result at all.
        if (manager.webViewCreated) {
            callBack.onLoadSuccess();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This overload exists only from API 23 (M); below that the four-argument overload handles
        // errors, so each error is handled once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onReceivedError : ");
        sb.append(error.getErrorCode());
        sb.append(" : ");
        sb.append(error.getDescription());
        LogUtil.e("CGJsInitManager", sb.toString());
        // Cleared for any failing request, sub-resources included, since this overload does not
        // check isForMainFrame.
        manager.webViewCreated = false;
        if (manager.jsPreloaded) {
            callBack.onLoadFail();
        }
        Map<String, Object> attrs = new HashMap();
        attrs.put("event", "initWebView");
        attrs.put("errCode", error.getErrorCode());
        attrs.put("description", error.getDescription());
        manager.mPaasUTProtocol.trackCustomEvent("0", "webViewInit", "onReceivedError", attrs);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onReceivedHttpError : ");
        // The log line joins the status code and the main-frame flag with no separator, for
        // example 404true.
        sb.append(response.getStatusCode());
        sb.append(request.isForMainFrame());
        LogUtil.e("CGJsInitManager", sb.toString());
        // Only an HTTP error of the page itself clears the flag; a failed sub-resource, such as an
        // icon, leaves the load to succeed. HTTP errors do not call onLoadFail, even when
        // jsPreloaded is set.
        if (request.isForMainFrame()) {
            manager.webViewCreated = false;
        }
        Map<String, Object> attrs = new HashMap();
        attrs.put("event", "initWebView");
        attrs.put("statusCode", response.getStatusCode());
        manager.mPaasUTProtocol.trackCustomEvent("0", "webViewInit", "onReceivedHttpError", attrs);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Handles errors only below M, mirroring the newer overload; from M on this overload does
        // nothing beyond super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StringBuilder sb = new StringBuilder();
            sb.append("onReceivedError : ");
            sb.append(errorCode);
            sb.append(" : ");
            sb.append(description);
            LogUtil.e("CGJsInitManager", sb.toString());
            manager.webViewCreated = false;
            if (manager.jsPreloaded) {
                callBack.onLoadFail();
            }
            Map<String, Object> attrs = new HashMap();
            attrs.put("event", "initWebView");
            attrs.put("errCode", errorCode);
            attrs.put("description", description);
            manager.mPaasUTProtocol.trackCustomEvent("0", "webViewInit", "onReceivedError", attrs);
            return;
        }
    }
}
