/*
 * Shows one article from the local database in a WebView and adds rating, comment, favourite,
 * share and font-size features around it. HtmlTask wraps the article content in cached asset
 * header and footer HTML, marks the article read and, outside ranking mode, looks up the previous
 * and next unread articles. Loading that HTML drives webViewClient: it hides the side widgets when
 * a page starts and, when the page finishes, shows the neighbour buttons and rating bar and starts
 * the rating and comment requests. The ContentValues in cv is the shared state; every server
 * request reads its number, and the rating, favourite and navigation actions update or replace it.
 */
package activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavia.wapp.R;

import db.UserDB;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import main.MyApp;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AdUtil;
import util.Analytics;
import util.Def;
import util.MainThreadCallback;
import util.ObservableScrollView;
import util.Pref;
import util.Util;

public class ContentsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * The article being shown, read from the intent's "ContentValues" extra; the keys used here
     * are number, title, category, content, rating and favoriteDate.
     */
    private ContentValues cv;
    private ObservableScrollView scrollView;
    private WebView webView;
    private TextView ratingView;
    private WebView commentWebView;
    private Button commentBtn;
    private RatingBar ratingBar;
    /**
     * Neighbouring unread articles, filled by HtmlTask.doInBackground and read in onPageFinished;
     * null means there is no neighbour, so its button stays hidden.
     */
    private ContentValues nextCV;
    private ContentValues prevCV;
    private AdUtil adUtil;
    /**
     * Set when the intent carries a "ranking" extra; in that mode the neighbours are not looked up
     * and the rating bar is not shown.
     */
    private boolean isRanking = false;
    /**
     * Page wrapper HTML, static so each asset is read once per process and reused for every
     * article and every activity instance.
     */
    private static String header = null;
    private static String footer = null;
    /**
     * Held so the favourite toggle in onOptionsItemSelected can swap the icon without rebuilding
     * the menu.
     */
    private MenuItem favoriteMenu;
    /**
     * Comment page wrapper, cached the same way as header and footer but loaded lazily inside
     * getComments.
     */
    private static String commentHeader = null;
    private static String commentFooter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTextMedium);
        toolbar.setSubtitleTextAppearance(this, R.style.ToolbarTextSmall);
        toolbar.setNavigationIcon(R.drawable.action_back);

        scrollView = findViewById(R.id.ScrollView);

        webView = findViewById(R.id.webView);
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(webViewClient);
        

        ratingBar = findViewById(R.id.ratingbar);
        // On these API levels, layers 0 and 1 of the RatingBar's progress drawable (background and
        // secondary progress) are tinted grey, and layer 2, the filled stars, red.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(Color.parseColor("#E0E0E0"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#E0E0E0"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(Color.parseColor("#F44336"), PorterDuff.Mode.SRC_ATOP);
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // onPageFinished calls setRating, which also fires this listener with fromUser
                // false; the guard keeps that programmatic call from re-sending the stored rating
                // to the server.
                if (fromUser) {
                    sendRating((int) rating);
                    // The new score is saved locally and in cv as well, so the value stays correct
                    // if the page reloads or the article is revisited.
                    UserDB.setRating(cv.getAsInteger("number"), (int) rating);
                    cv.put("rating", (int) rating);
                }
            }
        });
        ratingView = findViewById(R.id.ratingView);

        commentWebView = findViewById(R.id.commentView);
        commentWebView.setWebViewClient(commentClient);
        commentWebView.setVerticalScrollbarOverlay(true);
        commentBtn = findViewById(R.id.btn_comment);

        // The intent must carry a "ContentValues" extra; only the presence of the "ranking" key
        // matters, not its value.
        Bundle bundle = getIntent().getExtras();
        cv = bundle.getParcelable("ContentValues");
        if (bundle.containsKey("ranking")) {
            isRanking = true;
        }

        // Loading the first article also starts the rating and comment requests, through
        // webViewClient.onPageFinished once the page is loaded.
        new HtmlTask().execute();


        adUtil = new AdUtil();
        adUtil.contents(this);

        FrameLayout adLayout = findViewById(R.id.adLayout);
        scrollView.set(toolbar, adLayout);
    }

    /**
     * Posts the article number, device UUID and score; a failed request is dropped with no
     * message.
     */
    private void sendRating(final int rating) {
        String url = Def.SERVER_URL + "/wapp/set_rating.php";
        RequestBody post = new FormBody.Builder()
                .add("number", "" + cv.getAsInteger("number"))
                .add("uuid", Util.getUUID())
                .add("score", "" + rating)
                .build();
        Request request = new Request.Builder().url(url).post(post).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
                String msg = "星" + rating + "で評価を送信しました。";
                // A body of exactly "update" selects the second message; any other successful body
                // keeps the first.
                if (responseBody.equals("update")) {
                    msg = "評価を星" + rating + "に更新しました。";
                }
                Toast.makeText(ContentsActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Exception error) {
            }
        });
    }

    /**
     * Fetches every score for this article as a JSON array of integers and shows their average and
     * count; for example, [5, 3, 4] sums to 12 and gives an average of 4.0 with a count of 3.
     */
    private void getRating() {
        String url = Def.SERVER_URL + "/wapp/get_ratings.php";
        RequestBody post = new FormBody.Builder()
                .add("number", "" + cv.getAsInteger("number"))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(post)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {

                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    int ratingCnt = jsonArray.length();
                    int allRating = 0;
                    double average = 0;

                    for (int i = 0; i < ratingCnt; i++) {
                        int rating = jsonArray.getInt(i);
                        allRating += rating;
                    }

                    // An empty array skips the division and leaves the average at 0, which is
                    // shown as 0.0 with a count of 0.
                    if (ratingCnt > 0) {
                        average = (double) allRating / ratingCnt;
                    }
                    String msg = String.format("評価平均 %.1f 評価数 %d件", average, ratingCnt);
                    ratingView.setText(msg);
                    ratingView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    // A malformed body is routed to onFail, which does nothing, so the rating line
                    // stays hidden.
                    onFail(new IOException("Failed"));
                }
            }

            @Override
            public void onFail(Exception error) {
            }
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Everything below the article is hidden while a page loads; onPageFinished shows each
            // part again only when its condition holds.
            ratingView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            findViewById(R.id.prev).setVisibility(View.GONE);
            findViewById(R.id.next).setVisibility(View.GONE);
            commentWebView.setVisibility(View.GONE);
            commentBtn.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "line" anywhere triggers the share; the method returns true for
            // every URL, so the article view itself never navigates away.
            if (url.indexOf("line") != -1) {
                try {
                    String lineStr = getLINEStr(cv.getAsString("content"));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + lineStr)));
                    Analytics.event("シェア","LINE");
                } catch (Exception e) {

                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // prevCV and nextCV were set in doInBackground, which finishes before onPostExecute
            // starts this page load, so the values are current here.
            if (prevCV != null) {
                findViewById(R.id.prev).setVisibility(View.VISIBLE);
            }
            if (nextCV != null) {
                findViewById(R.id.next).setVisibility(View.VISIBLE);
            }

            getRating();
            // In ranking mode the rating bar stays hidden, although the average is still fetched
            // above.
            if (!isRanking) {
                ratingBar.setRating(cv.getAsInteger("rating"));
                ratingBar.setVisibility(View.VISIBLE);
            }
            if (isComment()) {
                getComments();
                commentBtn.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Also called from the comment menu item with a null view; the view argument is never read.
     */
    public void btnComment(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_comment, findViewById(R.id.layout_root));
        EditText editName = dialogView.findViewById(R.id.comment_name);
        // The name field is pre-filled from the name saved by the last sendComment.
        editName.setText(Pref.getString(Pref.COMMENT_NAME, ""));
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("コメントを入力")
                .setView(dialogView)
                .setPositiveButton("送信", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText name = dialogView.findViewById(R.id.comment_name);
                        EditText comment = dialogView.findViewById(R.id.comment);
                        String nameStr = Util.trim(name.getText().toString());
                        String commentStr = Util.trim(comment.getText().toString());
                        // The comment text is checked after trimming, so whitespace-only input
                        // shows a toast and sends nothing; an empty name is allowed.
                        if (!TextUtils.isEmpty(commentStr)) {
                            sendComment(nameStr, commentStr);
                        } else {
                            Toast.makeText(ContentsActivity.this, "コメントが入力されていません。", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("キャンセル", new Analytics.CancelListener("コメント", "キャンセル", "")).show();
    }

    /**
     * The name is stored in Pref before the request, so it is kept even when the send fails; on
     * success the comment list is reloaded to include the new entry.
     */
    private void sendComment(String name, final String msg) {
        Pref.setString(Pref.COMMENT_NAME, name);
        String url = Def.SERVER_URL + "/wapp/set_comment.php";
        RequestBody post = new FormBody.Builder()
                .add("number", "" + cv.getAsInteger("number"))
                .add("uuid", Util.getUUID())
                .add("name", name)
                .add("msg", msg)
                .build();
        Request request = new Request.Builder().url(url).post(post).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Analytics.event("コメント", "送信");
                Toast.makeText(ContentsActivity.this, "コメントを送信しました。", Toast.LENGTH_LONG).show();
                getComments();
            }

            @Override
            public void onFail(Exception error) {
                Analytics.event("コメント", "エラー");
                Toast.makeText(ContentsActivity.this, "コメントを送信出来ませんでした。", Toast.LENGTH_LONG).show();
            }
        });
    }

    // Handles the app:// links placed in the comment list to hide or show comments and users.
    private WebViewClient commentClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            if (urlStr.startsWith("app://comment_alert?")) {
                String[] param = urlStr.replace("app://comment_alert?", "").split("&");
                if (param.length == 2) {
                    final String id = param[0];
                    final String uuid = param[1];
                    final String[] items = {"このコメントを非表示", "このユーザーのコメントを非表示", "キャンセル"};
                    new AlertDialog.Builder(ContentsActivity.this)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 hides the one comment and item 1 hides every comment
                                    // by that UUID; the third item, cancel, changes nothing and
                                    // does not reload.
                                    if (which == 0) {
                                        UserDB.addOmit(id);
                                    } else if (which == 1) {
                                        UserDB.addOmitUser(uuid);
                                    }
                                    if (which == 0 || which == 1) {
                                        getComments();
                                    }
                                }
                            })
                            .show();
                }
            } else if (urlStr.startsWith("app://comment_user?")) {
                // This scheme is used for comments from a hidden user and only offers to show that
                // user again.
                String[] param = urlStr.replace("app://comment_user?", "").split("&");
                if (param.length == 2) {
                    final String id = param[0];
                    final String uuid = param[1];
                    final String[] items = {"このユーザーのコメントを再表示", "キャンセル"};
                    new AlertDialog.Builder(ContentsActivity.this)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        UserDB.deleteOmitUser(uuid);
                                        getComments();
                                    }
                                }
                            })
                            .show();
                }
            } else if (urlStr.startsWith("app://comment_id?")) {
                // This scheme is used for a single hidden comment and only offers to show it again
                // by its id.
                String[] param = urlStr.replace("app://comment_id?", "").split("&");
                if (param.length == 2) {
                    final String id = param[0];
                    final String uuid = param[1];
                    final String[] items = {"このコメントを再表示", "キャンセル"};
                    new AlertDialog.Builder(ContentsActivity.this)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        UserDB.deleteOmit(id);
                                        getComments();
                                    }
                                }
                            })
                            .show();
                }
            }
            // Returning true for every URL keeps the comment view on the generated page; URLs
            // matching none of the three schemes are ignored.
            return true;
        }
    };

    /**
     * Fetches the article's comments as a JSON array of objects with name, id, uuid, created and
     * msg, and renders them as HTML in commentWebView, marking hidden users and comments from
     * UserDB.
     */
    private void getComments() {
        String url = Def.SERVER_URL + "/wapp/get_comments.php";
        RequestBody post = new FormBody.Builder()
                .add("number", "" + cv.getAsInteger("number"))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(post)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {

                try {
                    // The omit lists are read on each refresh, so a hide or unhide choice in
                    // commentClient shows up as soon as the list is rebuilt.
                    HashMap<String, ArrayList<String>> omitMap = UserDB.getOmit();
                    ArrayList<String> idList = omitMap.get("id");
                    ArrayList<String> uuidList = omitMap.get("uuid");

                    JSONArray jsonArray = new JSONArray(responseBody);
                    if (commentHeader == null) {
                        commentHeader = Util.getAssetsFile("comment_header.dat");
                    }
                    if (commentFooter == null) {
                        commentFooter = Util.getAssetsFile("comment_footer.dat");
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append(commentHeader);
                    builder.append("<h4>みんなのコメント</h4>\n\n");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject comment = jsonArray.getJSONObject(i);
                        String name = TextUtils.htmlEncode(comment.getString("name"));
                        // The name is escaped before the empty check; an empty name gets the
                        // default placeholder text.
                        if (TextUtils.isEmpty(name)) {
                            name = "名無しさん";
                        }
                        String id = comment.getString("id");
                        String uuid = comment.getString("uuid");
                        String created = comment.getString("created");

                        boolean isOmitID = idList.contains(id);
                        boolean isOmitUser = uuidList.contains(uuid);

                        String href = "app://comment_alert";
                        // A hidden user takes precedence over a hidden comment id, so a comment
                        // that matches both uses the comment_user link and the user message.
                        if (isOmitUser) {
                            href = "app://comment_user";
                        } else if (isOmitID) {
                            href = "app://comment_id";
                        }

                        // Comments are numbered from 1 in response order; every value from the
                        // server is HTML-escaped, and the link carries id and uuid for
                        // commentClient to parse.
                        String names = String.format("<p class=\"comment\">%d：<span class=\"green\"><a href=\"%s?%s&amp;%s\">%s</a></span>：%s</p>", i + 1, href, TextUtils.htmlEncode(id), TextUtils.htmlEncode(uuid), name, TextUtils.htmlEncode(created));
                        builder.append(names + "\n");
                        String msg = TextUtils.htmlEncode(comment.getString("msg"));
                        if (isOmitUser) {
                            msg = "このユーザーのコメントは非表示に設定済みです。";
                        } else if (isOmitID) {
                            msg = "このコメントは非表示に設定済みです。";
                        }
                        // Escaping leaves newlines untouched, so each newline in the message
                        // becomes a <br> line break here.
                        msg = Pattern.compile("\n", Pattern.MULTILINE).matcher(msg).replaceAll("<br>");
                        String msgs = String.format("<p>%s</p>", msg);
                        builder.append(msgs + "\n\n");
                    }
                    builder.append(commentFooter);
                    // The asset base URL lets the wrapper HTML refer to files in the app's assets
                    // folder.
                    commentWebView.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "utf-8", null);
                    commentWebView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    // A JSON error is routed to the empty onFail, so the previous comment view
                    // stays as it was.
                    onFail(new IOException("Failed"));
                }
            }

            @Override
            public void onFail(Exception error) {
            }
        });
    }

    private void sendFavorite(boolean isSet) {
        String url = Def.SERVER_URL + "/wapp/set_favorite.php";
        // Favouriting sends 1 and unfavouriting sends -1; the response and any failure are
        // ignored.
        int favoriteValue = isSet ? 1 : -1;
        RequestBody post = new FormBody.Builder()
                .add("number", "" + cv.getAsInteger("number"))
                .add("favorite", "" + favoriteValue)
                .build();
        Request request = new Request.Builder().url(url).post(post).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String responseBody) {

            }

            @Override
            public void onFail(Exception error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back, including the toolbar home button routed here from onOptionsItemSelected, goes
        // through adUtil.contents_back instead of the default handling.
        adUtil.contents_back(this);
    }

    private String getLINEStr(String content) throws UnsupportedEncodingException {
        // Each br tag, such as "<br>" or "<br />", becomes a newline; every other tag is stripped
        // by the next line.
        String s = Pattern.compile("<br.*?>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(content).replaceAll("\n");
        s = s.replaceAll("<.+?>", "");
        return URLEncoder.encode(cv.getAsString("title") + "\n\n" + s + "\n\n" + Def.STORE_URL, "UTF-8");
    }


    @SuppressWarnings("deprecation")
    private WebSettings.TextSize getOldTextSize(int which) {
        WebSettings.TextSize textSize = null;
        if (which == 0) {
            textSize = WebSettings.TextSize.LARGEST;
        } else if (which == 1) {
            textSize = WebSettings.TextSize.LARGER;
        } else if (which == 2) {
            textSize = WebSettings.TextSize.NORMAL;
        } else if (which == 3) {
            textSize = WebSettings.TextSize.SMALLER;
        } else if (which == 4) {
            textSize = WebSettings.TextSize.SMALLEST;
        }
        return textSize;
    }

    /**
     * Shared click handler for the next and prev buttons; any view other than next counts as prev.
     */
    public void btnUnRead(View view) {
        ContentValues next;
        if (view.getId() == R.id.next) {
            next = nextCV;
        } else {
            next = prevCV;
        }
        if (next != null) {
            // The neighbour is copied into a new ContentValues, so later rating or favourite edits
            // to cv do not change the object it came from.
            cv = new ContentValues(next);
            // The favourite icon is set again from the new article in onCreateOptionsMenu.
            supportInvalidateOptionsMenu();
            new HtmlTask().execute();
        }
    }

    private class HtmlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(cv.getAsString("title"));
            actionBar.setSubtitle(cv.getAsString("category"));
            // Neighbours are cleared before loading so the old article's buttons cannot show while
            // the new ones are looked up.
            prevCV = nextCV = null;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (header == null) {
                header = Util.getAssetsFile("header.dat");
            }
            if (footer == null) {
                footer = Util.getAssetsFile("footer.dat");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(header);
            builder.append(cv.getAsString("content"));
            builder.append(footer);
            // The article is marked read before the neighbours are looked up, so the current
            // article is not among the unread ones found.
            UserDB.setContentsRead(cv.getAsInteger("number"));
            if (!isRanking) {
                prevCV = UserDB.getAroundUnRead(cv.getAsInteger("number"), false);
                nextCV = UserDB.getAroundUnRead(cv.getAsInteger("number"), true);
            }
            return builder.toString();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String html) {
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                // The same "TextZoom" key holds a percentage (default 100) on API 14 and later,
                // and a 0–4 index for getOldTextSize (default 2, NORMAL) on older devices.
                int textZoom = Pref.getInt("TextZoom", 100);
                webView.getSettings().setTextZoom(textZoom);
            } else {
                int which = Pref.getInt("TextZoom", 2);
                WebSettings.TextSize textSize = getOldTextSize(which);
                webView.getSettings().setTextSize(textSize);
            }
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            // Each new article, including one reached by next or prev, starts at the top of the
            // scroll view.
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.contents, menu);
        favoriteMenu = menu.findItem(R.id.menu_favorite);
        // A non-null favoriteDate, even an empty string, marks the article as a favourite.
        String favoriteDate = cv.getAsString("favoriteDate");
        // Only the "on" icon is set here; the menu resource supplies the default icon.
        if (favoriteDate != null) {
            favoriteMenu.setIcon(R.drawable.action_favorite_on);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem commentMenu = menu.findItem(R.id.menu_comment);
        // The comment item is hidden when comments are turned off in settings, matching the
        // comment button in onPageFinished.
        if (!isComment()) {
            commentMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_favorite:
                int number = cv.getAsInteger("number");
                String favoriteDate = cv.getAsString("favoriteDate");
                // Favourite state is toggled in three places together: the local database, the
                // server count and cv's favoriteDate, where null means not a favourite.
                if (favoriteDate != null) {
                    UserDB.setFavorite(number, false);
                    sendFavorite(false);
                    cv.putNull("favoriteDate");
                    favoriteMenu.setIcon(R.drawable.action_favorite);
                } else {
                    UserDB.setFavorite(number, true);
                    sendFavorite(true);
                    // An empty string is enough to mark the article as a favourite, since only
                    // null checks are made on favoriteDate.
                    cv.put("favoriteDate", "");
                    favoriteMenu.setIcon(R.drawable.action_favorite_on);
                }
                break;
            case R.id.menu_comment:
                btnComment(null);
                break;
            case R.id.menu_review:
                new AlertDialog.Builder(this)
                        .setTitle("使い心地はいかがですか？")
                        .setMessage("気に入って頂けましたらアプリを評価して頂けませんか？\nレビューを投稿して頂くと更新頻度がより向上します。")
                        .setPositiveButton("レビューする", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Def.MARKET_URL)));
                                // Tapping the review button sets the APP_REVIEW preference to
                                // false.
                                Pref.setBool(Pref.APP_REVIEW, false);
                                Analytics.event("レビュー", "メニュー", "評価する");
                            }
                        })
                        .setNegativeButton("キャンセル", new Analytics.CancelListener("レビュー", "メニュー", "キャンセル"))
                        .setOnCancelListener(new Analytics.CancelListener("レビュー", "メニュー", "後で"))
                        .show();
                break;
            case R.id.menu_share:
                new AlertDialog.Builder(this)
                        .setTitle("友達を招待")
                        .setMessage("アプリを気に入って頂けましたら友達を招待してみませんか？\n友達を招待すると更新頻度がより向上します。")
                        .setPositiveButton("招待する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "3000話の面白い話。読んでみる？");
                                intent.putExtra(Intent.EXTRA_TEXT, "3000話の面白い話。読んでみる？\n" + Def.STORE_URL);
                                startActivity(intent);
                                Analytics.event("シェア", "メニュー", "招待する");
                            }
                        })
                        .setNegativeButton("キャンセル", new Analytics.CancelListener("シェア", "メニュー", "キャンセル"))
                        .setOnCancelListener(new Analytics.CancelListener("シェア", "メニュー", "キャンセル"))
                        .show();
                break;
            case R.id.menu_font:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    final String[] items = {"最大", "大", "標準", "小", "最小"};
                    new AlertDialog.Builder(this)
                            .setTitle("文字サイズ設定")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getOldTextSize(which);
                                    // On old devices the chosen index is stored and HtmlTask
                                    // reloads the page, and onPostExecute applies the size from
                                    // that index.
                                    Pref.setInt("TextZoom", which);
                                    new HtmlTask().execute();
                                }
                            })
                            .show();
                } else {
                    final String[] items = {"拡大", "初期化", "縮小"};
                    new AlertDialog.Builder(this)
                            .setTitle("文字サイズ設定")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each step changes the current zoom by 10 percentage points,
                                    // for example 100 to 110 for enlarge or 100 to 90 for shrink;
                                    // reset returns to 100. The new value applies at once and is
                                    // saved for later articles.
                                    int textZoom = webView.getSettings().getTextZoom();
                                    if (which == 0) {
                                        textZoom += 10;
                                    } else if (which == 1) {
                                        textZoom = 100;
                                    } else if (which == 2) {
                                        textZoom -= 10;
                                    }
                                    webView.getSettings().setTextZoom(textZoom);
                                    Pref.setInt("TextZoom", textZoom);
                                }
                            })
                            .show();
                }
                break;
            case R.id.menu_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
        }
        return true;
    }

    /**
     * Returns false only when the stored "SettingComment" value equals setting_comment2 and not
     * setting_comment1; a missing preference defaults to setting_comment1, so comments are on by
     * default.
     */
    private static boolean isComment() {
        String now = Pref.getString("SettingComment", MyApp.res.getString(R.string.setting_comment1));
        return now.equals(MyApp.res.getString(R.string.setting_comment1)) || !now.equals(MyApp.res.getString(R.string.setting_comment2));
    }

}
