/*
 * The article-specific part of the HTML detail screen. It builds the page HTML for an Article,
 * logs analytics events, and supplies the text and targets used to share by email, Facebook and
 * Twitter. When the article has a video, the page shows its image with a play button whose
 * JavaScript calls the VideoAndroidBridge registered as android_video. getWebView attaches that
 * bridge and the APCEWebClient on its first call.
 */
package com.ralrilio.android.ui.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.webkit.WebView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.shared.ShareToFacebook;
import com.ralrilio.android.ui.common.APCEWebClient;
import com.flurry.android.FlurryAgent;
import com.dranelor.base.tools.convert.Convert;
import com.dranelor.social.twitter.Bitly;

import java.util.HashMap;

public class ArticleDetailsActivity extends
		HtmlItemDetailsActivity<Article> {
	
	@Override
	protected String getHtmlContent(Article detailledItem) {
		
		// Flurry event
		HashMap<String,String> flurryParams = new HashMap<String,String>();
		flurryParams.put("titre", detailledItem.getTitle());
		flurryParams.put("categorie", detailledItem.getCategory());
		flurryParams.put("video", detailledItem.getYoutubeID());
		FlurryAgent.logEvent("Article", flurryParams);
		
		StringBuilder html = new StringBuilder();
		String youtubeId = detailledItem.getYoutubeID();
		String imageUrl = detailledItem.getImage();
		// The image-and-play-button header is added only when both the video id and the image URL
		// are non-empty; otherwise the page holds only the content div.
		if (youtubeId != null && youtubeId.length() > 0 &&
			imageUrl != null && imageUrl.length() > 0) {
			
			html.append("<div style=\"text-align: center; padding-top: 10; \">");
			html.append("<img src=\""+Convert.escapeHTML(imageUrl, "\"&<>")+"\" width=\"300\" height=\"200\" /><br>");
			// The play button sits over the 300x200 image through absolute positioning: left 50%
			// with a margin-left of -29, which is about half its 57-pixel width, and margin-top
			// -129 to pull it up onto the image.
			html.append("<a href=# onclick=\"window.android_video.playVideo()\">" +
					"<img src=\"file:///android_asset/button_play.png\" style=\"position: absolute; left: 50%; margin-left: -29; margin-top: -129; \" width=\"57\" height=\"58\" />" +
					"</a>");
			html.append("</div>");
		}
		html.append("<div class=\"content\">");
		html.append(detailledItem.getHtmlContent());
		html.append("</div>");
		
	    return html.toString();
	}

	@Override
	protected void shareMail(Article article) {
		StringBuilder html = new StringBuilder();
		// For example, content of 350 characters is cut to its first 200, followed by "...".
		if (article.getHtmlContent().length() > 200) {
			html.append("<p>"+article.getHtmlContent().substring(0, 200)+"...</p>");
		} else {
			html.append("<p>"+article.getHtmlContent()+"</p>");
		}
		if (article.getUrl() != null && article.getUrl().length() > 0) {
			html.append("<p><a href=\""+article.getUrl()+"\">"+article.getUrl()+"</a></p>");
		}
		
		html.append(getHtmlEmailFooter());
		
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ExampleOrg "+article.getTitle());
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Convert.escapeHTML(html.toString(), "\"&<>")));
		startActivity(emailIntent);

		FlurryAgent.logEvent("Partage_Email");
	}

	@Override
	protected void shareFacebook(Article article) {
	    String imageUrl = article.getImage();
	    // Falls back to the miniature when the article has no image.
	    if (imageUrl == null || imageUrl.length() == 0) {
	    	imageUrl = article.getMiniature();
	    }
	    ShareToFacebook.shareToFacebook(this, article.getTitle(), article.getRawContent(), article.getUrl(), "84x63", imageUrl);
	    FlurryAgent.logEvent("Partage_Facebook");
	}

	@Override
	protected String getTwitterStatus(Article article) {
		
		String status = article.getTitle();
		// A title over 100 characters is cut to 100, then back to its last space if there is one
		// after index 0, and "..." is added. For example, a 150-character title whose last space
		// in the first 100 is at index 95 keeps 95 characters plus "...".
		if (status.length() > 100) {
			status = status.subSequence(0, 100) + "";
			if (status.lastIndexOf(" ") > 0)
				status = status.subSequence(0, status.lastIndexOf(" ")) + "";
			status += "...";
		}
		status = "RT @ExampleOrg : \"" + status + "\" ";
		// The value returned by Bitly.shorten for the article URL goes after two spaces, one from
		// the closing quote part and one here.
		status += " "+Bitly.shorten(ArticleDetailsActivity.this, R.array.bitly, article.getUrl());
		
		return status;
	}
	
	@Override
	protected String getCategory(Article article) {
		return article.getCategory();
	}
	
	@Override
	protected String getItemSubtitle(Article article) {
		return article.getTitle();
	}
	
	@Override
	protected String getItemSubtitleLogo(Article article) {
		return article.getLogo();
	}
	
	@Override
	protected String getItemSubtitleLogoUrl(Article article) {
		return article.getLogoUrl();
	}
	
	// Youtube
	private class VideoAndroidBridge {
	    public void playVideo() {
	    	// Acts on the item currently shown and does nothing if it has no video id.
	    	Article article = getCurrentItem();
	    	if (article.getYoutubeID() != null && article.getYoutubeID().length() > 0) {
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+article.getYoutubeID()));
	    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(intent);
	    	}
	    }
	}
	
	@Override
	protected WebView getWebView() {
		// This relies on super.getWebView() setting the webView field, because its return value is
		// not used.
		if (webView == null) {
			super.getWebView();
			webView.addJavascriptInterface(new VideoAndroidBridge(), "android_video");
	        webView.setWebViewClient(new APCEWebClient(this));
		}
		return webView;
	}
}
