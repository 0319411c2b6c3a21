/*
 * Copies single files and whole directory trees, and clears a directory's direct entries,
 * reporting each outcome as a boolean instead of throwing. copyFolder walks the source tree,
 * calling copyFile for each regular file and itself for each subdirectory, and stops at the first
 * failure.
 */
package cn.renrevan.hezuapp.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Paths are compared only as strings: equal strings return true without opening anything, and
     * a null orgPath throws NullPointerException. FileOutputStream creates the target or
     * overwrites it.
     */
    public static  boolean copyFile(String orgPath, String newPath) {
        if (!orgPath.equals(newPath)) {
            int readsize = 0;
            InputStream inStream = null;
            OutputStream outStream = null;

            try {
                inStream = new FileInputStream(orgPath);
                outStream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];

                // read returns -1 at end of stream, so the loop copies every chunk of up to 1024
                // bytes, including a short last one.
                while ((readsize = inStream.read(buffer)) > -1) {
                    outStream.write(buffer, 0, readsize);
                }

                // The finally block still runs after this return, and if closing throws, its
                // return false replaces this true.
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Reached only after an open, read or write exception was caught and printed.
            return false;
        }

        return true;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param orgPath 源文件路径
     * @param newPath 目标文件路径
     * @return boolean 文件夹是否复制成功
     */
    public static boolean copyFolder(String orgPath, String newPath) {
        File orgDir = new File(orgPath);
        File newDir = new File(newPath);

        // Equal path strings count as success without checking that the source exists.
        if (!orgPath.equals(newPath)) {
            if (!orgDir.exists()) {
                return false;
            }

            if (!newDir.exists()) {
                newDir.mkdirs();
            }

            // This is checked after mkdirs, whose result is ignored, so a failed mkdirs or a
            // target that is an existing file lands in the false branch.
            if (orgDir.isDirectory() && newDir.isDirectory()) {
                File[] files = orgDir.listFiles();
                if (files == null) {
                    return false;
                }
                // The first failing file or subfolder aborts with false and leaves whatever was
                // already copied in place. Entries that are neither a file nor a directory are
                // skipped.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        if (!copyFile(files[i].getAbsolutePath(),
                                newPath + File.separator + files[i].getName())) {
                            return false;
                        }
                    } else if (files[i].isDirectory()) {
                        if (!copyFolder(files[i].getAbsolutePath(),
                                newPath + File.separator + files[i].getName())) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * 删除指定目录下的所有文件<br>注意：非空的子文件夹不会被删除
     *
     * @param dir 需要清除的文件夹
     * @return boolean 删除是否成功
     */
    public static boolean deleteFilesInDir(File dir) {
        // Returns false for null, for a missing path, or for a path whose listing fails, such as a
        // plain file. Otherwise it returns true even if individual delete calls fail, because
        // their results are ignored.
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
                return true;
            }
        }
        return false;
    }
}
