// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): it logs what it was given
// to share instead of posting it.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", content.getQuote() + " " + content.getContentUrl());
    }
}
