/*
 * startRecord opens an AudioRecord at 8000 Hz, mono, 16-bit. A worker thread then copies whatever
 * it reads into a raw file at the output path until the volatile recording flag is cleared.
 * stopRecord clears the flag, waits for the thread, stops and frees the recorder, then builds the
 * WAV copy by writing a 44-byte header before the raw bytes. setOutputPath must come before
 * startRecord, which reads the path once, and stopRecord returns at once when no recorder is open.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as 8 kHz 16-bit mono PCM into the output path (the custom alarm voice a
 * device plays) and, when stopped, writes the same sound as a WAV file next to it (path + ".wav")
 * for listening.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    private String outputPath;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean recording;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void startRecord() {
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        recording = true;
        // Copied into a local so the worker thread keeps writing to the file it opened even if
        // setOutputPath is called meanwhile.
        final String path = outputPath;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is at least 1024 bytes even when the reported minimum is smaller.
                byte[] buffer = new byte[Math.max(bufferSize, 1024)];
                try (FileOutputStream out = new FileOutputStream(path)) {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void stopRecord() {
        if (record == null) {
            return;
        }
        recording = false;
        try {
            // Joining first means the raw file has been written and closed before writeWav reads
            // its length, and that the thread no longer reads from the recorder that is stopped
            // next.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
        record = null;
        writeWav(outputPath, outputPath + ".wav");
    }

    private static void writeWav(String pcmPath, String wavPath) {
        try (RandomAccessFile pcm = new RandomAccessFile(pcmPath, "r");
             FileOutputStream wav = new FileOutputStream(wavPath)) {
            int dataLength = (int) pcm.length();
            // 8000 samples per second times 2 bytes each gives 16000 bytes per second. For
            // example, 10 s of sound gives 160000 data bytes and a RIFF size of 160036.
            int byteRate = SAMPLE_RATE * 2;
            byte[] header = new byte[44];
            writeText(header, 0, "RIFF");
            writeInt(header, 4, 36 + dataLength);
            writeText(header, 8, "WAVEfmt ");
            writeInt(header, 16, 16);
            // Audio format 1 (PCM) goes at offset 20 and one channel at 22; the bytes above them
            // stay zero from the new array.
            header[20] = 1;
            header[22] = 1;
            writeInt(header, 24, SAMPLE_RATE);
            writeInt(header, 28, byteRate);
            // Block align is 2 bytes per mono frame, and there are 16 bits per sample.
            header[32] = 2;
            header[34] = 16;
            writeText(header, 36, "data");
            writeInt(header, 40, dataLength);
            wav.write(header);
            byte[] data = new byte[dataLength];
            pcm.readFully(data);
            wav.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeText(byte[] buffer, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each char is cut to its low byte, which holds the whole value for the ASCII tags
            // written here.
            buffer[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, lowest byte first: 16000 (0x3E80) becomes 80 3E 00 00.
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
