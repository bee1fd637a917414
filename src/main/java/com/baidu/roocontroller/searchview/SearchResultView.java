/*
 * Shows paged search results in a single-column list. The list opens with a header row that gives
 * the total count, and the matched term is highlighted in titles, actors and directors.
 * onSearching records the query and passes it to the presenter, and the presenter's responses come
 * back through bindData, which updates the paging counters and then replaces or appends the
 * adapter's data. Reaching the list end fires onLoadMore, which asks for the next page only while
 * no load is running and the cursor is below the total; bindData clears isLoading again. When a
 * response carries a corrected term, a note offers a clickable link to search the typed text
 * instead.
 */
package com.baidu.roocontroller.searchview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.customerview.RecyclerViewEx;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.pojo.SearchResult;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.utils.ParamRule;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 搜索结果视图
 */

public class SearchResultView extends SearchViewBase {
    /**
     * Placeholder shown in place of an empty title, actor, director or category field.
     */
    private static final String NULLTEXT = "暂无";

    private TextView noteView;
    private RecyclerViewEx resultListView;
    private SearchListViewAdapter resultAdapter;

    private SearchResultViewPresenter viewPresenter;

    //当前实际用于高亮的搜索词（默认和searchShowText相同，有纠错结果时为纠错词）
    private String rectifySearchKey = "";
    //当前用户输入的搜索词是哪个
    private String searchShowText = "";
    //用于请求数据的搜索关键词
    private String lastSearchKey = "";
    //总共有多少搜索条目
    private int totalCount = 0;
    //当前搜索记录的位置
    private int curCursor = 0;
    //当前搜索关键词一共有多少条结果
    private int curSum = 0;
    /**
     * Time in milliseconds of the last accepted item click; showVideoDetail ignores any click
     * within 1500 ms of it.
     */
    private long lastClickTime = 0;

    //是否正在加载更多
    private boolean isLoading = false;
    /**
     * Success flag of the latest response, handed to setNoMore when onLoadMore declines to request
     * another page.
     */
    private boolean curResult = true;

    public SearchResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        resultAdapter = new SearchListViewAdapter();
        // The base constructor has already fetched presenter as a context service named by
        // getServiceName, so this cast holds because that name is SearchResultViewPresenter's
        // class name.
        viewPresenter = (SearchResultViewPresenter) presenter;
    }

    @Override
    void showView(boolean isVisible) {
        super.showView(isVisible);
        // Binding an empty Videos makes getItemCount return 0, so the header row disappears along
        // with the results.
        if (!isVisible) {
            noteView.setVisibility(GONE);
            resultAdapter.bindData(new CommonVideo.Videos(), false);
        }
    }

    @Override
    void onSave(Bundle outState) {
        // Only the request key is saved; display text, highlight key and paging counters are not
        // restored.
        if (lastSearchKey != null) {
            outState.putString("key", lastSearchKey);
        }
    }

    @Override
    void onLoad(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Bundle.getString returns null when "key" is absent, which is why onSave checks
            // lastSearchKey for null.
            lastSearchKey = savedInstanceState.getString("key");
        }
    }

    @Override
    String getServiceName() {
        return SearchResultViewPresenter.class.getName();
    }

    @Override
    void onSearching(String key, String showText, boolean isNewSearch) {
        // Jumps to the top so a new result set is shown from its first row.
        resultListView.scrollToPosition(0);
        searchShowText = showText;
        // Highlighting starts with the typed text; bindData replaces it with the corrected term
        // when the first page carries one.
        rectifySearchKey = searchShowText;
        lastSearchKey = key;
        viewPresenter.newSearch(key, showText, isNewSearch);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        noteView = (TextView) findViewById(R.id.text_note);
        resultListView = (RecyclerViewEx) findViewById(R.id.search_content_listview);
        resultListView.setPullRefreshEnabled(false);
        resultListView.setLoadingListener(new RecyclerViewEx.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Example: with cursor 20 and sum 20 no request is made and the footer is marked
                // finished through setNoMore.
                if (isLoading || curCursor >= curSum) {
                    //正在加载或已经到最后一页了
                    resultListView.setNoMore(curResult);
                } else {
                    // Set before the delayed request so that further load-more triggers during the
                    // 500 ms delay and the fetch send no duplicate; bindData resets it.
                    isLoading = true;
                    viewPresenter.loadMoreData(lastSearchKey, searchShowText);
                }
            }
        });
        // A span count of 1 gives a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        resultListView.setLayoutManager(gridLayoutManager);
        resultListView.setAdapter(resultAdapter);
    }

    /**
     * Paging counters change only on success, so after a failed page the old cursor stays and the
     * next onLoadMore retries from it. Only a non-append (first-page) response resets totalCount
     * and decides whether the correction note is shown.
     */
    void bindData(CommonVideo.Videos videos, SearchResult result) {
        curResult = result.success;
        if (result.success) {
            curSum = videos.sum;
            curCursor = videos.cursor;
        }
        if (!result.append) {
            totalCount = videos.sum;
            if (!TextUtils.isEmpty(videos.rectify)) {
                rectifySearchKey = videos.rectify;
                noteView.setVisibility(VISIBLE);
                // The tip ends with searchShowText, and highLightLinkText links the last
                // searchShowText.length() characters, so exactly the typed text becomes the link.
                String tip = "已为您搜索" + rectifySearchKey + "，仍然搜索 " + searchShowText;
                highLightLinkText(noteView, tip, searchShowText);
            } else {
                noteView.setVisibility(GONE);
            }
        }
        resultAdapter.bindData(videos, result.append);
        // Cleared on every response, failed or empty too, so loading can be triggered again.
        isLoading = false;
    }

    int getItemCount() {
        return resultAdapter.getItemCount();
    }

    void loadMoreComplete(boolean isSuccess) {
        resultListView.loadMoreComplete(isSuccess);
    }

    /**
     * Row 0 is a header showing the total; row n (n >= 1) shows mVideos.list at index n - 1.
     */
    private class SearchListViewAdapter extends RecyclerView.Adapter<SearchListViewAdapter.SearchViewHolder> {
        private static final int ITEM_HEADER = 0;
        private static final int ITEM_ITEM = 1;

        private CommonVideo.Videos mVideos = new CommonVideo.Videos();

        /**
         * Append adds the new videos to the held list in place; otherwise the held reference is
         * replaced by the given object. Either way every row is rebound.
         */
        void bindData(CommonVideo.Videos videos, boolean isAppend) {
            if (isAppend) {
                for (CommonVideo.Video video : videos.list) {
                    mVideos.list.add(video);
                }
            } else {
                mVideos = videos;
            }
            notifyDataSetChanged();
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int iconType = R.layout.search_content_item;
            if (viewType == ITEM_HEADER)
                iconType = R.layout.search_content_header;
            View view = LayoutInflater.from(parent.getContext()).inflate(iconType, parent, false);
            return new SearchViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            //第一项为头部，显示结果总数
            return position == 0 ? ITEM_HEADER : ITEM_ITEM;
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, final int position) {
            int type = getItemViewType(position);
            if (type != ITEM_HEADER) {
                // Minus one skips the header row.
                final CommonVideo.Video video = mVideos.list.get(position - 1);
                if (video.title.isEmpty()) {
                    holder.mTitle.setText(NULLTEXT);
                } else {
                    highLightText(holder.mTitle, video.title, rectifySearchKey);
                }

                if (video.actors.isEmpty()) {
                    holder.mActor.setText("主演：" + NULLTEXT);
                } else {
                    String actor = "主演：" + video.actors;
                    highLightText(holder.mActor, actor, rectifySearchKey);
                }

                if (video.directors.isEmpty()) {
                    holder.mDirector.setText("导演：" + NULLTEXT);
                } else {
                    String director = "导演：" + video.directors;
                    highLightText(holder.mDirector, director, rectifySearchKey);
                }

                if (video.category.isEmpty()) {
                    holder.mType.setText("类型：" + NULLTEXT);
                } else {
                    // The category is mapped through ParamRule to a display name and is not
                    // highlighted.
                    String type1 = "类型：" + ParamRule.INSTANCE.getDisplayName(video.category);
                    holder.mType.setText(type1);
                }
                // The image URL is the response's base imageUrl, then the video's imgMD5, then
                // ".jpg".
                final String imgPath = mVideos.imageUrl + video.imgMD5 + ".jpg";
                Uri uri = Uri.parse(imgPath);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVideoDetail(video, imgPath);
                        // position is the adapter position including the header, so the first
                        // video is reported as 1.
                        ReportHelper.reportSearchResultClick(position, totalCount,
                                video.id, video.title);
                    }
                });

                // Loads through the application context, so the request does not hold the view's
                // context.
                GlideApp.with(holder.mImage.getContext().getApplicationContext())
                        .load(uri)
                        .centerCrop()
                        .placeholder(R.drawable.ic_placeholder_small)
                        .error(R.drawable.ic_placeholder_small)
                        .into(holder.mImage);
            } else {
                // Shows totalCount from the first page's sum, not the number of rows loaded so
                // far.
                holder.mCount.setText("全部共" + totalCount + "条");
            }
        }

        @Override
        public int getItemCount() {
            // An empty list shows no header at all; 10 videos give 11 rows.
            return mVideos.list.size() == 0 ? 0 : mVideos.list.size() + 1;
        }

        private void showVideoDetail(CommonVideo.Video video, String imagePath) {
            // Clicks within 1500 ms of the last accepted one are ignored, so a double tap does not
            // open the detail page twice.
            if (System.currentTimeMillis() - lastClickTime > 1500) {
                lastClickTime = System.currentTimeMillis();
                VideoDetailActivity.startActivity(getContext(), video.id,
                        PageOpenPath.Search);
            }
        }

        /**
         * One holder type serves both layouts; findViewById returns null for ids the inflated
         * layout lacks, and the header path uses only mCount.
         */
        class SearchViewHolder extends RecyclerView.ViewHolder {
            ImageView mImage;
            TextView mCount;
            TextView mTitle;
            TextView mActor;
            TextView mDirector;
            TextView mType;

            SearchViewHolder(View itemView) {
                super(itemView);

                mCount = (TextView) itemView.findViewById(R.id.tv_count);
                mImage = (ImageView) itemView.findViewById(R.id.video_img);
                mTitle = (TextView) itemView.findViewById(R.id.video_title);
                mActor = (TextView) itemView.findViewById(R.id.video_actor);
                mDirector = (TextView) itemView.findViewById(R.id.video_director);
                mType = (TextView) itemView.findViewById(R.id.video_type);
            }
        }
    }

    /**
     * Colors every literal occurrence of key in s. When s or key is empty, the view's text is left
     * unchanged.
     */
    private void highLightText(TextView v, String s, String key) {
        if (v == null) {
            return;
        }

        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(key)) {
            return;
        }

        SpannableString spannableString = new SpannableString(s);
        try {
            // 搜索词按字面匹配，不作为正则表达式解释
            Pattern pattern = Pattern.compile(Pattern.quote(key));
            // The matcher runs over the SpannableString, so match offsets index straight into it.
            Matcher m = pattern.matcher(spannableString);

            final int color = ContextCompat.getColor(getContext(), R.color.color_stress_text);
            // Matches do not overlap: key "ab" in "abab" colors ranges 0–2 and 2–4.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                spannableString.setSpan(new ForegroundColorSpan(color),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            v.setText(spannableString);
        } catch (PatternSyntaxException pse) {
            // Falls back to the unhighlighted text.
            v.setText(s);
        }
    }

    /**
     * Turns the last strongText.length() characters of s into an underlined, colored link, so s is
     * expected to end with strongText. A click runs a new search through the presenter with
     * strongText as both key and show text and isPlayOnly false.
     */
    private void highLightLinkText(TextView v, String s, final String strongText) {
        if (v == null) {
            return;
        }

        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(strongText)) {
            return;
        }

        // Example: s of length 20 and strongText of length 3 give the span 17 to 20.
        int sIndex = s.length() - strongText.length();
        int eIndex = s.length();
        SpannableString spannableString = new SpannableString(s);
        final int color = ContextCompat.getColor(getContext(), R.color.color_stress_text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                presenter.onSearchCallback(strongText, strongText,false);
            }
        }, sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spannableString);
        // Keeps the pressed link from drawing a highlight background.
        v.setHighlightColor(Color.TRANSPARENT);   //点击后背景颜色
        // Without LinkMovementMethod the ClickableSpan would receive no clicks.
        v.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
