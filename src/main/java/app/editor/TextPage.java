/*
 * One editor page: mutable text plus a label, a description and an optional file that EditorStore
 * fills in.
 */
package app.editor;

import java.io.File;

public class TextPage {
    String label, description;
    public File file;
    public StringBuilder text;


    public TextPage(String s) {
        text = new StringBuilder(s);
    }

    public TextPage() {
        text=new StringBuilder();
    }
}
