/*
 * Holds the options for picking a picture. The selectable constructor leaves everything else at
 * its defaults, while create marks the options enabled and sets a file path, a maximum width and
 * height and a circle flag.
 */
package com.weltatix.jike.business.picture.options;

public class PickOptions {

    public boolean enabled;
    public boolean circle;
    public int maxWidth;
    public int maxHeight;
    public String path;
    public boolean selectable;

    public PickOptions(boolean selectable) {
        this.selectable = selectable;
    }

    public PickOptions(String filePath) {
        this.path = filePath;
    }

    public static PickOptions create(String filePath, int width, int height, boolean circle) {
        PickOptions options = new PickOptions(filePath);
        options.enabled = true;
        options.maxWidth = width;
        options.maxHeight = height;
        options.circle = circle;
        return options;
    }


}
