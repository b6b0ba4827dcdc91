// Stand-in for the video editing library's result listener.
package editor;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
