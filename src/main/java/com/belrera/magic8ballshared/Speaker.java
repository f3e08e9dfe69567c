package com.belrera.magic8ballshared;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Speaks the answers in the app's language through the platform's text-to-speech. When the engine
 * has two or more voices for that language, the first two by name are the female and the male
 * voice; otherwise there is one voice.
 */
public class Speaker implements TextToSpeech.OnInitListener {

    public Speaker() {
        MainActivity.logMessage("Speaker.Speaker()");
        m_textToSpeech = new TextToSpeech(MainActivity.getInstance(), this);
    }

    @Override
    public void onInit(int status) {
        MainActivity.logMessage("Speaker.onInit() status = " + status);
        if (status != TextToSpeech.SUCCESS) {
            return;
        }

        Locale locale = new Locale(MainActivity.getInstance().getString(R.string.language));
        m_textToSpeech.setLanguage(locale);

        Set<Voice> voices = m_textToSpeech.getVoices();
        if (voices != null) {
            for (Voice voice : voices) {
                if (voice.getLocale().getLanguage().equals(locale.getLanguage())) {
                    m_voices.add(voice);
                }
            }
            m_voices.sort(Comparator.comparing(Voice::getName));
        }

        m_initialized = true;
        setVoice();
        MainActivity.getInstance().onSpeakerInitialized();
    }

    public int voicesNumber() {
        return m_voices.size() > 1 ? 2 : 1;
    }

    public void setVoice() {
        if (m_initialized && voicesNumber() > 1) {
            m_textToSpeech.setVoice(m_voices.get(SettingsManager.getInstance().m_maleVoice ? 1 : 0));
        }
    }

    /**
     * Speaks the text of an answer kind (the answers, then the situation messages) while sound is
     * enabled; isRepeat marks a repetition of the last answer. The kind is kept for speakAgain.
     */
    public void speak(int answerKind, boolean isRepeat) {
        MainActivity.logMessage("Speaker.speak(" + answerKind + ", " + isRepeat + ")");
        m_lastAnswerKind = answerKind;
        if (!m_initialized || !SettingsManager.getInstance().m_soundEnabled) {
            return;
        }
        String[] answers = MainActivity.getInstance().getResources().getStringArray(R.array.answers);
        if (answerKind >= 0 && answerKind < answers.length) {
            m_textToSpeech.speak(answers[answerKind], TextToSpeech.QUEUE_FLUSH, null, "answer" + answerKind);
        }
    }

    /**
     * Speaks the last answer again, as after the voice or sound was switched; nothing before the
     * first answer.
     */
    public void speakAgain() {
        if (m_lastAnswerKind >= 0) {
            speak(m_lastAnswerKind, true);
        }
    }

    public void releaseResources() {
        MainActivity.logMessage("Speaker.releaseResources()");
        m_textToSpeech.stop();
        m_textToSpeech.shutdown();
        m_initialized = false;
    }

    private final TextToSpeech m_textToSpeech;
    private final List<Voice> m_voices = new ArrayList<>();
    private boolean m_initialized = false;
    private int m_lastAnswerKind = -1;
}
