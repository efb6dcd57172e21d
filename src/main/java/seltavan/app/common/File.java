package seltavan.app.common;

import android.net.Uri;

import java.io.IOException;

/**
 * A java.io.File with the helpers the app uses for names, extensions and folders.
 */
public class File extends java.io.File {

    public File(String pathname) {
        super(pathname);
    }

    public File(String parent, String child) {
        super(parent, child);
    }

    /**
     * The last path segment, for example "report.pdf".
     */
    public String getFileName() {
        return getName();
    }

    /**
     * The text after the last dot of the file name without the dot, or "" when it has none.
     */
    public String getFileExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The folder that holds this file, or null for a bare name.
     */
    public String getDirectory() {
        return getParent();
    }

    /**
     * Creates the folders above this file. Returns false when they could not be made.
     */
    public boolean makeDirectoryWithoutFileNameIncluded() {
        java.io.File directory = getParentFile();
        return directory == null || directory.isDirectory() || directory.mkdirs();
    }

    /**
     * Creates the folders and then the empty file. An existing file is kept.
     */
    public void createFileAndDirectory() throws IOException {
        if (!makeDirectoryWithoutFileNameIncluded()) {
            throw new IOException("Unable to create directory: " + getDirectory());
        }
        if (!exists() && !createNewFile()) {
            throw new IOException("Unable to create file: " + getPath());
        }
    }

    public Uri toUri() {
        return Uri.fromFile(this);
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is ignored.
     */
    public static void deleteRecursive(java.io.File fileOrDirectory) {
        java.io.File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
