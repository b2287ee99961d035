package memfile;

import android.os.MemoryFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the TTS audio pieces, each in a named MemoryFile, from the code that fetched them until
 * SpeechSynthesizerService has played them and releases them.
 */
public class MemoryFileManager {
    private static final MemoryFileManager instance = new MemoryFileManager();
    private final Map<String, MemoryFile> files = new HashMap<>();

    public static MemoryFileManager getInstance() {
        return instance;
    }

    public synchronized MemoryFile allocate(String name, int length) throws IOException {
        release(name);
        MemoryFile file = new MemoryFile(name, length);
        files.put(name, file);
        return file;
    }

    public synchronized MemoryFile get(String name) {
        return files.get(name);
    }

    public synchronized void release(String name) {
        MemoryFile file = files.remove(name);
        if (file != null) {
            file.close();
        }
    }
}
