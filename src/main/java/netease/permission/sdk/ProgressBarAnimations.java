/*
 * Builds looping frame-by-frame AnimationDrawables for progress indicators, binds them to an
 * ImageView and starts them. The middle and on variants each take eight frames. When SkinManager
 * reports a skin enabled, the frames are PNG files under the app's files directory; otherwise they
 * are packaged drawables looked up by name. Frame order is reversed when LayoutDirectionUtils
 * reports right-to-left. The round variants use eight fixed drawable resources, and every builder
 * hands its result to applyAnimation, which sets loop mode, installs the drawable and starts it.
 */
package netease.permission.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Locale;

import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LayoutDirectionUtils;

public class ProgressBarAnimations {

    /**
     * Builds the skin file path as the files directory, then the skin-dir string resource, then
     * the current skin name, then an orientation subfolder, and decodes that file. For idx 3 in
     * portrait the tail is
     * /img/portrait/drawable-xxhdpi/progressbar_middle/netease_uikit_sdk__progressbar_middle03.png.
     * BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, so the
     * caller may receive null.
     */
    private static Bitmap loadMiddleFrame(Context context, int idx) {
        // Locale.US keeps the zero-padded number in ASCII digits, so the name matches the file on
        // disk under any default locale. idx is expected to be 1 to 8, giving 01 to 08.
        String imgName = "netease_uikit_sdk__progressbar_middle" + String.format(Locale.US, "%02d", idx);
        int orientation = context.getResources().getConfiguration().orientation;
        String path_pattern = context.getResources().getString(R.string.netease_permission_sdk__skin_dir);
        String img;
        // Any orientation other than landscape, including undefined, falls through to the portrait
        // folder.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            img = String.format("/img/landscape/drawable-xxhdpi/progressbar_middle/%s.png", imgName);
        } else {
            img = String.format("/img/portrait/drawable-xxhdpi/progressbar_middle/%s.png", imgName);
        }
        final String filePath = context.getFilesDir() + path_pattern + SkinManager.getInstance().getSkinName() + img;
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Every frame lasts 100 ms, so one cycle of eight frames takes 800 ms. The returned animation
     * is already running on imageView.
     */
    public static AnimationDrawable createMiddleAnimation(Context context, ImageView imageView){
        AnimationDrawable animation = new AnimationDrawable();
        boolean isSkinEnabled = SkinManager.getInstance().isSkinEnabled();
        if(isSkinEnabled){
            // i is the playback position and idx the source frame. With RTL, position 0 shows
            // frame 8 (idx 7) and position 7 shows frame 1.
            for(int i=0;i<8;i++) {
                int idx;
                // frames run in reverse order for right-to-left layouts
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                // idx is zero-based while the file names are numbered from 01, hence the +1.
                Bitmap bitmap = loadMiddleFrame(context, idx + 1);
                BitmapDrawable duration = new BitmapDrawable(context.getResources(), bitmap);
                animation.addFrame(duration, 100);
            }
        }else{
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                // If the named drawable is not in the package, the lookup falls back to frame 01,
                // so the animation still gets eight frames.
                Drawable duration = loadDrawableByName(context,"netease_uikit_sdk__progressbar_middle"+ String.format(Locale.US, "%02d", idx + 1),R.drawable.netease_uikit_sdk__progressbar_middle01);
                animation.addFrame(duration, 100);
            }
        }
        return applyAnimation(imageView, animation);
    }

    /**
     * durations is indexed by source frame, not playback position, so each duration stays with its
     * image when RTL reverses the order. In RTL the first frame shown is frame 8, which uses
     * durations[7]. The array needs at least eight entries; a shorter one throws
     * ArrayIndexOutOfBoundsException partway through building.
     */
    public static AnimationDrawable createMiddleAnimationWithDurations(Context context, ImageView imageView, int[] durations) {
        AnimationDrawable animation = new AnimationDrawable();
        boolean isSkinEnabled = SkinManager.getInstance().isSkinEnabled();
        if(isSkinEnabled){
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                Bitmap bitmap = loadMiddleFrame(context, idx + 1);
                BitmapDrawable duration = new BitmapDrawable(context.getResources(), bitmap);
                animation.addFrame(duration, durations[idx]);
            }
        }else{
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                Drawable duration = loadDrawableByName(context,"netease_uikit_sdk__progressbar_middle"+ String.format(Locale.US, "%02d", idx + 1),R.drawable.netease_uikit_sdk__progressbar_middle01);
                animation.addFrame(duration, durations[idx]);
            }
        }
        return applyAnimation(imageView, animation);
    }

    /**
     * Sets looping, installs the animation on the view, then starts whatever drawable the view
     * reports back and returns that one. If the view does not report an AnimationDrawable, the
     * original object is started and returned instead, so the caller always receives a started
     * animation.
     */
    private static AnimationDrawable applyAnimation(ImageView imageView, AnimationDrawable animation) {
        animation.setOneShot(false);
        imageView.setImageDrawable(animation);
        final Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            ad.start();
            return ad;
        } else {
            animation.start();
            return animation;
        }
    }
    /**
     * Resolves a drawable by its resource name in the app's own package. getIdentifier returns 0
     * for an unknown name, and getDrawable(0) then throws Resources.NotFoundException, which the
     * catch turns into the default drawable. Because the catch takes Throwable, any other failure
     * in the lookup also yields the default.
     */
    private static Drawable loadDrawableByName(Context context,String drawableName,int defaultDrawableId){
        Drawable drawable;
        try {
            int drawableResId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            drawable = context.getResources().getDrawable(drawableResId);
        }catch (Throwable e){
            drawable=context.getResources().getDrawable(defaultDrawableId);
        }
        return drawable;
    }

    /**
     * Plays the eight round middle frames in fixed order at 100 ms each and ignores skin and
     * layout direction. Unlike the create methods, it returns nothing.
     */
    public static void startRoundMiddleAnimation(ImageView imageView) {
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle01), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle02), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle03), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle04), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle05), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle06), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle07), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_middle08), 100);
        applyAnimation(imageView, animation);
    }

    /**
     * Uses the same path scheme as loadMiddleFrame, but under the progressbar_on folder with
     * progressbar_on file names. For example, idx 5 yields
     * netease_uikit_sdk__progressbar_on05.png.
     */
    private static Bitmap loadOnFrame(Context context, int idx){
        String imgName = "netease_uikit_sdk__progressbar_on" + String.format(Locale.US, "%02d", idx);
        int orientation = context.getResources().getConfiguration().orientation;
        String path_pattern = context.getResources().getString(R.string.netease_permission_sdk__skin_dir);
        String img;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            img = String.format("/img/landscape/drawable-xxhdpi/progressbar_on/%s.png", imgName);
        } else {
            img = String.format("/img/portrait/drawable-xxhdpi/progressbar_on/%s.png", imgName);
        }
        final String filePath = context.getFilesDir() + path_pattern + SkinManager.getInstance().getSkinName() + img;
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Mirrors createMiddleAnimation for the on frames: skin PNGs or packaged drawables, reversed
     * for RTL, 100 ms per frame, and started before it returns.
     */
    public static AnimationDrawable createOnAnimation(Context context, ImageView imageView){
        AnimationDrawable animation = new AnimationDrawable();
        boolean isSkinEnabled = SkinManager.getInstance().isSkinEnabled();
        if(isSkinEnabled){
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                Bitmap bitmap = loadOnFrame(context, idx + 1);
                BitmapDrawable duration = new BitmapDrawable(context.getResources(), bitmap);
                animation.addFrame(duration, 100);
            }
        }else{
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                // An unknown name falls back to the on01 drawable, so eight frames are still
                // added.
                Drawable duration = loadDrawableByName(context,"netease_uikit_sdk__progressbar_on"+ String.format(Locale.US, "%02d", idx + 1),R.drawable.netease_uikit_sdk__progressbar_on01);
                animation.addFrame(duration, 100);
            }
        }
        return applyAnimation(imageView, animation);
    }
    /**
     * Follows the same durations contract as createMiddleAnimationWithDurations: durations[idx]
     * follows the source frame, and at least eight entries are required.
     */
    public static AnimationDrawable createOnAnimationWithDurations(Context context, ImageView imageView, int[] durations) {
        AnimationDrawable animation = new AnimationDrawable();
        boolean isSkinEnabled = SkinManager.getInstance().isSkinEnabled();
        if(isSkinEnabled){
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                Bitmap bitmap = loadOnFrame(context, idx + 1);
                BitmapDrawable duration = new BitmapDrawable(context.getResources(), bitmap);
                animation.addFrame(duration, durations[idx]);
            }
        }else{
            for(int i=0;i<8;i++) {
                int idx;
                if(LayoutDirectionUtils.isRtl(context)) {
                    idx=7-i;
                }else {
                    idx=i;
                }
                Drawable duration = loadDrawableByName(context,"netease_uikit_sdk__progressbar_on"+ String.format(Locale.US, "%02d", idx + 1),R.drawable.netease_uikit_sdk__progressbar_on01);
                animation.addFrame(duration, durations[idx]);
            }
        }
        return applyAnimation(imageView, animation);
    }
    /**
     * The round on counterpart of startRoundMiddleAnimation, with fixed resource order, 100 ms per
     * frame, and no skin or RTL handling.
     */
    public static void startRoundOnAnimation(ImageView imageView){
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on01), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on02), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on03), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on04), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on05), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on06), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on07), 100);
        animation.addFrame(imageView.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_round_on08), 100);
        applyAnimation(imageView, animation);
    }
}
