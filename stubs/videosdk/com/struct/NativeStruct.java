// Stand-in for the video SDK's native contract (com.struct): the keys and values that the encoder and the
// transcoder take. Their values are the native engine's; here each is its position.
package com.struct;

public class NativeStruct {
    public enum QuRecorderKey {
        VideoCodecIdKey, AudioCodecIdKey, VideoFpsKey, VideoGopSizeKey, VideoQualityKey, VideoRotateKey;

        public int getValue() {
            return ordinal();
        }
    }

    public enum QuVideoCodecIdValue {
        HardwareH264Codec, SoftH264Codec;

        public int getValue() {
            return ordinal();
        }
    }

    public enum QuAudioCodecIdValue {
        HardwareAAC, SoftAAC;

        public int getValue() {
            return ordinal();
        }
    }

    public enum QuQualityValue {
        Super, High, Meidan, Low, Poor, ExtraPoor;

        public int getValue() {
            return ordinal();
        }
    }
}
