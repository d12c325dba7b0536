/*
 * Callback that receives a progress position and its maximum value.
 */
package calculator.applock;

public interface OnProgressBarListener {

    public void onProgressChange(int pos, int max);
}
