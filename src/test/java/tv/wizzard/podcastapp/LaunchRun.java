package tv.wizzard.podcastapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tv.wizzard.podcastapp.MainViews.MainActivity;

/**
 * The program's start with Robolectric as its host, against the backend stand-in already running
 * (see README): launches MainActivity, runs the service that it started, prints the episode titles
 * that it shows and saves a screenshot to target/launch.png. Not in the default test set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.runStartedBackendService();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ListView list = activity.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Episode shown: " + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }

        Bitmap screenshot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }
}
