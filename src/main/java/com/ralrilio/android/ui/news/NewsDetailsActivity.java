/*
 * Builds the HTML for a news article: a div with class "content" holding the article's own HTML,
 * preceded by its miniature image floated left when the article has one.
 */
package com.ralrilio.android.ui.news;

import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;

public class NewsDetailsActivity
	extends ArticleDetailsActivity
{
	@Override
	protected String getHtmlContent(Article article)
	{
		StringBuilder html = new StringBuilder("<div class=\"content\">");
		
		String imgUrl = article.getMiniature();
		if (imgUrl != null)
			html.append("<img src=\"").append(imgUrl).append("\" align=\"left\" />");
		html.append(article.getHtmlContent());
		
		html.append("</div>");
		return html.toString();
	}	
}
