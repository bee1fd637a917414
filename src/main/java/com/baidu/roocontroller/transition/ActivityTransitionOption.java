package com.baidu.roocontroller.transition;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

/**
 * The views of the starting activity whose screen rects the started activity animates from.
 */
public class ActivityTransitionOption {
    private Activity activity;
    private View[] views;
    private ArrayList<ViewAttrs> attrs = new ArrayList<>();

    public static ActivityTransitionOption makeTransitionOptions(Activity activity, View... views) {
        ActivityTransitionOption option = new ActivityTransitionOption();
        option.activity = activity;
        option.views = views;
        return option.update();
    }

    /**
     * Measures the views again, just before the activity starts.
     */
    public ActivityTransitionOption update() {
        attrs.clear();
        for (View view : views) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            attrs.add(new ViewAttrs(view.getId(), location[0], location[1], view.getWidth(), view.getHeight()));
        }
        return this;
    }

    public ArrayList<ViewAttrs> getAttrs() {
        return attrs;
    }

    public Activity getActivity() {
        return activity;
    }

    public static class ViewAttrs implements Parcelable {
        public int id;
        public float startX;
        public float startY;
        public float width;
        public float height;

        public ViewAttrs(int id, float startX, float startY, float width, float height) {
            this.id = id;
            this.startX = startX;
            this.startY = startY;
            this.width = width;
            this.height = height;
        }

        protected ViewAttrs(Parcel in) {
            id = in.readInt();
            startX = in.readFloat();
            startY = in.readFloat();
            width = in.readFloat();
            height = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeFloat(startX);
            dest.writeFloat(startY);
            dest.writeFloat(width);
            dest.writeFloat(height);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ViewAttrs> CREATOR = new Creator<ViewAttrs>() {
            @Override
            public ViewAttrs createFromParcel(Parcel in) {
                return new ViewAttrs(in);
            }

            @Override
            public ViewAttrs[] newArray(int size) {
                return new ViewAttrs[size];
            }
        };
    }
}
