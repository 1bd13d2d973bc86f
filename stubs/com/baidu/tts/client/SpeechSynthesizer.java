// Stand-in for the Baidu TTS synthesizer: speaks through Android's TextToSpeech, created on first use;
// text waits in a queue until the engine is ready. There is no vendor account here, so auth succeeds and
// the app id/keys and model files are not used.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import com.baidu.tts.answer.auth.AuthInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_TEXT_ENCODE = "text_encode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    private final List<String> pending = new ArrayList<String>();
    private Context context;
    private TextToSpeech tts;
    private boolean ready;
    private boolean failed;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Android engine takes none of these parameters. */
    public int setParam(String key, String value) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(true);
    }

    /**
     * The mode is not read, and the same Android engine serves every mode, where the Baidu SDK
     * chooses online or offline synthesis by it.
     */
    public synchronized int initTts(TtsMode mode) {
        if (context == null) {
            return -1;
        }
        if (tts == null) {
            tts = new TextToSpeech(context, status -> engineReady(status == TextToSpeech.SUCCESS));
        }
        return 0;
    }

    public synchronized int speak(String text) {
        if (text == null || failed || initTts(TtsMode.MIX) != 0) {
            return -1;
        }
        if (ready) {
            say(text);
        } else {
            pending.add(text);
        }
        return 0;
    }

    private synchronized void engineReady(boolean ok) {
        if (!ok) {
            Log.w(TAG, "语音引擎初始化失败，丢弃 " + pending.size() + " 条文字");
            pending.clear();
            failed = true;
            return;
        }
        ready = true;
        tts.setLanguage(Locale.CHINA);
        for (String text : pending) {
            say(text);
        }
        pending.clear();
    }

    private void say(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, "baidu-tts-" + (++utterances));
    }
}
