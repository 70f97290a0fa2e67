/*
 * Checks that init loads a skin package and an app icon. beforeInit writes a zip and an image file
 * into the cache dir and sets SKIN_TYPE, APP_ICON_NAME, APP_ICON_TYPE and DEBUG_MODE for the base
 * class's init to read. Tests then inspect SkinManager, the md5 and colours saved in the
 * "netease_uikit_sdk" preferences, and the files unpacked under filesDir/netease_uikit_skin. They
 * also build more SdkUiKit instances and re-run init with broken, missing, misnamed or truncated
 * packages. SkinManager is a single shared instance, so every init changes what the following
 * assertions see.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import netease.permission.sdk.R;
import netease.permission.sdk.dialog.TipDialog;
import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.digest.FileDigest;

/** UNI-UIKIT-INIT: init reads SKIN_TYPE, APP_ICON_NAME/TYPE and DEBUG_MODE; the skin package is copied, checked and unzipped. */
public class UiKitSkinChannelTest extends UiKitChannelTestBase {
    /**
     * The same bytes go into the skin package and into the icon file; the icon test needs them to
     * decode into a Bitmap.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1,
            0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99,
            (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I',
            'E', 'N', 'D', (byte) 0xae, 'B', '`', (byte) 0x82};
    /**
     * The package path becomes SKIN_TYPE, and its md5 is compared with the one saved at init.
     */
    private File skinZip;
    private File icon;

    @Override
    protected void beforeInit() {
        try {
            File dir = new File(activity.getCacheDir(), "game");
            dir.mkdirs();
            // The package lives in the cache dir, separate from the files dir the skin is unpacked
            // into.
            skinZip = new File(dir, "blue.zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(skinZip))) {
                zip.putNextEntry(new ZipEntry("color.txt"));
                // color.txt maps keys to colour strings; td_1 is later read back from preferences
                // and seen as the tip title's text colour.
                zip.write("{\"td_1\":\"#112233\",\"pe_1\":\"#445566\"}".getBytes(StandardCharsets.UTF_8));
                // The entry keeps its folder path, and the unpacked copy must exist at the same
                // relative path inside the skin folder.
                zip.putNextEntry(new ZipEntry("img/portrait/drawable-xxhdpi/netease_uikit_sdk__dialog_tip_background.png"));
                zip.write(PNG);
            }
            icon = new File(dir, "icon.png");
            try (FileOutputStream out = new FileOutputStream(icon)) {
                out.write(PNG);
            }
        } catch (IOException e) {
            // An IO failure here fails the test setup rather than leaving half-written files
            // unnoticed.
            throw new AssertionError(e);
        }
        SdkMgr.getInst().setPropStr("SKIN_TYPE", skinZip.getPath());
        SdkMgr.getInst().setPropStr("APP_ICON_NAME", icon.getPath());
        // APP_ICON_TYPE 1 makes the app icon come from the copied file, as checked below.
        SdkMgr.getInst().setPropInt("APP_ICON_TYPE", 1);
        SdkMgr.getInst().setPropInt("DEBUG_MODE", 1);
    }

    @Test
    public void initLoadsTheSkinAndTheIcon() {
        assertEquals(0, initCode);
        assertTrue(SkinManager.getInstance().isSkinEnabled());
        SharedPreferences prefs = activity.getSharedPreferences("netease_uikit_sdk", Context.MODE_PRIVATE);
        // The saved skin_md5 equals this package's md5, which ties the unpacked state to this
        // exact file.
        assertEquals(FileDigest.computeFileMd5Hex(skinZip), prefs.getString("skin_md5", null));
        assertEquals("#112233", prefs.getString("td_1", null));
        // The unpacked skin sits under filesDir/netease_uikit_skin/ followed by the skin's name.
        String skinFolder = activity.getFilesDir() + "/netease_uikit_skin/" + SkinManager.getInstance().getSkinName();
        assertTrue(new File(skinFolder, "img/portrait/drawable-xxhdpi/netease_uikit_sdk__dialog_tip_background.png").isFile());

        // Icon type 1: the icon copied at init.
        assertTrue(SkinManager.getInstance().getAppIconDrawable(activity) instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) SkinManager.getInstance().getAppIconDrawable(activity)).getBitmap());

        // The skin's colours reach the dialogs.
        uiKit.extendFunc(json("methodId", "showTipDialog", "title", "提示", "content", "内容", "mainString", "确定"));
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        // The colour "#112233" gains full alpha when parsed, so the title reads 0xFF112233.
        assertEquals(0xFF112233, ((TextView) tip.findViewById(R.id.netease_uikit_sdk__dialog_tip_title)).getCurrentTextColor());
    }

    @Test
    public void anUnchangedPackageIsNotUnzippedAgain() {
        String skinFolder = activity.getFilesDir() + "/netease_uikit_skin/" + SkinManager.getInstance().getSkinName();
        File color = new File(skinFolder, "color.txt");
        // Deleting color.txt lets the test tell whether init unpacks again; a new unzip would
        // bring it back.
        assertTrue(color.delete());

        SdkUiKit again = new SdkUiKit(activity);
        again.init(code -> { });
        // The package's md5 still matches the saved one, so the second init skips the unzip and
        // color.txt stays gone, while the skin remains enabled.
        assertFalse(color.exists());
        assertTrue(SkinManager.getInstance().isSkinEnabled());
        again.exit();
    }

    @Test
    public void onlyAZipNamedPackageThatUnzipsTurnsTheSkinOnAtAStart() throws IOException {
        File broken = new File(skinZip.getParentFile(), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // The file is named .zip but holds plain text, so unzipping must fail.
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        SdkMgr.getInst().setPropStr("SKIN_TYPE", broken.getPath());
        SdkUiKit again = new SdkUiKit(activity);
        again.init(code -> { });
        // A failed unzip leaves the skin off.
        assertFalse(SkinManager.getInstance().isSkinEnabled());
        // The next start with the same file: the game makes the channel again.
        new SdkUiKit(activity).init(code -> { });
        assertFalse(SkinManager.getInstance().isSkinEnabled());

        // A path to a file that does not exist also leaves the skin off, even on a channel that
        // had tried a package before.
        SdkMgr.getInst().setPropStr("SKIN_TYPE", new File(skinZip.getParentFile(), "missing.zip").getPath());
        again.init(code -> { });
        assertFalse(SkinManager.getInstance().isSkinEnabled());

        // This is a valid zip archive, but its .rar extension is enough for it to be refused.
        File green = new File(skinZip.getParentFile(), "green.rar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(green))) {
            zip.putNextEntry(new ZipEntry("color.txt"));
            zip.write("{\"td_1\":\"#778899\"}".getBytes(StandardCharsets.UTF_8));
        }
        SdkMgr.getInst().setPropStr("SKIN_TYPE", green.getPath());
        again.init(code -> { });
        assertFalse(SkinManager.getInstance().isSkinEnabled());
        // The same package named .zip is taken.
        File greenZip = new File(skinZip.getParentFile(), "green.zip");
        // Renamed to .zip, the same bytes are accepted, and td_1 in preferences now holds
        // "#778899".
        assertTrue(green.renameTo(greenZip));
        SdkMgr.getInst().setPropStr("SKIN_TYPE", greenZip.getPath());
        again.init(code -> { });
        assertTrue(SkinManager.getInstance().isSkinEnabled());
        assertEquals("#778899", activity.getSharedPreferences("netease_uikit_sdk", Context.MODE_PRIVATE).getString("td_1", null));
        again.exit();
    }

    @Test
    public void aGoodPackageAfterACutOneUnpacksAgain() throws IOException {
        File greenZip = new File(skinZip.getParentFile(), "green.zip");
        byte[] good = skin("#778899", 0);
        // Random bytes barely compress, so the font.ttf entry takes about 20000 bytes; dropping
        // the last 10000 therefore ends the file inside that entry, after color.txt.
        byte[] cut = skin("#abcdef", 20000);
        write(greenZip, good);
        SdkMgr.getInst().setPropStr("SKIN_TYPE", greenZip.getPath());
        SdkUiKit again = new SdkUiKit(activity);
        again.init(code -> { });
        assertTrue(SkinManager.getInstance().isSkinEnabled());

        // The same name, cut inside its second entry: the first is written, then the unzip fails.
        write(greenZip, java.util.Arrays.copyOf(cut, cut.length - 10000));
        again.init(code -> { });
        // The partial unzip turns the skin off even though color.txt was written.
        assertFalse(SkinManager.getInstance().isSkinEnabled());

        write(greenZip, good);
        // A fresh channel given the good bytes again must unpack and enable the skin with the good
        // colour, not trust the folder left by the failed unzip.
        new SdkUiKit(activity).init(code -> { });
        assertTrue(SkinManager.getInstance().isSkinEnabled());
        assertEquals("#778899", activity.getSharedPreferences("netease_uikit_sdk", Context.MODE_PRIVATE).getString("td_1", null));
        again.exit();
    }

    /**
     * With noise 0 the package holds only color.txt; otherwise it adds a font.ttf of noise random
     * bytes. Seed 7 makes every run build identical bytes.
     */
    private static byte[] skin(String colour, int noise) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("color.txt"));
            zip.write(("{\"td_1\":\"" + colour + "\"}").getBytes(StandardCharsets.UTF_8));
            if (noise > 0) {
                byte[] data = new byte[noise];
                new java.util.Random(7).nextBytes(data);
                zip.putNextEntry(new ZipEntry("font.ttf"));
                zip.write(data);
            }
        }
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        // Each write replaces the whole file, so a shorter array leaves no old bytes behind.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
