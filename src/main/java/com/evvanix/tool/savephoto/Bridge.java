/*
 * Saves PNG-encoded image bytes from a Unity game into the shared Pictures collection through
 * MediaStore. It then reports the outcome to a named Unity object as the string "true" or "false".
 * The Unity activity is found by reflection and cached in a field, and both the save and
 * getAppName use it for their Context. The app's label names the Pictures subfolder.
 */
package com.evvanix.tool.savephoto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Bridge {

    /**
     * Cached result of getActivity; it stays null until the reflective lookup succeeds, so a
     * failed lookup is retried on the next call.
     */
    private Activity _unityActivity;

    public int deviceVersion(){
        return Build.VERSION.SDK_INT;
    }
    public boolean isAndroidEleven(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.R;
    }
    /**
     * Writes the image as a pending MediaStore entry, streams the bitmap into it, then publishes
     * it. The Unity callback gets "true" only after that update, and "false" when an IOException
     * occurs, after which the entry is deleted.
     */
    public void saveImageToGallery(byte[] imageData, String targetObjectName, String callBackName){

        Context context = getActivity().getBaseContext();

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        long now = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String fileName = String.format("Screenshot_%s.png",formatter.format(new Date(now)));

        // Contents
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getAppName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // MediaStore dates are in seconds, so milliseconds are divided by 1000; for example now =
        // 5,000 gives 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, now/1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now/1000);
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, (now + DateUtils.DAY_IN_MILLIS) / 1000);
        // IS_PENDING = 1 hides the entry from other apps while its bytes are written, and the
        // one-day expiry lets the system discard it if it is never published.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver cr = context.getContentResolver();
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try {
            try(OutputStream fos = cr.openOutputStream(uri)) {

                // Failed to compress
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("Failed to compress");
                }
            }

            // Clearing first means the update touches only these two columns: pending is turned
            // off and the expiry removed, making the image visible and permanent.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            cr.update(uri, values, null, null);

            callUnity(targetObjectName,callBackName,"true");
        } catch (IOException e) {
            callUnity(targetObjectName,callBackName,"false");
            cr.delete(uri,null);
        }
    }

    private boolean callUnity(String gameObjectName, String func, String message){
        try {
            Class<?> entryClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = entryClass.getMethod("UnitySendMessage",String.class,String.class,String.class);
            // UnitySendMessage is static, so the class object passed as receiver is ignored; any
            // reflection failure yields false instead of an exception.
            method.invoke(entryClass,gameObjectName,func,message);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    private Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field currentActivityField = unityPlayerClass.getDeclaredField("currentActivity");
                _unityActivity = (Activity) currentActivityField.get(unityPlayerClass);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }
    public String getAppName() {
        Context c = getActivity().getBaseContext();
        String appName = "ScreenShot";
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // Reads the application's label resource; if anything throws, for instance when no
            // label resource is set, the default "ScreenShot" is kept.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = c.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }
}
