/*
 * Shows three radio rows, for region, year and type, filled with buttons once the presenter
 * delivers the condition lists. The view gets its MultiConditionPresenter from the context's
 * getSystemService under the presenter's class name. It registers with takeView on attach and
 * dropView on detach, and sends each button click to changeTo. setCondition builds the rows on the
 * main thread, then shortly after scrolls the region and type rows to their preselected buttons.
 * Year options are a fixed local list rather than fetched ones.
 */
package com.baidu.roocontroller.filterlogic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class MultiConditionView extends LinearLayout {
    /**
     * Found in onFinishInflate. Each group's parent must be a HorizontalScrollView, because the
     * delayed scroll in setCondition casts it.
     */
    RadioGroup region, year, type;
    /**
     * These are the buttons matching the presenter's current region and type, kept so the delayed
     * scroll can read their position. Each stays null if no item matched.
     */
    Button regionDefault, typeDefault;
    MultiConditionPresenter presenter;
    /**
     * Labels must match the keys of the presenter's yearRange. "2018" is added only while the
     * calendar year is 2018; in any other year the list goes "全部", "2017", and so on.
     */
    List<String> allYears = new LinkedList<String>() {{
        this.add("全部");

        if(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals("2018")) {
            this.add("2018");
        }

        this.add("2017");
        this.add("2016");
        this.add("2015");
        this.add("2010-2014");
        this.add("2000-2009");
        this.add("1999及更早");
    }};

    /**
     * The hosting context must answer getSystemService for the presenter's class name, or
     * presenter stays null.
     */
    public MultiConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        presenter = (MultiConditionPresenter) context.getSystemService(MultiConditionPresenter.class.getName());
    }


    /**
     * All view work is posted to the main looper, since Android views may only be changed on that
     * thread and the caller need not be on it. For each item, a margin_frame spacer and then a
     * condition_item RadioButton are added to the row.
     */
    public void setCondition(List<String> regionList, List<String> typeList, String regionChoose, String typeChoose) {


        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String item : regionList) {

                    region.addView(LayoutInflater.from(getContext()).inflate(R.layout.margin_frame, MultiConditionView.this, false));

                    RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.condition_item, MultiConditionView.this, false);

                    button.setText(item);
                    region.addView(button);

                    // The matching button gets a fixed id so RadioGroup.check can select it. If
                    // several labels equal regionChoose, the last one becomes regionDefault.
                    if (item.equals(regionChoose)) {
                        regionDefault = button;
                        button.setId(R.id.default_region_check);
                        region.check(button.getId());
                    }

                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.changeTo("region", item);
                        }
                    });
                }

                for (final String yearItem : allYears) {
                    year.addView(LayoutInflater.from(getContext()).inflate(R.layout.margin_frame, MultiConditionView.this, false));
                    RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.condition_item, MultiConditionView.this, false);
                    button.setText(yearItem);
                    year.addView(button);
                    // The year row always starts on "全部", matching the year that initParam resets
                    // in the presenter.
                    if (yearItem.equals("全部")) {
                        button.setId(R.id.default_year_check);
                        year.check(button.getId());
                    }

                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.changeTo("year", yearItem);
                        }
                    });
                }


                for (final String typeItem : typeList) {
                    type.addView(LayoutInflater.from(getContext()).inflate(R.layout.margin_frame, MultiConditionView.this, false));
                    RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.condition_item, MultiConditionView.this, false);
                    button.setText(typeItem);
                    type.addView(button);

                    if (typeItem.equals(typeChoose)) {
                        typeDefault = button;
                        button.setId(R.id.default_type_check);
                        type.check(button.getId());
                    }

                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.changeTo("type", typeItem);
                        }
                    });
                }


            }
        });

        // scroll each row to its preselected button once the buttons have been added
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls so the chosen button sits 12dp from the row start; with 12dp = 36px, a
                // button at 300px gives 264. The 200 ms delay lets layout run so getLeft is set.
                // The year row is not scrolled because its default is first.
                if (regionDefault != null) {
                    ((HorizontalScrollView) region.getParent()).smoothScrollTo(regionDefault.getLeft() - LocalDisplay.dp2px(12), 0);
                }
                if (typeDefault != null) {
                    ((HorizontalScrollView) type.getParent()).smoothScrollTo(typeDefault.getLeft() - LocalDisplay.dp2px(12), 0);
                }

            }
        }, 200);
    }

    /**
     * The three groups are looked up here, so setCondition must not run before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        region = (RadioGroup) findViewById(R.id.region_container);
        year = (RadioGroup) findViewById(R.id.year_container);
        type = (RadioGroup) findViewById(R.id.type_container);
    }

    /**
     * Taking the view here is what leads the presenter's onLoad to request the condition lists.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.takeView(this);
    }

    /**
     * The presenter releases this view before the superclass tears it down.
     */
    @Override
    protected void onDetachedFromWindow() {
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }
}
