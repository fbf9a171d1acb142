/*
 * Hosts a single page picked by the "fragmentType" extra. Most types put a fragment into
 * fragment_layout, while the web types add a WebView there instead. The title comes from a string
 * resource or an extra. getContentView inflates the binding that showWebPage needs, and the top
 * banner is set up after the page.
 */
package com.project.gugu.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.databinding.ActivityCommonBinding;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.fragment.ArtistSongsFragment;
import com.project.gugu.music.mvvm.ui.fragment.TopChartsFragment;
import com.project.gugu.music.mvvm.ui.fragment.TracksFragment;
import com.project.gugu.music.ui.fragment.GenreListFragment;
import com.project.gugu.music.ui.fragment.MorePlaylistsFragment;
import com.project.gugu.music.utils.YYConstants;

/**
 * One page under the title bar, chosen by the int extra "fragmentType": 1 top charts, 2 free
 * tracks, 3 genres, 4 a singer's songs by "singerName", 5 an artist's radio by "pid" (title
 * "artist"), 7 a genre's playlists ("genreId", "genre"), 8 the privacy policy and 10 the FAQ
 * (web pages). Any other type closes the screen.
 */
public class CommonActivity extends BaseAdActivity {

    /**
     * Set in getContentView. showWebPage adds its view through it, so it must be inflated before
     * the switch in onCreate reaches a web type.
     */
    private ActivityCommonBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Fragment fragment = null;
        // A missing extra reads as 0 and falls to default, which closes the screen. Types 6 and 9
        // are not handled and do the same.
        switch (intent.getIntExtra("fragmentType", 0)) {
            case 1:
                setActivityTitle(R.string.catalogue_top_charts);
                fragment = new TopChartsFragment();
                break;
            case 2:
                setActivityTitle(R.string.catalogue_free_tracks);
                fragment = new TracksFragment();
                break;
            case 3:
                setActivityTitle(R.string.catalogue_genres);
                fragment = GenreListFragment.Companion.newInstance();
                break;
            case 4:
                setActivityTitle(intent.getStringExtra("singerName"));
                // Type 4 passes the singer's name and no pid. Type 5 passes only the pid, under
                // the title taken from "artist".
                fragment = ArtistSongsFragment.newInstance(4, intent.getStringExtra("singerName"), null);
                break;
            case 5:
                setActivityTitle(intent.getStringExtra("artist"));
                fragment = ArtistSongsFragment.newInstance(5, null, intent.getStringExtra("pid"));
                break;
            case 7:
                setActivityTitle(intent.getStringExtra("genre"));
                // A missing "genreId" is passed as 0.
                fragment = MorePlaylistsFragment.newInstance(intent.getIntExtra("genreId", 0),
                        intent.getStringExtra("genre"));
                break;
            // Web types leave fragment null, so no transaction runs. The WebView is added directly
            // and is built again on every create, restarts included.
            case 8:
                setActivityTitle(R.string.about_privacy_policy);
                showWebPage(YYConstants.URL_PRIVACY_POLICY);
                break;
            case 10:
                setActivityTitle(R.string.catalogue_faq);
                showWebPage(YYConstants.URL_FAQ);
                break;
            default:
                // Returns at once so initTopBanner is skipped for a screen that is closing.
                finish();
                return;
        }
        // After a restart the fragment manager has put the page back already.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_layout, fragment)
                    .commit();
        }
        initTopBanner(true);
    }

    /**
     * A default WebViewClient keeps link navigation inside this view instead of handing links to
     * another app.
     */
    private void showWebPage(String url) {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        mBinding.fragmentLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    protected View getContentView() {
        mBinding = ActivityCommonBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }
}
