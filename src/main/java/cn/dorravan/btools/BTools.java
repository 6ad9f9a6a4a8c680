package cn.dorravan.btools;

import android.app.Activity;
import android.media.MediaScannerConnection;

import com.unity3d.player.UnityPlayer;

public class BTools
{
    /**
     * Index one file with the media scanner so galleries list it; no callback is requested.
     */
    public static void scanPhotos(String path){
        final String[] pathList = {path};
        final Activity activity = UnityPlayer.currentActivity;
        MediaScannerConnection.scanFile(activity, pathList,null,null);
    }
}
