/*
 * Opens an Android trace section under a length-capped name.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceUtil implements AutoCloseable {
    public static String truncateTraceName(String sectionName) {
        // Names of 124 or more characters keep their first 124 plus three dots, so 200 characters
        // become 127.
        if (sectionName.length() < 124) {
            return sectionName;
        }
        return sectionName.substring(0, 124).concat("...");
    }

    public static void beginTrace(String sectionName) {
        Trace.beginSection(RuntimeUtil.toSectionName(truncateTraceName(sectionName)));
    }
}
