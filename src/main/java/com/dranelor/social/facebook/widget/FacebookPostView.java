/*
 * Inflates a post-sharing form into this FrameLayout and offers setters for its message box,
 * title, HTML body and image, plus hooks for the share and cancel buttons. Both shorter
 * constructors chain into the three-argument one, which inflates the layout first and then binds
 * each child view to a final field once. The title, body and image setters ignore null and leave
 * whatever was shown before, while setMessage passes its value straight to the edit box.
 */
package com.dranelor.social.facebook.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.backend.WebService;

/**
 * Le layout pour la demande d'envoi du status sur Faceboook.
 *
 */
public class FacebookPostView extends FrameLayout {

    private final EditText messageEditText;
    private final Button shareButton;
    private final Button cancelButton;
    private final TextView titleTextView;
    private final ImageView postImageView;
    private final EllipsizingTextView bodyTextView;

    public FacebookPostView(Context context) {
        this(context, null);
    }

    public FacebookPostView(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public FacebookPostView(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);
        // Passing this as the root attaches the inflated views to this view, which is why the
        // findViewById lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.facebook_widget_post, this);

        messageEditText = (EditText) findViewById(R.id.facebook_widget_post_message);
        shareButton = (Button) findViewById(R.id.facebook_widget_post_share);
        cancelButton = (Button) findViewById(R.id.facebook_widget_post_cancel);
        titleTextView = (TextView) findViewById(R.id.facebook_widget_post_article_title);
        postImageView = (ImageView) findViewById(R.id.postImageView);
        // The cast requires the body view in the layout to be an EllipsizingTextView; any other
        // type fails here with a ClassCastException.
        bodyTextView= (EllipsizingTextView) findViewById(R.id.facebook_widget_post_article_body);
        // Keeps the article body to at most five lines in the preview.
        bodyTextView.setMaxLines(5);
    }

    public void setMessage(String message) {
        messageEditText.setText(message);
    }

    public void setTitle(String title) {
        if (title != null) {
            titleTextView.setText(title);
        }
    }

    public void setBody(String body) {
        if (body != null) {
            // Html.fromHtml turns the markup into styled text, so tags in the body are rendered
            // rather than shown literally.
            bodyTextView.setText(Html.fromHtml(body));
        }
    }

    public void setPostImageViewUrl(String url) {
        if (url != null) {
            // The image view is made visible only when a URL is given, and WebService then loads
            // the bitmap into it.
            postImageView.setVisibility(View.VISIBLE);
            WebService.instance().downloadBitmap(url, postImageView);
        }
    }

    public String getMessage() {
        // Returns what is currently in the message box, including any edits the user made after
        // setMessage.
        return messageEditText.getText().toString();
    }

    public void setOnShareClickListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
