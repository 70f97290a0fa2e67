/*
 * Computes the MD5 digest of a whole file by streaming it through a DigestInputStream, and offers
 * a hex-string form built on the raw bytes. A null file or any exception gives a null result, and
 * the exception is logged.
 */
package netease.permission.sdk.utils.digest;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import netease.permission.sdk.utils.HexUtils;
import netease.permission.sdk.utils.IoUtils;
import netease.permission.sdk.utils.LogUtils;

public final class FileDigest {

    private static final String TAG = "a";

    /**
     * Returns the 16-byte MD5 of the file's content, or null when file is null or opening,
     * algorithm lookup or reading throws.
     */
    public static byte[] computeFileMd5(File file) {
        if (file == null) {
            return null;
        }
        DigestInputStream dis = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[256 * 1024];
            // Reading drives the digest: each read feeds the bytes into md, and the loop ends when
            // read returns -1 at end of file.
            while (dis.read(buffer) > 0) {
                //do nothing
            }
            md = dis.getMessageDigest();
            byte[] result = md.digest();
            return result;
        } catch (Exception e) {
            LogUtils.logException(TAG, e, "getFileMD5");
            return null;
        } finally {
            // Closing the DigestInputStream also closes the FileInputStream it wraps, on success
            // and on failure alike.
            IoUtils.closeQuietly(dis);
        }
    }

    public static String computeFileMd5Hex(File file) {
        return HexUtils.toHex(computeFileMd5(file));
    }
}
