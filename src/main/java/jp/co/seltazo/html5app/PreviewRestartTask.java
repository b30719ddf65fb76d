package jp.co.seltazo.html5app;

/** Asks the camera, as FocusTask does its call, for one preview frame to scan. */
class PreviewRestartTask extends FocusTask {

    PreviewRestartTask(ZXingActivity activity) {
        super(activity);
    }

    @Override
    void callCamera() {
        activity.camera.setOneShotPreviewCallback(activity);
    }
}
