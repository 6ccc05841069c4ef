// Stand-in for Vitamio's MediaPlayer (not served), with no decoder: prepareAsync opens the data
// source's URL on a background thread and reports onPrepared on the main thread when it answers,
// onError when it can't be opened. start, pause, stop and release only keep the player's state.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    OnPreparedListener preparedListener;
    OnErrorListener errorListener;
    String path;
    Map<String, String> headers = new HashMap<String, String>();
    boolean playing;
    boolean released;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaPlayer(Context context) {
    }

    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        if (headers != null) {
            this.headers = headers;
        }
    }

    public void prepareAsync() {
        new Thread(new Runnable() {
            public void run() {
                boolean answered;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    answered = connection.getResponseCode() < 400;
                    connection.disconnect();
                } catch (Exception e) {
                    answered = false;
                }
                final boolean prepared = answered;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (prepared && preparedListener != null) {
                            preparedListener.onPrepared(MediaPlayer.this);
                        } else if (!prepared && errorListener != null) {
                            errorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                });
            }
        }).start();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
    }
}
