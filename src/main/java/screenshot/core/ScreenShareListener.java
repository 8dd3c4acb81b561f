/*
 * Callbacks reporting a share's outcome: success, cancel, or failure.
 */
package screenshot.core;

public interface ScreenShareListener {

    void shareSuccess(String extra);
    void shareCancel();
    void shareFail(String extra);
}
