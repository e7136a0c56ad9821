/*
 * Shows a web page inside the app with its own back and forward buttons. Instead of using WebView
 * history, onPageFinished passes each finished URL to ckButtonAndAddHistoryManage, which keeps
 * mHistoryList and mCurIndex in step and sets the buttons. onClick and the back key move mCurIndex
 * and set a pressed flag, so the next finished page is not recorded again. The WebViewClient also
 * queues SSL error handlers behind a single popup, closes the activity on a brareno closeview link
 * with close=true, and hands mailto links to sendMail.
 */
package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * \~Korean 인 게임 내부 Webview페이지 보여주기 위한 페이지로 일반적인 web페이지를 보여주거나 mailto url을 실행시켜 준다.
 */
/**
 * \~English A page shows in-game web page. It shows ordinary web pages and launches mailto urls.
 */
public class PPInLinkWebViewActivity extends PPBaseActivity implements View.OnClickListener {
    private Button mBtnBack;
    private Button mBtnForward;
    private Button mBtnList;
    private Button mBtnClose;
    private ProgressBar mProgress;
    private WebView mWebView;

    /**
     * Count of history entries up to and including the page on screen, so the current URL sits at
     * index mCurIndex - 1.
     */
    private int mCurIndex = 0;
    /**
     * Set by onClick just before a history entry is loaded and cleared by the next finished page,
     * so that page is not added again.
     */
    private boolean mIsBackButtonPressed;
    private boolean mIsForwardButtonPressed;
    private ArrayList<String> mHistoryList;

    /**
     * Handlers waiting on the single SSL popup; the list is empty when no popup is pending.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    private boolean canGoForward() {
        // Forward is possible while entries exist past the current count.
        return mCurIndex < mHistoryList.size();
    }

    private boolean canGoback() {
        // Back needs a page before the current one, so at least two entries must be counted.
        return mCurIndex > 1;
    }

    /**
     * Trace: loading A then B gives [A, B] with index 2. Back loads A and leaves index 1. A new
     * link C from A finds 1 < size 2, drops B, and gives [A, C] with index 2 and forward disabled.
     */
    private void ckButtonAndAddHistoryManage(String url) {
        // Read before the increment below, so after a back step it still sees the page that was
        // left.
        boolean canGoForward = canGoForward();
        if (mIsBackButtonPressed) {
            mIsBackButtonPressed = false;
        } else if (mIsForwardButtonPressed) {
            mIsForwardButtonPressed = false;
        } else {
            if (canGoForward) {
                for (int i = mHistoryList.size() - 1; i >= mCurIndex; i--) {
                    mHistoryList.remove(i);
                }
                canGoForward = false;
            }

            // After the truncation, inserting at mCurIndex appends the URL as the newest entry.
            mHistoryList.add(mCurIndex, url);
        }

        mCurIndex++;

        mBtnBack.setEnabled(canGoback());
        mBtnForward.setEnabled(canGoForward);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (canGoback()) {
                mIsBackButtonPressed = true;
                // Subtracting two points at the previous page, and onPageFinished adds one back;
                // for example index 3 becomes 1, entry 1 is loaded, and the index ends at 2.
                mCurIndex -= 2;
                mWebView.loadUrl(mHistoryList.get(mCurIndex));
            }
        } else if (id == R.id.btn_forward) {
            if (canGoForward()) {
                mIsForwardButtonPressed = true;
                // At mCurIndex the list already holds the next page, since the current one is at
                // mCurIndex - 1.
                mWebView.loadUrl(mHistoryList.get(mCurIndex));
            }
        } else if (id == R.id.btn_list) {
            // history list시
            finish();
        } else if (id == R.id.btn_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        setContentView(R.layout.pp_inlink_webview);
        String url = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }
        setWidget();
        setWebViewSetting(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(String url) {
        mHistoryList = new ArrayList<String>();

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The embedded page gets no cache, no saved form data or passwords, and no zoom controls
        // or pinch zoom.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(false);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                ckButtonAndAddHistoryManage(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Both navigation buttons stay disabled while a page loads; onPageFinished enables
                // them again from the history state.
                mProgress.setVisibility(View.VISIBLE);
                mBtnBack.setEnabled(false);
                mBtnForward.setEnabled(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PPLog.e("webView error - " + errorCode);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:" + "onReceivedSslError");
                // Only the first error opens a popup. Errors that arrive while it is open are
                // queued and resolved by the same button press.
                if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);

                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPInLinkWebViewActivity.this, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button cancels every queued handler: a page whose certificate
                            // fails is never loaded. Clearing the list lets the next error show a
                            // new popup.
                            for (SslErrorHandler handler : sslErrorHandlerList) {
                                handler.cancel();
                            }
                            sslErrorHandlerList.clear();
                        }
                    });
                } else {
                    sslErrorHandlerList.add(handler);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // closeview URLs carry URL-encoded key=value pairs; close=true finishes the
                // activity and any other value does nothing.
                if (url.startsWith("brareno://closeview?")) {
                    try {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        url = url.substring("brareno://closeview?".length(), url.length());
                        String[] paramsArray = url.split("&");
                        for (String tempParam : paramsArray) {
                            // A pair with no = gives an index of -1, so substring throws and the
                            // catch below logs it; the link is still consumed.
                            int position = tempParam.indexOf("=");
                            String key = URLDecoder.decode(tempParam.substring(0, position), "UTF-8");
                            String value = URLDecoder.decode(tempParam.substring(position + 1), "UTF-8");
                            params.put(key, value);
                        }
                        if (params.containsKey("close")) {
                            if (params.get("close").equals(Boolean.toString(true)))
                                finish();
                        }
                    } catch (Exception e) {
                        PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
                    }
                    // Returning true keeps the WebView from trying to load the brareno scheme
                    // itself.
                    return true;
                } else if (url.startsWith("mailto:")) {
                    sendMail(url);
                    return true;
                } else
                    return false;
            }
        });
        mWebView.loadUrl(url);
    }

    private void setWidget() {
        mWebView = (WebView) findViewById(R.id.webview);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnForward = (Button) findViewById(R.id.btn_forward);
        mBtnList = (Button) findViewById(R.id.btn_list);
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        mBtnBack.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mBtnList.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (canGoback()) {
                onClick(mBtnBack);
            } else {
                this.finish();
            }
            // The back key never reaches super.onKeyDown; it either steps back through the history
            // or closes the activity.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
