/*
 * Details screen for question articles that reuses the shared article details behaviour and
 * reports an empty category string for every article.
 */
package com.ralrilio.android.ui.createOrStart;

import android.os.Bundle;

import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;

public class QRDetailsActivity extends ArticleDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected String getCategory(Article article) { 
		return "";
	}
}
