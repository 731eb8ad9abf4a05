// Stand-in for update-app 3.5's UpdateCallback: the steps of UpdateAppManager.checkNewApp.
package com.vector.update_app;

public abstract class UpdateCallback {

    /** Turns the update URL's response into a bean. */
    protected abstract UpdateAppBean parseJson(String json);

    /** Called when the bean offers an update; shows the update dialog. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    /** Called before the request is sent. */
    protected void onBefore() {
    }

    /** Called when the response or the error arrives, before it is handled. */
    protected void onAfter() {
    }

    /** Called when there is no update; error is the failure's message, or null when none failed. */
    protected void noNewApp(String error) {
    }
}
