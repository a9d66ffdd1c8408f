// Stand-in for the video SDK's project model (com.aliyun.common.project): a recording's settings and its
// track of clips, kept as project.json in the project's folder.
package com.aliyun.common.project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps recording settings and one track of clips in adding order; removeLastClip on an empty
 * track throws.
 */
public class Project {
    private int canvasWidth;
    private int canvasHeight;
    private int gop;
    private int videoQuality;
    private Track primaryTrack = new Track();

    public static File getProjectFile(File projectDir) {
        return new File(projectDir, "project.json");
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public Track getPrimaryTrack() {
        return primaryTrack;
    }

    public static class Track {
        private List<Clip> clips = new ArrayList<>();

        public void addClip(Clip clip) {
            clips.add(clip);
        }

        public void removeLastClip() {
            clips.remove(clips.size() - 1);
        }

        public List<Clip> getClipList() {
            return clips;
        }
    }
}
