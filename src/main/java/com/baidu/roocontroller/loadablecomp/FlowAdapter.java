/*
 * Shows a vertical list of sections, one per condition string, each row a FixedRecommendView
 * inflated from loadable_layout. update filters new conditions against base through ParamRule and
 * appends them on the main thread. Binding builds a resourcelist path from base and the condition
 * and hands it to the row. Each row's see-more link does one of two things: in the recommend area
 * it posts a tab-choose event, otherwise it opens FilterActivity with extras worked out from base
 * and the condition.
 */
package com.baidu.roocontroller.loadablecomp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.FilterActivity;
import com.baidu.roocontroller.activity.MainActivity;
import com.baidu.roocontroller.utils.ParamRule;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe : one recyclerView:each : one loadable layout
 */

public class FlowAdapter extends RecyclerView.Adapter<FlowAdapter.RecommendViewHolder> {
    /**
     * The owning FlowView's request path, set right after construction. It drives the filtering,
     * the row paths and the see-more behaviour.
     */
    String base;
    List<String> condition = new LinkedList<>();

    void update(final List<String> newCon) {
        // Filtering runs on the caller's thread; only the list change is posted.
        final List<String> display = ParamRule.INSTANCE.removeExtra(newCon, base);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // New items are appended to those already held, and the whole list is redrawn.
                condition.addAll(display);
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.loadable_layout, parent, false);
        // Every holder is built with content, so content and seeMore are set for all rows.
        return new RecommendViewHolder(contentView, true);

    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, int position) {
        final String info = condition.get(position);
        holder.load(info);

        if (ParamRule.INSTANCE.getArea(base) == ReportHelper.CategoryName.RECOMMEND) {
            holder.seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tab name is read from the row's title view when the link is clicked, not
                    // when the row is bound.
                    EventBus.getDefault().post(new MainActivity.
                            TabChooseEvent(holder.content.title.getText().toString()));
                }
            });
        } else {
            holder.seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), FilterActivity.class);
                    // Type and region start as 全部. A later putExtra under the same usage key
                    // replaces them.
                    intent.putExtra("type", "全部");
                    intent.putExtra("region", "全部");
                    // For the category list base, the condition itself is the category. Otherwise
                    // the category comes from base, and the condition is sent under whatever key
                    // ParamRule recorded for it, if any.
                    if (base.contains("category_list")) {
                        intent.putExtra("category", info);
                    } else {//根据 base 知道大概来源
                        if (base.contains("category=tv")) {
                            intent.putExtra("category", "tv");
                        } else if (base.contains("category=movie")) {
                            intent.putExtra("category", "movie");
                        }
                        String usage = ParamRule.INSTANCE.getUsage(info);
                        if (!TextUtils.isEmpty(usage)) {
                            intent.putExtra(usage, info);
                        }
                    }
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return condition.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        FixedRecommendView content;
        TextView seeMore;

        public RecommendViewHolder(View itemView, boolean hasContent) {
            super(itemView);
            if (hasContent) {
                content = (FixedRecommendView) itemView;
                seeMore = (TextView) itemView.findViewById(R.id.load_more);
            }
        }

        void load(String info) {
            // The path is the fixed resourcelist query followed by the parameters ParamRule builds
            // from base and the condition.
            String path = "resourcelist?scene=recommend&version=2.6&" +
                    ParamRule.INSTANCE.mixRecommendPosition(base, info);

            // categoryName must be set before settleTarget, which reads it to decide on
            // reordering.
            content.categoryName = ParamRule.INSTANCE.getArea(base);

            content.settleTarget(path, ParamRule.INSTANCE.getDisplayName(info, base),
                    ParamRule.INSTANCE.getRecommendBanner(info));
        }
    }
}
