/*
 * Plays an audio stream from the URL passed to newInstance and lets a circular seek bar act as
 * both the music-stream volume control and the play/pause toggle. onCreate creates the player and
 * sets its source, the first play toggle calls prepareAsync behind a loading dialog, and
 * onPrepared starts playback, closes the dialog and marks the player prepared. Closing the dialog
 * before preparation finishes resets the player and sets the source again. A settings observer and
 * a volume-key listener keep the bar and the music stream in step. onDetach stops and releases the
 * player and removes the observer.
 */
package com.ixnolio.afaq.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.views.CircularSeekBar;

import java.io.IOException;

public class RadioFragment extends Fragment {
    private AudioManager audioManager;
    private ContentObserver volumeObserver;
    private CircularSeekBar seekBar;
    private AppCompatDialog loadingDialog;
    private MediaPlayer player;
    /**
     * Set only in onPrepared; until then the play toggle prepares instead of starting.
     */
    private boolean prepared = false;
    /** False while no data source is set, as when setDataSource failed: such a player cannot prepare. */
    private boolean hasSource = false;
    /**
     * Empty when no arguments were supplied; onCreate replaces it with the "URL" argument.
     */
    private String url = "";

    public RadioFragment() {
    }

    private void setupKeyListener(View view) {
        // The root view must be focusable and hold focus to receive the volume key events handled
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Returning true consumes the volume keys, so only the music stream is adjusted
                // and the flag suppresses the adjustment sound and vibration; other keys return
                // false and pass on.
                switch( event.getKeyCode() ) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                        return true;

                    case KeyEvent.KEYCODE_VOLUME_UP:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                        return true;
                }
                return false;
            }
        } );
    }

    private void setupPlayer() {
        // Registered in onCreateView, after onCreate has created the player, so the player is
        // never null here.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.start();
                loadingDialog.dismiss();
                seekBar.setState(true);
                prepared = true;
            }
        });
    }

    private void setupViews(View view) {
        seekBar = (CircularSeekBar) view.findViewById(R.id.circle_seekBar);
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }
            @Override public void onProgressChanged(CircularSeekBar circularSeekBar, int i, boolean b) {
                // Progress maps one to one to the stream's volume index, from 0 to the max set
                // below; flag 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            }
            // currentState is the state before the tap: true means playing, so the tap pauses.
            @Override public void onStateChanged(boolean currentState) {
                if (currentState){
                    player.pause();
                    seekBar.setState(false);
                }else{
                    if (!prepared) {
                        if (!hasSource) {
                            Toast.makeText(getContext(), "لا يمكن تشغيل الراديو!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The bar stays in the paused state while preparing; onPrepared sets it to
                        // playing once the stream is ready.
                        player.prepareAsync();
                        loadingDialog.show();
                        return;
                    }
                    player.start();
                    seekBar.setState(true);
                }
            }
        });
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(max);
        seekBar.setProgress(currentVolume);
        setupKeyListener(view);
    }

    public static Fragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL",url);
        RadioFragment fragment = new RadioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null) url = bundle.getString("URL");
        // Settings.System with descendants catches volume changes made outside the bar, such as by
        // hardware keys or other apps. The Handler binds callbacks to the thread that runs
        // onCreate.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBar.setProgress(currentVolume);
            }
        };
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        loadingDialog = new AppCompatDialog(getContext());
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // onPrepared starts playback before dismissing the dialog, so this branch runs
                // only when the dialog is closed before the stream is ready. A preparing player
                // cannot pause, so reset cancels the preparation and the source is set again.
                if (!player.isPlaying()) {
                    player.reset();
                    try {
                        player.setDataSource(getContext(), Uri.parse(url));
                    } catch (IOException e) {
                        // With no source the next play tap shows the error toast instead of
                        // calling prepareAsync.
                        hasSource = false;
                    }
                }
            }
        });
        loadingDialog.setContentView(progressBar);
        if (loadingDialog.getWindow()!=null)
            loadingDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        player = new MediaPlayer();
        try {
            // The source is set once here; prepareAsync waits until the user first taps play.
            player.setDataSource(getContext(), Uri.parse(url));
            hasSource = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        setupViews(view);
        setupPlayer();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops and frees the player when the fragment leaves its host, and removes the settings
        // observer registered in onCreate.
        player.stop();
        player.release();
        getContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }
}
