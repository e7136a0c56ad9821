/*
 * Shows one terms page in a WebView. onCreate checks the SDK instance, builds the page URL from
 * the EulaLinkItem passed under EXTRA_EULA_ITEM, and loads that URL while a loading overlay is
 * shown. The WebChromeClient hides the overlay through setLoading once progress reaches 100. A
 * load error hides the WebView and shows a dialog whose button closes the activity. Mail links go
 * to sendMail instead of the WebView, and back, the close button and a missing extra all end with
 * finish().
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * \~Korean PP 약관보기 페이지. {@link PPBaseActivity}을 상속받으며 필요한 서비스 이용 약관을 보여준다.
 */
public class PPEula extends PPBaseActivity {
    /**
     * Intent extra key under which callers put the EulaLinkItem that chooses the title and URL
     * resources; it is read with getParcelableExtra.
     */
    public static final String EXTRA_EULA_ITEM = "eula_item";

    @Override
    public void onBackPressed() {
        finish();
    }

    private View loadingLayout;
    private View loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a valid instance the activity closes before any layout is inflated or any config
        // is read.
        if (!Utility.checkValidInstance(false)) {
            finish();
            return;
        }

        setContentView(R.layout.pp_eula);

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.pp_bg_pattern);
        // Repeating on both axes tiles the pattern over the whole container instead of stretching
        // one copy.
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        container.setBackgroundDrawable(d);

        loadingLayout = findViewById(R.id.pp_loading_layout);
        // The loading image is looked up only inside the loading layout. If either view is absent,
        // loadingImage stays null and setLoading does nothing for the life of the activity.
        loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
        if (loadingImage != null) {
            setLoading(true);
        }
        WebView webView = (WebView) findViewById(R.id.pp_eula_webview);

        webView.setWebChromeClient(new WebChromeClient() {
            // html 로딩 정도에따라 progress 바를 숨김
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only the final progress value hides the overlay, so partial loads keep it
                // visible.
                if (progress == 100) {
                    setLoading(false);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 에러가 뜨면 webview를 사라지게 한다.
                webView.setVisibility(View.GONE);
                UIHelper.showConfirmDiag(PPEula.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links are handed to a mail app through ACTION_SENDTO, if there is one.
                // Returning false keeps every other URL inside this WebView.
                if (url.startsWith("mailto:")) {
                    sendMail(url);
                    return true;
                } else {
                    return false;
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));

        EulaLinkItem eulaItem = getIntent().getParcelableExtra(EXTRA_EULA_ITEM);
        // Without an item there is no URL to show, so the activity closes; onCreate still runs to
        // its end and wires up the close button.
        if (eulaItem != null) {
            setTitleAndContentWithUrl(webView, eulaItem);
        } else {
            finish();
        }

        Button btn = (Button) findViewById(R.id.pp_right_button);
        btn.setText(R.string.pp_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * For true this shows the overlay. For false it first scrolls the pp_loaded ScrollView, if the
     * layout has one, back to the top and then hides the overlay, so the finished page is seen
     * from its start.
     */
    private void setLoading(boolean isLoading) {
        if (loadingImage == null) {
            return;
        }

        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            ScrollView scrollView = (ScrollView) findViewById(R.id.pp_loaded);
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void setTitleAndContentWithUrl(final WebView webView, EulaLinkItem eulaLinkItem) {
        TextView titleTextView = (TextView) findViewById(R.id.pp_title_text);
        long appId = PPCore.getInstance().getConfig().appId;
        // The URL string resource is formatted with the API host of the configured target server
        // as its argument, then the app id is appended as a query; for an appId of 42 the URL ends
        // in ?app_id=42.
        String url = getString(eulaLinkItem.getUrlRes(), RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).host) + "?app_id=" + appId;
        titleTextView.setText(getString(eulaLinkItem.getTitleRes()));
        webView.loadUrl(url);
    }
}
