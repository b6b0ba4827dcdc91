// Stand-in for the video editing library's processor: hands the work on to Debian's ffmpeg.
package editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In this stub, each job starts a new thread that runs the host's ffmpeg, using ffprobe for sizes,
 * frame rates, durations and audio presence, so listener callbacks arrive on that worker thread.
 */
public class VideoProcessor {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    public enum Mode { VIDEO, AUDIO, ALL }

    public static class OutputTarget {
        final String path;
        int width;
        int height;

        public OutputTarget(String path) {
            this.path = path;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static void exec(VideoCropper cropper, OutputTarget target, OnEditorListener listener) {
        new Thread(() -> {
            List<String> args = command();
            addInput(args, cropper);
            if (cropper.cropped) {
                args.add("-vf");
                args.add(cropFilter(cropper));
            }
            addCodecs(args, hasAudio(cropper.path));
            args.add(target.path);
            run(args, length(cropper), target.path, listener);
        }).start();
    }

    public static void merge(List<VideoCropper> croppers, OutputTarget target, OnEditorListener listener) {
        new Thread(() -> {
            int w = target.width;
            int h = target.height;
            if (w <= 0 || h <= 0) {
                // With no target size, the first clip's size is probed; a failed probe gives 0x0,
                // and the scale and pad steps are then left out.
                String[] size = probe(croppers.get(0).path, "v:0", "stream=width,height").split(",");
                w = size.length == 2 ? parseInt(size[0]) : 0;
                h = size.length == 2 ? parseInt(size[1]) : 0;
            }
            w = w / 2 * 2;
            h = h / 2 * 2;
            boolean audio = true;
            for (VideoCropper c : croppers) {
                audio = audio && hasAudio(c.path);
            }
            List<String> args = command();
            StringBuilder filter = new StringBuilder();
            StringBuilder concat = new StringBuilder();
            float total = 0;
            for (int i = 0; i < croppers.size(); i++) {
                VideoCropper c = croppers.get(i);
                addInput(args, c);
                total += length(c);
                filter.append('[').append(i).append(":v]");
                if (c.cropped) {
                    filter.append(cropFilter(c)).append(',');
                }
                if (w > 0 && h > 0) {
                    filter.append("scale=").append(w).append(':').append(h).append(":force_original_aspect_ratio=decrease,")
                            .append("pad=").append(w).append(':').append(h).append(":(ow-iw)/2:(oh-ih)/2,");
                }
                filter.append("setsar=1,fps=25[v").append(i).append("];");
                concat.append("[v").append(i).append(']');
                if (audio) {
                    filter.append('[').append(i).append(":a]aresample=44100,aformat=channel_layouts=stereo[a").append(i).append("];");
                    concat.append("[a").append(i).append(']');
                }
            }
            // Concat needs matching size, sample aspect ratio and frame rate in every input, hence
            // the per-clip scale, pad, setsar and fps; audio is kept only when every clip has an
            // audio stream.
            filter.append(concat).append("concat=n=").append(croppers.size()).append(":v=1:a=").append(audio ? 1 : 0).append("[v]");
            args.addAll(Arrays.asList("-filter_complex", filter + (audio ? "[a]" : ""), "-map", "[v]"));
            if (audio) {
                args.addAll(Arrays.asList("-map", "[a]"));
            }
            addCodecs(args, audio);
            args.add(target.path);
            run(args, total, target.path, listener);
        }).start();
    }

    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        new Thread(() -> {
            List<String> args = command();
            args.addAll(Arrays.asList(cmd.trim().split("\\s+")));
            // The output path is taken to be the last whitespace-separated token of the command.
            run(args, duration / 1000f, args.get(args.size() - 1), listener);
        }).start();
    }

    public static void process(String in, String out, float speed, Mode mode, OnEditorListener listener) {
        new Thread(() -> {
            List<String> args = command();
            args.addAll(Arrays.asList("-i", in));
            boolean audio = mode != Mode.VIDEO && hasAudio(in);
            if (mode != Mode.AUDIO) {
                String fps = probe(in, "v:0", "stream=r_frame_rate");
                if (fps.isEmpty() || fps.startsWith("0")) {
                    fps = "25";
                }
                args.addAll(Arrays.asList("-filter:v", "setpts=PTS/" + speed + ",fps=" + fps, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p"));
            } else {
                args.add("-vn");
            }
            if (audio) {
                args.addAll(Arrays.asList("-filter:a", atempo(speed), "-c:a", "aac"));
            } else {
                args.add("-an");
            }
            args.add(out);
            run(args, duration(in) / speed, out, listener);
        }).start();
    }

    private static List<String> command() {
        return new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
    }

    private static void addInput(List<String> args, VideoCropper cropper) {
        if (cropper.start >= 0 && cropper.length > 0) {
            args.addAll(Arrays.asList("-ss", seconds(cropper.start), "-t", seconds(cropper.length)));
        }
        args.addAll(Arrays.asList("-i", cropper.path));
    }

    private static String seconds(float value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static void addCodecs(List<String> args, boolean audio) {
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p"));
        args.addAll(audio ? Arrays.asList("-c:a", "aac") : Arrays.asList("-an"));
    }

    private static String cropFilter(VideoCropper c) {
        return "crop=" + c.cropWidth + ":" + c.cropHeight + ":" + c.cropX + ":" + c.cropY;
    }

    private static String atempo(float speed) {
        StringBuilder sb = new StringBuilder();
        // Each atempo filter is kept within 0.5 to 2.0, so a speed of 5 becomes
        // atempo=2.0,atempo=2.0,atempo=1.25.
        while (speed > 2f) {
            sb.append("atempo=2.0,");
            speed /= 2f;
        }
        while (speed < 0.5f) {
            sb.append("atempo=0.5,");
            speed /= 0.5f;
        }
        return sb.append("atempo=").append(speed).toString();
    }

    private static float length(VideoCropper cropper) {
        return cropper.length > 0 ? cropper.length : duration(cropper.path);
    }

    private static boolean hasAudio(String path) {
        return !probe(path, "a", "stream=index").isEmpty();
    }

    private static float duration(String path) {
        try {
            return Float.parseFloat(probe(path, null, "format=duration"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String probe(String path, String stream, String entries) {
        List<String> args = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (stream != null) {
            args.addAll(Arrays.asList("-select_streams", stream));
        }
        args.addAll(Arrays.asList("-show_entries", entries, "-of", "csv=p=0", path));
        try {
            Process p = new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            return p.waitFor() == 0 ? out : "";
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    private static void run(List<String> args, float total, String out, OnEditorListener listener) {
        boolean ok = false;
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TIME.matcher(line);
                    if (total > 0 && m.find()) {
                        // Progress is ffmpeg's time= value over the expected length, so
                        // 00:00:05.00 of 20 seconds reports 0.25, capped at 1.
                        float time = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3));
                        listener.onProgress(Math.min(1f, time / total));
                    }
                }
            }
            File file = new File(out);
            // Success needs exit code 0 and a non-empty output file.
            ok = p.waitFor() == 0 && file.isFile() && file.length() > 0;
        } catch (IOException | InterruptedException e) {
            ok = false;
        }
        if (ok) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
