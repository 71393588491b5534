/*
 * Captures speech and shows the recognised text. Each mic tap calls startListening, which creates
 * one SpeechRecognizer with its listener on the first tap and reuses it afterwards, then starts a
 * free-form recognition. The listener writes to the result TextView: a listening message when
 * ready, an error message on any failure, and the first candidate on results. onDestroy releases
 * the recognizer if one was created.
 */
package com.lorrator.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import java.util.ArrayList;

/**
 * Voice: tap the mic, speak, and read what was recognised.
 */
public class TranslationActivity extends AppCompatActivity {
    private SpeechRecognizer speechRecognizer;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
        resultText = findViewById(R.id.txtResult);
        findViewById(R.id.btnSpeak).setOnClickListener(view -> startListening());
        findViewById(R.id.back_btn).setOnClickListener(view -> finish());
    }

    private void startListening() {
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            // Only three callbacks act; the rest are left empty.
            speechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    resultText.setText(R.string.listening);
                }

                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(int error) {
                    // Every error code gives the same message.
                    resultText.setText(R.string.voice_not_recognised);
                }

                @Override
                public void onResults(Bundle results) {
                    ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // A null or empty list leaves the text as it was.
                    if (texts != null && !texts.isEmpty()) {
                        resultText.setText(texts.get(0));
                    }
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model is meant for general speech rather than short search phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(intent);
    }

    @Override
    protected void onDestroy() {
        // The recognizer is null when the mic was never tapped.
        if (speechRecognizer != null) {
            // Releases the recognizer's connection to the recognition service.
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }
}
