package util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands an OkHttp answer to the main thread: the body of a successful response to onSuccess, and
 * a failed connection or an unsuccessful HTTP status to onFail.
 */
public abstract class MainThreadCallback implements Callback {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String responseBody);

    public abstract void onFail(Exception error);

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFail(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final String body = response.body().string();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body);
                }
            });
        } catch (IOException e) {
            onFailure(call, e);
        } finally {
            response.close();
        }
    }
}
