/*
 * Names a file by folder id and file id, with value equality, so two references built from the
 * same ids find the same map entry and print the same text.
 */
package com.elnofen;

/**
 * Points at one file of the data by its folder id and file id. Equal references are equal keys
 * in a loader's resource map.
 */
public class FileReference {
    public int folder;
    public int file;

    public FileReference(int folder, int file) {
        this.folder = folder;
        this.file = file;
    }

    @Override
    public int hashCode() {
        // Different pairs can share a hash: folder 0 file 10000 and folder 1 file 0 both give
        // 10000. equals still tells them apart, so map look-ups stay correct.
        return folder * 10000 + file;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileReference)) {
            return false;
        }
        FileReference ref = (FileReference) o;
        return ref.folder == folder && ref.file == file;
    }

    /**
     * Drawers match body parts against this text, e.g. "[folder: 0, file: 12]".
     */
    @Override
    public String toString() {
        return "[folder: " + folder + ", file: " + file + "]";
    }
}
