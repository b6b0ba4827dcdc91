// Stand-in for the video editing library's clip: an input file with an optional crop window and time range.
package editor;

public class VideoCropper {
    final String path;
    boolean cropped;
    int cropWidth, cropHeight, cropX, cropY;
    float start = -1;
    float length = -1;

    public VideoCropper(String path) {
        this.path = path;
    }

    public void crop(float w, float h, float x, float y) {
        cropped = true;
        cropWidth = ((int) w) / 2 * 2;
        cropHeight = ((int) h) / 2 * 2;
        cropX = (int) x;
        cropY = (int) y;
    }

    public void setRange(float start, float length) {
        this.start = start;
        this.length = length;
    }
}
