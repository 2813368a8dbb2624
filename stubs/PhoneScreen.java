// A device stand-in, not the phone's display: Robolectric's SurfaceView hands out a holder whose
// lockCanvas() returns null, so nothing would be drawn. This shadow's holder draws on a Bitmap the
// size of the display and lets a caller wait for the next frame to be posted.
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PhoneScreen extends ShadowSurfaceView {
    /** The picture of the last frame posted. */
    public static Bitmap screen;
    private static int locked, posted;
    private SurfaceHolder holder;

    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            DisplayMetrics display = realView.getResources().getDisplayMetrics();
            Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            holder = new FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    synchronized (PhoneScreen.class) {
                        locked++;
                    }
                    return new Canvas(bitmap);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                    synchronized (PhoneScreen.class) {
                        posted++;
                        screen = bitmap;
                        PhoneScreen.class.notifyAll();
                    }
                }
            };
        }
        return holder;
    }

    /** Waits at most millis for a frame begun after this call to be posted; says whether one was. */
    public static synchronized boolean awaitFrame(long millis) throws InterruptedException {
        int frame = locked + 1;
        long end = System.currentTimeMillis() + millis;
        while (posted < frame && System.currentTimeMillis() < end) {
            PhoneScreen.class.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return posted >= frame;
    }
}
