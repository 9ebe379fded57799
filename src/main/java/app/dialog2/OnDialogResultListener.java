/*
 * Callback through which each dialog reports its result text and action code.
 */
package app.dialog2;

public interface OnDialogResultListener {
    public void onDialogResult(String text, int action);
}
