/*
 * Shows the episode list of one video source as a single-column list of checkable rows and reports
 * the chosen row to the presenter. bindData and updateData both parse the source's play list into
 * two parallel lists, then call onCheckItem. seriesStrings holds the raw entries and seriesList
 * holds their parsed key maps. onCheckItem stores selectPos, sends a Bundle to the presenter and
 * refreshes the list. The adapter reads seriesList and selectPos directly, so both lists must keep
 * the same length and order, and a row click routes back into onCheckItem with force set.
 */
package com.baidu.roocontroller.videodetail;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.utils.NumberUtil;
import com.baidu.roocontroller.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZyVideoSeriesView extends VideoBaseView {

  RecyclerView listView;
  /**
   * Index into seriesList of the checked row; updateData keeps it so the same row stays selected.
   */
  int selectPos;
  /**
   * Parsed maps and the raw strings they came from, index for index; onCheckItem sends the raw
   * string at the selected index as the url.
   */
  List<Map<String, String>> seriesList = new ArrayList<>();
  List<String> seriesStrings = new ArrayList<>();
  VideoAdapter adapter = new VideoAdapter();

  public ZyVideoSeriesView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initView();
  }

  private void initView() {
    listView = (RecyclerView) findViewById(R.id.video_series_list);
    // The 8 dp gap is converted to pixels once and captured by the decoration below.
    final int offset = LocalDisplay.dp2px(8.0F);
    final GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
    listView.setLayoutManager(manager);
    listView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
          state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only rows after the first get the top gap, so the list starts flush with its top edge.
        if (parent.getChildAdapterPosition(view) > 0) {
          outRect.top += offset;
        }
      }
    });
    listView.setAdapter(adapter);
  }

  @Override
  void bindData(String source, CommonVideo.Video video) {
    ArrayList<String> tempList = video.getPlayList(source);
    seriesList.clear();
    seriesStrings.clear();
    for (String temp : tempList) {
      if (!TextUtils.isEmpty(temp)) {
        Map<String, String> strMap = StringUtil.getStrMap(temp, "\\$", "\\>");
        // Entries whose parsed values are all empty are skipped. Inserting at 0 reverses the
        // play-list order, so A, B, C become C, B, A; both lists are reversed the same way, so
        // their indices still match.
        if (!checkNullField(strMap)) {
          seriesStrings.add(0, temp);
          seriesList.add(0, strMap);
        }
      }
    }

    // The last selected index for this video id is read from AppConfig. With nothing stored, the
    // default -1 selects row 0 with byHistory false; a stored 3 selects row 3 with byHistory true.
    String pos = AppConfig.INSTANCE.getValue("video" + video.id, "-1");
    int i = NumberUtil.parseInt(pos, -1);
    onCheckItem(i < 0 ? 0 : i, i >= 0, false);
  }

  @Override
  public void updateData(String source, CommonVideo.Video video) {
    ArrayList<String> tempList = video.getPlayList(source);
    seriesList.clear();
    seriesStrings.clear();
    for (String temp : tempList) {
      if (!TextUtils.isEmpty(temp)) {
        Map<String, String> strMap = StringUtil.getStrMap(temp, "\\$", "\\>");
        if (!checkNullField(strMap)) {
          seriesStrings.add(0, temp);
          seriesList.add(0, strMap);
        }
      }
    }
    // Keeps the previous selection, without history or force; if the new list is shorter,
    // onCheckItem falls back to row 0.
    onCheckItem(selectPos, false, false);
  }

  @Override
  void show(boolean show) {

  }

  private void onCheckItem(int position, boolean byHistory, boolean force) {
    // Out-of-range positions, including one left from a longer previous list, become 0.
    if (position < 0 || position >= seriesList.size()) {
      position = 0;
    }

    // With an empty list nothing is reported to the presenter, but the adapter is still refreshed
    // so stale rows disappear.
    if (!seriesList.isEmpty()) {
      this.selectPos = position;
      String time = seriesList.get(position).get("time");
      if (time == null) {
        time = "";
      }
      Bundle b = new Bundle();
      b.putInt("pos", position);
      b.putString("url", seriesStrings.get(position));
      b.putBoolean("history", byHistory);
      b.putString("time", time);
      if (presenter != null) {
        presenter.onCallback(b, force);
      }
    }
    adapter.notifyDataSetChanged();
    listView.invalidate();
  }

  /**
   * Returns true when every value is null or empty, and also for an empty map, so the callers drop
   * such entries.
   */
  private boolean checkNullField(Map<String, String> strMap) {
    for (Map.Entry<String, String> entry : strMap.entrySet()) {
      String val = entry.getValue();
      if (!TextUtils.isEmpty(val)) {
        return false;
      }
    }
    return true;
  }

  private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
          .video_set_item_zy, parent, false);
      return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
      Map<String, String> strMap = seriesList.get(position);
      String title = strMap.get("title");
      String time = strMap.get("time");
      if (time == null) {
        time = "";
      }
      if (title == null) {
        title = "";
      }
      // Dashes in the title become two spaces, so time t and title a-b render as "t   a  b".
      title = title.replace("-", "  ");
      holder.checkBox.setText(time + "   " + title);
      holder.checkBox.setChecked(position == selectPos);
    }

    @Override
    public int getItemCount() {
      return seriesList.size();
    }
  }

  private class VideoHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    public VideoHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView.findViewById(R.id.set_text);
      checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Row clicks pass force true, unlike the bind and update paths.
          onCheckItem(getPosition(), false, true);
        }
      });
    }
  }
}
