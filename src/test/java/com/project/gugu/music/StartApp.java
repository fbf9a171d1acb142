/*
 * A single test starts the local backend on a free port and points the app at it. It launches
 * MainActivity on a 360x640dp xhdpi screen with native graphics, prints every visible text and
 * saves a PNG of the window. The server is stopped in finally, even when a step fails.
 */
package com.project.gugu.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in servers on 127.0.0.1, the app's settings pointed at them, App created
 * from the manifest and MainActivity launched; prints the texts on screen and writes
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            System.setProperty("standin.videosite", server.getSiteUrl());
            PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs work already posted to the main thread so the first screen is filled in before
            // it is read and drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("On screen:" + texts);
            // The bitmap takes the decor view's laid-out size; at xhdpi one dp is two pixels, so
            // the 360dp-wide screen gives at most 720 pixels across.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/main.png");
            // Creates target/screens if it is missing; its result is ignored, and a failure would
            // surface when the file is opened.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            assertTrue(texts.length() > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first, parents before children. A view that is not VISIBLE is
     * skipped together with its whole subtree, and every TextView with non-empty text, buttons and
     * edit fields included, adds an indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
