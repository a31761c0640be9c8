package unnamed;

public class FileNameUtils {

    /** @return the name without folders and extension: "attachment/launcher.mp3" gives "launcher". */
    public static String getBaseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last dot is cut, so "a.b.apk" gives "a.b"; a name without a dot stays whole.
        return dot == -1 ? name : name.substring(0, dot);
    }
}
