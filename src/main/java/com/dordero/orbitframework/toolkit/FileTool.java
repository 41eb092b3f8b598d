package com.dordero.orbitframework.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading, moving and saving files.
 */
public class FileTool {

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            return null;
        }
    }

    /**
     * Moves src to dst, replacing dst. True only when dst is complete; a failed copy leaves no dst.
     */
    public static boolean copyFileAndDeleteSource(File src, File dst) {
        if (dst.exists() && !dst.delete()) {
            return false;
        }
        if (src.renameTo(dst)) {
            return true;
        }
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out;
            try {
                out = new FileOutputStream(dst);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
            dst.delete();
            return false;
        }
        src.delete();
        return true;
    }

    /**
     * Saves bitmap into the photo album; returns its content URL, or null when it was not saved.
     */
    public static String saveFile(Context context, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
    }

    /**
     * Writes content into the app's private file fileName (getFileStreamPath(fileName)).
     */
    public static void save(Context context, String fileName, String content) throws IOException {
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
