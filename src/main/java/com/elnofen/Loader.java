/*
 * Loads one resource for every file listed in each folder of the given Data, through the
 * subclass's loadResource. Each resource is stored under a FileReference built from the folder and
 * file ids. The optional beginLoading and finishLoading hooks run before and after that pass. The
 * results stay available through get until dispose clears the map and drops the data.
 */
package com.elnofen;

import java.util.HashMap;

public abstract class Loader<R> {
    protected Data data;
    protected String root = "";
    private boolean disposed;

    protected final HashMap<FileReference, R> resources;

    public Loader(Data data) {
        this.data = data;
        this.resources = new HashMap<FileReference, R>(100);
    }

    public void load(String root) {
        this.root = root;

        beginLoading();
        for (Folder folder : data.folders) {
            for (com.elnofen.File file : folder.files) {
                // Build file reference
                FileReference ref = new FileReference(folder.id, file.id);

                // Load resource
                R res = loadResource(ref);

                // Add resource
                resources.put(ref, res);
            }
        }
        disposed = false;

        finishLoading();
    }

    public void load(java.io.File root) {
        // Passes the path of the file's parent directory as the root; getParent returns null when
        // the file has no parent.
        load(root.getParent());
    }

    public R get(FileReference ref) {
        return resources.get(ref);
    }

    public void dispose() {
        resources.clear();
        data = null;
        root = "";
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    protected void beginLoading() { };

    protected void finishLoading() { };

    protected abstract R loadResource(FileReference ref);
}
