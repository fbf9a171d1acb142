/*
 * Lets the user choose how to add a playlist (local, online or import) and reports the matching
 * YYConstants type to a listener. The first constructor builds the row titles, adding the local
 * row only when AppConfig says downloads are allowed. MyAdapter renders each title in a
 * CheckableRelaytiveView row. On confirm, the checked position is turned back into a type by
 * reading the downloadable flag again, so the mapping relies on that flag being unchanged since
 * construction.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.customview.CheckableRelaytiveView;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.List;

public class LocalOrOnlineDialog extends Dialog {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Kept as the result when no row is checked (position -1) or no branch matches.
     */
    private String mType = YYConstants.PLAYLIST_TYPE_LOCAL;
    private OnImportDialogeListener mListener;
    private List<String> titles = new ArrayList<String>();

    public LocalOrOnlineDialog(@NonNull Context context) {
        super(context);
        // If downloadable, there are three rows: local, online, import. Otherwise there are two:
        // online, import.
        boolean downloadable = AppConfig.getInstance().isDownloadable();
        if(downloadable){
            titles.add(context.getString(R.string.collect_local));

        }
        titles.add(context.getString(R.string.collect_online));
        titles.add(context.getString(R.string.side_import));
        // Assigns the same list object back to the field, so the adapter later shows exactly these
        // rows.
        setTitles(titles);
    }

    /**
     * These constructors leave titles empty. No row gets pre-checked, and confirm then reports the
     * current mType.
     */
    public LocalOrOnlineDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    protected LocalOrOnlineDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnImportListener(OnImportDialogeListener listener) {
        mListener = listener;
    }

    @OnClick({R.id.btn_set, R.id.btn_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set:
                boolean downloadable = AppConfig.getInstance().isDownloadable();
                // For example, when not downloadable, position 1 is the import row and maps to the
                // import type. When downloadable, it is the online row.
                int position = listView.getCheckedItemPosition();
                if (position == 0) {
                    mType = downloadable ? YYConstants.PLAYLIST_TYPE_LOCAL : YYConstants.PLAYLIST_TYPE_ONLINE;

                } else if (position == 1) {
                    mType = downloadable ? YYConstants.PLAYLIST_TYPE_ONLINE : YYConstants.PLAYLIST_TYPE_IMPORT_YT;
                }else if (position == 2){
                    mType =YYConstants.PLAYLIST_TYPE_IMPORT_YT;

                }
                // mListener is used without a null check, so setOnImportListener must be called
                // before the user can confirm.
                mListener.onConfirm(mType);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose);
        ButterKnife.bind(this);
        init();
    }

    public void init() {
        tvTitle.setText(getContext().getText(R.string.add_collect));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int)(width*0.9F);
        params.height = (int)(height*0.5F);
        // The adapter keeps a reference to titles rather than a copy.
        listView.setAdapter(new MyAdapter(titles,getContext()));
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Pre-checking row 0 means confirming without a tap picks the first row, which is local or
        // online depending on the flag.
        if (titles != null && !titles.isEmpty()){
            listView.setItemChecked(0, true);
        }
    }

    private void setTitles(List<String> titles){
        this.titles = titles;
    }

    /**
     * Item ids equal positions, and getItem returns the title string.
     */
    public class MyAdapter extends BaseAdapter {
        private List<String> list = null;
        private Context context = null;
        private LayoutInflater inflater = null;

        public MyAdapter(List<String> list, Context context) {
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the cached holder. The title is set on every call because a
            // reused row still shows its previous title.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_improt_playlist_layout, null);
                holder.checkableRelaytiveView = view.findViewById(R.id.check_view);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            holder.checkableRelaytiveView.setTitle(list.get(i));
            return view;
        }

        class ViewHolder {
            CheckableRelaytiveView checkableRelaytiveView;
        }


    }

    /**
     * Receives one of the YYConstants playlist type strings chosen in onClick.
     */
    public interface OnImportDialogeListener {
        void onConfirm(String type);
    }
}
