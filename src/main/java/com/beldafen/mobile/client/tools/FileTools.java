/*
 * File helpers for deleting a file and for copying a file or input stream to a destination path,
 * creating parent directories first. Failures to open or write are rethrown as unchecked
 * RuntimeException, not returned as false.
 */
package com.beldafen.mobile.client.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类.
 */
public class FileTools {

    /**
     * 删除一个文件。
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false when the file does not exist or cannot be removed; it throws nothing.
        return file.delete();
    }

    /**
     * <p>
     * 复制文件
     * </p>
     *
     * @param sourceFilePath
     *            源文件绝对路径
     * @param destFilePath
     *            目标文件绝对路径
     * @return 拷贝是否成功
     */
    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        // A missing source file throws RuntimeException before the destination is touched.
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(sourceFilePath);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }
        File destFile = new File(destFilePath);
        // Passing append false overwrites any existing destination file.
        return writeFile(destFile, inStream, false);
    }

    /**
     * <p>
     * 文件内容写入目标文件路径
     * </p>
     *
     * @param file
     *            目标文件路径，绝对路径
     * @param stream
     *            输入流
     * @param append
     *            是否以追加模式写入文件。true表示文件末尾追加写入，false表示覆盖性写入文件
     * @return 物理文件写入是否成功
     */
    public static boolean writeFile(File file, InputStream stream, boolean append) {
        OutputStream o = null;
        try {
            // The result of makeDirs is ignored, so a missing parent only shows up as the
            // FileNotFoundException from opening the output stream.
            makeDirs(file.getAbsolutePath());
            o = new FileOutputStream(file, append);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[1024];
            int length = -1;
            while ((length = stream.read(data)) != -1) {
                o.write(data, 0, length);
            }
            o.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            // Both streams are closed only if the output stream was opened. The input stream is
            // closed here too, so callers must not reuse it.
            if (o != null) {
                try {
                    o.close();
                    stream.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        // Reached only on success, so the result is always true; every failure leaves by
        // exception.
        return true;
    }

    /**
     * <p>
     * 创建目录
     * </p>
     *
     * @param filePath
     *            文件绝对路径（包括文件名）
     * @return 目录是否已存在或创建成功
     */
    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (isNullOrEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        // Succeeds when the directory already exists; otherwise mkdirs creates every missing
        // parent.
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    /**
     * <p>
     * 返回路径中不包含文件名的目录路径
     * </p>
     *
     * @param filePath
     *            文件路径
     * @return 路径中不包含文件名的目录路径
     */
    public static String getFolderName(String filePath) {
        if (isNullOrEmpty(filePath)) {
            return filePath;
        }
        int filePosi = filePath.lastIndexOf(File.separator);
        // Example: "/data/lib/x.so" gives "/data/lib", while "x.so" gives "", which makes makeDirs
        // return false.
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
    }

    private static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
