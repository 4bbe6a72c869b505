/*
 * Shows tip articles in the shared details screen, with each article's formatted date where the
 * category label goes.
 */
package com.ralrilio.android.ui.tips;

import com.ralrilio.android.backend.Formatting;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.ui.common.activities.ArticleDetailsActivity;

public class TipDetailsActivity  extends ArticleDetailsActivity {

    @Override
    protected String getCategory(Article article) {
        return Formatting.formatDate(article.getDate());
    }
}
