/*
 * Computes a file's MD5 as 32 lowercase hex digits and compares it with an expected digest.
 * computeMd5 returns null when MD5 is unavailable or the file cannot be opened, but throws a
 * RuntimeException on a read error; verifyMd5 turns an empty digest, a null file or a null result
 * into false.
 */
package cn.gardario.tts.offline;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String MD5_ALGORITHM = "MD5";

    public static String computeMd5(File file) {
        MessageDigest md5Digest;
        try {
            md5Digest = MessageDigest.getInstance(MD5_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            TTSLog.error("MD5Exception while getting Digest", e);
            return null;
        }

        InputStream fileToDownloadIS;
        try {
            fileToDownloadIS = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            TTSLog.error("MD5Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads in 8 KB chunks until read returns -1 or 0; an empty file gives the MD5 of no
            // bytes.
            while ((read = fileToDownloadIS.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, read);
            }

            byte[] md5sum = md5Digest.digest();
            // Signum 1 reads the digest as non-negative; toString drops leading zeros, so a hash
            // whose first byte is 0x0a prints 31 digits and the format pads one '0' back in front.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            return String.format("%32s", output).replace(' ', '0');

        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fileToDownloadIS.close();
            } catch (IOException e) {
                TTSLog.error("MD5Exception on closing MD5 input stream", e);
            }
        }
    }

    public static boolean verifyMd5(String digest, File file) {
        if (TextUtils.isEmpty(digest) || file == null) {
            TTSLog.error("MD5 String NULL or File NULL");
            return false;
        }

        String calculatedDigest = computeMd5(file);

        if (calculatedDigest == null) {
            TTSLog.error("MD5 calculatedDigest NULL");
            return false;
        }

        TTSLog.info("MD5Calculated digest: " + calculatedDigest);
        TTSLog.info("MD5Provided digest: " + digest);

        // Case is ignored, so an uppercase expected digest still matches.
        return calculatedDigest.equalsIgnoreCase(digest);
    }
}
