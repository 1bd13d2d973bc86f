// Stand-in for the Baidu TTS licence check answer.
package com.baidu.tts.answer.auth;

public class AuthInfo {
    private final boolean success;

    public AuthInfo(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
