/*
 * Confirmation dialog with a title, scrollable content, an optional checkbox row and one or two
 * buttons, styled through SkinManager. onCreate inflates the layout and wires the views. Because
 * of that, init(DialogData), which fills the views and enlarges the root view, works only after
 * the dialog has been created or shown. Releasing a button reports allow or refuse through the
 * shared ListenerUtils and then dismisses, while cancel reports dismissTipDialog. onStop releases
 * the registered TipDialogListener, so setCallback is needed again before each showing.
 */
package netease.permission.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import netease.permission.sdk.DialogData;
import netease.permission.sdk.R;
import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.callback.TipDialogListener;
import netease.permission.sdk.skin.SkinManager;

public class TipDialog extends Dialog {
	/**
	 * Starts unchecked and flips on every tap of the box or its label; callers read it through
	 * isCheck.
	 */
	private boolean isCheck = false;
	/**
	 * Governs only the back-key handling below; Dialog's own cancelable flag is set separately in
	 * init.
	 */
	private boolean isCancelable = false;
	
	private LinearLayout rootView;
    
    private TextView titleView;
    private TextView contentView;
    private View divideLineView;
    
    private LinearLayout checkBoxGroup;
    private ImageButton checkBoxButton;
    private TextView checkBoxContentView;
    
    private LinearLayout secondaryGroup;
    private Button secondaryButton;
    private LinearLayout mainGroup;
    private Button mainButton;
    private View placeholderView;

	public TipDialog(Context context) {
		super(context, R.style.tipDialog);
	}
	
	/**
	 * Returns the extra height in pixels to add to the root view. Without checkbox text it is just
	 * the content height. With checkbox text it is content plus two button heights, the divider,
	 * the title text size and the checkbox row. Content is capped at six times its text size: at
	 * 40 px, a measured 300 px becomes 240 px. Adding, say, 100 px of buttons, a 2 px divider, a
	 * 48 px title and a 60 px row gives 450 px.
	 */
	private int getTipDialogHeight(DialogData data) {
		Resources resources = getContext().getResources();
		float content_textSize = resources.getDimensionPixelSize(R.dimen.netease_uikit_sdk__dialog_tip_content_text_size);
		float button_height = resources.getDimensionPixelSize(R.dimen.netease_uikit_sdk__dialog_tip_view_height) * 2;
		float divideLine_height = resources.getDimensionPixelSize(R.dimen.netease_uikit_sdk__dialog_tip_divide_line_height);
		float title_textSize = resources.getDimensionPixelSize(R.dimen.netease_uikit_sdk__dialog_tip_title_text_size);
		float check_box_layout_height = resources.getDimensionPixelSize(R.dimen.netease_uikit_sdk__dialog_tip_check_box_layout_height);
		float content_height = measureTextViewHeight(data.content, (int)content_textSize);
		float max_content_height = content_textSize * 6;
		content_height = (content_height > max_content_height) ? max_content_height : content_height;
		
		float allHeight = 0;
		// Exactly one of these two additions is non-zero, chosen by whether checkbox text is
		// present.
		allHeight += (data.checkBoxString == null || TextUtils.isEmpty(data.checkBoxString)) ? 0 : (button_height + divideLine_height + title_textSize + check_box_layout_height + content_height);
		allHeight += (data.checkBoxString == null || TextUtils.isEmpty(data.checkBoxString)) ? content_height : (0);
		return (int) allHeight;
	}
	
	private void initEvent() {
		this.checkBoxButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateCheckBox();
			}
		});
		
		this.checkBoxContentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateCheckBox();
			}
		});
		
		// Uses touch rather than click: DOWN swaps in the pressed background, and UP restores it
		// and confirms wherever the finger is lifted. Returning true consumes every event, so a
		// click listener would never fire.
		this.mainButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mainButtonPress();
					break;
				case MotionEvent.ACTION_CANCEL:
					mainButtonUp();
					break;
				case MotionEvent.ACTION_UP:
					mainButtonUp();
					// Reported before dismiss, because dismissing leads to onStop, which releases
					// the listener.
					ListenerUtils.getInstance().allowTipDialog();
					dismiss();
					break;
				}
				return true;
			}
			
		});
		
		this.secondaryButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					secondaryButtonPress();
					break;
				case MotionEvent.ACTION_CANCEL:
					secondaryButtonUp();
					break;
				case MotionEvent.ACTION_UP:
					secondaryButtonUp();
					ListenerUtils.getInstance().refuseTipDialog();
					dismiss();
					break;
				}
				return true;
			}
			
		});
	}
	
	private void initView() {
		this.rootView = findViewById(R.id.netease_uikit_sdk__dialog_tip_rootview);
		
		this.titleView = findViewById(R.id.netease_uikit_sdk__dialog_tip_title);
		this.contentView = findViewById(R.id.netease_uikit_sdk__dialog_tip_content);
		this.divideLineView = findViewById(R.id.netease_uikit_sdk__dialog_tip_divide_line);
		
		this.checkBoxGroup = findViewById(R.id.netease_uikit_sdk__dialog_tip_check_box_layout);
		this.checkBoxContentView = findViewById(R.id.netease_uikit_sdk__dialog_tip_check_box_content);
		this.checkBoxButton = findViewById(R.id.netease_uikit_sdk__dialog_tip_check_box_button);
		
		this.secondaryGroup = findViewById(R.id.netease_uikit_sdk__dialog_tip_secondary_button_layout);
		this.secondaryButton = findViewById(R.id.netease_uikit_sdk__dialog_tip_secondary_button);
		this.mainGroup = findViewById(R.id.netease_uikit_sdk__dialog_tip_main_button_layout);
		this.mainButton = findViewById(R.id.netease_uikit_sdk__dialog_tip_main_button);
		this.placeholderView = findViewById(R.id.netease_uikit_sdk__dialog_tip_placeholder_layout);
		
		// Lets content taller than the capped height scroll.
		this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// skins
		SkinManager.getInstance().applyTypeface(this.rootView);
		
		SkinManager.getInstance().setTipDialogTextColors(getContext(),
				this.titleView, this.contentView, this.checkBoxContentView,
				this.mainButton, this.secondaryButton);
		
		SkinManager.getInstance().setDialogTipButtonBackgrounds(getContext(),
				this.checkBoxButton, this.mainButton, this.secondaryButton);

		SkinManager.getInstance().setDialogTipBackground(getContext(), this.rootView);
	}
	
	private void mainButtonPress() {
		Drawable drawable = null;
		// With skins enabled the drawable comes from SkinManager, otherwise from the bundled
		// resource; the other press, release and checkbox helpers follow the same pattern.
		if(SkinManager.getInstance().isSkinEnabled()) {
			drawable = SkinManager.getInstance().getMainButtonPressDrawable(getContext());
		} else {
			drawable = getContext().getResources().getDrawable(R.drawable.netease_uikit_sdk__dialog_tip_main_button_background_press);
		}
		this.mainButton.setBackgroundDrawable(drawable);
	};
	
	private void mainButtonUp() {
		Drawable drawable = null;
		if(SkinManager.getInstance().isSkinEnabled()) {
			drawable = SkinManager.getInstance().getMainButtonDrawable(getContext());
		} else {
			drawable = getContext().getResources().getDrawable(R.drawable.netease_uikit_sdk__dialog_tip_main_button_background);
		}
		this.mainButton.setBackgroundDrawable(drawable);
	}
	
	/**
	 * Measures an unattached TextView at the given pixel size, limited to the shorter screen side
	 * so the result does not depend on orientation (1080 on a 1080×2340 display). Height is
	 * unbounded, so long text gives its full wrapped height. Needs the dialog's window.
	 */
	private int measureTextViewHeight(String content, int textSize) {  
        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
        
        TextView textView = new TextView(getContext()); 
        textView.setText(content);  
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);  
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        
        return textView.getMeasuredHeight();
    }
	
	private void secondaryButtonPress() {
		Drawable drawable = null;
		if(SkinManager.getInstance().isSkinEnabled()) {
			drawable = SkinManager.getInstance().getSecondaryButtonPressDrawable(getContext());
		} else {
			drawable = getContext().getResources().getDrawable(R.drawable.netease_uikit_sdk__dialog_tip_secondary_button_background_press);
		}
		this.secondaryButton.setBackgroundDrawable(drawable);
	}
	
	private void secondaryButtonUp() {
		Drawable drawable = null;
		if(SkinManager.getInstance().isSkinEnabled()) {
			drawable = SkinManager.getInstance().getSecondaryButtonDrawable(getContext());
		} else {
			drawable = getContext().getResources().getDrawable(R.drawable.netease_uikit_sdk__dialog_tip_secondary_button_background);
		}
		this.secondaryButton.setBackgroundDrawable(drawable);
	}
	
	private void updateCheckBox() {
		Drawable drawable = null;
		// Flips the state first, then picks the drawable for the new state.
		isCheck = !isCheck;
		if(isCheck) {
			if(SkinManager.getInstance().isSkinEnabled()) {
				drawable = SkinManager.getInstance().getTipChoiceDrawable(getContext());
			} else {
				drawable = getContext().getResources().getDrawable(R.drawable.netease_uikit_sdk__dialog_tip_choice);
			}
		} else {
			if(SkinManager.getInstance().isSkinEnabled()) {
				drawable = SkinManager.getInstance().getTipNotChoiceDrawable(getContext());
			} else {
				drawable = getContext().getResources().getDrawable(R.drawable.netease_uikit_sdk__dialog_tip_not_choice);
			}
		}
		this.checkBoxButton.setBackgroundDrawable(drawable);
	}

	public void callDismiss() {
		dismiss();
	}
	
	@Override
	public void cancel() {
		// Notifies before the base cancel, which dismisses and so leads to the listener release in
		// onStop.
		ListenerUtils.getInstance().dismissTipDialog();
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Null data leaves the dialog unchanged. Empty checkbox text hides the divider, placeholder
	 * and checkbox row, and empty secondary text hides that button and centres the main one.
	 */
	public void init(DialogData data) {
		if(data != null) {
			this.titleView.setText(data.title);
		    this.contentView.setText(data.content);
		    this.mainButton.setText(data.mainString);
		    if(data.checkBoxString == null || TextUtils.isEmpty(data.checkBoxString)) {
		    	this.divideLineView.setVisibility(View.GONE);
                this.placeholderView.setVisibility(View.GONE);
		    	this.checkBoxGroup.setVisibility(View.GONE);
		    } else {
		    	this.checkBoxContentView.setText(data.checkBoxString);
		    }
		    if(data.secondaryString == null || TextUtils.isEmpty(data.secondaryString)) {
		    	this.secondaryGroup.setVisibility(View.GONE);
		    	this.mainGroup.setGravity(Gravity.CENTER);
		    } else {
		    	this.secondaryButton.setText(data.secondaryString);
		    }
		    this.isCancelable = data.isCancelable;
			// Adds to the current height, so every call to init grows the root view again.
			this.rootView.getLayoutParams().height = this.rootView.getLayoutParams().height + getTipDialogHeight(data);
			this.setCancelable(data.isCancelable);
		}
	}

	public boolean isCheck() {
		return isCheck;
	}
	
	/**
	 * Replaces the default back handling. When allowed, back counts as a refusal rather than a
	 * cancel; otherwise it does nothing.
	 */
	@Override
	public void onBackPressed() {
		if(isCancelable) {
			ListenerUtils.getInstance().refuseTipDialog();
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent window background, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.netease_uikit_sdk__dialog_tip);
		initView();
		initEvent();
	}

	@Override
	protected void onStop() {
		// Clears the shared TipDialogListener every time the dialog stops.
		ListenerUtils.getInstance().releaseTipDialogListener();
		super.onStop();
	}

	public void sendBroadcast() {
		// Receivers filtering on this action can tell the dialog kind from the type extra.
		Intent intent = new Intent("netease.permission.sdk.broadcast.dismiss");
		intent.putExtra("type", "tipDialog");
		getContext().sendBroadcast(intent);
	}

    public void setCallback(TipDialogListener mCallback) {
        ListenerUtils.getInstance().setTipDialogListener(mCallback);
    }
	
	/**
	 * Changes back-key behaviour only; it does not call setCancelable.
	 */
	public void setDialogCancelable(boolean isClick) {
		this.isCancelable = isClick;
	}
}
