/*
 * Computes a mono recording buffer size in bytes. The size is at least the system minimum and at
 * least one tenth of a second of audio, then rounded up to a multiple of 160 samples.
 */
package com.lordavia.panotron.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

//音频缓冲计算器
public class AudioBufferCalculator {
    //计算缓冲
    public static int computeBufferSize(int sampleRate, SampleFormat sampleFormat) {
        int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, sampleFormat.getEncoding());
        int tenthSecondSize = ((sampleRate * sampleFormat.getBytesPerSample()) / 10); //10等份
        // getMinBufferSize returns a negative code on error, and that value is also replaced by
        // the tenth-second size.
        if (size <= tenthSecondSize) {
            size = tenthSecondSize;
        }
        int multiple = size / sampleFormat.getBytesPerSample();

        //160的倍数
        if ((multiple % 160) != 0) {
            int i = multiple % 160;
            // Example at 44100 Hz, 16-bit: a tenth of a second is 8820 bytes, or 4410 samples;
            // 4410 % 160 is 90, so the size becomes (160 - 90 + 4410) * 2 = 8960 bytes.
            size = (160 - i + multiple) * sampleFormat.getBytesPerSample();
        }
        return size;
    }

    //采样格式
    public enum SampleFormat {
        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
        private int bytesPerSample;
        private int encoding;

        SampleFormat(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }

        public int getBytesPerSample() {
            return this.bytesPerSample;
        }

        public int getEncoding() {
            return this.encoding;
        }
    }

}
