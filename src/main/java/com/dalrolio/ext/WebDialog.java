/*
 * Shows a URL in a WebView inside a CommonDialog, with a ProgressDialog spinner covering the load.
 * show() builds the spinner, WebView and dialog once each and starts the load. The WebViewClient
 * then shows the spinner when a page starts, and hides it and reveals the WebView when a page
 * finishes. It closes the dialog on load errors and on links that leave the starting site.
 */
package com.dalrolio.ext;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.ram.BattleAlert;

public class WebDialog {
	/**
	 * Shared by all instances; showDialog sets it before constructing a dialog, and show() reads
	 * it only when it first creates the spinner.
	 */
	public static String loading = "Loading...";
    private String mUrl = null;
    private ProgressDialog mSpinner = null;
    private WebView mWebView = null;
    private CommonDialog mDialog = null;
    private Context theContext = null;

    //runnable to dismiss webview dialog after 1000 msec
    final Handler handler = new Handler();
    Runnable runnable = new Runnable() {

      public void run() {
        // Removes any other pending posts of this runnable before closing the dialog.
        handler.removeCallbacks(this);
        mDialog.dismiss();
      }
    };
    
	public WebDialog(Context context, String strUrl) {
		mUrl = strUrl;
		theContext = context;
	}

	/**
	 * Repeated calls reuse the existing objects and only show the dialog again; the URL is loaded
	 * once, when the WebView is first created.
	 */
	public void show() {
		// create spinner
		if (mSpinner == null) {
			mSpinner = new ProgressDialog(theContext);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage(loading);
		}

		if (mWebView == null) {
			mWebView = new WebView(theContext);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setJavaScriptEnabled(true);	// enable javascript
			mWebView.setWebViewClient(new WeiboWebViewClient());
			mWebView.loadUrl(mUrl);
			mWebView.setLayoutParams(CommonDialog.FILL);
			// Stays hidden until onPageFinished, so the spinner covers a partly loaded page.
			mWebView.setVisibility(View.INVISIBLE);
		}
		if (mDialog == null) {
			mDialog = new CommonDialog(theContext, mWebView);
		}
    	mDialog.show();
	}

    /**
     * WebViewClient for the dialog's webview
     *
     */
    private class WeiboWebViewClient extends WebViewClient {
    	private String m_baseUrl;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	BattleAlert.log("Redirect URL: " + url);
            boolean ret = true;
            // close the dialog on elex links or when the url leaves the base site
            try {
	            // Returning true stops the WebView from loading the URL itself. Only a URL
	            // containing m_baseUrl reaches the default handling (false), so only such links
	            // load in place; all others close the dialog.
	            if (url.indexOf("elex://") < 0 && url.indexOf("http://elex//") < 0 && url.indexOf(m_baseUrl) >= 0) ret = super.shouldOverrideUrlLoading(view, url);
	            else mDialog.dismiss();
            } catch (Exception ex) {
            	mDialog.dismiss();
            }
            return ret;
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// An error while the spinner is up replaces its text with the description and closes
			// the dialog one second later; otherwise the dialog closes at once.
			if (mSpinner.isShowing()) {
				mSpinner.setMessage(description);
				handler.postDelayed(runnable, 1000);
			} else {
				mDialog.dismiss();
			}
		}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// Recomputed on every page start from the first 15 characters of the starting URL. For
        	// an https URL that is the scheme, "://" and the next seven characters, and any URL
        	// containing that prefix counts as on-site.
        	m_baseUrl = mUrl.substring(0, 15);
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mSpinner.isShowing())
                mSpinner.dismiss();

            // Revealed after every finished page, including redirects within the base site.
            mWebView.setVisibility(View.VISIBLE);
        }

		@Override
		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
		{
			handler.cancel(); // reject pages with invalid SSL certificates
		}
    }
}
