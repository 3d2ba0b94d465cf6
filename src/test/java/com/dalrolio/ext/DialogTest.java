/*
 * Tests the web dialog and the alert dialog that DeviceHelper shows. The web dialog puts a WebView
 * in a CommonDialog behind a ProgressDialog. The test drives the WebViewClient callbacks by hand
 * to check loading, redirects and errors. Alert dialogs come from message code 2100, and their
 * button clicks are checked through the log.
 */
package com.dalrolio.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.ram.LaunchedApp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogTest extends LaunchedApp {
	private static final String URL = "http://example.com/notice";

	private CommonDialog dialog;
	private WebView webView;
	private WebViewClient client;

	/**
	 * idle() lets the posted dialog work run. The WebView is the first child of the dialog's
	 * content frame, and onPageStarted is called by hand to bring up the spinner.
	 */
	private void showWebDialog(String loading) {
		DeviceHelper.showWebDialog(loading, URL);
		idle();
		dialog = (CommonDialog) ShadowDialog.getLatestDialog();
		webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, URL, null);
	}

	/**
	 * The spinner is shown after the CommonDialog, so it is the latest dialog.
	 */
	private static ProgressDialog spinner() {
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void webDialogShowsPageBehindSpinner() {
		showWebDialog("Wait");
		assertTrue(dialog.isShowing());
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
		assertEquals("Wait", shadowOf(spinner()).getMessage().toString());
		// The page stays invisible until onPageFinished, which then hides the spinner and shows
		// the page.
		assertEquals(View.INVISIBLE, webView.getVisibility());
		client.onPageFinished(webView, URL);
		assertFalse(spinner().isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void webDialogNeedsUrlAndDefaultsLoadingText() {
		// An empty URL shows no dialog at all, and a null loading text falls back to "Loading...".
		DeviceHelper.showWebDialog("Wait", "");
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		showWebDialog(null);
		assertEquals("Loading...", shadowOf(spinner()).getMessage().toString());
	}

	@Test
	public void redirectsStayWithinBaseUrlElseClose() {
		showWebDialog("Wait");
		// Returning false lets the WebView load a URL under the same base itself. Both the close
		// URL and a URL on another host close the dialog.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/next"));
		assertTrue(dialog.isShowing());
		client.shouldOverrideUrlLoading(webView, "elex://close");
		assertFalse(dialog.isShowing());
		showWebDialog("Wait");
		client.shouldOverrideUrlLoading(webView, "http://elsewhere.org/");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadErrorShowsDescriptionThenCloses() {
		showWebDialog("Wait");
		// A load error shows its description in the spinner. The dialog closes only after one
		// second of looper time.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", URL);
		assertEquals("Host not found", shadowOf(spinner()).getMessage().toString());
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
	}

	/**
	 * The four strings go to handler code 2100 in the order text, ok label, cancel label, code.
	 */
	private static AlertDialog alert(String text, String ok, String cancel, String code) {
		DeviceHelper.sendMessage(2100, text, ok, cancel, code);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void alertDialogReportsClicksToNative() {
		// The text is split at "###" into title and body, and each click reports the code together
		// with the button side.
		AlertDialog dlg = alert("Title###Body", "OK", "Cancel", "7");
		assertTrue(dlg.isShowing());
		assertEquals("Title", shadowOf(dlg).getTitle().toString());
		assertEquals("Body", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(log().contains("AlertDialogEventAsync(7, POSITIVE)"));
		alert("Title###Body", "OK", "Cancel", "7").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(log().contains("AlertDialogEventAsync(7, NEGATIVE)"));
	}

	@Test
	public void alertWithoutSeparatorIsAllTitleAndEmptyLabelsGiveNoButtons() {
		AlertDialog dlg = alert("Only a title", "", "", "8");
		assertEquals("Only a title", shadowOf(dlg).getTitle().toString());
		// A label left empty hides its button, and text without "###" all becomes the title.
		assertEquals(View.GONE, dlg.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
