/*
 * Routes events between dialogs, the permission flow, decompression, resource parsing, progress
 * updates and the game through static listener slots reached via one eager singleton. Each
 * forwarding method reads its slot and calls the listener only if one is set, so an event fired
 * with nothing registered is silently dropped. Setters fill slots and release methods empty them.
 * Because the slots are static, every caller of getInstance shares them, and six are public so
 * they can also be assigned directly.
 */
package netease.permission.sdk.dialog.callback;

public class ListenerUtils {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ListenerUtils instance = new ListenerUtils();
    private static UIDialogListener uiDialogListener = null;
    private static CheckboxListener checkboxListener = null;
    private static TipDialogListener tipDialogListener = null;
    private static ProgressUpdateListener progressUpdateListener = null;

    /**
     * Public slots can be assigned directly, which skips the fill-only-if-empty check that their
     * setters apply.
     */
    public static FinishDecompressListener finishDecompressListener = null;
    public static ParseResourceFinishListener parseResourceFinishListener = null;
    public static DialogListener dialogListener = null;
    public static PermissionGameListener permissionGameListener = null;
    public static ToGameListener toGameListener = null;

    public static TestChangeListener testChangeListener = null;

    private ListenerUtils() {
    }

    public static ListenerUtils getInstance() {
        return ListenerUtils.instance;
    }

    /**
     * UITwoBtnPermissionDialog clears this slot in its onStop, after which allow, refuse and
     * dismiss do nothing until a new UIDialogListener is set.
     */
    public void allow() {
        if (uiDialogListener != null) {
            uiDialogListener.allow();
        }
    }

    public void allowDialogListener() {
        if (dialogListener != null) {
            dialogListener.allow();
        }
    }

    public void allowTipDialog() {
        if (tipDialogListener != null) {
            tipDialogListener.allow();
        }
    }

    public void begin() {
        if (progressUpdateListener != null) {
            progressUpdateListener.begin();
        }
    }

    public void cancelDialogListener() {
        if (dialogListener != null) {
            dialogListener.cancel();
        }
    }

    public void changeContent(String params) {
        if (testChangeListener != null) {
            testChangeListener.changeContent(params);
        }
    }

    public void changeIcon(String params) {
        if (testChangeListener != null) {
            testChangeListener.changeIcon(params);
        }
    }

    public void changeTitle(String params) {
        if (testChangeListener != null) {
            testChangeListener.changeTitle(params);
        }
    }

    /**
     * The four checkbox methods forward to one CheckboxListener; setCheck passes the index and
     * value through unchanged.
     */
    public void checkboxDialogOnAllow() {
        if (checkboxListener != null) {
            checkboxListener.allow();
        }
    }

    public void checkboxDialogOnDismiss() {
        if (checkboxListener != null) {
            checkboxListener.dismiss();
        }
    }

    public void checkboxDialogOnRefuse() {
        if (checkboxListener != null) {
            checkboxListener.refuse();
        }
    }

    public void checkboxDialogSetCheck(int which, String check) {
        if (checkboxListener != null) {
            checkboxListener.setCheck(which, check);
        }
    }

    public void dismiss() {
        if (uiDialogListener != null) {
            uiDialogListener.dismiss();
        }
    }

    public void dismissTipDialog() {
        if (tipDialogListener != null) {
            tipDialogListener.dismiss();
        }
    }

    /**
     * Both arguments reach the listener unchanged; nothing here checks them.
     */
    public void finishDeCompress(boolean isSuccess, String assetMd5) {
        if (finishDecompressListener != null) {
            finishDecompressListener.finish(isSuccess, assetMd5);
        }
    }

    public void finishParseResource() {
        if (parseResourceFinishListener != null) {
            parseResourceFinishListener.finish();
        }
    }

    /**
     * hadStopped, onException and updateSuccess all go to the single toGameListener slot.
     */
    public void hadStopped(String mPackageName, String pullMsg) {
        if (toGameListener != null) {
            toGameListener.hadStopped(mPackageName, pullMsg);
        }
    }

    public void onException(String pullMsg) {
        if (toGameListener != null) {
            toGameListener.onException(pullMsg);
        }
    }

    public void onNeverAskAgain() {
        if (permissionGameListener != null) {
            permissionGameListener.onNeverAskAgain();
        }
    }

    public void onPermissionDenied() {
        if (permissionGameListener != null) {
            permissionGameListener.onPermissionDenied();
        }
    }

    /**
     * Without braces the if still guards only the single need() call below it.
     */
    public void onPermissionNeed() {
        if (permissionGameListener != null)
            permissionGameListener.need();
    }

    /**
     * Registers like the guarded setters: with listener A present, a call with B is ignored until
     * releasePermissionGameListener empties the slot.
     */
    public void permissionGameListener(PermissionGameListener listener) {
        if (permissionGameListener == null)
            this.permissionGameListener = listener;
    }

    public void refuse() {
        if (uiDialogListener != null) {
            uiDialogListener.refuse();
        }
    }

    public void refuseTipDialog() {
        if (tipDialogListener != null) {
            tipDialogListener.refuse();
        }
    }

    public void releaseCheckboxListener() {
        // Writing through this still sets the static slot, so every release affects all users of
        // the singleton, not one instance.
        this.checkboxListener = null;
    }

    public void releaseDialogListener() {
        dialogListener = null;
    }

    public void releaseFinishDecompressListener() {
        this.finishDecompressListener = null;
    }

    public void releaseParseResourceFinishListener() {
        this.parseResourceFinishListener = null;
    }

    public void releasePermissionGameListener() {
        this.permissionGameListener = null;
    }

    public void releaseProgressUpdateListener() {
        this.progressUpdateListener = null;
    }

    public void releaseTestChangeListener() {
        this.testChangeListener = null;
    }

    public void releaseTipDialogListener() {
        this.tipDialogListener = null;
    }

    public void releaseToGameListener() {
        this.toGameListener = null;
    }

    public void releaseUIDialogListener() {
        this.uiDialogListener = null;
    }

    /**
     * Unlike most setters this one overwrites an existing listener, as do setTipDialogListener and
     * setUIDialogListener.
     */
    public void setCheckboxListener(CheckboxListener listener) {
        this.checkboxListener = listener;
    }

    public void setDialogListener(DialogListener listener) {
        // Fill only if empty: with A registered, setDialogListener(B) is ignored; after
        // releaseDialogListener, setDialogListener(B) takes effect.
        if (dialogListener == null) {
            this.dialogListener = listener;
        }
    }

    public void setFinishDecompressListener(FinishDecompressListener listener) {
        if (finishDecompressListener == null) {
            this.finishDecompressListener = listener;
        }
    }

    public void setParseResourceFinishListener(ParseResourceFinishListener listener) {
        if (parseResourceFinishListener == null) {
            this.parseResourceFinishListener = listener;
        }
    }

    public void setProgressUpdateListener(ProgressUpdateListener listener) {
        if (progressUpdateListener == null) {
            this.progressUpdateListener = listener;
        }
    }

    public void setTestChangeListener(TestChangeListener listener) {
        if (testChangeListener == null) {
            this.testChangeListener = listener;
        }
    }

    public void setTipDialogListener(TipDialogListener listener) {
        this.tipDialogListener = listener;
    }

    public void setToGameListener(ToGameListener listener) {
        if (toGameListener == null) {
            this.toGameListener = listener;
        }
    }

    /**
     * Last call wins, and passing null has the same effect as releaseUIDialogListener.
     */
    public void setUIDialogListener(UIDialogListener listener) {
        this.uiDialogListener = listener;
    }

    /**
     * One update overload forwards a single level value and the other forwards total size,
     * downloaded size and percent; neither checks the range of its numbers here.
     */
    public void update(int level) {
        if (progressUpdateListener != null) {
            progressUpdateListener.update(level);
        }
    }

    public void update(int totalsize, int downloadSize, int percent) {
        if (progressUpdateListener != null) {
            progressUpdateListener.update(totalsize, downloadSize, percent);
        }
    }

    public void updateSuccess() {
        if (toGameListener != null) {
            toGameListener.updateSuccess();
        }
    }
}
