/*
 * Handles bitrate-level messages, and only while the owner's adapteBitrate is 1. msg.what is the
 * level. It goes to adjustBitrate on the main encoder, and on the min encoder when minXbit is set.
 * Each auto track maps level 0, -1 or -2 to its bit, halfBit or quarterBit preset. A positive
 * preset is applied with the track's fps; otherwise that track's encoder adapts by level.
 */
package com.norbeza.android;

import android.os.Handler;
import android.os.Message;

public final class EncoderHandler extends Handler {
    public final VcsBridgeUtil owner;

    public EncoderHandler(VcsBridgeUtil vcsBridgeUtil) {
        // The no-argument Handler constructor binds to the Looper of the thread that creates this
        // handler, so messages are handled on that thread.
        super();
        this.owner = vcsBridgeUtil;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        int bitrate;
        if (this.owner.adapteBitrate == 1) {
            if (this.owner.MainEncoder != null) {
                this.owner.MainEncoder.adjustBitrate(what);
            }
            if (this.owner.MinEncoder != null && this.owner.minXbit) {
                this.owner.MinEncoder.adjustBitrate(what);
            }
            if (this.owner.Xm != null) {
                this.owner.Xm.getClass();
            }
            // The size is read once, so tracks appended while the loop runs are not visited.
            int encoderListSize = this.owner.encoderList.size();
            for (int i = 0; i < encoderListSize; i++) {
                EncoderTrack track = (EncoderTrack) this.owner.encoderList.get(i);
                if (track.autoXbit) {
                    // Levels other than 0, -1 and -2 leave auto tracks unchanged.
                    if (what == 0) {
                        bitrate = track.bit;
                        // A preset of zero or less, for example an unset bit, falls back to the
                        // encoder's own adjustment for this level.
                        if (bitrate > 0) {
                            track.encoder.setBitrate(bitrate, track.fps);
                        } else {
                            track.encoder.adjustBitrate(what);
                        }
                    } else if (what == -1) {
                        bitrate = track.halfBit;
                        if (bitrate > 0) {
                            track.encoder.setBitrate(bitrate, track.fps);
                        } else {
                            track.encoder.adjustBitrate(what);
                        }
                    } else if (what == -2) {
                        bitrate = track.quarterBit;
                        if (bitrate > 0) {
                            track.encoder.setBitrate(bitrate, track.fps);
                        } else {
                            track.encoder.adjustBitrate(what);
                        }
                    }
                }
            }
        }
    }
}
