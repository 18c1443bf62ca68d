/*
 * Holds a landscape's file path and display name, both set once at construction and only read
 * afterwards.
 */
package yo.lib.stage.landscape;

public class LandscapeInfo {
    private final String myPath;
    private final String myName;

    public LandscapeInfo(String path, String name) {
        this.myPath = path;
        this.myName = name;
    }

    public String getPath() {
        return this.myPath;
    }

    public String getName() {
        return this.myName;
    }
}
