// The stand-in phone and the app's start under Robolectric: a phone with one linear-acceleration
// and one gravity sensor, and PhoneScreen as its display. Its run() starts MainActivity and
// performs the lines of the actions file (-Dactions=FILE) as the user holding the phone would.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import jp.eldeza.apli.pedometer.MainActivity;
import jp.eldeza.apli.pedometer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** The phone's sensor manager; its sensors and listeners are the same for every context. */
    public static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Puts the sensors in the phone, then starts MainActivity. */
    public static ActivityController<MainActivity> start() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A reading from the sensor of that type; says whether a frame was drawn after it. */
    public static boolean sense(int type, float... values) throws InterruptedException {
        Sensor sensor = sensors().getDefaultSensor(type);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        return PhoneScreen.awaitFrame(5000);
    }

    /** Opens the options menu as the user does, then selects the item; gives the menu shown. */
    public static Menu menu(Activity activity, int item) {
        activity.openOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** A touch at the middle of the screen; says whether it was taken. */
    public static boolean touch(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        return activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
    }

    /** The count saved in the preferences "pedometer". */
    public static long saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pedometer", Context.MODE_PRIVATE).getLong("count", -1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> phone = start();
        Activity activity = phone.get();
        boolean away = false;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("actions", "stubs/walk.txt")))) {
            String[] word = line.trim().split("\\s+");
            String said = line.trim();
            switch (word[0]) {
                case "gravity":
                case "accel":
                    int type = word[0].equals("gravity") ? Sensor.TYPE_GRAVITY : Sensor.TYPE_LINEAR_ACCELERATION;
                    float[] values = {Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3])};
                    said += sense(type, values) ? ": drawn" : ": not drawn";
                    break;
                case "menu":
                    Menu menu = menu(activity, Integer.parseInt(word[1]));
                    for (int i = 0; i < menu.size(); i++) {
                        said += (i == 0 ? ": " : " | ") + menu.getItem(i).getTitle();
                    }
                    said += "; brightness " + activity.getWindow().getAttributes().screenBrightness;
                    WebView web = activity.findViewById(R.id.webview);
                    if (web != null) {
                        said += "; web " + shadowOf(web).getLastLoadedUrl();
                    }
                    break;
                case "leave":
                    phone.pause().stop();
                    away = true;
                    said += ": saved " + saved();
                    break;
                case "return":
                    phone.restart().resume();
                    away = false;
                    break;
                case "touch":
                    said += ": " + touch(activity);
                    break;
                default:
                    continue;
            }
            System.out.println(said);
        }
        if (!away) {
            phone.pause().stop();
        }
        // The drawing thread has ended, so the picture is the last frame whole.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            PhoneScreen.screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        phone.destroy();
    }
}
