/*
 * Displays a page in a WebView under a top bar titled from the intent's "title" extra. Its content
 * is the intent's "url" if one is given; otherwise it is built from the app description resource
 * as HTML, with several keywords shown in the blue color.
 */
package org.elroren.tcards.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.TopViewUtil;

public class UseAgreementActivity extends BaseActivity {
	private String mUrl;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_agreement);
		// Both extras may be absent; a missing url selects the built-in description.
		mUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		initTopUI();
		initMainUI();
	}

	private void initMainUI() {
		WebView webView = (WebView) findViewById(R.id.webView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		// The WebView is set to the full screen width reported by the application.
		lp.width = MyApplication.getInstance().getScreenWidth();
		webView.setLayoutParams(lp);

		// setup webview
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// don't save form
		webSettings.setSaveFormData(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// set default encoding
		webSettings.setDefaultTextEncodingName("UTF-8");

		webView.getSettings()
				.setRenderPriority(WebSettings.RenderPriority.HIGH);
		if (mUrl == null) {
			String content = getResources().getString(R.string.app_describe);
			List<String> keywordsList = new ArrayList<String>();
			keywordsList.add("兴趣社交");
			keywordsList.add("兴趣重合度强");
			keywordsList.add("私密圈");
			keywordsList.add("自由切换");
			keywordsList.add("兴趣与天赋");
			String blue = getResources().getString(R.string.blue_color);
			// replace changes every occurrence of each keyword, wrapping it in a font tag with the
			// blue color.
			for (int i = 0; i < keywordsList.size(); i++) {
				String temp = keywordsList.get(i);
				temp = "<font color='" + blue + "'>" + temp + "</font>";
				content = content.replace(keywordsList.get(i), temp);
			}
			// Newlines are turned into <br> tags because HTML rendering would otherwise collapse
			// them into spaces.
			content = content.replace("\n", "<br>");
			// Loaded with no base URL, so the content comes only from the built string.
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8",
					null);
		} else {
			webView.loadUrl(mUrl);
		}
	}

	public void initTopUI() {
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		// theme_style selects one of three top bar layouts; unlike TopicActivity, the final flag
		// is false.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, title, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, title, true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, title, true, false);
		}
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout view = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (view.getVisibility() == View.GONE) {
				continue;
			} else {
				RelativeLayout grandson0View = (RelativeLayout) view
						.getChildAt(0);
				View grandson3View = view.getChildAt(1);
				TopViewUtil.processingGrandson(view, grandson0View,
						grandson3View, "back_btn", "none_btn");

				// The first visible bar's left child closes the screen.
				grandson0View.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			}
		}
	}
}
