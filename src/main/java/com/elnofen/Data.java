/*
 * Holds the parsed folders and entities in two lists that are created once and never replaced, and
 * resolves a folder/file reference to its File by linear search.
 */
package com.elnofen;

import java.util.ArrayList;

/**
 * Everything read from one SCML file: the image folders and the entities with their animations.
 */
public class Data {
    public final ArrayList<Folder> folders = new ArrayList<Folder>();
    public final ArrayList<Entity> entities = new ArrayList<Entity>();

    /**
     * Entities are taken in file order, so 0 is the first one.
     */
    public Entity getEntity(int index) {
        // An index outside the list throws IndexOutOfBoundsException rather than returning null.
        return entities.get(index);
    }

    /**
     * Returns null when the folder or the file is not in the data.
     */
    public File getFile(FileReference ref) {
        for (Folder folder : folders) {
            // Ids are compared, not list positions. If a matching folder lacks the file, the
            // search goes on through any later folder with the same id.
            if (folder.id == ref.folder) {
                for (File file : folder.files) {
                    if (file.id == ref.file) {
                        return file;
                    }
                }
            }
        }
        return null;
    }
}
