package util;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.rules.ExternalResource;

import wapp.WappServer;

/** Starts the server stand-in on a free port and points the app's server settings at it. */
public class ServerRule extends ExternalResource {
    public WappServer server;
    private String url;

    @Override
    protected void before() throws Exception {
        server = new WappServer(0, WappServer.STORIES);
        url = "http://localhost:" + server.start();
        Def.SERVER_URL = url;
        Def.API_URL = url;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Posts a form of name, value pairs to the stand-in, as another user of the app would. */
    public String post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(url + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
