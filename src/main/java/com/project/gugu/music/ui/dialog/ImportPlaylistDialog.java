/*
 * Drives an embedded WebView through sign-in to the account's channel playlists page, pulls the
 * rendered HTML back into Java through a JavaScript bridge, and parses the page's embedded
 * initial-data JSON into PlaylistEntity rows the user can tick. initWebView loads the first page,
 * and onPageFinished inspects every finished URL: it calls newUrl to move on, switching the user
 * agent as it does so, and it calls evaluateJs to capture the HTML. evaluateJs sets mJsOrder
 * before running its script, and the bridge method sourceCode reads that value to decide whether
 * to store a next URL or the page text. The script's completion callback then either loads that
 * next URL or runs fetchPlaylist. The playlists list is shared by the adapter and the confirm
 * handler, whose checked ListView positions index straight into it.
 */
package com.project.gugu.music.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.customview.CheckableRelaytiveView;
import com.project.gugu.music.utils.YYConstants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.schabi.newpipe.extractor.exceptions.ContentNotSupportedException;
import org.schabi.newpipe.extractor.utils.Utils;

public class ImportPlaylistDialog extends Dialog {
    /**
     * First page loaded and one of the two URL kinds that get the desktop user agent; the bridge
     * also hands it back as the next URL after the mobile home page.
     */
    private static final String FINAL_DATA_URL = "https://www.youtube.com/view_all_playlists?nv=1";
    /**
     * Tried in order; group 1 captures the object literal assigned to the page's initial-data
     * variable, lazily up to the first "};", for both the window-indexed and the var-declared
     * form.
     */
    private static final String[] INITIAL_DATA_REGEXES = {
            "window\\[\"ytInitialData\"\\]\\s*=\\s*(\\{.*?\\});",
            "var\\s*ytInitialData\\s*=\\s*(\\{.*?\\});"
    };
    /**
     * Values for mJsOrder that tell sourceCode what to do with the HTML it receives.
     */
    private static final int JS_NEW_URL = 1;
    private static final int JS_FETCH_DATA = 2;
    /**
     * The same instance is handed to the adapter, so additions and clear() show up after
     * notifyDataSetChanged, and list index equals ListView position.
     */
    private List<PlaylistEntity> playlists = new ArrayList<>();
    /**
     * Set by the bridge and consumed in the evaluate callback; it stays null until the first
     * JS_NEW_URL run, and newUrl ignores null.
     */
    private String mNewUrl;
    private int mJsOrder;
    /**
     * The mobile agent is the WebView's own default, read before any override so that newUrl can
     * restore it.
     */
    private String mMobileUA;
    private String mDesktopUA;
    private MyAdapter mAdapter;

    /**
     * Page HTML captured by the bridge for the playlists page; fetchPlaylist returns at once while
     * it is null.
     */
    private String mPageResponse;

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.rl_result)
    RelativeLayout rl_result;
    @BindView(R.id.avi_loading)
    AVLoadingIndicatorView avi_loading;
    @BindView(R.id.list_view)
    ListView listView;

    private OnImportDialogListener mListener;

    public void setOnImportListener(OnImportDialogListener listener) {
        mListener = listener;
    }

    @OnClick({R.id.btn_change_account, R.id.btn_set, R.id.btn_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_account:
                changeAccount();
                break;
            case R.id.btn_set:
                List<PlaylistEntity> results = new ArrayList<>();
                // Checked positions map one-to-one onto playlists because the adapter is backed by
                // that list; with three rows and rows 0 and 2 ticked, results holds entries 0 and
                // 2 in that order.
                for (int i = 0; i < playlists.size(); i++) {
                    if(listView.isItemChecked(i)){
                        results.add(playlists.get(i));
                    }
                }

                // The listener must have been set through setOnImportListener before confirm is
                // pressed; it is called before the dialog closes.
                mListener.onConfirm(results);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }


    public interface OnImportDialogListener {

        void onConfirm(List<PlaylistEntity> results);
    }


    /**
     * Only this constructor replaces the list; the other two keep the field initializer's list,
     * and in either case init passes whichever list is current to the adapter.
     */
    public ImportPlaylistDialog(Context context) {
        super(context);
        playlists = new ArrayList<>();
    }

    public ImportPlaylistDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ImportPlaylistDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, and binding must follow it so
        // the views exist when init uses them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose);
        ButterKnife.bind(this);
        init();
    }

    public void init() {


        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        // Dialog width is 88% of the display width, for example 1080 px gives (int) 950.4 = 950.
        attr.width = (int) (size.x * 0.88f);
        mAdapter = new MyAdapter(playlists, getContext());
        listView.setAdapter(mAdapter);
        listView.setItemsCanFocus(false);
        // Multiple-choice mode lets isItemChecked track each row on its own, which the confirm
        // handler relies on.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Starts with only the spinner showing; the sign-in page or the result list replace it
        // later.
        webView.setVisibility(View.INVISIBLE);
        rl_result.setVisibility(View.INVISIBLE);
        avi_loading.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_change_account).setVisibility(View.VISIBLE); // hidden in the shared layout
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Registered as local_obj, the name the scripts in evaluateJs call as
        // window.local_obj.sourceCode.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mMobileUA = webSettings.getUserAgentString();
        mDesktopUA = "PC";

        webView.loadUrl(FINAL_DATA_URL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("---- onPageStarted: " + url);

                // Pages that are only passed through keep the spinner up and the WebView hidden.
                if (url.equals("https://m.youtube.com/?noapp=1")) {
                    webView.setVisibility(View.INVISIBLE);
                    avi_loading.setVisibility(View.VISIBLE);
                }
                if (url.startsWith("https://studio.youtube.com/")) {
                    avi_loading.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("---- onPageFinished: " + url);
                // The sign-in page is the one step the user interacts with, so the WebView is
                // shown there.
                if (url.startsWith("https://accounts.google.com/")) {

                    avi_loading.setVisibility(View.INVISIBLE);
                    rl_result.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
                // After the mobile home page with the noapp flag loads, it moves on to the bare
                // mobile home page, which evaluateJs then handles.
                if (url.equals("https://m.youtube.com/?noapp=1")) {
                    newUrl("https://m.youtube.com");
                }
                // For example "channel/abc/videos" yields "abc", and "channel/abc" yields "abc"
                // because no "/" follows the id; the channel's playlists page is loaded next.
                if (url.startsWith("https://studio.youtube.com/")) {
                    // The id ends at the last "/", or at the end of the URL when no "/" follows it.
                    int idStart = url.indexOf("channel/") + "channel/".length();
                    int idEnd = url.lastIndexOf("/") < idStart ? url.length() : url.lastIndexOf("/");
                    String channelId = url.substring(idStart, idEnd);
                    newUrl("https://www.youtube.com/channel/" + channelId + "/playlists");
                }
                // Runs for every finished page; evaluateJs acts on only two URL kinds and ignores
                // the rest.
                evaluateJs(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


                // Returning false lets the WebView follow every navigation itself, so each
                // redirect still passes through onPageStarted and onPageFinished.
                return false;
            }

        });

    }

    private void evaluateJs(WebView view, String url) {
        if (url.equals("https://m.youtube.com/") || url.startsWith("https://myaccount.google.com")) {
            // mJsOrder must be set before the script runs, because sourceCode reads it while the
            // script is still executing.
            mJsOrder = JS_NEW_URL;
            // In this branch the bridge ignores the HTML and sets mNewUrl, and the callback then
            // loads that URL, which newUrl gives the desktop agent.
            view.evaluateJavascript("javascript:window.local_obj.sourceCode('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');", value -> newUrl(mNewUrl));
        } else if (url.startsWith("https://www.youtube.com/channel") && url.endsWith("playlists")) {
            // The script calls sourceCode before it completes, so mPageResponse already holds the
            // page when the callback parses it on the UI thread.
            mJsOrder = JS_FETCH_DATA;
            view.evaluateJavascript("javascript:window.local_obj.sourceCode('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');", value -> {
                //更新界面 - 展示播放列表
                avi_loading.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.INVISIBLE);
                rl_result.setVisibility(View.VISIBLE);
                fetchPlaylist(mPageResponse);
            });
        }
    }

    private void newUrl(String newUrl) {
        if (newUrl == null) {
            return;
        }
        // The user agent is chosen before loadUrl so that it applies to the request for that page.
        if (isUseDesktopUA(newUrl)) {
            webView.getSettings().setUserAgentString(mDesktopUA);
        } else {
            webView.getSettings().setUserAgentString(mMobileUA);
        }
        webView.loadUrl(newUrl);
        System.out.println("---- newUrl: " + newUrl);
    }

    private boolean isUseDesktopUA(String url) {
        // True for FINAL_DATA_URL and for any channel URL ending in "playlists"; every other URL
        // gets the mobile agent.
        return url.equals(FINAL_DATA_URL) || (url.startsWith("https://www.youtube.com/channel") && url.endsWith("playlists"));
    }

    private void changeAccount() {
        // Besides loading the logout page, this resets the results: clearChoices is needed because
        // the old checked positions would otherwise apply to whatever rows load next.
        newUrl("https://m.youtube.com/logout?disable_polymer=true");
        avi_loading.setVisibility(View.VISIBLE);
        rl_result.setVisibility(View.INVISIBLE);
        playlists.clear();
        listView.clearChoices();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Called from page script; mJsOrder is 0 before the first evaluateJs, and any value other than
     * the two constants does nothing.
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void sourceCode(String resp) {
            switch (mJsOrder) {
                case JS_NEW_URL:
                    mNewUrl = FINAL_DATA_URL;
                    break;
                case JS_FETCH_DATA:
                    mPageResponse = resp;
                    break;
            }
        }
    }


    /**
     * Walks contents, then twoColumnBrowseResultsRenderer, then tabs to reach the selected tab,
     * and from its sectionListRenderer contents collects the items. One section is read as a grid
     * and two sections as two shelves; any other count adds nothing.
     */
    private void fetchPlaylist(String response) {
        if (response == null) {
            return;
        }
        String jsonString;
        long parseStart = System.currentTimeMillis();
        try {
            jsonString = Utils.getStringResultFromRegexArray(response, INITIAL_DATA_REGEXES, 1);
            JsonObject initialData = (JsonObject) JsonParser.object().from(jsonString);
            JsonArray tabs = initialData.getObject("contents")
                    .getObject("twoColumnBrowseResultsRenderer")
                    .getArray("tabs");
            JsonObject playlistsTab = null;
            // The selected tab is the one the loaded page opened on; entries without a tabRenderer
            // are skipped.
            for (Object o : tabs) {
                if (!((JsonObject) o).has("tabRenderer")) {
                    continue;
                }
                if (((JsonObject) o).getObject("tabRenderer")
                        .getBoolean("selected", false)) {
                    playlistsTab = ((JsonObject) o).getObject("tabRenderer");
                    break;
                }
            }
            if (playlistsTab == null) {
                // Caught below, so the list is left as it was.
                throw new ContentNotSupportedException("This channel has no Playlists tab");
            }

            JsonArray playlistsTabItemsContent = playlistsTab.getObject("content")
                    .getObject("sectionListRenderer")
                    .getArray("contents");

            final int sectionCount = playlistsTabItemsContent.size();
            JsonArray playlistsArray = new JsonArray();
            if (sectionCount == 1) {
                playlistsArray.addAll(playlistsTabItemsContent.getObject(0)
                        .getObject("itemSectionRenderer")
                        .getArray("contents")
                        .getObject(0)
                        .getObject("gridRenderer")
                        .getArray("items"));
            } else if (sectionCount == 2) {
                // In this case each section holds a shelf with a horizontal list; the first
                // section's items array is used directly, and the second section's items are
                // appended to it.
                playlistsArray = playlistsTabItemsContent.getObject(0)
                        .getObject("itemSectionRenderer")
                        .getArray("contents")
                        .getObject(0)
                        .getObject("shelfRenderer")
                        .getObject("content")
                        .getObject("horizontalListRenderer")
                        .getArray("items");
                playlistsArray.addAll(playlistsTabItemsContent.getObject(1)
                        .getObject("itemSectionRenderer")
                        .getArray("contents")
                        .getObject(0)
                        .getObject("shelfRenderer")
                        .getObject("content")
                        .getObject("horizontalListRenderer")
                        .getArray("items"));
            }
            for (JsonObject playlistObject : (Iterable<JsonObject>) (Iterable) playlistsArray) {
                JsonObject playlistObjectRenderer = playlistObject.getObject("gridPlaylistRenderer");
                // Each item is expected to wrap a gridPlaylistRenderer holding the id, title and
                // thumbnail.
                if (playlistObjectRenderer.has("badges")) {
                    //带 badges 的项（如 Updates And Announcements）是频道归档的，不是自己的播放列表，故过滤掉
                    continue;
                }

                // A missing playlistId becomes an empty string rather than failing.
                String id = playlistObjectRenderer.getString("playlistId", "");

                // The title is the text of the first run; a missing thumbnail url becomes an empty
                // string.
                String title = playlistObjectRenderer.getObject("title").getArray("runs").getObject(0).getString("text");
                String thumbnailUrl = playlistObjectRenderer.getObject("thumbnail").getArray("thumbnails").getObject(0)
                        .getString("url", "");


                // Each entry is stamped with the current time and the online playlist type.
                PlaylistEntity playlistEntity = new PlaylistEntity(new Date(), title, thumbnailUrl, "", "", 0L, id, YYConstants.PLAYLIST_TYPE_ONLINE);
                playlists.add(playlistEntity);
            }
            Log.d("initialData", initialData.toString());
        } catch (Exception ignored) {
        }

        // Reached whether or not parsing threw; entries added before an exception stay in the list
        // and are shown.
        long parseEnd = System.currentTimeMillis();
        Log.e("", "解析用时：" + (parseEnd - parseStart));
        // The adapter is refreshed once per parse, not once per added entry.
        mAdapter.notifyDataSetChanged();
    }

    private String fetchJson(String global, String marker) {
        int markerIndex = global.indexOf(marker);
        int lastBrace = global.lastIndexOf("}");
        global = global.substring(markerIndex + 1 + marker.length(), lastBrace + 1);

        char[] chars = global.toCharArray();
        int p = 0;
        int depth = 0;
        for (; p < chars.length; p++) {
            if (chars[p] == '{') {
                depth++;
            } else if (chars[p] == '}') {
                if (--depth == 0) {
                    break;
                }
            }
        }

        //返回该json变量的数据
        return global.substring(0, p + 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Reads through to the list it was given, so changes to playlists appear after
     * notifyDataSetChanged; each item id is simply the row position.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<PlaylistEntity> list;
        private LayoutInflater inflater;

        public MyAdapter(List<PlaylistEntity> list, Context context) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setNewData(List<PlaylistEntity> list) {
            if (this.list == list) return;
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are reused through a ViewHolder kept in the view tag; title and cover are set
            // on every call, so a recycled row never shows the previous entry's content.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_improt_playlist_layout, null);

                holder.checkableRelaytiveView = convertView.findViewById(R.id.check_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PlaylistEntity pe = list.get(position);
            holder.checkableRelaytiveView.setTitle(pe.getTitle());
            holder.checkableRelaytiveView.setCover(pe.getThumbnailURL());

            return convertView;
        }


        class ViewHolder {
            CheckableRelaytiveView checkableRelaytiveView;
        }
    }
}
