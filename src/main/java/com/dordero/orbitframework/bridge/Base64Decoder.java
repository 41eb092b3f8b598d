package com.dordero.orbitframework.bridge;

import android.util.Base64;

import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.SentryTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Base64Decoder {

    private String mBase64Data;

    public Base64Decoder(String base64) {
        // For "data:image/png;base64,AAAA" the check passes and the comma is at index 21, so only
        // "AAAA" is kept; text without the prefix is stored unchanged.
        if (isBase64Image(base64)) {
            mBase64Data = getBase64Data(base64);
        } else {
            mBase64Data = base64;
        }
    }

    private String getBase64Data(String data) {
        if (isBase64Image(data)) {
            int pos = data.indexOf(',');
            if (pos != -1) {
                data = data.substring(pos + 1);
            } else {
                // Data that passes isBase64Image but has no comma leaves the stored payload null.
                data = null;
            }
        }
        return data;
    }

    public static boolean isBase64Image(String data) {
        // Only the leading "data" and the substring "base64" anywhere are tested; the comma and
        // media type are not. A null argument throws NullPointerException from startsWith.
        return data.startsWith("data") && data.contains("base64");
    }

    private void decoderBase64File(String filePath) throws Exception {
        byte[] buffer = Base64.decode(mBase64Data, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(filePath);
        out.write(buffer);
        out.close();
    }

    public String decode(File targetFile) throws Exception {
        if (!targetFile.exists()) {
            // Base64.decode throws IllegalArgumentException on malformed input before the output
            // stream is opened, so no file is created in that case.
            byte[] buffer = Base64.decode(mBase64Data, Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                out.write(buffer);
                out.flush();
            } catch (IOException e) {
                // A partly written file would be taken as decoded by the next call.
                targetFile.delete();
                throw e;
            } finally {
                out.close();
            }
        }

        return targetFile.getAbsolutePath();
    }

    public String decode() throws Exception {
        String id = getID();
        File targetFile = Downloader.getInstance().getTargetFile(id);

        // An existing file is reused as is: the name comes from the payload's digest, so the same
        // data was already written there.
        if (!targetFile.exists()) {
            byte[] buffer = Base64.decode(mBase64Data, Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                out.write(buffer);
            } catch (IOException e) {
                targetFile.delete();
                throw e;
            } finally {
                out.close();
            }
        }

        return "file://" + targetFile.getAbsolutePath();
    }

    // MD5 hex digest of the base64 data, or null on failure
    private String getID() {
        String checkSum = null;
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");

            byte[] array = md.digest(mBase64Data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte anArray : array) {
                // Each byte needs two hex digits, so a leading "0" is added. For example, 0x0A
                // gives 10, which is below 0x10, so the result is "0a"; without the padding
                // toHexString gives "a" and the 32-character digest length would vary.
                if ((anArray & 0xff) < 0x10)
                    sb.append("0");

                sb.append(Integer.toHexString(anArray & 0xff));
            }

            checkSum = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException exception) {
            exception.printStackTrace();
            SentryTool.uploadErrorMessage(exception);
        }

        return checkSum;
    }

}
