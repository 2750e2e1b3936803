package com.elnofen;

import java.util.ArrayList;

public class Folder {
    public final int id;
    public final String name;
    public final ArrayList<File> files = new ArrayList<File>();

    public Folder(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
