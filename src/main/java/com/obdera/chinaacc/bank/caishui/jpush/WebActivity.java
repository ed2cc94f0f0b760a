/*
 * Shows a web page in a WebView under a title bar, taking the "Title" and "Url" extras from the
 * launching Intent. A WebViewClient keeps link navigation inside this view. A WebChromeClient
 * moves the progress bar until progress reaches 100, and both that callback and onPageFinished
 * hide the bar. The on-screen back button and the system back key both finish the activity rather
 * than stepping back through pages.
 */
package com.obdera.chinaacc.bank.caishui.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;

/** 
* @说明：打开链接的webview
*
*/
public class WebActivity extends AppBaseActivity{

	private TextView titleView;
	private Button backButton;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		backButton = (Button) findViewById(R.id.backButton);
		titleView = (TextView) findViewById(R.id.title);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//set title
		Intent titleIntent = getIntent();
		String title = "";
		if(titleIntent != null){
			// getStringExtra gives null when the launching Intent has no "Title" extra.
			title = titleIntent.getStringExtra("Title");
		}
		titleView.setText(title);

		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// A maximum of 100 matches the 0 to 100 scale that onProgressChanged reports.
		progressBar.setMax(100);
		
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// Loading the URL in this view and returning true keeps clicked links inside this
				// WebView instead of handing them to another app.
				view.loadUrl(url); 
				Log.v("jpush", "web is loading");
				return true;
			}

			public void onPageFinished(WebView view, String url) {  
			     view.setVisibility(View.VISIBLE);  
			     super.onPageFinished(view, url);
			     Log.v("jpush", "web has loaded");
			     progressBar.setVisibility(View.GONE);
			}
		});
        webView.setWebChromeClient(new WebChromeClient(){
        	
        	public void onProgressChanged(WebView view, int progress) {
        		// At 100 the bar is hidden rather than filled. Smaller values, such as 40, move
        		// the bar to 40 of 100.
        		if(progress == 100){
    				progressBar.setVisibility(View.GONE);
    			} else {
    				progressBar.setProgress(progress);
    			}
    			
        		Log.v("jpush", "web url is loading progress is " + progress);
        	}
        });
        
        Intent intent = getIntent();
        if(intent != null){
        	String url = intent.getStringExtra("Url");
        	
        	// If the Intent has no "Url" extra, url is null and that null is passed to loadUrl.
        	webView.loadUrl(url);
        	
        	Log.v("jpush", "web url is " + url);
        }
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes the activity at once, so pages opened inside the WebView are not revisited
		// one by one.
		finishActivity();
	}
	
	public void finishActivity(){
		this.finish();
	}
}
