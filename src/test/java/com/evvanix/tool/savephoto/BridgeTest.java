/*
 * Tests Bridge against a Robolectric activity set as UnityPlayer.currentActivity before each test.
 * System.out is redirected into a buffer, so the stub's UnitySendMessage printouts can be asserted
 * as "gameObject method result". The save tests inspect what the activity's ShadowContentResolver
 * recorded. A successful save inserts a pending row, then publishes it with one update. A failed
 * write must call back false, delete the row through a registered provider, and never update it.
 */
package com.evvanix.tool.savephoto;

import static android.provider.MediaStore.Images.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Build;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real stream is kept so tearDown can restore it; otherwise later tests would print into
     * this buffer.
     */
    private final PrintStream stdout = System.out;
    private Activity activity;
    private ShadowContentResolver resolver;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = shadowOf(activity.getContentResolver());
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() { System.setOut(stdout); }

    /**
     * A 4x3 image with one red pixel at (1,1): after the round trip, the size and that pixel show
     * the stored bytes are the same picture. PNG is lossless, so the exact red survives.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void deviceVersionAndAndroidEleven() {
        // Expects the SDK level the test run uses to be 35.
        assertEquals(35, new Bridge().deviceVersion());
        // Levels 29 and 30 sit on either side of the line: 30 is the first level that counts as
        // Android 11.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        assertFalse(new Bridge().isAndroidEleven());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        assertTrue(new Bridge().isAndroidEleven());
    }

    @Test
    public void saveImageToGalleryWritesAPendingRowThenPublishesIt() throws Exception {
        // The timestamps are in seconds, like DATE_ADDED, so the row's value must fall between
        // before and after.
        long before = System.currentTimeMillis() / 1000;
        new Bridge().saveImageToGallery(png(), "Camera", "OnSaved");
        long after = System.currentTimeMillis() / 1000;
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Fancy Zoo", values.get(RELATIVE_PATH));
        // The display name is eight digits, a dash and six digits, between "Screenshot_" and
        // ".png".
        assertTrue(values.getAsString(DISPLAY_NAME).matches("Screenshot_\\d{8}-\\d{6}\\.png"));
        assertEquals("image/png", values.get(MIME_TYPE));
        long added = values.getAsLong(DATE_ADDED);
        assertTrue(added >= before && added <= after);
        // The row is set to expire one day (86400 seconds) after it was added, in case it is never
        // published.
        assertEquals(added + 86400, (long) values.getAsLong(DATE_EXPIRES));
        assertEquals(1, values.get(IS_PENDING));

        assertEquals(1, resolver.getUpdateStatements().size());
        ContentValues update = resolver.getUpdateStatements().get(0).getContentValues();
        // Publishing changes exactly two columns: pending cleared to 0, and the expiry removed by
        // setting it to null.
        assertEquals(2, update.size());
        assertEquals(0, update.get(IS_PENDING));
        assertTrue(update.containsKey(DATE_EXPIRES) && update.get(DATE_EXPIRES) == null);
        Bitmap stored = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(resolver.getUpdateStatements().get(0).getUri()));
        assertEquals(4, stored.getWidth());
        assertEquals(3, stored.getHeight());
        assertEquals(Color.RED, stored.getPixel(1, 1));
        // trim drops the newline that println adds.
        assertEquals("Camera OnSaved true", out.toString().trim());
    }

    /** Records deletes, which Robolectric doesn't when they come with a Bundle. */
    public static class MediaRows extends ContentProvider {
        /**
         * URIs passed to delete, in call order, for the failure test to compare.
         */
        final List<Uri> deleted = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        /**
         * Answers every insert with the URI plus "/1", the same row URI the failure test builds.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
        @Override public int delete(Uri u, String s, String[] a) { deleted.add(u); return 1; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aFailedWriteCallsBackFalseAndDeletesTheRow() {
        // "media" is the MediaStore authority, so resolver calls on image URIs reach this
        // provider.
        MediaRows rows = Robolectric.buildContentProvider(MediaRows.class).create("media").get();
        Uri row = Uri.withAppendedPath(EXTERNAL_CONTENT_URI, "1");
        // First case: writes succeed but close fails, so a failure at close must also count.
        resolver.registerOutputStream(row, new OutputStream() {
            @Override public void write(int b) {}
            @Override public void close() throws IOException { throw new IOException("disk full"); }
        });
        new Bridge().saveImageToGallery(png(), "Camera", "OnSaved");
        // Second case: the very first write fails.
        resolver.registerOutputStream(row, new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        });
        new Bridge().saveImageToGallery(png(), "Camera", "OnSaved");
        assertEquals("Camera OnSaved false\nCamera OnSaved false", out.toString().trim());
        // Each failure deletes the same row once, so there are two deletes in all.
        assertEquals(List.of(row, row), rows.deleted);
        // A failed write is never published.
        assertTrue(resolver.getUpdateStatements().isEmpty());
    }

    @Test
    public void getAppNameGivesTheLabelOrScreenShot() {
        // The app label, also the folder name in the RELATIVE_PATH checked above.
        assertEquals("Fancy Zoo", new Bridge().getAppName());
        // With labelRes cleared, the expected name becomes the fixed "ScreenShot".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.labelRes = 0;
        assertEquals("ScreenShot", new Bridge().getAppName());
    }
}
