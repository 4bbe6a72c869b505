/*
 * Fills article rows and picks their section headings. setupView shows a downloaded thumbnail only
 * when the miniature string is non-empty, then sets the title and raw content text.
 * getSectionString groups rows by category or by formatted date.
 */
package com.ralrilio.android.ui.common.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.Formatting;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.backend.articles.Article;

public class ArticleAdapter extends APCEAdapter<Article> {

	
	public ArticleAdapter(Activity activity, Section section) {
		super(activity, section);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.basic_article_row;
	}

	@Override
	protected int getRulerId() {
		return R.id.ruler;
	}
	
	@Override
	protected void setupView(View rowView, Article item) {

		ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
		if (item.getMiniature() != null && item.getMiniature().length() > 0) {

			imageView.setVisibility(View.VISIBLE);
			WebService.instance().downloadBitmap(item.getMiniature(), imageView);

		} else {
			// GONE collapses the image's space, so text rows without a thumbnail take the full
			// width.
			imageView.setVisibility(View.GONE);
		}

		TextView titleView = (TextView) rowView.findViewById(R.id.title);
		titleView.setText(item.getTitle());

		TextView subTitleView = (TextView) rowView.findViewById(R.id.content);
		subTitleView.setText(item.getRawContent());
	}
	
	@Override
	protected String getSectionString(Article item) {
		switch (section) {
		case BY_CATEGORY:
			return item.getCategory();
			
		case BY_DATE:
			return Formatting.formatDate(item.getDate());

		default:
			// Covers NONE, where the base class gives the same empty string for every item.
			return super.getSectionString(item);
		}
	}
}
