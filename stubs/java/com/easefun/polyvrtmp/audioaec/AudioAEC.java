package com.easefun.polyvrtmp.audioaec;

/**
 * Stand-in of the vendor's native noise suppression and echo cancellation (a JNI library). It
 * loads nothing and leaves the sound as it is; the return values (0 = done) are not read.
 */
public class AudioAEC {
    private boolean initialised;

    public int InitAudioDeNose(int frameSize, int sampleRate, int channels) {
        initialised = true;
        return 0;
    }

    /** Denoises 16-bit PCM in place. */
    public int AudioDeNose44KL(byte[] data) {
        return initialised ? 0 : -1;
    }

    public int ExitAudioDeNose() {
        initialised = false;
        return 0;
    }
}
