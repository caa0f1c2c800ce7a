/*
 * Builds a web page screen for a YWFrameInnerView. getBaseView inflates the yw_manage_webview
 * layout, and initWebView then wires a WebView to an error view and a progress bar. Each page
 * start hides the error view and each load error shows it. Links stay inside the same WebView, and
 * progress updates feed the bar.
 */
package com.yw.platform.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.view.widget.YWFrameInnerView;

/**
 * 网页界面的容器：加载进度条、加载失败提示，链接在本 WebView 内打开
 */
public class YWManageWebview {

	private YWFrameInnerView mInnerView;

	public YWManageWebview(YWFrameInnerView innerView) {
		mInnerView = innerView;
	}

	/**
	 * The layout holds yw_game_main (the WebView's parent), yw_web_load_progress and
	 * yw_game_error_layout.
	 */
	public View getBaseView(LayoutInflater inflater) {
		ResourceExchange res = ResourceExchange.getInstance(mInnerView.getContext());
		// Inflated with no parent, so the root's layout attributes are not applied until the
		// caller adds the view somewhere.
		return inflater.inflate(res.getLayoutId("yw_manage_webview"), null);
	}

	/**
	 * @param showProgress whether the progress bar shows the loading
	 */
	public void initWebView(final View errorView, WebView webView, final ProgressBar progressBar,
			final boolean showProgress) {
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				errorView.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errorView.setVisibility(View.VISIBLE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (showProgress) {
					// Hides the bar once progress reaches 100; when showProgress is false the bar
					// stays gone and only its value changes.
					progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				}
			}
		});
	}
}
