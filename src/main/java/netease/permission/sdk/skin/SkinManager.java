/*
 * Applies a skin package and an optional custom app icon to the permission SDK's dialogs.
 * loadSkinPackage copies the named zip into an app-private folder. It unzips the package under
 * skinDirPath only when its md5 differs from the one kept through SPUtils. The decompress listener
 * then loads the package's color config and font via applySkinResources. The setters and getters
 * below take each background from the unzipped files by screen orientation while the skin is on,
 * else from built-in drawables, and read text colors through SPUtils with resource defaults. The
 * single instance holds the context, skin name and flags that all these calls share, so a load
 * call must come first.
 */
package netease.permission.sdk.skin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import netease.permission.sdk.R;
import netease.permission.sdk.dialog.GradientProgress;
import netease.permission.sdk.dialog.callback.FinishDecompressListener;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.utils.ColorConfigParser;
import netease.permission.sdk.utils.ColorSettings;
import netease.permission.sdk.utils.LogUtils;
import netease.permission.sdk.utils.SPUtils;
import netease.permission.sdk.utils.SkinPathStore;
import netease.permission.sdk.utils.ZipUtils;
import netease.permission.sdk.utils.digest.FileDigest;

/**
 * 皮肤管理类
 * 
 */
public class SkinManager {

	/**
	 * Created when the class loads, so every caller of getInstance shares the fields below.
	 */
	private static SkinManager instance = new SkinManager();
	/**
	 * Font loaded from the skin package by applySkinResources. It is null when the package has no
	 * usable font file, and then applyTypeface does nothing.
	 */
	public Typeface typeface = null;
	/**
	 * Set only by initAppIcon or loadSkinPackage, and only when they get a non-empty name.
	 * applySkinResources, updateSkinMd5AndPath and loadSkinPath read it, so one of those calls
	 * must have run first.
	 */
	private Context context;
	/**
	 * Name given to loadSkinPackage, cut before ".zip" once the copy succeeds, e.g. "blue.zip"
	 * becomes "blue". getDrawable2 appends it to the skin folder path. It is set to null when an
	 * empty name is given.
	 */
	private String skinName = "";
	private String iconPicName = "";

	// 是否主题开启关闭
	private boolean skinEnabled = false;

	// 是否icon开启关闭
	private boolean iconEnabled = false;

	/**
	 * Picks the source in getAppIconDrawable: 0 the installed app icon, 1 the copied icon file
	 * with fallbacks, 2 the built-in default. Any other value makes it return null.
	 */
	private int iconType = 0;

	/**
	 * Root the packages unzip under (files dir plus the skin_dir string), each package in a
	 * subfolder named by skinName. updateSkinMd5AndPath stores it as the current skin path.
	 */
	private static String skinDirPath = null;

	private static String iconDirPath = "";

	private SkinManager() {
	}

	public static SkinManager getInstance() {
		return instance;
	}

	public boolean isSkinEnabled() {
		return skinEnabled;
	}

	/**
	 * Registered with ListenerUtils in loadSkinPackage before any decompress result is reported.
	 * On success it loads the skin's colors and font, then releases itself and signals that
	 * resources are parsed. On failure it only turns the skin off, so getDrawable2 falls back to
	 * built-in drawables and the tip, rationale and progress color setters return early.
	 */
	private FinishDecompressListener decompressListener = new FinishDecompressListener() {
		@Override
		public void finish(boolean isSuccess, String skinName) {
			if (isSuccess) {
				applySkinResources(skinName);
				ListenerUtils.getInstance().releaseFinishDecompressListener();
				ListenerUtils.getInstance().finishParseResource();
			} else {
				skinEnabled = false;
			}
		}
	};

	/**
	 * Copies the named icon picture into the files dir, where getAppIconDrawableFromFile later
	 * decodes it from the same path. An empty name clears iconPicName, turns the icon off and
	 * leaves the context unchanged. A failed copy is only logged and leaves iconEnabled true.
	 */
	public void initAppIcon(Context skinContext, String iconPicName) {
		if (skinContext == null) {
			return;
		}
		if (!TextUtils.isEmpty(iconPicName)) {
			this.iconPicName = iconPicName;
			iconEnabled = true;
			LogUtils.log("Skin: iconPicName:" + iconPicName);
		} else {
			this.iconPicName = null;
			iconEnabled = false;
			LogUtils.log("Skin: iconPicName == null ");
		}
		if (!iconEnabled) {
			return;
		}
		this.context = skinContext;

		iconDirPath = context.getFilesDir() + context.getResources().getString(R.string.netease_permission_sdk__icon_dir);

		try {
			File file = new File(this.iconPicName);
			// The File is appended through its toString, which gives the path as given: "icon.png"
			// becomes filesDir + "/icon.png", the same path getAppIconDrawableFromFile builds.
			String destIconFilePath = context.getFilesDir() + File.separator + file;
			LogUtils.log("Skin: initAppIcon destIconFilePath:" + destIconFilePath);
			ZipUtils.copyFile(context, destIconFilePath, this.iconPicName);
		} catch (Exception e) {
			LogUtils.log("Skin: initAppIcon error:" + e);
			e.printStackTrace();
		}
	}

	/**
	 * 加载皮肤包并初始化皮肤资源
	 * 
	 */
	public void loadSkinPackage(Context skinContext, String skinName) {
		if (skinContext == null) {
			return;
		}

		// An empty name turns the skin off and returns before anything is copied, and no
		// decompress result is reported for it.
		if (!TextUtils.isEmpty(skinName)) {
			this.skinName = skinName;
			skinEnabled = true;
		} else {
			this.skinName = null;
			skinEnabled = false;
		}
		if (!skinEnabled) {
			return;
		}
		this.context = skinContext;

		skinDirPath = context.getFilesDir() + context.getResources().getString(R.string.netease_permission_sdk__skin_dir);
		// The listener must be in place before the copy, since the no-unzip branch and the catch
		// below both report through ListenerUtils during this call.
		ListenerUtils.getInstance().setFinishDecompressListener(decompressListener);
		try {
			File file = new File(this.skinName);
			// The zip is copied into the private folder from getDir, not into skinDirPath, which
			// only receives the unzipped files. The md5 is taken from this copy.
			String destSkinFilePath = context.getDir(context.getString(R.string.netease_permission_sdk__skin), 0).getPath() + File.separator + file;
			ZipUtils.copyFile(context, destSkinFilePath, this.skinName);

			// Keeps the part before the first ".zip" match, e.g. "blue.zip" gives "blue". This
			// short name is the unzip subfolder and the name reported to the listener.
			this.skinName = this.skinName.split(".zip")[0];

			// md5 变化时才需要重新解压
			boolean isNeedUnZip = updateSkinMd5AndPath(destSkinFilePath);

			if (isNeedUnZip) {
				// Unzips into skinDirPath + skinName + separator, replacing files of an older
				// package with the same name. Unlike the else branch, this method itself makes no
				// finishDeCompress report here.
				ZipUtils.unzip(destSkinFilePath, skinDirPath + this.skinName + File.separator, this.skinName, true);
				// The md5 is kept only once the package has unzipped, so a package that failed is tried again.
				SPUtils.putString(context, context.getString(R.string.netease_uikit_sdk__skin_md5), FileDigest.computeFileMd5Hex(new File(destSkinFilePath)));
			} else {
				// 无需解压，直接回调
				ListenerUtils.getInstance().finishDeCompress(true, this.skinName);
			}

		} catch (Exception e) {
			// Copy, hash and unzip failures all end here. If copyFile threw, the name reported
			// still carries its ".zip" suffix. The kept md5 is forgotten, since a failed unzip may
			// already have written into the folder, so the next good package unzips again.
			SPUtils.putString(context, context.getString(R.string.netease_uikit_sdk__skin_md5), "");
			ListenerUtils.getInstance().finishDeCompress(false, this.skinName);
			e.printStackTrace();
		}
	}

	/**
	 * Passes skinDirPath and the skin's color file name (skinName plus the skin_color_txt string)
	 * to ColorConfigParser, then hands the result to ColorSettings. Between the two it loads the
	 * font: for skin "blue" the path is skinDirPath + "blue" + the skin_font string. A missing or
	 * unreadable font sets typeface to null instead of failing, so the colors are still applied.
	 */
	public void applySkinResources(String skinName) {
		String colorTxtPath = skinName + context.getResources().getString(R.string.netease_permission_sdk__skin_color_txt);
		String colorJsonData = ColorConfigParser.read(context, skinDirPath, colorTxtPath);

		try {
			getInstance().typeface = Typeface.createFromFile(skinDirPath + skinName + context.getResources().getString(R.string.netease_permission_sdk__skin_font));
		} catch (Exception e) {
			getInstance().typeface = null;
		}

		ColorSettings.apply(context, colorJsonData);

	}

	/**
	 * Walks the view tree depth first and sets the skin font on every TextView, Buttons included
	 * as a subclass. Any other view that is not a ViewGroup is skipped. Nothing happens when the
	 * skin is off or no font was loaded.
	 */
	public void applyTypeface(View view) {
		if (!skinEnabled) {
			return;
		}
		if (view != null && typeface != null) {
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				text.setTypeface(typeface);
			} else if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;

				for (int i = 0; i < group.getChildCount(); i++) {
					applyTypeface(group.getChildAt(i));
				}
			}
		}
	}

	/**
	 * The base path is files dir + skin_dir string + current skin name, the same folder
	 * loadSkinPackage unzipped into. The landscape or portrait file name string is appended by the
	 * current orientation, e.g. skin "blue" in portrait reads that base + "blue" + the portrait
	 * string. If decodeFile fails it returns null, and the BitmapDrawable then holds no bitmap and
	 * draws nothing. With the skin off the built-in resource is returned instead.
	 */
	public static Drawable getDrawable2(Context context, int landscapeBackground, int portraitBackground, int resources) {
		Drawable drawable = null;
		if (getInstance().isSkinEnabled()) {
			String path = context.getFilesDir() + context.getResources().getString(R.string.netease_permission_sdk__skin_dir) + getInstance().getSkinName();

			Bitmap bitmap = null;

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				path = path + context.getString(landscapeBackground);
			} else {
				path = path + context.getString(portraitBackground);
			}
			bitmap = BitmapFactory.decodeFile(path);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} else {
			drawable = context.getResources().getDrawable(resources);
		}

		return drawable;
	}

	public void setProgressBarUnder(Context context, ImageView underImageOriginal, ImageView underImageOriginalFull, ImageView underImageOriginalForPermission) {
		// Only underImageOriginal is given the progressbar_under image.
		setViewBackground(underImageOriginal,
		    getDrawable2(context, R.string.netease_uikit_sdk__landscape_progressbar_under, R.string.netease_uikit_sdk__portrait_progressbar_under, R.drawable.netease_uikit_sdk__progressbar_under));
	}

	public void setProgressFullscreenMask(Context context, LinearLayout fullscreenMask) {
		// Full-screen mask behind the progress popup, chosen by getDrawable2 like every skin
		// image.
		fullscreenMask.setBackgroundDrawable(getDrawable2(context, R.string.netease_uikit_sdk__landscape_progressbar_fullscreen_mask,
		    R.string.netease_uikit_sdk__portrait_progressbar_fullscreen_mask, R.drawable.netease_uikit_sdk__progressbar_fullscreen_mask));
	}

	public void setPopupBackground(Context context, ViewGroup popupContainer) {
		Drawable drawable = getDrawable2(context, R.string.netease_uikit_sdk__landscape_progressbar_popup_bg, R.string.netease_uikit_sdk__portrait_progressbar_popup_bg,
		    R.drawable.netease_uikit_sdk__progressbar_popup_bg);
		popupContainer.setBackgroundDrawable(drawable);
	}

	public void setPermissionLineBackground(Context context, View view) {
		Drawable drawable = getDrawable2(context, R.string.netease_uikit_sdk__landscape_permission_line, R.string.netease_uikit_sdk__portrait_permission_line, R.drawable.netease_uikit_sdk__permission_line);
		setViewBackground(view, drawable);
	}

	public void setPermissionButton01Background(Context context, TextView view) {
		StateListDrawable background = new StateListDrawable();
		StateListDrawable drawable = new StateListDrawable();
		Drawable psImgUp = getDrawable2(context, R.string.netease_uikit_sdk__landscape_permission_btn_01_normal, R.string.netease_uikit_sdk__portrait_permission_btn_01_normal, R.drawable.netease_uikit_sdk__permission_btn_01_normal);
		Drawable psImgDown = getDrawable2(context, R.string.netease_uikit_sdk__landscape_permission_btn_01_pressed, R.string.netease_uikit_sdk__portrait_permission_btn_01_pressed, R.drawable.netease_uikit_sdk__permission_btn_01_pressed);

		// Pressed is added before enabled because StateListDrawable uses the first entry whose
		// states all match, and a pressed button is also enabled. In the other order the pressed
		// image would never show.
		drawable.addState(new int[] {
		    android.R.attr.state_pressed
		}, psImgDown);

		drawable.addState(new int[] {
		    android.R.attr.state_enabled
		}, psImgUp);

		background = drawable;
		view.setBackgroundDrawable(background);

	}

	public void setPermissionButton02Background(Context context, TextView view) {
		StateListDrawable background = new StateListDrawable();
		StateListDrawable drawable = new StateListDrawable();
		Drawable psImgUp = getDrawable2(context, R.string.netease_uikit_sdk__landscape_permission_btn_02_normal, R.string.netease_uikit_sdk__portrait_permission_btn_02_normal, R.drawable.netease_uikit_sdk__permission_btn_02_normal);
		Drawable psImgDown = getDrawable2(context, R.string.netease_uikit_sdk__landscape_permission_btn_02_pressed, R.string.netease_uikit_sdk__portrait_permission_btn_02_pressed, R.drawable.netease_uikit_sdk__permission_btn_02_pressed);

		// Same pressed-before-enabled order as button 01, using the btn_02 images.
		drawable.addState(new int[] {
		    android.R.attr.state_pressed
		}, psImgDown);

		drawable.addState(new int[] {
		    android.R.attr.state_enabled
		}, psImgUp);

		background = drawable;
		view.setBackgroundDrawable(background);
	}

	public void setDialogTipBackground(Context context, ViewGroup dialogTip) {
		Drawable drawable = getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_background, R.string.netease_uikit_sdk__portrait_dialog_tip_background, R.drawable.netease_uikit_sdk__dialog_tip_background);
		dialogTip.setBackgroundDrawable(drawable);
	}

	public void setDialogTipButtonBackgrounds(Context context, ImageButton checkbox, Button confirmButton, Button cancelButton) {
		Drawable choice = getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_not_choice, R.string.netease_uikit_sdk__portrait_dialog_tip_not_choice, R.drawable.netease_uikit_sdk__dialog_tip_not_choice);
		Drawable mainBg = getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_main_button_background, R.string.netease_uikit_sdk__portrait_dialog_tip_main_button_background, R.drawable.netease_uikit_sdk__dialog_tip_main_button_background);
		Drawable secondBg = getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_secondary_button_background, R.string.netease_uikit_sdk__portrait_dialog_tip_secondary_button_background,
		    R.drawable.netease_uikit_sdk__dialog_tip_secondary_button_background);
		// The checkbox starts with the not-choice image; getTipChoiceDrawable returns the chosen
		// one.
		checkbox.setBackgroundDrawable(choice);
		confirmButton.setBackgroundDrawable(mainBg);
		cancelButton.setBackgroundDrawable(secondBg);
	}

	/**
	 * 权限申请PopupBg
	 */
	public void setPermissionPopupBackground(Context context, ImageView dialogPopup) {
		Drawable ps_gif = getDrawable2(context, R.string.netease_uikit_sdk__landscape_permission_popup_bg, R.string.netease_uikit_sdk__portrait_permission_popup_bg, R.drawable.netease_uikit_sdk__permission_popup_bg);
		RequestOptions options = new RequestOptions().fitCenter();
		// Glide loads the drawable with fitCenter, so the image is scaled to fit inside the
		// ImageView while keeping its aspect ratio.
		Glide.with(context).load(ps_gif).apply(options).into(dialogPopup);
	}

	private void setViewBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	private void setImageViewDrawable(ImageView view, Drawable drawable) {
		view.setImageDrawable(drawable);
	}

	/**
	 * Applies pe_1, pe_2 and pe_3 to the cancel, ok and action texts. Each value falls back to its
	 * resource default when SPUtils has none. Unlike the tip, rationale and progress setters, this
	 * one runs whether or not the skin is on. Color.parseColor throws on a malformed value: views
	 * already set keep their new color and later ones stay as they were.
	 */
	public void setPermissionTextColors(Context context, TextView cancelTv, TextView okTv, TextView actionTv) {
		String pe1Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_1), context.getString(R.string.netease_uikit_sdk__pe_1));
		String pe2Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_2), context.getString(R.string.netease_uikit_sdk__pe_2));
		String pe3Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_3), context.getString(R.string.netease_uikit_sdk__pe_3));
		SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_4), context.getString(R.string.netease_uikit_sdk__pe_4));
		try {
			cancelTv.setTextColor(Color.parseColor(pe1Color));
			okTv.setTextColor(Color.parseColor(pe2Color));
			actionTv.setTextColor(Color.parseColor(pe3Color));
		} catch (Exception e) {
			LogUtils.log("Skin: checkPermissionTextColor失败");
		}
	}

	/**
	 * The progress dialogs' four texts: the first three as above, the fourth in pe4.
	 */
	public void setPermissionTextColors(Context context, TextView cancelTv, TextView okTv, TextView actionTv, TextView extraTv) {
		// Delegates first so the first three views follow the same rules. A bad pe_4 value only
		// leaves extraTv unchanged.
		setPermissionTextColors(context, cancelTv, okTv, actionTv);
		String pe4Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_4), context.getString(R.string.netease_uikit_sdk__pe_4));
		try {
			extraTv.setTextColor(Color.parseColor(pe4Color));
		} catch (Exception e) {
			LogUtils.log("Skin: checkPermissionTextColor失败");
		}
	}

	public void setPermissionAccentTextColors(Context context, TextView cancelTv, TextView okTv) {
		String pe3Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_3), context.getString(R.string.netease_uikit_sdk__pe_3));
		String pe4Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pe_4), context.getString(R.string.netease_uikit_sdk__pe_4));
		try {
			// cancelTv takes pe_4 and okTv takes pe_3. A bad pe_4 leaves both unchanged, since
			// cancelTv is set first.
			cancelTv.setTextColor(Color.parseColor(pe4Color));
			okTv.setTextColor(Color.parseColor(pe3Color));
		} catch (Exception e) {
			LogUtils.log("Skin: checkPermissionTextColor失败");
		}
	}

	public void setTipDialogTextColors(Context context, TextView contentTitleTv, TextView contentTv, TextView option, Button confirmButton, Button cancelButton) {
		// With the skin off it returns at once, leaving the layout's colors. Otherwise td_1 to
		// td_5 are applied in argument order, and a bad value stops at that view, leaving it and
		// the later ones unchanged.
		if (!skinEnabled)
			return;
		String td1Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_td_1), context.getString(R.string.netease_uikit_sdk__td_1));
		String td2Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_td_2), context.getString(R.string.netease_uikit_sdk__td_2));
		String td3Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_td_3), context.getString(R.string.netease_uikit_sdk__td_3));
		String td4Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_td_4), context.getString(R.string.netease_uikit_sdk__td_4));
		String td5Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_td_5), context.getString(R.string.netease_uikit_sdk__td_5));
		try {
			contentTitleTv.setTextColor(Color.parseColor(td1Color));
			contentTv.setTextColor(Color.parseColor(td2Color));
			option.setTextColor(Color.parseColor(td3Color));
			confirmButton.setTextColor(Color.parseColor(td4Color));
			cancelButton.setTextColor(Color.parseColor(td5Color));
		} catch (Exception e) {
			LogUtils.log("Skin: checkSkinTipDialogTextView失败");
		}
	}

	public void setRationaleTextColors(Context context, TextView title, TextView desc0, TextView desc1, TextView desc2) {
		// Returns with the skin off like the tip dialog setter. Otherwise the pr colors go to the
		// title and then the descriptions in order.
		if (!skinEnabled)
			return;
		String pr1Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pr_1), context.getString(R.string.netease_uikit_sdk__pr_1));
		String pr2Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pr_2), context.getString(R.string.netease_uikit_sdk__pr_2));
		String pr3Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pr_3), context.getString(R.string.netease_uikit_sdk__pr_3));
		String pr4Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_pr_3), context.getString(R.string.netease_uikit_sdk__pr_3));
		try {
			title.setTextColor(Color.parseColor(pr1Color));
			desc0.setTextColor(Color.parseColor(pr2Color));
			desc1.setTextColor(Color.parseColor(pr3Color));
			desc2.setTextColor(Color.parseColor(pr4Color));
		} catch (Exception e) {
			LogUtils.log("Skin: checkSkinTextColor失败");
		}
	}

	public void setFullProgressColors(Context context, TextView overTv, TextView progressTv, GradientProgress progressBar) {

		if (!skinEnabled)
			return;
		String fp1Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_fp_1), context.getString(R.string.netease_uikit_sdk__fp_1));
		String fp2Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_fp_2), context.getString(R.string.netease_uikit_sdk__fp_2));
		String fp3Color = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__text_fp_3), context.getString(R.string.netease_uikit_sdk__fp_3));
		try {
			overTv.setTextColor(Color.parseColor(fp1Color));
			progressTv.setTextColor(Color.parseColor(fp1Color));
			// Each color is expected as "#RRGGBB": substring(1) drops the '#' and a two-digit
			// alpha is put in front. For example fp_2 "#12AB34" gives "#3312AB34" (alpha 0x33,
			// about 20%) and "#ff12AB34" (opaque), and fp_3 gets alpha 0x66, about 40%. An
			// "#AARRGGBB" value would give ten hex digits, so parseColor throws and the bar keeps
			// its colors; the two texts are already set by then.
			progressBar.setColors(Color.parseColor("#33" + fp2Color.substring(1)), Color.parseColor("#ff" + fp2Color.substring(1)), Color.parseColor("#66" + fp3Color.substring(1)));
		} catch (Exception e) {
			LogUtils.log("Skin: checkSkinFullProgress失败");
		}

	}

	public Drawable getTipChoiceDrawable(Context context) {
		// The two tip choice getters give the chosen and not-chosen checkbox images, by
		// orientation when the skin is on.
		return getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_choice, R.string.netease_uikit_sdk__portrait_dialog_tip_choice, R.drawable.netease_uikit_sdk__dialog_tip_choice);
	}

	public Drawable getTipNotChoiceDrawable(Context context) {
		return getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_not_choice, R.string.netease_uikit_sdk__portrait_dialog_tip_not_choice, R.drawable.netease_uikit_sdk__dialog_tip_not_choice);
	}

	/**
	 * 获取应用图标
	 */
	public Drawable getAppIconDrawableFromFile(Context context) {
		Drawable drawable = null;
		// Same path initAppIcon copied to. With no icon name set the path ends in "null", decoding
		// fails and null is returned.
		String path = context.getFilesDir() + File.separator + getInstance().getIconPicName();
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	public Drawable getAppIconDrawable(Context context) {
		Drawable appIconDrawable = null;
		switch (iconType) {
		case 0:
			try {
				// Any failure is only printed, so this case can return null.
				appIconDrawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			Drawable appIconForFile = SkinManager.getInstance().getAppIconDrawableFromFile(context);
			if (appIconForFile != null) {
				appIconDrawable = appIconForFile;
			} else {
				// Used when the copied icon cannot be decoded: the installed app icon first, then
				// the built-in default if that is null.
				appIconDrawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
				if (null == appIconDrawable) {
					appIconDrawable = context.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_ic_img_default);
				}
			}
			break;
		case 2:
			appIconDrawable = context.getResources().getDrawable(R.drawable.netease_uikit_sdk__progressbar_ic_img_default);
			break;
		default:
			break;
		}

		return appIconDrawable;
	}

	// 皮肤包md5有变化时，保存皮肤路径，返回是否需要解压
	private boolean updateSkinMd5AndPath(String filePath) {
		// 旧的皮肤md5
		String skinMd5 = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__skin_md5), "");

		File file = new File(filePath);

		// True when the package's digest differs from the kept one, as for a first load or a new
		// package. The md5 itself is written by loadSkinPackage only after a good unzip, not here.
		boolean isUnzip = !skinMd5.equals(FileDigest.computeFileMd5Hex(file));

		if (isUnzip) {
			// Runs before the new path is stored, so the previous skin path is still readable
			// through SPUtils and can be handed to SkinPathStore.
			loadSkinPath();
			SPUtils.putString(context, context.getString(R.string.netease_uikit_sdk__skin_path), skinDirPath);
		}

		return isUnzip;
	}

	public void setIconType(int iconType) {
		// Not range checked; values outside 0..2 make getAppIconDrawable return null.
		this.iconType = iconType;
	}

	public String getSkinName() {
		return skinName;
	}

	public String getIconPicName() {
		return iconPicName;
	}

	// 处理sp里保存的旧皮肤路径
	private void loadSkinPath() {
		// Reads the path stored by an earlier updateSkinMd5AndPath and passes it to SkinPathStore
		// only when one exists.
		String skinPath = SPUtils.getString(context, context.getString(R.string.netease_uikit_sdk__skin_path), "");

		if (!TextUtils.isEmpty(skinPath)) {
			SkinPathStore.store(skinPath);
		}
	}

	public Drawable getMainButtonDrawable(Context context) {
		// Normal and pressed images of the tip dialog's main and secondary buttons, each picked by
		// getDrawable2 from the skin by orientation or from built-in drawables.
		return getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_main_button_background,
		    R.string.netease_uikit_sdk__portrait_dialog_tip_main_button_background, R.drawable.netease_uikit_sdk__dialog_tip_main_button_background);
	}

	public Drawable getMainButtonPressDrawable(Context context) {
		return getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_main_button_background_press,
		    R.string.netease_uikit_sdk__portrait_dialog_tip_main_button_background_press, R.drawable.netease_uikit_sdk__dialog_tip_main_button_background_press);
	}

	public Drawable getSecondaryButtonDrawable(Context context) {
		return getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_secondary_button_background,
		    R.string.netease_uikit_sdk__portrait_dialog_tip_secondary_button_background, R.drawable.netease_uikit_sdk__dialog_tip_secondary_button_background);
	}

	public Drawable getSecondaryButtonPressDrawable(Context context) {
		return getDrawable2(context, R.string.netease_uikit_sdk__landscape_dialog_tip_secondary_button_background_press,
		    R.string.netease_uikit_sdk__portrait_dialog_tip_secondary_button_background_press, R.drawable.netease_uikit_sdk__dialog_tip_secondary_button_background_press);
	}

}
