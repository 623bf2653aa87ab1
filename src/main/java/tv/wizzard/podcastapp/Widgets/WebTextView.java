package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView showing HTML text with its newlines kept as line breaks and its links clickable.
 */
public class WebTextView extends TextView {
    public WebTextView(Context context) {
        super(context);
    }

    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHTMLText(String text) {
        setText(Html.fromHtml(text.replace("\n", "<br>")));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
