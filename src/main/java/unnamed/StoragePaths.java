/*
 * Holds one static, mutable path string that the whole app reads.
 */
package unnamed;

public class StoragePaths {

    /**
     * The app's folder on external storage, set and created by WordApplication.onCreate.
     */
    public static String rootPath;
}
