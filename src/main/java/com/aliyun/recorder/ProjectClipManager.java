/*
 * Keeps the recorded clips in order with their summed duration in milliseconds, and mirrors every
 * add or removal into a project file inside a per-instance directory. Media files of removed clips
 * are deleted in the background on AsyncTask's serial executor, so the deletions run one at a time
 * in the order requested.
 */
package com.aliyun.recorder;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.aliyun.common.project.Clip;
import com.aliyun.common.project.Project;
import com.aliyun.common.project.ProjectUtil;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.jasonparse.JSONSupportImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ProjectClipManager implements ClipManager{

    /**
     * Copy-on-write, so the loops in clear and getClipPaths walk a snapshot even if clips change
     * meanwhile.
     */
    private CopyOnWriteArrayList<Clip> clips = new CopyOnWriteArrayList<Clip>();
    private JSONSupportImpl jsonSupport = new JSONSupportImpl();
    private int mediaWidth;
    private int mediaHeight;
    private File projectDir;
    /**
     * Running total of getDurationMilli over the clips, kept in step only by addClip,
     * removeLastClip and clear; changes made through the list from getClips do not update it.
     */
    private int duration;
    public ProjectClipManager(Context context) {
        // The directory is derived from the current time, so each manager, and with it each
        // AliyunRecorder, gets its own project directory.
        projectDir = ProjectUtil.newProjectDir(context, System.currentTimeMillis());
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
    }

    @Override
    public void setWidth(int width) {
        this.mediaWidth = width;
    }

    @Override
    public void setHeight(int height) {
        this.mediaHeight = height;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void removeLastClip() {
        // Does nothing when the list is empty. Otherwise the last clip is dropped from memory,
        // then from the project file, then from disk. The project file itself is deleted once its
        // track has no clips left.
        if (clips.size() == 0) {
            return;
        }
        Clip clip = clips.remove(clips.size() - 1);
        duration -= clip.getDurationMilli();
        removeLastFromProject();
        deleteFiles(new String[]{clip.getPath()});
    }

    @Override
    public void clear() {
        // The project file is removed first, then each clip's media file is queued for deletion,
        // and finally the list and total are reset.
        deleteProjectFile();
        for (Clip clip : clips) {
            deleteFiles(new String[]{clip.getPath()});
        }
        clips.clear();
        duration = 0;
    }

    @Override
    public int getWidth() {
        return mediaWidth;
    }

    @Override
    public int getHeight() {
        return mediaHeight;
    }

    private void deleteFiles(String[] files) {
        // 异步删除文件
        DeleteFilesTask task = new DeleteFilesTask(this, files);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addClip(Clip clip){
        clips.add(clip);
        duration += clip.getDurationMilli();
        saveToProject(clip);
    }

    public Uri getProjectUri() {
        return Uri.fromFile(Project.getProjectFile(projectDir));
    }

    public CopyOnWriteArrayList<Clip> getClips() {
        return clips;
    }

    //把视频片段保存到project
    private void saveToProject(Clip clip) {
        // The first clip creates the project and sets its canvas size, gop and quality, while
        // later clips are appended without changing them. The file is read and rewritten on every
        // add.
        Project project = ProjectUtil.readProject(Project.getProjectFile(projectDir), jsonSupport);
        if (project == null) {
            project = new Project();
            project.setCanvasSize(clip.getMediaWidth(), clip.getMediaHeight());
            project.setGop(clip.getGop());
            project.setVideoQuality(clip.getQuality());
        }
        project.getPrimaryTrack().addClip(clip);
        ProjectUtil.writeProject(project, Project.getProjectFile(projectDir), jsonSupport);
    }

    private void removeLastFromProject() {
        Project project = ProjectUtil.readProject(Project.getProjectFile(projectDir), jsonSupport);
        if (project != null) {
            project.getPrimaryTrack().removeLastClip();
            if (project.getPrimaryTrack().getClipList().size() == 0) {
                FileUtils.deleteFile(Project.getProjectFile(projectDir));
            } else {
                ProjectUtil.writeProject(project, Project.getProjectFile(projectDir), jsonSupport);
            }
        }
    }

    private void deleteProjectFile() {
        FileUtils.deleteFile(Project.getProjectFile(projectDir));
    }


    @Override
    public List<String> getClipPaths() {
        List<String> paths = new ArrayList<String>();
        for (Clip clip : clips) {
            paths.add(clip.getPath());
        }
        return paths;
    }
}
