package com.ralrilio.android.ui.createOrStart;

import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;

/**
 * Page de détails pour les 7 étapes pour reprendre une entreprise
 */
public class SevenStepsDetailsActivity extends ArticleDetailsActivity {

	@Override
	protected String getHtmlContent(Article article) {
		return "<img src=\"file:///android_asset/" + article.getIcon() + ".png\" align=\"left\" />" + article.getHtmlContent();
	}
}
