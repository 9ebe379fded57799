/*
 * Renders the main screen of a first start to a PNG file, then prints the visible texts of the
 * screen and of every dialog still open. MainScreen.device(false) records no privacy agreement and
 * grants no permissions, so startup dialogs appear as they would for a new user. NATIVE graphics
 * mode together with the fixed screen qualifiers gives real pixels at a known size. For a dialog
 * holding a WebView, the asset page it loaded is printed as plain text. The method asserts nothing
 * and fails only when something throws.
 */
package com.norritec.gpsloggerlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The README's start command (not a test: surefire's default includes skip it): runs the app as a
 * first start on a device with GPS, draws the screen to the PNG named by -Dpng and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainScreen.device(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, MainScreen.launcher()).setup().visible().get();
        MainScreen.idle();
        View root = a.getWindow().getDecorView();
        // The size comes from the layout done for w360dp-h640dp at xhdpi, which scales by two, so
        // about 720 by 1280 px; a zero width or height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // With no -Dpng given, the file is start.png in the working directory.
        String png = System.getProperty("png", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen (" + png + ")");
        MainScreen.texts(root).forEach(System.out::println);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that were dismissed; only those still showing are
            // printed.
            if (!d.isShowing()) continue;
            System.out.println("== dialog");
            MainScreen.texts(d.getWindow().getDecorView()).forEach(System.out::println);
            WebView web = d.findViewById(R.id.web);   // its page, as text
            if (web == null) continue;
            try (InputStream in = a.getAssets().open(shadowOf(web).getLastLoadedUrl().replace("file:///android_asset/", ""))) {
                // Each tag becomes a space and runs of whitespace collapse to one, so
                // "<p>Hi</p><p>there</p>" prints as "Hi there".
                System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
    }
}
