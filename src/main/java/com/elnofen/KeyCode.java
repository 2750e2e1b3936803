/*
 * Plain holder for a code string and a list of sku strings.
 */
package com.elnofen;

import java.util.ArrayList;

public class KeyCode  {

    public String code = "";
    ArrayList<String> sku = new ArrayList<String>();

    public KeyCode() {
    }

}
