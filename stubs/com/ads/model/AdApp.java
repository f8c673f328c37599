/*
 * Stand-in for the ad server client's ad entry: the fields the app reads.
 */
package com.ads.model;

public class AdApp {
    private final String id;
    private final String name;
    private final String description;
    private final String packageName;
    private final String imageName;

    public AdApp(String id, String name, String description, String packageName, String imageName) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.packageName = packageName;
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageName() {
        return imageName;
    }
}
