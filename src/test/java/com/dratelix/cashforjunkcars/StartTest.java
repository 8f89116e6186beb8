package com.dratelix.cashforjunkcars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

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
}
