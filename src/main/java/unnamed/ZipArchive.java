package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * A downloaded package file that must be a readable zip before it is unpacked.
 */
public class ZipArchive {
    private final File file;

    public ZipArchive(String path) {
        file = new File(path);
    }

    public File getFile() {
        return file;
    }

    /** True when the file opens as a zip with at least one entry. */
    public boolean isValidZipFile() {
        try (ZipFile zip = new ZipFile(file)) {
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        }
    }
}
