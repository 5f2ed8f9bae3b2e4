/*
 * Lets the user pick a piece of music from a paged, style-filtered online list or from keyword
 * search results, and returns the choice to the caller as an activity result. ApiClient answers
 * arrive in observer callbacks that fill audioList or searchResults and then post a message to
 * MessageHandler, which updates the adapter on the main thread. Pages of each style are kept in
 * the static musicCache, with the last loaded page index in pageByStyle, so returning to a style
 * or reopening the screen reuses them. AudioPagingListener asks for the next page when the list
 * nears its end, and inSearchMode decides whether finish leaves the search views or closes the
 * screen.
 */
package com.lordavia.panotron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.adapter.AudioAdapter;
import com.lordavia.common.adapter.StyleAdapter;
import com.lordavia.common.entry.AudioStyle;
import com.lordavia.common.entry.LibraryMusic;
import com.lordavia.common.entry.MusicInfo;
import com.lordavia.common.widget.SideBar;
import com.lordavia.common.widget.ZFlowLayout;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.BroadcastUtil;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.panotron.net.ApiClient;
import com.lordavia.panotron.utils.Audio;
import com.lordavia.panotron.utils.MyLinearLayoutManager;
import com.lordavia.panotron.utils.SearchHistory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the style list and the search views in one layout and switches between them only by
 * visibility.
 */
public class AudioActivity extends BaseActivity {

    private ViewGroup listContainer;

    private TextView firstLetterView;

    private RecyclerView recyclerView;

    private ImageButton backButton;

    private ConstraintLayout constraintList;
    private LinearLayout listLayout;

    private ProgressBar loadingProgress;

    private TextView titleView;

    /**
     * Intent extra keys: init reads EXTRA_SELECT_AUDIO_PATH from the launching intent, and
     * selectAudio writes the path, the Audio and the select path into the result.
     */
    public static final String EXTRA_AUDIO_NAME = "AUDIO_NAME";

    public static final String EXTRA_AUDIO_PATH = "AUDIO_PATH";

    public static final String EXTRA_SELECT_AUDIO_PATH = "SELECT_AUDIO_PATH";

    public static final String EXTRA_HOT_AUDIO = "HOT_AUDIO";

    public static final String EXTRA_AUDIO_POSITION = "AUDIO_POSITION";

    private LinearLayout searchLayout;

    private EditText searchEdit;

    private ImageButton searchClearButton;

    private ImageButton searchButton;

    private LinearLayout audioListLayout;

    /**
     * Scroll-paging state: true while waiting for the list to grow past currentPage items, false
     * once it has, which allows the next load to be requested.
     */
    private boolean hasMore = true;

    /**
     * Static, so loaded pages per style outlive this activity instance and are reused by later
     * visits in the same process; each value is the list of every page loaded so far for that
     * style.
     */
    private static final Map<String, List<LibraryMusic>> musicCache=new HashMap<>();

    private static String lastTag;

    /**
     * Last zero-based page index loaded per style; callers store 0 before requesting the first
     * page, and AudioPagingListener requests the stored value plus one.
     */
    static final Map<String, Integer> pageByStyle = new HashMap<>(  );

    private static int pageSize =15;

    /**
     * Despite its name, the scroll listener uses it as the item count already seen; resetting it
     * to 0 lets the next growth of the list be detected again.
     */
    private int currentPage = 0;

    /**
     * Tag of the style whose items audioList holds; page answers for any other tag are only
     * cached, not shown.
     */
    String currentStyle ="\u6d41\u884c";

    private ZFlowLayout historyLayout;

    private ImageButton deleteHistoryButton;

    /**
     * Created in onCreate on the main thread, so messages posted to it from network callbacks are
     * handled on the UI thread.
     */
    private MessageHandler handler;

    private MediaPlayer mediaPlayer;

    private String currentPath;

    private boolean playing;

    private StyleAdapter styleAdapter;

    private AudioAdapter audioAdapter;

    private RecyclerView audioListView;

    private String lastKeyword;

    /**
     * Items of currentStyle, rebuilt from musicCache or from a response and passed to the adapter
     * again after each rebuild.
     */
    private List<Audio> audioList=new ArrayList<>();

    /**
     * Accumulates results for lastKeyword; cleared only when a different keyword is searched or
     * the style list is shown again.
     */
    private List<Audio> searchResults=new ArrayList<>();

    /**
     * Set when a search request starts; the scroll listener consumes it once instead of loading a
     * page.
     */
    private boolean searching=false;

    private TextView alphabetView;

    private SideBar sideBar=null;

    boolean inSearchMode=false;

    private int searchPage =1;

    private String loadingStyle="";

    List<String> historyList=new ArrayList<>();

    /**
     * Receives the broadcast sent when the user info changes.
     */
    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("EXTRA_USER_CHANGE_TYPE", 0);
            if (intent.getAction().equals(BroadcastUtil.ACTION_USER_CHANGED)) {
                Logger.log("MainActivity \u63a5\u6536\u5e7f\u64ad\uff0c\u66f4\u65b0\u7528\u6237\u4fe1\u606f");
                // Rebinds every row so the list reflects the changed user.
                audioAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        // Must exist before loadStyles and loadStylePage run, since their callbacks post messages
        // to it.
        this.handler = new MessageHandler(this);
        // init creates audioAdapter, which the cache branch below needs.
        init();
        loadStyles();
        // The default style is shown from the start, as choosing it again is ignored: from the
        // cache when an earlier visit loaded it, else from its first page.
        if (musicCache.containsKey(currentStyle)) {
            for (LibraryMusic music : musicCache.get(currentStyle)) {
                audioList.add(toAudio(music));
            }
            audioAdapter.setAudios(audioList);
        } else {
            pageByStyle.put(currentStyle, 0);
            loadingStyle = currentStyle;
            loadStylePage(1, currentStyle);
        }
        // Paired with the unregister call in onDestroy.
        BroadcastUtil.register(userChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregister(userChangeReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioAdapter != null) {
            audioAdapter.stopPlaying();
        }
    }

    /**
     * Stops and releases the media player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field makes a second call a no-op.
            mediaPlayer = null;
        }
    }

    /**
     * Leaves search results: clears them and hands the style list to the adapter again. Also used
     * by search for an empty keyword and by finish when leaving search mode.
     */
    public void showHotList() {
        searching = false;
        searchResults.clear();
        if (audioAdapter != null) {
            if (sideBar != null)
                sideBar.setVisibility( View.VISIBLE );
            audioAdapter.setAudios(audioList);
        }
    }

    /**
     * Applies network results to the views on the main thread. The weak reference lets a finished
     * activity be collected while messages are still queued; such messages are then dropped by the
     * null check.
     */
    private static class MessageHandler extends Handler {
        private static final int MSG_AUDIO_LIST = 1;
        private static final int MSG_RESERVED = 2;
        private static final int MSG_STYLES = 3;
        private static final int MSG_SEARCH_RESULTS = 4;

        private final WeakReference<AudioActivity> activityRef;

        public MessageHandler(AudioActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            AudioActivity container = activityRef.get();
            if (container != null && msg.what == MSG_AUDIO_LIST) {
                container.loadingProgress.setVisibility( View.GONE );
                container.audioAdapter.setAudios(container.audioList);
            }
            if (container == null) return;
            int what = msg.what;

            if (what == MSG_AUDIO_LIST) {
                container.loadingProgress.setVisibility( View.GONE );
                container.audioAdapter.setAudios(container.audioList);
            } else if (what == MSG_STYLES && msg.obj != null) {
                List<AudioStyle> styles = (List<AudioStyle>) msg.obj;
                container.styleAdapter.setStyles(styles);
            }else if (what == MSG_SEARCH_RESULTS) {
                if(container.searchResults.size()>0){
                    container.audioListLayout.setVisibility(View.VISIBLE);
                    container.historyLayout.setVisibility(View.GONE);
                    container.audioAdapter.setAudios(container.searchResults);
                    container.deleteHistoryButton.setVisibility(View.GONE);
                    container.inSearchMode = true;
                    container.listLayout.setVisibility( View.GONE );
                    container.titleView.setText(R.string.search_hint);
                    container.currentPage = 0;
                }else{
                    Toast.makeText(container,container.getString(R.string.search_null),Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the style tabs; the list travels to the main thread as the message object. Errors
     * are only logged, so the tabs stay empty.
     */
    private void loadStyles() {
        ApiClient.getInstance().getStyles().subscribe(new Observer<ResponseResult<List<AudioStyle>>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<List<AudioStyle>> response) {
                List<AudioStyle> data = response.getData();
                Message msg = handler.obtainMessage();
                msg.what = MessageHandler.MSG_STYLES;
                msg.obj = data;
                msg.sendToTarget();
            }

            @Override
            public void onError(Throwable e) {
                Logger.log("miramira e:" + e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Requests the next page once the list has been scrolled close to its end.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Counts load requests and is passed to onLoadMore, which AudioPagingListener does not
         * read.
         */
        private int loadedPages = 0;
        private MyLinearLayoutManager layoutManager;

        public EndlessScrollListener(MyLinearLayoutManager linearLayoutManager) {
            super();
            this.layoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            int visibleItemCount = view.getChildCount();
            // Despite their names, firstVisibleItem is the item count and lastVisibleItem the first
            // visible position.
            int firstVisibleItem =layoutManager.getItemCount();
            int lastVisibleItem =layoutManager.findFirstVisibleItemPosition();

            // Example: with currentPage 0, a list that grows to 15 items clears hasMore and stores
            // 15. Loading then waits until the first visible row comes within a screen of the end.
            if (hasMore && firstVisibleItem > currentPage) {
                hasMore = false;
                currentPage = firstVisibleItem;
                // Growth means the requested page has arrived, so the progress bar is hidden here
                // too.
                loadingProgress.setVisibility( View.GONE );
            }
            // Example: with 15 items and 8 rows on screen, a load fires once the first visible
            // position reaches 7. A pending search consumes one trigger without loading.
            if (!hasMore && firstVisibleItem - visibleItemCount <= lastVisibleItem) {
                if(searching){
                    searching = false;
                    return;
                }
                onLoadMore(++loadedPages);
                // Re-arms the wait for the list to grow before another load can fire.
                hasMore = true;
            }
        }

        public abstract void onLoadMore(int currentPage);
    }

    private void init(){

        audioListView=findViewById( R.id.rv_audioList );
        recyclerView=findViewById( R.id.recycler_view );
        listContainer=findViewById( R.id.relativeList );

        constraintList=findViewById( R.id.relativeList );
        firstLetterView=findViewById( R.id.tv_first );
        firstLetterView.bringToFront();
        alphabetView= findViewById(R.id.tv_alphabet);
        searchLayout=findViewById( R.id.search );
        searchClearButton=findViewById( R.id.search_clear );
        searchEdit=findViewById( R.id.search_edit );
        recyclerView =findViewById( R.id.recycler_view );
        audioListView =findViewById( R.id.rv_audioList );
        loadingProgress=findViewById( R.id.loading_process_dialog_progressBar );
        backButton=findViewById( R.id.iv_back );
        listLayout=findViewById( R.id.ll_list );
        titleView=findViewById( R.id.tv_title );
        searchButton=findViewById( R.id.ib_search );
        audioListLayout=findViewById( R.id.ll_audioList );
        historyLayout=findViewById( R.id.history_fl );
        deleteHistoryButton=findViewById( R.id.delete_history );

        searchButton.setOnClickListener(this::showSearch);
        deleteHistoryButton.setOnClickListener(this::clearHistory);
        backButton.setOnClickListener(this::onBackClick);

        searchClearButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                audioListLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                deleteHistoryButton.setVisibility(View.VISIBLE);
                inSearchMode = true;
                listLayout.setVisibility( View.GONE );
                currentPage = 0;
                refreshHistory();
            }
        });

        findViewById( R.id.search_icon ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is upper-cased before searching, and search stores that form in the
                // history.
                search(searchEdit.getText().toString().toUpperCase(),1);
            }
        } );

        // Each RecyclerView gets its own layout manager, since one manager cannot be attached to
        // two lists.
        final MyLinearLayoutManager linearLayoutManager=new MyLinearLayoutManager(this);
        final MyLinearLayoutManager styleLayoutManager=new MyLinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        audioListView.setLayoutManager(styleLayoutManager);

        // Only the music list pages on scroll; the style list has no scroll listener.
        recyclerView.addOnScrollListener(new AudioPagingListener(this, linearLayoutManager));

       // The last argument passes on the selected path from the launching intent.
       audioAdapter = new AudioAdapter(this,listContainer, new AudioAdapter.OnAudioSelectListener() {
            @Override
            public void onAudioSelected(Audio audio) {
                selectAudio(audio);
            }
        }, 7, false, getIntent().getStringExtra(EXTRA_SELECT_AUDIO_PATH));

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search key behaves like the search icon, then hides the keyboard;
                // returning true consumes the action.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    search(searchEdit.getText().toString().toUpperCase(),1);
                    InputMethodManager methodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        } );

        styleAdapter = new StyleAdapter(this);
        styleAdapter.setOnStyleSelectListener(new StyleAdapter.OnStyleSelectListener() {
            @Override
            public void onStyleSelected(int style, String tag) {
                // Tapping the shown style again does nothing, so no duplicate first page is
                // requested.
                if(Objects.equals(currentStyle, tag)){
                    Logger.log("loadAudio \u91cd\u590d\u70b9\u51fb");
                    return;
                }
                // Resetting the seen item count lets the scroll listener detect growth of the new
                // list.
                currentPage = 0;
                currentStyle =tag;
                boolean isExist=false;
                if(musicCache.containsKey(currentStyle)){
                    // The pages of this style were already loaded, reuse the cached list
                    isExist=true;
                    Logger.log("mira loadAudio \u91cd\u590d\u52a0\u8f7d\uff0c\u4f7f\u7528\u7f13\u5b58\u8d44\u6e90,Tag:"+tag);
                    List<LibraryMusic> cachedMusics =  musicCache.get(currentStyle);
                    AudioActivity.this.audioList.clear();
                    for (LibraryMusic music :  cachedMusics) {
                        Audio audio=toAudio(music);
                        AudioActivity.this.audioList.add(audio);
                    }
                    audioAdapter.setAudios(AudioActivity.this.audioList);
                }
                if(!isExist){
                    // An uncached style starts at page index 0; loadStylePage(1) requests that
                    // page, and its answer fills the cache.
                    pageByStyle.put(currentStyle, 0);
                    loadingStyle=tag;
                    Logger.log("mira loadAudio \u9996\u6b21\u52a0\u8f7d,Tag:"+tag);
                    loadStylePage(1,tag);
                }
            }

        } );
        
        recyclerView.setAdapter(audioAdapter);
        audioListView.setAdapter(styleAdapter);

    }

    /**
     * Rebuilds the history chips from SearchHistory, walking the array from its last entry to its
     * first.
     */
    private void refreshHistory() {
        final String[] arr = SearchHistory.getInstance().getHistory();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        ViewGroup flowLayout = findViewById(R.id.history_fl);
        flowLayout.removeAllViews();
        // Nothing to show when the history is empty or holds one empty entry, so the chip area and
        // the delete button are hidden.
        if (arr.length == 0 || (arr.length == 1 && TextUtils.isEmpty(arr[0]))) {
            flowLayout.setVisibility(View.GONE);
            deleteHistoryButton.setVisibility(View.GONE);
            return;
        }
        flowLayout.setVisibility(View.VISIBLE);
        for (int i = arr.length - 1; i >= 0; i--) {
            // Stops at the first empty entry met from the end, so entries before it are not shown.
            if (TextUtils.isEmpty(arr[i])) {
                return;
            }
            View view = getLayoutInflater().inflate(R.layout.search_histrory_item, null);
            TextView tv = view.findViewById(R.id.item_text);
            tv.setText(arr[i]);
            // Copied into a final local because the listener cannot capture the changing loop
            // index; each chip searches its own entry.
            final int position = i;
            flowLayout.addView(view, lp);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip text is searched as stored, without upper-casing.
                    search(arr[position], 1);
                    searchEdit.setText(arr[position]);
                }
            });
        }
    }

    /**
     * Loads one page of a style and merges it into musicCache. pageIndex is one-based and becomes
     * the zero-based page sent to the server. onCreate and style selection pass 1 for page 0;
     * AudioPagingListener passes the stored page plus 2, so a stored 0 gives pageIndex 2 and page
     * 1, and a stored 1 gives page 2.
     */
    final void loadStylePage(final int pageIndex, final String styleTag) {

        // The first page shows no progress bar; later pages show an indeterminate one, which the
        // list message hides.
        if (pageIndex != 1) {
            loadingProgress.setVisibility( View.VISIBLE );
            loadingProgress.setIndeterminate( true );
        }

        final int page = pageIndex-1;

        Logger.logTag("miramira", "page:" + page);
        Logger.logTag("miramira", "style:" + styleTag);

        ApiClient.getInstance().getStyleMusic(page,styleTag).subscribe(new Observer<ResponseResult<List<LibraryMusic>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<List<LibraryMusic>> responseResult) {
                // Later pages append to this style's cached list, so they rely on page 0 of the
                // style already being in musicCache.
                if(!(page==0)){
                    List<LibraryMusic> sourceList=musicCache.get(styleTag);
                    List<LibraryMusic> activitylist = responseResult.getData();

                    for (int i = 0; i < activitylist.size(); i++) {
                        sourceList.add(activitylist.get(i));
                    }
                    loadingStyle =styleTag;
                    // Removing and putting back leaves the same list under the key; pageByStyle
                    // now holds this page, so the next scroll request asks for the one after it.
                    musicCache.remove(styleTag);
                    musicCache.put(styleTag,sourceList);
                    pageByStyle.remove(styleTag);
                    pageByStyle.put(styleTag,page);
                    // An answer for a style the user has since left is only cached; the message
                    // still hides the progress bar.
                    if (styleTag.equals(currentStyle)) {
                        // The whole accumulated list is rebuilt, so the adapter receives every
                        // page loaded so far.
                        audioList.clear();
                        if ( sourceList != null) {
                            for (LibraryMusic m: sourceList){
                                Audio audio=toAudio(m);
                                audioList.add(audio);
                            }
                        }
                    }
                    // The message carries no data; MessageHandler reads audioList itself.
                    Message message = handler.obtainMessage();
                    message.what = MessageHandler.MSG_AUDIO_LIST;
                    message.sendToTarget();
                }else {
                    List<LibraryMusic> activitylist = responseResult.getData();
                    // Page 0 is cached when the cache is empty or this style is not cached yet.
                    // Otherwise the existing entry is kept.
                    if(musicCache.size()==0){
                        musicCache.put(styleTag,activitylist);
                    }else {
                        if(!musicCache.containsKey(styleTag)){
                            musicCache.put(styleTag,activitylist);
                        }
                    }
                        // The displayed list follows this response, whether it was cached or not,
                        // while its style is still the one chosen.
                        if (styleTag.equals(currentStyle)) {
                            audioList.clear();
                            if (responseResult.getData() != null) {
                                for (LibraryMusic m: responseResult.getData()){
                                    Audio audio=toAudio(m);
                                    audioList.add(audio);
                                }
                            }
                        }

                        Message message = handler.obtainMessage();
                        message.what = MessageHandler.MSG_AUDIO_LIST;
                        message.sendToTarget();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.log("miramira e:" + e);
                // Runs on the request's thread; the progress bar and the toast belong to the main
                // thread.
                handler.post(() -> {
                    loadingProgress.setVisibility(View.GONE);
                    Toast.makeText(AudioActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Switches from the style list to search mode with the history chips; a tap while already
     * searching does nothing.
     */
    private void showSearch(View view) {
        if(!inSearchMode){
            searchLayout.setVisibility( View.VISIBLE );
            audioListLayout.setVisibility( View.GONE );
            historyLayout.setVisibility( View.VISIBLE );
            deleteHistoryButton.setVisibility( View.VISIBLE);
            inSearchMode =true;
            listLayout.setVisibility( View.GONE );
            titleView.setText(R.string.search_hint);
            titleView.setVisibility(View.GONE);
            currentPage=0;
            refreshHistory();
        }
    }

    private void clearHistory(View view) {
        SearchHistory.getInstance().clear();
        refreshHistory();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Converts a server item into the adapter's Audio; the source string is both stored and parsed
     * into the Uri, and each item gets a new, empty MusicInfo.
     */
    public static Audio toAudio(LibraryMusic m) {
        Audio audio = new Audio(12);
        audio.setTitle(m.getTitle());
        audio.setSrc(m.getSrc());
        audio.setMusicInfo(new MusicInfo());
        audio.setCover(m.getCover());
        audio.setAlbum(m.getAlbum());
        audio.setArtist(m.getArtist());
        // The 1000L literal keeps the multiplication in long arithmetic, so large durations cannot
        // overflow int.
        audio.setDuration(m.getDuration() *1000L);
        Uri uri = Uri.parse(m.getSrc());
        audio.setUri(uri);
        audio.setAudioId(m.getId());
        return audio;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * A null keyword is ignored and an empty one returns to the style list; every other keyword is
     * added to the history before any request is made.
     */
    private void search(String keyword,int page){

        if(keyword==null){
            return;
        }

        if(keyword.length()==0){
            showHotList();
            return;
        }

        SearchHistory.getInstance().add(keyword);
        if(page==1){
            currentPage =0;
        }

        // Results are kept only for the same keyword; a new keyword starts from an empty list.
        if(!keyword.equals(lastKeyword)){
            searchResults.clear();
        }

        // The same keyword with results already held reuses them without a request; apart from
        // this, the page argument only resets currentPage, and the request itself takes no page.
        if(searchResults.size()>0&&page==1){
            audioListLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
            deleteHistoryButton.setVisibility(View.GONE);
        }else{
            lastKeyword=keyword;
            searching=true;
            alphabetView.setVisibility(View.GONE);
            if (sideBar != null)
                sideBar.setVisibility( View.GONE );
            ApiClient.getInstance().searchMusic(keyword).subscribe(new Observer<ResponseResult<List<LibraryMusic>>>() {

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResponseResult<List<LibraryMusic>> response) {
                    List<LibraryMusic> data = response.getData();
                    // Results are appended to any held ones; the message is sent even for an empty
                    // answer, so MessageHandler can show the no-results toast.
                    if(data.size()!=0){
                        for(LibraryMusic m:data){
                            Audio audio=toAudio(m);
                            searchResults.add(audio);
                        }
                        searchPage++;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = MessageHandler.MSG_SEARCH_RESULTS;
                    msg.sendToTarget();
                }

                @Override
                public void onError(Throwable e) {
                    Logger.log("search onError e:" + e);
                }

                @Override
                public void onComplete() {
                }
            });
        }

    }

    private void selectAudio(Audio audio) {
        // Clearing inSearchMode first makes finish close the activity instead of only leaving
        // search.
        inSearchMode = false;
        Intent intent = new Intent();
        intent.putExtra( EXTRA_AUDIO_PATH, audio.getPath());
        intent.putExtra(EXTRA_HOT_AUDIO,audio);
        intent.putExtra(EXTRA_SELECT_AUDIO_PATH, audio.getSelectPath());
        setResult( RESULT_OK, intent );
        finish();
    }

    /**
     * Scrolls so that the item at the given position ends up at the top of the list.
     */
    private void scrollToItem(RecyclerView recyclerView, int position) {
        // Both positions come from the attached children, so an item counts as visible while any
        // part of it is laid out.
        int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // Target is above the visible items
        if (position < firstVisibleItemPosition) {
            recyclerView.smoothScrollToPosition(position);
        }
        // Target is visible: scroll by its distance to the top
        else if (position <= lastVisibleItemPosition) {
            int changeNum=position-firstVisibleItemPosition;
            if (changeNum>=0 && changeNum<recyclerView.getChildCount()){
                int top = recyclerView.getChildAt(changeNum).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        }
        // Target is below the visible items
        else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * onBackClick and selectAudio both end here. In search mode it restores the style list views
     * and resets the search state instead of closing; otherwise the activity finishes.
     */
    @Override
    public void finish() {
        if (inSearchMode) {
            audioListLayout.setVisibility( View.VISIBLE );
            historyLayout.setVisibility( View.GONE );
            searchLayout.setVisibility( View.GONE );
            deleteHistoryButton.setVisibility( View.GONE );
            inSearchMode = false;
            currentPage =0;
            listLayout.setVisibility( View.VISIBLE );
            titleView.setText(R.string.hot_music);
            titleView.setVisibility(View.VISIBLE);
            showHotList();
            // With the keyword forgotten, the next search for the same word sends a new request
            // instead of reusing results.
            lastKeyword="";
            searchPage=1;
        } else {
            super.finish();
        }
    }


}
