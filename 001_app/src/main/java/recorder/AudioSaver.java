package recorder;

import com.sellator.aispeech.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves recorded 16 kHz 16-bit mono PCM as a WAV file, <prefix><time><suffix>.wav, in the temporary
 * folder (the app's cache folder on Android): write() collects, open() makes the file, close() writes it.
 */
public class AudioSaver {
    private static final String TAG = "AudioSaver";
    private String prefix = "";
    private String suffix = "";
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private File file;

    public void setNameParts(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public synchronized void write(byte[] data, int off, int len) {
        pcm.write(data, off, len);
    }

    public synchronized void open() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        file = new File(System.getProperty("java.io.tmpdir"), prefix + time + suffix + ".wav");
    }

    public synchronized void close() {
        if (file == null) {
            return;
        }
        byte[] data = pcm.toByteArray();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        } catch (IOException ex) {
            MyLog.e(TAG, "save " + file + ": " + ex);
        }
        file = null;
        pcm.reset();
    }
}
