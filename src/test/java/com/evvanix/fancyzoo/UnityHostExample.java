/*
 * Runs the plug-ins on a Robolectric device as the game would, printing what it sees instead of
 * asserting. It sets UnityPlayer.currentActivity first, prints Bridge's device details, and saves
 * the image file named by the image property to the gallery. It then reads back the insert and
 * update the shadow content resolver recorded, and decodes the stored bytes. Last, it hands the
 * scan property's path to BTools.scanPhotos.
 */
package com.evvanix.fancyzoo;

import static android.provider.MediaStore.Images.Media.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import cn.dorravan.btools.BTools;
import com.evvanix.tool.savephoto.Bridge;
import com.unity3d.player.UnityPlayer;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Plays Unity's part on Robolectric's device, as the game's C# scripts call the plug-ins:
 * mvn -q test -Dtest=UnityHostExample -Dimage=shot.png -Dscan=/sdcard/Pictures/shot.png
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Bridge bridge = new Bridge();
        System.out.println("deviceVersion " + bridge.deviceVersion() + ", isAndroidEleven " + bridge.isAndroidEleven() + ", getAppName " + bridge.getAppName());

        // Without -Dimage, getProperty gives null and Path.of throws a NullPointerException.
        // Through the stub UnityPlayer, the result is printed as "Gallery OnSaved true" or
        // "false".
        bridge.saveImageToGallery(Files.readAllBytes(Path.of(System.getProperty("image"))), "Gallery", "OnSaved");
        ContentResolver cr = activity.getContentResolver();
        ShadowContentResolver gallery = shadowOf(cr);
        // get(0) throws IndexOutOfBoundsException when the save recorded no insert, or, on the
        // next line, no update, as happens after a failed write.
        ContentValues row = gallery.getInsertStatements().get(0).getContentValues();
        ShadowContentResolver.UpdateStatement update = gallery.getUpdateStatements().get(0);
        // Prints the inserted row's columns beside the update's IS_PENDING, which is 0 once the
        // row is published.
        System.out.println("row " + update.getUri() + ": relative path " + row.get(RELATIVE_PATH) + ", display name " + row.get(DISPLAY_NAME)
                + ", mime " + row.get(MIME_TYPE) + ", pending " + update.getContentValues().get(IS_PENDING));
        byte[] stored;
        // The update's URI is the row that was inserted, so this reads back exactly the bytes the
        // save wrote.
        try (InputStream in = cr.openInputStream(update.getUri())) { stored = in.readAllBytes(); }
        // decodeByteArray gives null for bytes it cannot decode, and the next line then fails on
        // getWidth.
        Bitmap picture = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        System.out.println("stored " + stored.length + " bytes, " + picture.getWidth() + "x" + picture.getHeight());

        BTools.scanPhotos(System.getProperty("scan"));
        System.out.println("media scanner got " + ShadowMediaScannerConnection.getSavedPaths());
    }
}
