// Stand-in for the Facebook SDK's FacebookDialog (a sign-in and share service, not served): the
// share is sent as an ACTION_SEND for a result, and the pending call waits for that result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Unlike the Facebook SDK, which opens its share dialog in the Facebook app, this stub sends a
 * plain-text ACTION_SEND to any app: link as text, name as subject, the rest as bare extras.
 */
public class FacebookDialog {
    private final Activity activity;
    private final Intent share;

    private FacebookDialog(Activity activity, Intent share) {
        this.activity = activity;
        this.share = share;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall();
        activity.startActivityForResult(share, PendingCall.REQUEST_CODE);
        return call;
    }

    public static class PendingCall {
        public static final int REQUEST_CODE = 0xface;

        public int getRequestCode() {
            return REQUEST_CODE;
        }
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setApplicationName(String applicationName) {
            share.putExtra("applicationName", applicationName);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            share.putExtra(Intent.EXTRA_SUBJECT, name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            share.putExtra("description", description);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            share.putExtra("picture", picture);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            share.putExtra(Intent.EXTRA_TEXT, link);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, share);
        }
    }
}
