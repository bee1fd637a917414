/*
 * Builds a five-cell grid of share targets for a RecyclerView. Each position picks an icon
 * resource from sharePosition, a label from shareData keyed by that icon, and a SHARE_MEDIA from
 * shareMedia at the same index. Tapping a cell's container passes the tapped view's Context and
 * that media to the last IDoShare set. The icon and media arrays must stay aligned index by index,
 * and the label map must hold every icon id, because getItemCount looks only at the icon array.
 */
package com.baidu.roocontroller.share.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.share.logical.IDoShare;
import com.baidu.roocore.utils.BDLog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {


    private static final String TAG = "ShareAdapter";

    private IDoShare iDoShare;

    /**
     * Null is ignored, so a share action can be replaced but never cleared. Until the first call,
     * taps do nothing.
     */
    public void setDoShare(IDoShare iDoShare){
        if (null != iDoShare)
            this.iDoShare = iDoShare;
    }

    /**
     * Holds one icon per grid position, and its length is the item count. shareMedia therefore
     * needs at least this many entries, or a tap past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] sharePosition = {
            R.mipmap.socialize_wxcircle_normal,
            R.mipmap.socialize_wechat_normal,
            R.mipmap.socialize_sina_normal,
            R.mipmap.socialize_qzone_normal,
            R.mipmap.socialize_qq_normal
    };

    /**
     * Holds the platform for each grid position. Only the click listener reads it, by the bound
     * position.
     */
    private final SHARE_MEDIA[] shareMedia = {
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.QQ
    };

    // Display names keyed by icon resource id
    private final HashMap<Integer,String> shareData = new HashMap<Integer,String>(){
        {
            put(R.mipmap.socialize_wxcircle_normal, "朋友圈");
            put(R.mipmap.socialize_wechat_normal, "微信");
            put(R.mipmap.socialize_sina_normal, "微博");
            put(R.mipmap.socialize_qzone_normal, "QQ空间");
            put(R.mipmap.socialize_qq_normal, "QQ");
        }
    };

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {
        // The icon id is also the key into shareData. For example, position 2 gives the third icon
        // and the label stored under that id.
        final int imagePosition = sharePosition[position];

        if (null != holder.shareImage) {
            holder.shareImage.setImageResource(imagePosition);
        }
        if (null != holder.shareName) {
            holder.shareName.setText(shareData.get(imagePosition));
        }

        // The listener captures position when the cell is bound but reads iDoShare when the cell
        // is clicked. A later setDoShare therefore applies to cells that are already bound.
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDLog.i("ShareAdapter", "onClick");
                if (null != iDoShare) {
                    iDoShare.doShare(v.getContext(), shareMedia[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sharePosition.length;
    }


    /**
     * Finds the three child views once per inflated item. findViewById yields null for an id the
     * layout lacks, which is why the image and text are checked before use.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView shareImage;
        TextView shareName;
        LinearLayout shareContainer;

        ShareViewHolder(View itemView) {
            super(itemView);
            shareImage = (ImageView) itemView.findViewById(R.id.share_img);
            shareName = (TextView) itemView.findViewById(R.id.share_text);
            shareContainer = (LinearLayout) itemView.findViewById(R.id.share_container);
        }
    }
}
