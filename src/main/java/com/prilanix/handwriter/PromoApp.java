/*
 * Holds the fixed details of one app shown on the promo card: its package name, title, description
 * and icon resource id. All four are set once in the constructor and only read afterwards.
 */
package com.prilanix.handwriter;

/**
 * A sibling app offered on the promo card when it is not installed.
 */
public class PromoApp {
    private final String packageName;
    private final String title;
    private final String description;
    /**
     * A resource id, not a drawable.
     */
    private final int iconRes;

    public PromoApp(String packageName, String title, String description, int iconRes) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }
}
