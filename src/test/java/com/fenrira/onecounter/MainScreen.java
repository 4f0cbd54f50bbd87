/*
 * Starts the main activity with native graphics rendering and prints the action bar title, each
 * pager tab with the shown one marked, and the visible text of both tab fragments. It then draws
 * the whole window into a bitmap and writes it as a PNG. Nothing is asserted; the output is for
 * reading.
 */
package com.fenrira.onecounter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric, the Android host here, starts CounterSelectionActivity as the
 * launcher would. Run by name (README): prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreen
{
    @Test
    public void start() throws Exception
    {
        CounterSelectionActivity activity = Robolectric.buildActivity(CounterSelectionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.CounterSelectionViewer);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println("Tab " + i + ": " + pager.getAdapter().getPageTitle(i) + (pager.getCurrentItem() == i ? " (shown)" : ""));
        // Fragment 0 is printed as basic and fragment 1 as advanced, following their order in the
        // fragment manager.
        printTexts(activity.getSupportFragmentManager().getFragments().get(0).getView(), "basic");
        printTexts(activity.getSupportFragmentManager().getFragments().get(1).getView(), "advanced");

        View root = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so its size is non-zero; Bitmap.createBitmap throws
        // on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist or
        // the stream fails to open.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view, String tab)
    {
        // Only TextViews that are on screen are printed. Other view groups are searched
        // recursively, and leaves that are neither are skipped.
        if (view instanceof TextView && view.isShown())
            System.out.println("  [" + tab + "] " + ((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), tab);
    }
}
