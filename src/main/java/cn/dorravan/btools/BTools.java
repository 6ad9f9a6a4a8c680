/*
 * Asks the Android media scanner to index one file path, using Unity's current activity.
 */
package cn.dorravan.btools;

import android.media.MediaScannerConnection;

import com.unity3d.player.UnityPlayer;

public class BTools
{
    public static void scanPhotos(String path){
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{path},null,null);
    }
}
