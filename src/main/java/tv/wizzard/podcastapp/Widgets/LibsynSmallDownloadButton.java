/*
 * Shows an episode item's download state as an image button and, while a download runs, draws a
 * percentage label and a progress arc over a transparent image instead. When attached to a window
 * it registers with DownloadsManager as a progress listener, and it unregisters when detached.
 * Progress for the matching item id updates mPercentage and mIsDownloading, and drawButton then
 * picks the image. A click asks DownloadsManager to toggle the download, and its callback redraws
 * the button. setItem must run before any progress or click arrives, because both read mItem;
 * onSizeChanged sets the text size and arc bounds that onDraw uses.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynSmallDownloadButton extends ImageButton implements DownloadsManager.ProgressListener, View.OnClickListener{
    private RectF mRect;
    private Paint mPiePaint;
    private Paint mTextPaint;
    private Context mContext;
    /**
     * True while progress is being shown; drawButton clears it whenever the item counts as
     * downloaded.
     */
    private boolean mIsDownloading;
    private int mPercentage;
    private Item mItem;
    /**
     * Arc stroke in pixels, shared by all instances; it is also used to inset the arc bounds.
     */
    private static int strokeWidth = 6;

    public LibsynSmallDownloadButton(Context context) {
        super(context);
        init(context);
    }

    public LibsynSmallDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public LibsynSmallDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setImageResource(R.drawable.ic_download);
        setOnClickListener(this);
        mContext = context;
        mPercentage = 0;
        mIsDownloading = false;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getResources().getColor(R.color.accent));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPiePaint.setStyle(Paint.Style.STROKE);
        mPiePaint.setStrokeWidth(strokeWidth);
        mPiePaint.setColor(getResources().getColor(R.color.accent));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynSmallDownloadButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadsManager.get().registerProgressListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadsManager.get().unregisterProgressListener(this);
    }

    @Override
    public void onProgressReceived(long itemId, long bytesSoFar, long totalBytes) {
       // Progress for every download reaches every registered button, so only events for this
       // button's item are handled.
       if (itemId==mItem.getItemId()) {
           if (bytesSoFar < totalBytes && totalBytes > 0) {
               // Long arithmetic, truncated: 250 of 1000 bytes gives 25.
               mPercentage = (int) (100 * bytesSoFar / totalBytes);
               mIsDownloading = true;
           } else {
               mPercentage = 0;
               mIsDownloading = true;
           }
           drawButton();
       }
    }

    @Override
    public void onClick(View v) {
        // The item counts as downloaded when getDownloaded is non-empty; this tells the manager
        // which way to toggle.
        boolean isDownloaded = !Utils.empty(mItem.getDownloaded());
        DownloadsManager.get().toggleDownloads(mContext, isDownloaded, mItem, new DownloadsManager.DownloadToggleCallback() {
            @Override
            public void downloadToggled(boolean wasDownloadEnqueued) {
                mPercentage = 0;
                boolean isDownloadedNow = !Utils.empty(mItem.getDownloaded());
                // The downloading flag is cleared only if the item is still not downloaded;
                // otherwise drawButton clears it.
                if (!isDownloadedNow) {
                    mIsDownloading = false;
                }
                drawButton();
            }
        });
    }


    public void setItem(Item item) {
        mItem = item;
        drawButton();
    }

    private void drawButton() {
        boolean isDownloaded = !Utils.empty(mItem.getDownloaded());
        if (isDownloaded) {
            mIsDownloading = false;
        }
        if (!mIsDownloading) {
            if (isDownloaded) {
                setImageResource(R.drawable.ic_download_filled);
            } else {
                setImageResource(R.drawable.ic_download);
            }
        } else {
            // A transparent image leaves the text and arc drawn in onDraw as the only content.
            setImageResource(android.R.color.transparent);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Account for padding
        float xpad = getPaddingLeft() + getPaddingRight();
        float ypad = getPaddingTop() + getPaddingBottom();

        float ww = w - xpad;
        float hh = h - ypad;

        // The label is two fifths of the smaller inner side: 60 px gives 24 px text.
        float scaledSize = Math.min(ww, hh) * 2.0f/5.0f;
        mTextPaint.setTextSize(scaledSize);

        scaledSize = Math.min(ww, hh);
        mPiePaint.setTextSize(scaledSize);

        // Bounds of the progress arc
        float diameter = Math.min(ww, hh) - strokeWidth;
        mRect = new RectF(getPaddingLeft() + (strokeWidth/2),getPaddingTop() + (strokeWidth/2),
                getPaddingLeft() +diameter,getPaddingTop() +diameter);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        if (mIsDownloading) {
            int xPos = (canvas.getWidth() / 2);
            // ascent is negative and descent positive, so subtracting their average moves the
            // baseline until the text is centred vertically.
            int yPos = (int) ((canvas.getHeight() / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));
            canvas.drawText(Integer.toString(mPercentage) + "%", xPos, yPos, mTextPaint);

            // Integer division gives 36-degree steps: 47% becomes 4 * 36 = 144 degrees, and 100%
            // is a full circle starting at the 3 o'clock position.
            canvas.drawArc(mRect, 0, mPercentage / 10 * 36, false, mPiePaint);
        }
    }
}
