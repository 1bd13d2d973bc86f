// Stand-in for the Umeng social SDK (not served by any registry): hands the title, text and link
// to Android's ACTION_SEND chooser; UMShareAPI.onActivityResult reports the outcome.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private String title;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * The picture is dropped here, whereas Umeng attaches it to the share.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void share() {
        String body = text != null ? text : (title != null ? title : "");
        if (targetUrl != null) {
            body = body.length() == 0 ? targetUrl : body + "\n" + targetUrl;
        }
        // The platform is only handed back to the listener, so the chooser lists every app that
        // takes plain text, whereas Umeng shares straight to the chosen platform.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        UMShareAPI api = UMShareAPI.get(activity);
        api.pending(platform, listener);
        try {
            activity.startActivityForResult(Intent.createChooser(send, title), UMShareAPI.REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            api.pending(null, null);
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
