package com.dratelix.cashforjunkcars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensLeadFormAfterSplash() {
        assertEquals(Activity_Splash.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Activity_Main main = launch();
        assertTrue(screen(main) instanceof Fragment_LeadForm);
        assertTrue(menu(main) instanceof Fragment_Dummy);
        assertEquals("Select Vehicle Year",
                ((Button) main.findViewById(R.id.FRAGMENTLEADFORM_VehicleYear)).getText().toString());
    }

    @Test
    public void menuWordOnTheBarShowsAndATapOnItOpensTheMenu() {
        Activity_Main main = launch();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.FRAGMENTLEADFORM_ACTIONBAR);
        TextView word = (TextView) bar.getChildAt(1);
        assertEquals("Menu", word.getText().toString());
        assertTrue(word.isShown() && word.getHeight() > 0);
        float x = word.getLeft() + word.getWidth() / 2f, y = word.getTop() + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        until(() -> menu(main) instanceof Fragment_Menu);
    }
}
