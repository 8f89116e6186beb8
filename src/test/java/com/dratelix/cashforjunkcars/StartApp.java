package com.dratelix.cashforjunkcars;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratelix.helper.Service_Main;

import java.io.FileOutputStream;
import java.time.Duration;

import leadserver.LeadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launches the app as Android would: the lead server stand-in comes up and the app's server
 * setting points at it, Activity_Splash starts, then the Activity_Main that it opens. Prints what
 * the screen shows and writes a screenshot. Run by Start, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void launch() throws Exception {
        LeadServer server = new LeadServer(0, LeadServer.towers("stubs/towers.txt"));
        System.setProperty(Service_Main.SERVER, server.url());
        System.out.println("Lead server stand-in at " + server.url());

        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Activity_Splash opened " + next.getComponent().getClassName());
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = main.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screen.out", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("[field: " + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
