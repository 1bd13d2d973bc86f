// Stand-in for the Baidu TTS engine mode (online/offline mix); the Android engine does not distinguish.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only MIX exists here; the Baidu SDK's TtsMode also has ONLINE.
     */
    MIX
}
