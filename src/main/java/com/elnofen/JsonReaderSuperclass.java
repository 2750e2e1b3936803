/*
 * Bare holder whose only state is one public raw ArrayList.
 */
package com.elnofen;

import java.util.ArrayList;

public class JsonReaderSuperclass{

    //represents an array
    public ArrayList array;

    public JsonReaderSuperclass(){

    }
}
