package com.baidu.roocontroller.viewpresenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.pojo.NewContentInfo;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.utils.NewContentUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

import mortar.ViewPresenter;

/**
 * Fills the new-episode panel with the watched videos that have new episodes; the panel stays
 * hidden when there are none.
 */
public class NewContentViewPresenter extends ViewPresenter<NewContentView> {
    private final List<NewContentInfo.InfoItem> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void getData() {
        new NewContentModel().getData(new NewContentModel.Callback() {
            @Override
            public void onSuccess(final List<NewContentInfo.InfoItem> list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(list);
                        show();
                        if (!items.isEmpty()) {
                            ReportHelper.reportUpdateReminder(ReportHelper.UpdateReminderReportType.SHOW);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        show();
                    }
                });
            }
        });
    }

    public void removeContents() {
        items.clear();
        NewContentUtil.clear();
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        show();
    }

    private void show() {
        NewContentView view = getView();
        if (view == null) {
            return;
        }
        if (items.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.new_content_list);
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
        list.setAdapter(new ItemAdapter());
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(TextView text) {
                super(text);
                this.text = text;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            int pad = LocalDisplay.dp2px(8);
            text.setPadding(pad, pad, pad, pad);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(text);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final NewContentInfo.InfoItem item = items.get(position);
            holder.text.setText("\u300a" + item.title + "\u300b\u66f4\u65b0\u5230\u7b2c" + item.epinum + "\u96c6");
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportHelper.reportUpdateReminder(ReportHelper.UpdateReminderReportType.CLICK);
                    NewContentUtil.remove(item.id);
                    items.remove(item);
                    VideoDetailActivity.startActivity(v.getContext(), item.id, PageOpenPath.Update_Reminder);
                    show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
