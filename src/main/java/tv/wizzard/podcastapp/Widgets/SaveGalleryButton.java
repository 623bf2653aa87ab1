/*
 * A button that saves the bitmap shown in a given ImageView to the device gallery through
 * MediaStore and reports the result as a system-message broadcast. Each constructor stores the
 * ImageView before calling init. init sets the label, background and text colour, then attaches
 * the click handler. At click time the view's drawable must be a BitmapDrawable, because it is
 * cast to that type.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

public class SaveGalleryButton extends Button {
    /**
     * Read only when the button is clicked; a null value sends the error message.
     */
    ImageView mAssociatedImageView;
    public SaveGalleryButton(final Context context, ImageView associatedImageView) {
        super(context);
        mAssociatedImageView = associatedImageView;
        init(context);
    }

    public SaveGalleryButton(Context context, AttributeSet attrs, ImageView associatedImageView) {
        super(context, attrs);
        mAssociatedImageView = associatedImageView;
        init(context);
    }

    public SaveGalleryButton(Context context, AttributeSet attrs, int defStyle, ImageView associatedImageView) {
        super(context, attrs, defStyle);
        mAssociatedImageView = associatedImageView;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SaveGalleryButton(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes, ImageView associatedImageView) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mAssociatedImageView = associatedImageView;
        init(context);
    }

    private void init(final Context context) {
        setText("Save to Gallery");
        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.color_button_ripple));
        } else {
            setBackground(getResources().getDrawable(R.drawable.color_button_ripple));
        }
        setTextColor(getResources().getColor(R.color.text_primary));

        setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibsynBroadcast broadcast = new LibsynBroadcast(context);
                // A null view and a null result from insertImage (a failed insert) both lead to
                // the error branch.
                if (mAssociatedImageView!=null && MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        ((BitmapDrawable)mAssociatedImageView.getDrawable()).getBitmap(), null, null)!=null) {
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("title","Image Saved");
                    intentBundle.putString("message", "Image saved to Gallery");
                    // Both outcomes use the same broadcast action and differ only in their title
                    // and message extras.
                    broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                } else {
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("title","Error");
                    intentBundle.putString("message", "Unable to save Image.");
                    broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                }
            }
        });
    }
}
