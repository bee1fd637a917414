/*
 * Shows recommended videos on the search screen as a list of poster-and-title items, with a note
 * area for when nothing is found. The presenter whose class name getServiceName returns feeds
 * video lists into bindData, which hands them to the inner adapter. The content area is hidden
 * whenever that list is empty. onFinishInflate sizes every poster to a third of the screen width,
 * and each holder applies that size when it is created. Tapping an item opens the video detail
 * screen, with repeat taps ignored for 1.5 seconds.
 */
package com.baidu.roocontroller.searchview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.rooglide.GlideApp;

//搜索热门推荐结果
public class RecommendView extends SearchViewBase {
    LinearLayout noRecordPart;
    TextView sorry;
    private View tvContent;
    /**
     * Poster size in pixels, filled in by onFinishInflate and copied into each holder's image
     * layout params.
     */
    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * Shared by all items, so the 1.5 second tap guard applies across the whole list and not per
     * item.
     */
    private long lastClickTime = 0;

    private ListViewAdapter adapter = new ListViewAdapter();


    public RecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    String getServiceName() {
        return RecommendViewPresenter.class.getName();
    }

    void bindData(CommonVideo.Videos videos) {
        adapter.bindData(videos);
        // An empty list hides the whole content area, and a non-empty one shows it again.
        tvContent.setVisibility(videos.list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    void setNoRecord() {
        noRecordPart.setVisibility(View.VISIBLE);
        sorry.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvContent = findViewById(R.id.content_layout);

        noRecordPart = (LinearLayout) findViewById(R.id.no_record);
        sorry = (TextView) findViewById(R.id.tv_note);
        ((RecyclerView) findViewById(R.id.recommend_listview)).setAdapter(adapter);
        int dividerWidth = LocalDisplay.dp2px(3f);
        int marginWidth = LocalDisplay.dp2px(32f);
        // Three posters share the width left after 32dp of margin and two 3dp gaps. For example,
        // if the screen is 1080px wide and dp2px gives 96 and 9, the width is (1080 - 96 - 18) / 3
        // = 322 and the height is 483, at a 2:3 ratio.
        imgWidth = (getResources().getDisplayMetrics().widthPixels - marginWidth - dividerWidth * 2) / 3;
        imgHeight = (int) (imgWidth * 1.5f);
    }

    private void showVideoDetail(CommonVideo.Video video, String imageUrl) {
        VideoDetailActivity.startActivity(getContext(), video.id, PageOpenPath.Recommend);
    }

    private class ListViewAdapter extends RecyclerView.Adapter<ListViewHolder> {
        private CommonVideo.Videos videos = new CommonVideo.Videos();

        /**
         * A null list is ignored, so the previous items stay on screen.
         */
        void bindData(CommonVideo.Videos data) {
            if (data != null) {
                videos = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            return new ListViewHolder(inflater.inflate(R.layout.video_outline_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            final CommonVideo.Video video = videos.list.get(position);
            holder.tvTitle.setText(video.title);

            // The poster URL is the list's base imageUrl, then the item's imgMD5, then ".jpg".
            // Without a base URL the item gets no click handler, and its image is cleared, because
            // a recycled holder may still carry the listener and image of an earlier item.
            if (!TextUtils.isEmpty(videos.imageUrl)) {
                final String imageUrl = videos.imageUrl + video.imgMD5 + ".jpg";
                final Uri parse = Uri.parse(imageUrl);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap is accepted only if more than 1500 ms have passed since the last
                        // accepted tap, and only an accepted tap resets the timer.
                        if (System.currentTimeMillis() - lastClickTime > 1500) {
                            lastClickTime = System.currentTimeMillis();
                            showVideoDetail(video, imageUrl);
                        }
                    }
                });
                // The application context is used so the image load is not tied to this view's
                // context; the placeholder is shown while loading and on error.
                GlideApp.with(holder.imgView.getContext().getApplicationContext())
                        .load(parse)
                        .centerCrop()
                        .placeholder(R.drawable.ic_placeholder_small)
                        .error(R.drawable.ic_placeholder_small)
                        .into(holder.imgView);
            } else {
                holder.itemView.setOnClickListener(null);
                GlideApp.with(holder.imgView.getContext().getApplicationContext()).clear(holder.imgView);
            }

        }

        @Override
        public int getItemCount() {
            return videos.list.size();
        }

    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imgView;

        ListViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.video_title);
            // INVISIBLE hides the update info but keeps its space, so items keep the same layout.
            itemView.findViewById(R.id.video_update_info).setVisibility(INVISIBLE);
            imgView = (ImageView) itemView.findViewById(R.id.video_image_view);
            ViewGroup.LayoutParams lp = imgView.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgHeight;
            imgView.setLayoutParams(lp);
        }

    }

}
