// Stand-in for the VK SDK's VKShareDialog (a sign-in and share service, not served): a dialog
// that shows the post's text, link and picture; send and cancel tell its listener. Nothing is
// posted anywhere: each send gets the next post number of this process.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Unlike the VK SDK, which uploads the pictures and posts to the user's wall, this stub posts
 * nothing: sending reports the next number of a count kept for the process, starting at 1.
 */
public class VKShareDialog extends DialogFragment {
    private static int lastPostId;
    private VKUploadImage[] images;
    private CharSequence text;
    private String linkTitle;
    private String linkUrl;
    private VKShareDialogListener listener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        linkTitle = title;
        linkUrl = url;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        content.addView(textView);
        TextView linkView = new TextView(getActivity());
        linkView.setText(linkTitle + "\n" + linkUrl);
        content.addView(linkView);
        if (images != null && images.length > 0) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(images[0].mImageData);
            content.addView(imageView);
        }
        return new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onVkShareComplete(++lastPostId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onVkShareCancel();
                    }
                })
                .create();
    }
}
