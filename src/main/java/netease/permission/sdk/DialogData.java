package netease.permission.sdk;

/**
 * The texts of a TipDialog: title, content, the main and secondary button words and the checkbox line.
 * An empty checkbox or secondary text hides that part; isCancelable lets the back key refuse.
 */
public class DialogData {
    public String title;
    public String content;
    public String mainString;
    public String secondaryString;
    public String checkBoxString;
    public boolean isCancelable;
}
