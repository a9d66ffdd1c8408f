// Stand-in for the video SDK's project files (com.aliyun.common.project): a folder per project under the
// app's files, and project.json read and written through JSONSupportImpl.
package com.aliyun.common.project;

import android.content.Context;

import com.aliyun.jasonparse.JSONSupportImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProjectUtil {
    public static File newProjectDir(Context context, long time) {
        return new File(context.getFilesDir(), "projects/" + time);
    }

    /** The project in the file, or null when there is none. */
    public static Project readProject(File file, JSONSupportImpl json) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                text.write(buf, 0, n);
            }
            return json.readValue(text.toString("UTF-8"), Project.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeProject(Project project, File file, JSONSupportImpl json) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.writeValue(project).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
