/*
 * Drives MainActivity through the Robolectric phone in Phone and checks its saved count, screen,
 * menu, web view and lifecycle, then the counting rules. Each test starts the activity with
 * Phone.start, feeds readings through gravity and accel, and most read the result through leave.
 * Each readings helper asserts that a frame was drawn after every reading. The preferences file
 * "pedometer" and its key "count" link save, leave and the activity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import jp.eldeza.apli.pedometer.MainActivity;
import jp.eldeza.apli.pedometer.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the app does, through MainActivity on the stand-in phone, then the rules of counting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PedometerTest {
    /**
     * Set by every test through Phone.start and destroyed in end, so each test gets a fresh
     * activity.
     */
    private ActivityController<MainActivity> phone;

    /**
     * Uses commit rather than apply, so the value is on disk before Phone.start and the activity
     * reads it at launch.
     */
    private void save(long count) {
        RuntimeEnvironment.getApplication().getSharedPreferences("pedometer", Context.MODE_PRIVATE)
                .edit().putLong("count", count).commit();
    }

    /**
     * The assertion fails if no frame is posted within five seconds of the reading.
     */
    private void gravity(float x, float y, float z) throws InterruptedException {
        assertTrue(Phone.sense(Sensor.TYPE_GRAVITY, x, y, z));
    }

    /** Linear acceleration on one axis, each value a reading of its own. */
    private void accel(int axis, float... readings) throws InterruptedException {
        for (float reading : readings) {
            float[] values = new float[3];
            values[axis] = reading;
            assertTrue(Phone.sense(Sensor.TYPE_LINEAR_ACCELERATION, values));
        }
    }

    /**
     * Pausing and stopping makes the activity save; Phone.saved gives -1 if nothing was saved.
     */
    private long leave() {
        phone.pause().stop();
        return Phone.saved();
    }

    /**
     * Runs after leave in tests that call it, so it only destroys an activity that is already
     * stopped.
     */
    @After
    public void end() {
        phone.destroy();
    }

    @Test
    public void launchShowsTheSavedCountFullScreen() throws Exception {
        save(41);
        phone = Phone.start();
        // This reading forces a frame to be drawn, so PhoneScreen.screen holds a picture before it
        // is checked.
        gravity(0, 9.8f, 0);
        assertEquals(41, leave());
        assertTrue((phone.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Bitmap screen = PhoneScreen.screen;
        assertEquals(Color.BLACK, screen.getPixel(0, 0));
        assertTrue(shows(screen, Color.WHITE, 100, 160));
        assertTrue(shows(screen, Color.YELLOW, 160, screen.getHeight()));
    }

    /**
     * Scans rows from top up to but not including bottom, across the full width, and stops at the
     * first matching pixel.
     */
    private static boolean shows(Bitmap screen, int color, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachStepCountsOne() throws Exception {
        phone = Phone.start();
        gravity(0, 9.8f, 0);
        // Three rises to 2 each followed by a drop to -2 give three steps.
        accel(1, 2, -2, 2, -2, 2, -2);
        assertEquals(3, leave());
    }

    @Test
    public void leavingAndComingBackKeepsTheCount() throws Exception {
        phone = Phone.start();
        gravity(0, 9.8f, 0);
        accel(1, 2, -2);
        assertEquals(1, leave());
        // Returning needs a gravity reading again before the next steps; the count of 1 carries
        // over to make 2.
        phone.restart().resume();
        gravity(0, 9.8f, 0);
        accel(1, 2, -2);
        assertEquals(2, leave());
    }

    @Test
    public void resetClearsTheCountAtOnce() throws Exception {
        save(7);
        phone = Phone.start();
        Phone.menu(phone.get(), 1);
        // Selecting item 1 must save 0 at once, before the activity is left.
        assertEquals(0, Phone.saved());
        gravity(0, 9.8f, 0);
        assertEquals(0, leave());
    }

    @Test
    public void powerSavingDimsAndRestoresTheScreen() throws Exception {
        phone = Phone.start();
        Menu menu = Phone.menu(phone.get(), 2);
        assertEquals("節電モードON", menu.findItem(2).getTitle().toString());
        // The delta of 0 demands the exact brightness value.
        assertEquals(0.1f, phone.get().getWindow().getAttributes().screenBrightness, 0);
        menu = Phone.menu(phone.get(), 2);
        assertEquals("節電モードOFF", menu.findItem(2).getTitle().toString());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, phone.get().getWindow().getAttributes().screenBrightness, 0);
        // Stops the activity before end destroys it.
        leave();
    }

    private WebView open(int item) {
        phone = Phone.start();
        Phone.menu(phone.get(), item);
        return phone.get().findViewById(R.id.webview);
    }

    @Test
    public void privacyPolicyOpensInTheWebView() {
        WebView web = open(3);
        assertEquals("https://sampleapps.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        leave();
    }

    @Test
    public void homePageOpensWithJavaScript() {
        WebView web = open(4);
        assertEquals("https://sampleapps.example/home/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        leave();
    }

    @Test
    public void nothingIsSensedOrDrawnInTheBackground() throws Exception {
        phone = Phone.start();
        MainActivity activity = phone.get();
        SensorManager sensors = Phone.sensors();
        // After pause the activity must no longer be a sensor listener, draw no frame within 300
        // ms and clear the keep-screen-on flag. Resume must bring all three back.
        phone.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
        assertFalse(PhoneScreen.awaitFrame(300));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        phone.resume();
        assertTrue(shadowOf(sensors).hasListener(activity));
        assertTrue(PhoneScreen.awaitFrame(5000));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        leave();
    }

    @Test
    public void aTouchIsTaken() throws Exception {
        phone = Phone.start();
        assertTrue(Phone.touch(phone.get()));
        leave();
    }

    @Test
    public void gravityPicksTheAxisToWatch() throws Exception {
        phone = Phone.start();
        // Each gravity entry is paired with the axis expected for it. A z of 9.8 wins over a y of
        // -1, and a y of -9.8 still picks y, so the larger size decides and the sign does not
        // matter.
        float[][] gravities = {{9.8f, 0, 0}, {0, 9.8f, 0}, {0, 0, 9.8f}, {0, -1, 9.8f}, {0, -9.8f, 0}};
        int[] axes = {0, 1, 2, 2, 1};
        for (int i = 0; i < axes.length; i++) {
            gravity(gravities[i][0], gravities[i][1], gravities[i][2]);
            // Readings on the neighbouring axis must add nothing, so the five steps all come from
            // the chosen axis.
            accel((axes[i] + 1) % 3, 2, -2);
            accel(axes[i], 2, -2);
        }
        assertEquals(5, leave());
    }

    @Test
    public void onlyAFallOfThreeThatEndsAtZeroOrBelowCounts() throws Exception {
        phone = Phone.start();
        gravity(0, 9.8f, 0);
        // Read as drops between readings: 1 to -1.5 falls only 2.5, and 5 to 1 ends above zero.
        // Only 3 to 0 falls three and ends at zero, so one step is expected.
        accel(1, 1, -1.5f, 5, 1, 3, 0);
        assertEquals(1, leave());
    }

    @Test
    public void theCountWrapsPast999999() throws Exception {
        save(999999);
        phone = Phone.start();
        gravity(0, 9.8f, 0);
        accel(1, 2, -2);
        // 999999 plus one step must give 0.
        assertEquals(0, leave());
    }
}
