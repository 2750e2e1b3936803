/*
 * A folder's id and the list of its files, which the caller fills in.
 */
package com.elnofen;

import java.util.ArrayList;

public class Folder {
    public final int id;
    public final ArrayList<File> files = new ArrayList<File>();

    public Folder(int id) {
        this.id = id;
    }
}
