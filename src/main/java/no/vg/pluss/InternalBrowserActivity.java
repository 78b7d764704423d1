/*
 * Shows one web page in a WebView, with back, forward, refresh and close controls and a heading,
 * all chosen by intent extras. onCreate looks up the views, configures the WebView and its
 * clients, wires the buttons, then loads the URL_TO_LOAD extra, so every listener relies on the
 * fields that findViewsById fills first. The WebViewClient switches between the page, a progress
 * bar and an error view as loads start, fail or finish, and injects a JSON object into each
 * finished page. Progress callbacks from the chrome client keep the navigation buttons' enabled
 * state in step with the WebView history.
 */
package no.vg.pluss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calnoria.utils.LogUtil;

import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.utils.FeedbackInfoJson;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.utils.NetworkUtils;

public class InternalBrowserActivity extends Activity {
	/**
	 * Intent extra keys, read in onCreate, initHeading and initWebViewSettings; MenuActivity sets
	 * them when it opens this screen.
	 */
	public static final String URL_TO_LOAD = "URL_TO_LOAD";
	public static final String HEADING = "HEADING";
	public static final String USE_TRANSPARENT_BACKGROUND = "USE_TRANSPARENT_BACKGROUND";
	private WebView webView;
	private View errorView;
	private ImageButton forward;
	private ImageButton back;
	private ImageButton refresh;
	private ProgressBar progressBar;
	/**
	 * Same finish-and-animate sequence that onBackPressed uses when no history is left;
	 * overridePendingTransition follows finish so that the slide-down replaces the default exit
	 * animation.
	 */
	private View.OnClickListener closeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
		}
	};

	/**
	 * Fires on every progress step of any load, so the buttons follow history changes during a
	 * load and not only when a page finishes.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setEnabledStateToNavButtons();
		}
	};

	private View.OnClickListener forwardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
	};

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
	};

	private View.OnClickListener refreshClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			webView.reload();
		}
	};

	private void findViewsById() {
		webView = (WebView) findViewById(R.id.webView);
		forward = (ImageButton) findViewById(R.id.browse_forward);
		back = (ImageButton) findViewById(R.id.browse_back);
		refresh = (ImageButton) findViewById(R.id.refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		errorView = findViewById(R.id.error_view);

	}

	private WebViewClient getWebViewClient() {
		return new WebViewClient() {

			// Only connection, host lookup and timeout failures count as lost network; any other
			// code falls through to the generic error screen.
			private boolean isNetworkError(int errorCode) {
				return errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT;
			}

			private void setupForPageLoad() {
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			private void showErrorView() {
				progressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				
				((TextView)findViewById(R.id.mainText)).setText(R.string.error_heading);
				((TextView)findViewById(R.id.subText)).setText(R.string.unknown_error);
				((ImageView)findViewById(R.id.no_network_icon)).setImageResource(R.drawable.webviewpager_overlayview_logo);
			}

			private void showNoNetworkView() {
				progressBar.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				
				((TextView)findViewById(R.id.mainText)).setText(R.string.error_no_network);
				((TextView)findViewById(R.id.subText)).setText(R.string.error_is_offline);
				((ImageView)findViewById(R.id.no_network_icon)).setImageResource(R.drawable.ic_large_no_network);
				
			}

			// Runs for every finished page, including pages reached through links, so each one
			// gets window.vgplussData set to a freshly serialized FeedbackInfoJson; the same JSON
			// is built a second time for the debug log.
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				webView.loadUrl("javascript:window.vgplussData=" + new Gson().toJson(new FeedbackInfoJson()));
				LogUtil.debug("javascript:window.vgplussData=" + new Gson().toJson(new FeedbackInfoJson()));
			}

			// Connectivity is checked when a load starts, so a load begun while offline shows the
			// no-network view at once instead of waiting for the load to fail.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!NetworkUtils.isOnline(getApplicationContext())) {
					showNoNetworkView();
					return;
				}
				setupForPageLoad();
			}

			// For example, ERROR_HOST_LOOKUP shows the no-network view with its icon, while
			// ERROR_FILE_NOT_FOUND shows the generic error text and logo.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (isNetworkError(errorCode)) {
					showNoNetworkView();
					return;
				}
				showErrorView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.debug(getIntent().getStringExtra(URL_TO_LOAD));
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}

				// Otherwise allow the OS to handle it

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					finish();
				} catch (Exception e) {
					DialogHandler.showMessageDialog(InternalBrowserActivity.this, "det skjedde en feil", "Enheten mangler en app som kan åpne denne lenken.", null);
				}
				return true;
			}

		};
	}

	private void initCloseButton() {
		findViewById(R.id.close).setOnClickListener(closeClick);

	}

	/**
	 * When the HEADING extra is missing or empty, the TextView is hidden so it takes no space.
	 */
	private void initHeading() {
		TextView textView = (TextView) findViewById(R.id.heading_tv);
		textView.setText(getIntent().getStringExtra(HEADING));
		FontHelper.setGothamLight(textView, this);
		if(TextUtils.isEmpty(textView.getText().toString())){
			textView.setVisibility(View.GONE);
		}

	}

	private void initOnclickListseners() {
		forward.setOnClickListener(forwardClick);
		back.setOnClickListener(backClick);
		refresh.setOnClickListener(refreshClick);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(100);
		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(chromeClient);
		// The background is transparent only when the extra is explicitly true; the default false
		// gives a white WebView.
		if(getIntent().getBooleanExtra(USE_TRANSPARENT_BACKGROUND, false)){
			webView.setBackgroundColor(Color.TRANSPARENT);	
		}else{
			webView.setBackgroundColor(getResources().getColor(R.color.white));
		}
		
	}

	/**
	 * Back walks the WebView history first and leaves the activity only when nothing is left to go
	 * back to.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_browser_activity);
		findViewsById();
		// Must run after findViewsById because it uses the webView field, and it attaches the
		// clients before loadUrl so the first load already drives the progress and error views.
		initWebViewSettings();
		initOnclickListseners();
		initCloseButton();
		webView.loadUrl(getIntent().getStringExtra(URL_TO_LOAD));
		FontHelper.setGotham((ViewGroup) errorView, getApplicationContext());
		initHeading();
	}

	/**
	 * Called from onProgressChanged; mirrors canGoBack and canGoForward onto the buttons, so a
	 * disabled button matches a click that would do nothing.
	 */
	private void setEnabledStateToNavButtons() {
		if (webView.canGoBack()) {
			back.setEnabled(true);
		} else {
			back.setEnabled(false);
		}

		if (webView.canGoForward()) {
			forward.setEnabled(true);
		} else {
			forward.setEnabled(false);
		}

	}
}
