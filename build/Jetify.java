// Build helper: rewrites one AAR's com.android.support references to androidx with Google's Jetifier.
// Usage: java -cp "target/jetifier/*" build/Jetify.java in.aar out.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

/**
 * Converts one archive: args[0] is read and the rewritten copy is written to args[1]. With fewer
 * than two arguments, main throws ArrayIndexOutOfBoundsException before any work is done.
 */
public class Jetify {
    public static void main(String[] args) {
        // Uses Jetifier's bundled default mapping configuration, not a custom file.
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, "latestReleased", null);
        processor.transform(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true);
    }
}
