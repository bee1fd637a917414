/*
 * Single-choice dialog that lists TV app keys, each shown under a display title looked up in
 * PlaySrcData. The first row is marked as recommended, and the row equal to the default key is
 * highlighted. The Builder writes the list, default key and cancel flag straight into fields
 * rather than arguments, and onSaveInstanceState carries the list and default key across
 * recreation. Tapping a row posts an UpdateClickAppEvent with that row's key on the default
 * EventBus and closes the dialog; the Back key also closes it but posts nothing.
 */
package com.baidu.roocontroller.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.pojo.PlaySrcData;
import com.baidu.roocore.utils.BDLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RadioDialogFragment extends DialogFragment{
    private static final String TAG = RadioDialogFragment.class.getSimpleName();

    /**
     * Saved-state keys for the item list and the highlighted default key.
     */
    private static final String APP_ARRAY = "APP_ARRAY";
    private static final String APP_DEFAULT = "APP_DEFAULT";

    //dialog 是否可以被取消，点击外部，back键
    private boolean bCancelable;

    /**
     * Item keys in display order; row 0 is the one labelled as recommended.
     */
    private ArrayList<String> strItemArray;
    /**
     * Key compared against each row to decide which row gets dark text and the visible check mark.
     */
    private String defaultClickApp;
    private TvAppAdapter tvAppAdapter;

    private RecyclerView tvAppList;


    /**
     * Private, so instances come only from Builder.build.
     */
    private static RadioDialogFragment newInstance(){
        return new RadioDialogFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list or an empty default is saved too, so the rows bind after restore.
        // bCancelable is not saved: a recreated dialog gets the field default false.
        if(strItemArray != null){
            outState.putStringArrayList(APP_ARRAY, strItemArray);
        }
        if(defaultClickApp != null){
            outState.putString(APP_DEFAULT, defaultClickApp);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            strItemArray = savedInstanceState.getStringArrayList(APP_ARRAY);
            defaultClickApp = savedInstanceState.getString(APP_DEFAULT);
        }
        // bCancelable is read here, so it has to be set before the fragment is created, which
        // build does by writing the field directly.
        setCancelable(bCancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The no-title feature must be requested before the dialog content is set, and
        // DialogFragment sets that content after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null){
            View decorView = window.getDecorView();
            decorView.setBackgroundResource(R.drawable.bg_popup);
        }

        final View view = inflater.inflate(R.layout.fragment_radio_dialog, container, false);
        tvAppList = (RecyclerView) view.findViewById(R.id.list_tv_apps);
        // The adapter reads strItemArray and defaultClickApp at bind time, so its size and
        // highlighting always follow the current field values.
        tvAppAdapter = new TvAppAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        tvAppList.setLayoutManager(manager);
        tvAppList.setAdapter(tvAppAdapter);

        //拦截back事件
        interruptBackKeyEvent();

        return view;
    }

    //拦截back事件
    private void interruptBackKeyEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Back release dismisses directly, so the dialog closes even when it was built
                // with setCanCancel(false), and no selection event is posted.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    consume = true;
                    dismiss();
                }
                return consume;
            }
        });
    }


    public static class Builder{
        private ArrayList<String> itemArray;
        /**
         * Cancellable unless setCanCancel(false) is called before build.
         */
        private boolean canCancel = true;
        private String defaultApp = "";


        public Builder(ArrayList<String> itemArray, String appName){
            // Both values are required; a null in either one logs an error and throws
            // IllegalArgumentException.
            if(itemArray == null || appName == null){
                BDLog.e(TAG, "Builder is throw error");
                throw new IllegalArgumentException();
            }
            this.defaultApp = appName;
            this.itemArray = itemArray;
        }

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        /**
         * Fields are assigned by reference, so the dialog holds the caller's own list object.
         */
        public RadioDialogFragment build(){
            RadioDialogFragment dialogFragment = RadioDialogFragment.newInstance();
            dialogFragment.bCancelable = canCancel;
            dialogFragment.strItemArray = itemArray;
            dialogFragment.defaultClickApp = defaultApp;
            return dialogFragment;
        }
    }
    /**
     * Uses commitAllowingStateLoss, so showing after the host has saved state does not throw, but
     * the add may be lost on recreation.
     */
    public void show(FragmentManager fragmentManager, String tag) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();

    }

    private class TvAppAdapter extends RecyclerView.Adapter<TvAppAdapter.TvAppHolder>{

        @Override
        public TvAppHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return new TvAppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TvAppHolder holder, int position){
            // The key at this position; the visible title is looked up from the srcTitle map using
            // this key.
            final String itemName = strItemArray.get(position);
            if(holder.appName != null && holder.clickApp != null){
                String appNameTitle = PlaySrcData.INSTANCE.srcTitle.get(itemName);
                // Only position 0 gets the recommended suffix. For keys [a, b], the first row
                // shows a's title plus the suffix and the second shows b's title alone.
                if(position == 0){
                    holder.appName.setText(appNameTitle +"（推荐）");
                }else {
                    holder.appName.setText(appNameTitle);
                }
                // compareTo equal to 0 means the strings match exactly. The matching row gets
                // black text and a visible check; the others get lighter text and an invisible
                // check that still keeps its space.
                if(itemName.compareTo(defaultClickApp) == 0){
                    holder.appName.setTextColor(getResources().getColor(R.color.colorBlack));
                    holder.clickApp.setVisibility(View.VISIBLE);
                }else {
                    holder.appName.setTextColor(getResources().getColor(R.color.colorBlack54));
                    holder.clickApp.setVisibility(View.INVISIBLE);
                }
            }

            if(holder.container != null){
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured key, not the position, is posted, so subscribers receive
                        // the app key itself and can match it against their own lists.
                        EventBus.getDefault().post(new UpdateClickAppEvent(itemName));
                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount(){
            return strItemArray.size();
        }


        class TvAppHolder extends RecyclerView.ViewHolder {

            ImageView appImage;
            TextView appName;
            ImageView clickApp;
            RelativeLayout container;

            TvAppHolder(View itemView) {
                super(itemView);

                appImage = (ImageView)itemView.findViewById(R.id.app_image);
                appName = (TextView)itemView.findViewById(R.id.app_name);
                clickApp = (ImageView)itemView.findViewById(R.id.iv_click_app);
                container = (RelativeLayout)itemView.findViewById(R.id.contain_app_tv);

            }
        }
    }

    /**
     * Event carrying the chosen key. Its constructor is package-private, so only this package
     * creates it, while subscribers read the public name field.
     */
    public static class UpdateClickAppEvent {
        public String name;
        /**
         *
         * @param name 点击的电视应用
         */
        UpdateClickAppEvent (String name) {
            this.name = name;
        }
    }
}
