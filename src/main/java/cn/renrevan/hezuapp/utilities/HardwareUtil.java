/*
 * Wraps device queries and system intents: the active network type, the current process name,
 * ending the process, and starting the gallery picker, camera and crop activities for a result.
 * Each gallery, camera and crop action has an Activity overload and a support Fragment overload
 * that share one private intent builder. Either way, the result reaches the caller's
 * onActivityResult with the given request code.
 */
package cn.renrevan.hezuapp.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 设备相关：网络状态、进程、系统相机/相册/裁剪
 */
public class HardwareUtil {

    private HardwareUtil() {
    }

    /**
     * 设备信息，登录和注册时上传
     */
    public static class MachineInfo {
        public String deviceModel;
        /**
         * Filled from Settings.Secure.ANDROID_ID as read from the content resolver, not generated
         * here.
         */
        public String uuid;
        public String OSVersion;
        public String deviceType;

        public MachineInfo(Context context) {
            deviceModel = Build.MODEL;
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            OSVersion = Build.VERSION.RELEASE;
            // The same fixed value on every device this code runs on.
            deviceType = "android";
        }

        @Override
        public String toString() {
            return "MachineInfo{deviceModel=" + deviceModel + ", uuid=" + uuid
                    + ", OSVersion=" + OSVersion + ", deviceType=" + deviceType + "}";
        }
    }

    /**
     * @return -1 无网络，否则为当前连接的类型(ConnectivityManager.TYPE_*)
     */
    public static int checkNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected also yields -1, since only isConnected
        // counts.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // The ConnectivityManager.TYPE_* constants are zero or more, so they never collide with
        // the -1 returned above.
        return info.getType();
    }

    /**
     * 按pid查找当前进程名，找不到时返回""
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, which is handled below; otherwise the running processes are
        // scanned for the one whose pid matches this process.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * 结束当前进程
     * @param killSafely true 退出虚拟机, false 直接杀掉进程
     */
    public static void killApp(boolean killSafely) {
        // System.exit ends the runtime normally, so shutdown hooks run; the other branch kills the
        // process by its own pid without that step.
        if (killSafely) {
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void openSystemAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(albumIntent(), requestCode);
    }

    public static void openSystemAlbum(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(albumIntent(), requestCode);
    }

    /** 拍照结果写入output */
    public static void openSystemCamera(Activity activity, Uri output, int requestCode) {
        activity.startActivityForResult(cameraIntent(output), requestCode);
    }

    public static void openSystemCamera(Fragment fragment, Uri output, int requestCode) {
        fragment.startActivityForResult(cameraIntent(output), requestCode);
    }

    /** 裁剪src为outputX*outputY的图片并写入dst，src与dst可以相同 */
    public static void startCropPicture(Activity activity, Uri src, Uri dst, int outputX, int outputY, int requestCode) {
        activity.startActivityForResult(cropIntent(src, dst, outputX, outputY), requestCode);
    }

    public static void startCropPicture(Fragment fragment, Uri src, Uri dst, int outputX, int outputY, int requestCode) {
        fragment.startActivityForResult(cropIntent(src, dst, outputX, outputY), requestCode);
    }

    private static Intent albumIntent() {
        // ACTION_PICK over the external images content URI with an image MIME type asks for one
        // picture; the chosen item's URI comes back in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the picture to output, so the caller reads it from
        // there once the result arrives.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    private static Intent cropIntent(Uri src, Uri dst, int outputX, int outputY) {
        // The crop request is a plain action string, answered by whichever activity handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio reuses the output size, so a 300 by 200 request asks for a 3:2 crop box
        // and a 300 by 200 picture.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Setting return-data to false, together with EXTRA_OUTPUT, asks for the cropped picture
        // to be written to dst instead of being carried in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
