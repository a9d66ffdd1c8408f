// Stand-in for the video SDK's clip stitcher (com.qu.mp4saver), part of the native encoder: a plain
// stand-in that writes the clips' bytes one after another into the output file (0 ok, -1 on an error).
package com.qu.mp4saver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeVideoStitch {
    public static int stitchVideo(String[] clips, String output) {
        byte[] buf = new byte[4096];
        try (OutputStream out = new FileOutputStream(output)) {
            for (String clip : clips) {
                try (InputStream in = new FileInputStream(clip)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
