/*
 * Holds one recommended entry (title, image address and id) and the RecyclerView holder that shows
 * it. The holder finds its title and poster views once, and binding code fills them for each
 * position.
 */
package com.baidu.roocontroller.loadablecomp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;

/**
 * Describe : define a fixed number item
 */
public class ClickableItem {
    public String title;
    public String imgUrl;
    public int id;

    public static class LoadableViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView poster;
        int id;

        public LoadableViewHolder(View view) {
            super(view);
            View innerViewTitle = view.findViewById(R.id.video_title);
            // The poster is looked up only when the title view exists, so a layout without
            // video_title leaves both fields null.
            if (innerViewTitle != null) {
                title = (TextView) innerViewTitle;
                poster = (ImageView) (view.findViewById(R.id.video_image_view));
            }
        }
    }
}
