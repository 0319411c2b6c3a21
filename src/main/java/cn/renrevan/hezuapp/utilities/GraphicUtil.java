/*
 * Handles photo files on disk: saving a Bitmap as JPEG, recompressing an existing image at a given
 * quality, and fixing camera orientation. getImageDegree reads the EXIF rotation of a captured
 * photo, and rotatedImage applies a rotation and overwrites the file through saveBitmap at full
 * quality. Each method decodes, writes and releases its own bitmaps, except saveBitmap, which
 * leaves the passed bitmap to the caller.
 */
package cn.renrevan.hezuapp.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraphicUtil {

    private GraphicUtil() {
    }

    /**
     * Writes at JPEG quality 100 over any existing file at path. Returns false when the file can't
     * be opened or compress fails. The bitmap is not recycled here.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        boolean rst = false;
        BufferedOutputStream bos = null;

        try {
            File file = new File(path);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            rst = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rst;
    }

    /**
     * 压缩已经存在的图像文件
     *
     * @param orgPath      源文件路径
     * @param picPath      生成图像的路径
     * @param compressSize JPEG压缩质量(0-1)
     * @return boolean 是否压缩成功
     */
    public static boolean compressPicture(final String orgPath, final String picPath,
                                          float compressSize) {
        if (orgPath == null || orgPath.isEmpty() || !(new File(orgPath)).exists()) {
            return false;
        }
        boolean isSuccessful = false;
        // Decodes the whole image at full size. A null result, meaning the file is not a decodable
        // image, skips straight to returning false.
        Bitmap bmp = BitmapFactory.decodeFile(orgPath);
        BufferedOutputStream bos = null;

        if (bmp != null) {
            try {
                File file = new File(picPath);
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // compressSize scales to the 0-100 quality: 0.1f gives 10 and 0.25f gives 25. A
                // value outside 0-1 gives a quality that compress rejects with
                // IllegalArgumentException, which is caught below as a failure.
                isSuccessful = bmp.compress(Bitmap.CompressFormat.JPEG,
                        Math.round(100 * compressSize), bos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The decoded bitmap is always released after writing, whether or not compress
                // succeeded.
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return isSuccessful;
    }

    /**
     * 读取拍摄得到的照片属性, 得到该照片应该旋转的角度
     *
     * @param imagePath 图片所在路径
     * @return int 当前图像需要旋转的角度,如果失败则返回值为-1
     */
    public static int getImageDegree(String imagePath) {
        // Starts at 0, so a normal, missing or unlisted orientation (including the mirrored ones)
        // means no rotation. -1 marks an unreadable file, and passing it on to rotatedImage would
        // turn the image by -1 degrees.
        int degree = 0;
        try {
            ExifInterface oExiInterface = new ExifInterface(imagePath);
            int orientation = oExiInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
            degree = -1;
        }
        return degree;
    }

    /**
     * 将照片按一定角度旋转, 并保存回原路径
     *
     * @param path   原照片的路径
     * @param degree 照片应该旋转的角度
     * @return boolean 旋转后的图像是否保存成功
     */
    public static boolean rotatedImage(String path, int degree) {
        boolean isSuccess = false;
        Bitmap orgBitmap = BitmapFactory.decodeFile(path);
        if (orgBitmap != null) {
            // 旋转图片 动作
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // 创建新的图片
            Bitmap rotatedBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(),
                    orgBitmap.getHeight(), matrix, true);
            // createBitmap can hand back the source bitmap itself when the matrix changes nothing,
            // for example at degree 0. Recycling happens only after saving, and the equals check
            // makes sure that shared bitmap gets a single recycle call.
            if (rotatedBitmap != null) {
                isSuccess = saveBitmap(path, rotatedBitmap);
                if (rotatedBitmap.equals(orgBitmap)) {
                    rotatedBitmap.recycle();
                } else {
                    rotatedBitmap.recycle();
                    orgBitmap.recycle();
                }
            } else {
                orgBitmap.recycle();
            }
        }

        return isSuccess;
    }
}
