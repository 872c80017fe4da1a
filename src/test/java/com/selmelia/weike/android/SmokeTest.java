package com.selmelia.weike.android;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    public static class A extends AppCompatActivity {}
    @Test public void t() {
        assertEquals("微课", Robolectric.buildActivity(A.class).setup().get().getString(R.string.app_name));
    }
}
