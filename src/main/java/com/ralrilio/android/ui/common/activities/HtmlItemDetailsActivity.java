/*
 * Builds an HTML page for the current item and shows it in a WebView, with a JavaScript bridge
 * behind the page's share and text-size buttons. updateForItem assembles a style block through
 * createHtmlStyle and adds an optional category and subtitle. It then adds the subclass's content
 * and a footer whose links call window.android methods. AndroidBridge receives those calls and
 * posts the real work to mainThreadHandler. The text-size calls also re-run updateForItem, so the
 * page is rebuilt with the new font size and button states.
 */
package com.ralrilio.android.ui.common.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.common.UserSettings;
import com.flurry.android.FlurryAgent;

/**
 * Subclasses supply the item text, logo and share actions through the abstract methods; this class
 * owns the page layout and the bridge.
 */
public abstract class HtmlItemDetailsActivity<Type extends Parcelable> extends BaseItemsActivity<Type> {

	/**
	 * JavaScript interface implementation
	 */
	private class AndroidBridge {
		
		/**
		 * Page scripts call bridge methods off the UI thread, so each share action is posted to
		 * mainThreadHandler. There it reads the current item and opens the share screen.
		 */
		public void shareMail() {
			// Post to the main thread
			mainThreadHandler.post(new Runnable() {
				public void run() {
					HtmlItemDetailsActivity.this.shareMail(getCurrentItem());
				}
			});
		}

		public void shareFacebook() {
			// Post to the main thread
			mainThreadHandler.post(new Runnable() {
				public void run() {
					HtmlItemDetailsActivity.this.shareFacebook(getCurrentItem());
				}
			});
		}

		public void shareTwitter() {
			// Post to the main thread
			mainThreadHandler.post(new Runnable() {
				public void run() {
					TwitterActivity.share(getTwitterStatus(getCurrentItem()), HtmlItemDetailsActivity.this);
				}
			});
		}

		/**
		 * Stores the smaller size first, then rebuilds the page 200 ms later. updateForItem reads
		 * the new size into the content style and checks again whether each size button is
		 * enabled.
		 */
		public void decTextSize() {

			// refresh the page after a short delay
			UserSettings.decreaseArticlesTextSize(HtmlItemDetailsActivity.this);
			mainThreadHandler.postDelayed(new Runnable() {
				public void run() {
					updateForItem(getCurrentItem());
				}
			}, 200);
		}

		public void incTextSize() {

			// refresh the page after a short delay
			UserSettings.increaseArticlesTextSize(HtmlItemDetailsActivity.this);
			mainThreadHandler.postDelayed(new Runnable() {
				public void run() {
					updateForItem(getCurrentItem());
				}
			}, 200);
		}
	}

	/**
	 * Built during activity construction, so it posts to the UI thread's looper; every bridge
	 * runnable lands there.
	 */
	Handler mainThreadHandler = new Handler();

	/**
	 * Appended unescaped inside the content div, so it must already be valid HTML.
	 */
	abstract protected String getHtmlContent(Type item);

	abstract protected String getCategory(Type item);

	abstract protected String getItemSubtitle(Type item);

	/**
	 * Used as an img src, while getItemSubtitleLogoUrl becomes the link around it; see the
	 * subtitle branches in updateForItem.
	 */
	abstract protected String getItemSubtitleLogo(Type item);

	abstract protected String getItemSubtitleLogoUrl(Type item);

	abstract protected void shareMail(Type item);

	abstract protected void shareFacebook(Type item);

	abstract protected String getTwitterStatus(Type item);

	@Override
	protected void updateForItem(Type item) {

		StringBuilder builder = new StringBuilder();
		builder.append("<html><head><style>");
		// Serves as the category text colour and as the content background.
		final int white = 0xffffff;

		builder.append(createHtmlStyle("category", white, getResources().getColor(R.color.category_background), 5, 4, 4,
				null));
		builder.append(createHtmlStyle("subtitlecell", 0, getResources().getColor(R.color.subtitle_background), 5, 3, 3,
				null));
		builder.append(createHtmlStyle("subtitletext", getResources().getColor(R.color.subtitle_text), getResources()
				.getColor(R.color.subtitle_background), 5, 3, 3, null));
		// The content font size comes from the saved setting, so a bridge size change takes effect
		// only through this rebuild.
		builder.append(createHtmlStyle("content", 0, white, 5, 10, 10, "font-size:" + UserSettings.readArticlesTextSize(this)
				+ "px;"));
		builder.append(createHtmlStyle("footer", 0, getResources().getColor(R.color.bottom_bar_color), 10, 10, 10,
				"position:relative; -webkit-tap-highlight-color: rgba(0,0,0,0);"));

		builder.append("</style>");

		builder.append("<script type=\"text/javascript\">");
		// Each script first swaps its button to the selected image for feedback, then calls the
		// bridge, which later reloads the page.
		builder.append("function decTextSize() { document.images[\"decButton\"].src=\"file:///android_asset/button_text_size_left_selected.png\"; window.android.decTextSize(); }");
		builder.append("function incTextSize() { document.images[\"incButton\"].src=\"file:///android_asset/button_text_size_right_selected.png\"; window.android.incTextSize(); }");
		builder.append("</script></head>");

		builder.append("<body leftmargin=\"0px\" rightmargin=\"0px\" topmargin=\"0px\" "
				+ "marginwidth=\"0px\" marginheight=\"0px\">");

		String category = getCategory(item);
		// A null or empty category adds no div at all.
		if (category != null && category.length() > 0) {
			builder.append("<div class=\"category\">");
			builder.append(category);
			builder.append("</div>");
		}

		String subtitle = getItemSubtitle(item);
		if (subtitle != null && subtitle.length() > 0) {

			String logo = getItemSubtitleLogo(item);
			String logoUrl = getItemSubtitleLogoUrl(item);
			// A logo with a URL becomes a linked image beside the text, and a logo alone becomes a
			// plain image. Anything else, including a URL with no logo, shows only the subtitle
			// text.
			if (logo != null && logo.length() > 0 && logoUrl != null && logoUrl.length() > 0) {
				builder.append("<div class=\"subtitlecell\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><table><tr><td valign:\"middle\"><a href=\"");
				builder.append(logoUrl);
				builder.append("\"><img src=\"");
				builder.append(logo);
				builder.append("\" /></a></td><td valign:\"middle\"><div class=\"subtitletext\">");
				builder.append(subtitle);
				builder.append("</div></td></tr></table></div>");
			} else if (logo != null && logo.length() > 0) {
				builder.append("<div class=\"subtitlecell\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><table><tr><td valign:\"middle\"><img src=\"");
				builder.append(logo);
				builder.append("\" /></td><td valign:\"middle\"><div class=\"subtitletext\">");
				builder.append(subtitle);
				builder.append("</div></td></tr></table></div>");
			} else {
				builder.append("<div class=\"subtitletext\">");
				builder.append(subtitle);
				builder.append("</div>");
			}
		}

		builder.append("<div class=\"content\">");

		builder.append(getHtmlContent(item));
		builder.append("</div>");

		builder.append("<div class=\"footer\">");

		// At the size limit the button is drawn disabled and has no link, so the page cannot call
		// the bridge for it.
		if (UserSettings.canDecreaseArticlesTextSize()) {
			builder.append("<a href=\"#\" onclick=\"decTextSize()\" >");
			builder.append("<img name=\"decButton\" src=\"file:///android_asset/button_text_size_left_unselected.png\" style=\"width=\"50\"; height=\"40\" /></a>");
		} else {
			builder.append("<img src=\"file:///android_asset/button_text_size_left_disabled.png\" style=\"width=\"50\"; height=\"40\" />");
		}

		if (UserSettings.canIncreaseArticlesTextSize()) {
			builder.append("<a href=\"#\" onclick=\"incTextSize()\" >");
			builder.append("<img name=\"incButton\" src=\"file:///android_asset/button_text_size_right_unselected.png\" style=\"width=\"50\"; height=\"40\" /></a>");
		} else {
			builder.append("<img src=\"file:///android_asset/button_text_size_right_disabled.png\" style=\"width=\"50\"; height=\"40\" />");
		}

		// The footer's position:relative anchors these absolute buttons. Their right offsets of
		// 110, 60 and 10 px leave a 10 px gap between the 40 px images.
		builder.append("<a href=# onclick=\"window.android.shareFacebook()\"><img src=\"file:///android_asset/button_share_facebook.png\" style=\"width:40; height:40; position:absolute; top:10px; right:110px;\" /></a>");

		builder.append("<a href=# onclick=\"window.android.shareTwitter()\"><img src=\"file:///android_asset/button_share_twitter.png\" style=\"width:40; height:40; position:absolute; top:10px; right:60px;\" /></a>");

		builder.append("<a href=# onclick=\"window.android.shareMail()\"><img src=\"file:///android_asset/button_share_email.png\" style=\"width:40; height:40; position:absolute; top:10px; right:10px;\" /></a>");

		builder.append("</div>");

		Log.d("APCE", builder.toString());
		getWebView().loadDataWithBaseURL("", builder.toString(), "text/html", "UTF-8", "");
	}

	protected WebView webView = null;

	/**
	 * On first use it looks up the view, enables JavaScript and registers the bridge, then returns
	 * the cached view.
	 */
	protected WebView getWebView() {

		if (webView == null) {
			webView = (WebView) findViewById(R.id.articleWebView);
			webView.getSettings().setJavaScriptEnabled(true);
			// The name "android" is what the page scripts reach as window.android.
			webView.addJavascriptInterface(new AndroidBridge(), "android");
		}

		return webView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// findViewById returns null until the layout is set, so getWebView must not run before
		// this line.
		setContentView(R.layout.article_details);

		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().addJavascriptInterface(new AndroidBridge(), "android");

		super.onCreate(savedInstanceState);

		getWebView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Reports a page view to the analytics agent each time the activity is created.
		FlurryAgent.onPageView();
	}

	/**
	 * Returns one CSS rule for div.element. For example, ("category", 0xffffff, 0xff336699, 5, 4,
	 * 4, null) gives "div.category { color: #ffffff; background: #336699; padding-left: 5.0px;
	 * padding-top: 4.0px; padding-bottom: 4.0px;  }".
	 */
	String createHtmlStyle(String element, int textColor, int backgroundColor, float paddingLeft, float paddingTop,
			float paddingBottom, String otherSettings) {

		StringBuilder builder = new StringBuilder();
		builder.append("div.");
		builder.append(element);
		builder.append(" { color: #");
		// Masking drops the alpha byte of resource colours, so exactly six hex digits remain, and
		// 0 becomes 000000.
		builder.append(String.format("%06x", textColor & 0xffffff));
		builder.append("; background: #");
		builder.append(String.format("%06x", backgroundColor & 0xffffff));
		builder.append("; padding-left: ");
		// Floats print with a decimal, so 5 becomes "5.0px".
		builder.append(paddingLeft);
		builder.append("px; padding-top: ");
		builder.append(paddingTop);
		builder.append("px; padding-bottom: ");
		builder.append(paddingBottom);
		builder.append("px; ");
		if (otherSettings != null && otherSettings.length() > 0) {
			builder.append(otherSettings);
		}
		builder.append(" }");
		return builder.toString();
	}
}
