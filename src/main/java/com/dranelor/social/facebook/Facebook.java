/*
 * Facebook helper that plugs FacebookSession, FacebookEngine and FacebookLoginHelper into the
 * shared Helper machinery and adds a share flow. post hands a listener to execute, and that
 * listener's onPostExecute builds a FacebookPostView and shows it in a content dialog. The view's
 * Share button runs a second execute whose Request posts to the "me" feed. Its listener shows a
 * success toast only when that Request finished without throwing.
 */
package com.dranelor.social.facebook;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralrilio.android.R;
import com.dranelor.social.LoginHelper;
import com.dranelor.social.facebook.widget.FacebookPostView;
import com.dranelor.social.helper.Helper;
import com.dranelor.social.helper.Request;
import com.dranelor.social.helper.RequestListener;

public class Facebook extends Helper<FacebookSession, FacebookEngine> {
    
    public Facebook(int configurationResourceId) {
        // Falls back to the library's default progress title and message strings.
        this(configurationResourceId, R.string.progress_title, R.string.progress_message);
    }

    public Facebook(int configurationResourceId, int progressTitleResourceId,
            int progressMessageResourceId) {
        super(configurationResourceId, progressTitleResourceId, progressMessageResourceId);
    }

    @Override
    protected Class<FacebookSession> getSessionClass() {
        return FacebookSession.class;
    }

    @Override
    protected FacebookEngine newEngine() {
        return new FacebookEngine();
    }

    @Override
    public LoginHelper<FacebookSession> newLoginHelper() {
        return new FacebookLoginHelper();
    }
    
    public void post(final Context context, final String title, final String body, final String url,
        String imageSize, final String imageUrl) {
         execute(new RequestListener.Default<FacebookSession, FacebookEngine>() {
             
             @Override
            public void onPostExecute(FacebookEngine engine, FacebookSession session) {
                 // The view is built from getContext(), while the success toast later uses the
                 // context argument passed to post.
                 final FacebookPostView facebookPostView = new FacebookPostView(getContext());
                 facebookPostView.setTitle(title);
                 facebookPostView.setBody(body);
                 facebookPostView.setPostImageViewUrl(imageUrl);
                 facebookPostView.setOnCancelClickListener(new View.OnClickListener() {
                     
                     @Override
                    public void onClick(View v) {
                         // Cancel only closes the dialog; no request is made.
                         getDialogManager().hideContentDialog(facebookPostView);
                    }
                 });
                 facebookPostView.setOnShareClickListener(new View.OnClickListener() {
                     
                     @Override
                    public void onClick(View v) {
                         // A one-element array lets the anonymous Request record success in a
                         // place the listener can read, since captured locals must be final. It
                         // stays false if engine.post throws.
                         final boolean[] posted = new boolean[1];
                         execute(new Request<FacebookSession, FacebookEngine>() {

                            @Override
                            public void run(FacebookEngine engine, FacebookSession session) throws Exception {
                                // Posts the user's edited message from the view to their own feed.
                                // A null imageUrl, url or body is sent as an empty string, name
                                // and caption are always empty, and source is null.
                                engine.post(session, "me", facebookPostView.getMessage(), imageUrl != null ? imageUrl : "", 
                                        url != null ? url : "", "", "", body != null ? body : "", null);
                                posted[0] = true;
                            }
                             
                         },
                         new RequestListener.Default<FacebookSession, FacebookEngine>() {
                             
                             @Override
                            public void onPostExecute(FacebookEngine engine, FacebookSession session) {
                                 if (posted[0]) Toast.makeText(context, R.string.facebook_success_message, Toast.LENGTH_LONG).show();
                            }
                         });
                         // The dialog is closed right after the post is handed to execute, so on
                         // success the toast is the only feedback the user gets.
                         getDialogManager().hideContentDialog(facebookPostView);
                    }
                 });
                 getDialogManager().showContentDialog(facebookPostView);
            }
         });
     }

}
