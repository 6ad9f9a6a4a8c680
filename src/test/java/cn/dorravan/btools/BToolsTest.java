/*
 * Checks that BTools.scanPhotos passes the given file path to the media scanner: the test sets
 * UnityPlayer.currentActivity to a Robolectric activity first, then reads the paths Robolectric's
 * media scanner shadow recorded.
 */
package cn.dorravan.btools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class BToolsTest {
    @Test
    public void scanPhotosHandsThePathToTheMediaScanner() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BTools.scanPhotos("/sdcard/Pictures/shot.png");
        // Copying into a List lets List.equals compare the recorded paths element by element, in
        // order.
        assertEquals(List.of("/sdcard/Pictures/shot.png"), List.copyOf(ShadowMediaScannerConnection.getSavedPaths()));
    }
}
