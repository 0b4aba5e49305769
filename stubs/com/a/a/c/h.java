// Stand-in for the crash-reporting core kit's controller (not served), under the code's obfuscated
// name: f runs the work posted to it (h$2, h$13) in the background, and that work writes the
// values to files in the app's own storage. Nothing is sent anywhere.
package com.a.a.c;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class h {

    public final BackgroundWorker f = new BackgroundWorker();

    final File directory;

    h(Context context) {
        this.directory = new File(context.getFilesDir(), "crash-reports");
    }

    /** Replaces the named file with the given values; null values are left out. */
    void write(String name, Map<String, String> values) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        final Properties properties = new Properties();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        try (OutputStream out = new FileOutputStream(new File(directory, name))) {
            properties.store(out, null);
        }
    }
}
