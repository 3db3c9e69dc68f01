/*
 * Wraps an Android MediaCodec audio encoder. start builds and starts the codec from the config;
 * encode pushes one raw buffer in and drains every encoded buffer that is ready out to the
 * listener; stop releases the codec. encode does nothing before start or after stop, and encode
 * and stop hold the instance lock so they do not interleave. After each start or stop, the first
 * encoded buffer is dropped if it is smaller than 20 bytes.
 */
package com.easefun.polyvsdk.rtmp.sopcast.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;

import com.easefun.polyvsdk.rtmp.sopcast.config.AudioConfig;
import com.easefun.polyvsdk.rtmp.sopcast.utils.CodecFactory;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEncoder {
    private AudioConfig config;
    private MediaCodec codec;
    private AudioFrameListener listener;
    /**
     * One instance is reused for every dequeueOutputBuffer call and is handed to the listener, so
     * its size and flags describe only the buffer just dequeued.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Both start and stop set this back to true, so the minimum-size check runs once per session.
     */
    private boolean firstFrame = true;
    private static final int MIN_FIRST_FRAME_SIZE = 20;

    public void setListener(AudioFrameListener listener) {
        this.listener = listener;
    }

    public AudioEncoder(AudioConfig config) {
        this.config = config;
    }

    /**
     * Must run before encode, or encode returns at once because codec is still null.
     */
    void start() {
        codec = CodecFactory.getAudioMediaCodec(config);
        codec.start();
        firstFrame = true;
    }

    public synchronized void stop() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        firstFrame = true;
    }

    synchronized void encode(byte[] data) {
        if (codec == null) {
            return;
        }
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        /* input */
        int inputBufferIndex = codec.dequeueInputBuffer(12000);
        // If no input slot frees up within 12000 microseconds, this data is dropped; it is not
        // queued on a later call.
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(data);
            // Every input is queued with presentation time 0 and no flags.
            codec.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
        }

        /* output */
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
        // The first wait is 12 ms, but later iterations poll with timeout 0, so the loop ends as
        // soon as nothing is ready. Negative status codes also end it.
        while (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            // the first encoded frame is only delivered if it reaches the minimum size
            if (firstFrame) {
                // Cleared even when the frame is dropped, so only the very first output buffer is
                // size-tested.
                firstFrame = false;
                // ignore too short frame.
                if (bufferInfo.size >= MIN_FIRST_FRAME_SIZE) {
                    deliverFrame(outputBuffer, bufferInfo);
                } else {
                    Log.d("AudioEncoder", String.format("first frame size=%d, failed to reach min-size , so we don't send first audio frame",
                            bufferInfo.size));
                }
            } else {
                deliverFrame(outputBuffer, bufferInfo);
            }
            // The buffer goes back to the codec only after the listener returns, so a listener
            // must copy any bytes it keeps.
            codec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    /**
     * With no listener set, encoded frames are released unseen.
     */
    private void deliverFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (listener != null) {
            listener.onAudioEncode(buffer, bufferInfo);
        }
    }
}
