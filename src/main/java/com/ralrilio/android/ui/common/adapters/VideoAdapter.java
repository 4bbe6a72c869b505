/*
 * Shows articles as video rows: thumbnail and title in a different layout. It keeps
 * ArticleAdapter's sectioning and ruler id. Unlike the parent, it downloads the miniature without
 * checking that it is empty, and it sets no content text.
 */
package com.ralrilio.android.ui.common.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.WebService;
import com.ralrilio.android.backend.articles.Article;

public class VideoAdapter extends ArticleAdapter {

	public VideoAdapter(Activity activity, Section section) {
		super(activity, section);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.row_image_text_disclosure;
	}
	
	@Override
	protected void setupView(View rowView, Article item) {

		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
		WebService.instance().downloadBitmap(item.getMiniature(), imageView);

		TextView titleView = (TextView) rowView.findViewById(R.id.textView1);
		titleView.setText(item.getTitle());
	}
}
