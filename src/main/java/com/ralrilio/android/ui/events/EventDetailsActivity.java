/*
 * Shows one event as an HTML detail page and builds its share texts for mail, Facebook and
 * Twitter, on top of a generic HTML item details screen that supplies the current item and the web
 * view. getHtmlContent lists labelled fields and, for events that are not national, adds a "S'y
 * rendre" link whose onclick calls the JavaScript object registered as "itinary" in getWebView.
 * That object opens a maps directions URL for the current item's address.
 */
package com.ralrilio.android.ui.events;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.webkit.WebView;

import com.ralrilio.android.backend.events.Event;
import com.ralrilio.android.shared.ShareToFacebook;
import com.ralrilio.android.ui.common.APCEWebClient;
import com.ralrilio.android.ui.common.activities.HtmlItemDetailsActivity;
import com.flurry.android.FlurryAgent;
import com.dranelor.base.tools.convert.Convert;

import java.util.HashMap;

public class EventDetailsActivity extends HtmlItemDetailsActivity<Event> {

    @Override
    protected void shareMail(Event event) {
        // Each field gets its own paragraph, and here empty fields are not skipped as they are in
        // getHtmlContent.
        final String date = "<p>Date : " + event.date + "</p>";
        final String adresse = "<p>Adresse : " + event.address + "</p>";
        final String organisateur = "<p>Organisateur(s) : " + event.organizer + "</p>";
        final String theme = "<p>Theme : " + event.theme + "</p>";
        final String type = "<p>Type : " + event.type + "</p>";
        final String link = "<p><a href=\"" + event.url + "\">" + event.url + "</a></p>";
        final String htmlEmailFooter = getHtmlEmailFooter();
        
        Intent emailIntent = new Intent(Intent.ACTION_SEND); 
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "APCE " + event.name);
        final String text = date + adresse + organisateur + theme + type + link + htmlEmailFooter;
        // The assembled HTML goes through Convert.escapeHTML with the character set "\"&<>", and
        // Html.fromHtml then turns the result into styled text, so the extra holds a Spanned
        // rather than the raw markup string.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Convert.escapeHTML(text, "\"&<>")));
        startActivity(emailIntent);
        
        // The analytics event is logged after the send intent is started, so it records the
        // launch, not a sent message.
        FlurryAgent.logEvent("Partage_Email");
    }

    @Override
    protected void shareFacebook(Event event) {
        ShareToFacebook.shareToFacebook(this, event.name, event.description, event.url, "84x63", event.iconUrl);
        FlurryAgent.logEvent("Partage_Facebook");
    }

    @Override
    protected String getTwitterStatus(Event event) {
        String text = event.name;
        // Names over 100 characters are cut to 100, then back to their last space if one exists
        // past index 0, and "..." is added. For example, a 130-character name whose last space in
        // the first 100 is at index 95 becomes 95 characters plus "...". Shorter names are kept
        // whole, and the URL always follows after a space.
        if (text.length() > 100) {
            text = (String) text.subSequence(0, 100);
            if (text.lastIndexOf(" ") > 0)
                text = (String) text.subSequence(0, text.lastIndexOf(" "));
            text += "...";
        }
        return text + " " + event.url;
    }

    @Override
    protected String getHtmlContent(Event event) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("titre", event.name);
        // Each time the page content is built, a view is logged with the event name under "titre".
        FlurryAgent.logEvent("Evenements_Fiche", params);
        StringBuilder content = new StringBuilder();
        // Each block is appended only when its field is non-null and non-empty.
        if (event.iconUrl != null && event.iconUrl.length() > 0) {
            content.append("<div style=\"text-align: center; \"><img src=\"");
            content.append(event.iconUrl);
            content.append("\"/></div>");
        }

        if (event.date != null && event.date.length() > 0) {
            content.append("<b>Date :</b> ");
            content.append(event.date);
            content.append("<br>");
        }
        if (event.place != null && event.place.length() > 0) {
            content.append("<b>Lieu :</b> ");
            content.append(event.place);
            content.append("<br>");
        }
        // No break follows the address; the line break comes from the national branch or from the
        // itinerary block's divs below.
        if (event.address != null && event.address.length() > 0) {
            content.append("<b>Adresse :</b> ");
            content.append(event.address);

        }

        // National events get only a line break. Other events get a tappable 150x30 image with a
        // "S'y rendre" label, pulled up over the image by the -24px top margin. Its onclick calls
        // showItinary on the "itinary" bridge.
        if (event.isNational()) {
            content.append("<br>");
        } else {

            content
                    .append("<a href=# onclick=\"window.itinary.showItinary()\" style=\"text-decoration: none; -webkit-tap-highlight-color: rgba(0,0,0,0); color: black; \">");
            content
                    .append("<div style=\"text-align: center; \"><img width=\"150\" height=\"30\" src=\"file:///android_asset/initnary.png\"/></div>");
            content.append("<div style=\"text-align: center; margin-top: -24px; margin-bottom: 25px; font-size: 15px;\">");
            content.append("S'y rendre");
            content.append("</div></a>");
        }

        if (event.organizer != null && event.organizer.length() > 0) {
            content.append("<b>Organisateur(s) :</b> ");
            content.append(event.organizer);
            content.append("<br>");
        }

        if (event.theme != null && event.theme.length() > 0) {
            content.append("<b>Thème :</b> ");
            content.append(event.theme);
            content.append("<br>");
        }

        if (event.type != null && event.type.length() > 0) {
            content.append("<b>Type :</b> ");
            content.append(event.type);
            content.append("<br><br>");
        }

        if (event.description != null && event.description.length() > 0) {
            content.append(event.description);
            content.append("<br>");
        }

        if (event.url != null && event.url.length() > 0) {
            content.append("<a href=\"");
            content.append(event.url);
            content.append("\">");
            content.append(event.url);
            content.append("</a>");
        }
        // The whole markup, including the event's own description, passes through escapeHTML with
        // the set "&<>\"" before it is returned to the base class.
        return Convert.escapeHTML(content.toString(), "&<>\"");
    }

    /**
     * This is the bridge exposed to page JavaScript. showItinary reads the base class's current
     * item and opens a VIEW intent on a Google Maps URL, with the URL-encoded address as daddr.
     */
    private class ItinaryJavascriptInterface {
        public void showItinary() {
            Event event = getCurrentItem();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                    + Uri.encode(event.address))));
        }
    }

    @Override
    protected WebView getWebView() {
        // The bridge and web client are installed only while the field is still null. The lines
        // after the super call use this.webView, so that call must set the field.
        if (this.webView == null) {
            super.getWebView();
            this.webView.addJavascriptInterface(new ItinaryJavascriptInterface(), "itinary");
            this.webView.setWebViewClient(new APCEWebClient(this));
        }
        return webView;
    }

    /**
     * Events supply no category, subtitle logo or logo URL, so these return null; the subtitle is
     * the event name.
     */
    @Override
    protected String getCategory(Event item) {
        return null;
    }

    @Override
    protected String getItemSubtitle(Event item) {
        return item.name;
    }

    @Override
    protected String getItemSubtitleLogo(Event item) {
        return null;
    }

    @Override
    protected String getItemSubtitleLogoUrl(Event item) {
        return null;
    }

}
