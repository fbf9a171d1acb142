/*
 * Shows a single-choice list of language names, pre-checks the one saved in preferences, and on
 * confirm passes the chosen language code to a listener. onCreate inflates the layout, binds the
 * views, fills languageCodes, then calls init, which builds the list, sizes the window and wires
 * the item clicks. Item clicks and the confirm button share languageKey and languageValue: a tap
 * overwrites both, and confirm reads them. The name is saved under "languageKey" only when a
 * listener is set; cancel just dismisses.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;
import com.project.gugu.music.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanguageChooseDialog extends Dialog {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * A LinkedHashMap keeps insertion order, so the rows appear in the order of the put calls in
     * initCountry.
     */
    private Map<String,String>  languageCodes = new LinkedHashMap<String, String>();
    private List<String> languageNames = new ArrayList<String>();
    private OnLanguageDialogeListener mListener;
    /**
     * languageKey holds the shown name and languageValue its code. Both start from preferences and
     * are replaced on each row tap.
     */
    private String  languageValue ,languageKey;

    public LanguageChooseDialog(@NonNull Context context) {
        super(context);
    }

    public LanguageChooseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    protected LanguageChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnLanguageDialogListener(OnLanguageDialogeListener listener) {
        mListener = listener;
    }

    @OnClick({R.id.btn_set, R.id.btn_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set:
                // The name is written to preferences only inside this check, so a dialog with no
                // listener saves nothing on confirm.
                if (mListener != null) {
                 mListener.onConfirm(languageValue);
                    PreferencesUtils.putString(getContext(),"languageKey",languageKey);
                }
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
        // initCountry must run before init, because init copies the keys of languageCodes into
        // languageNames. The other order would leave the list empty.
        initCountry();
        init();
    }

    public void init() {
        tvTitle.setText(getContext().getText(R.string.setting_language));

        for(String key: languageCodes.keySet()){
            languageNames.add(key);
        }

        // Both reads default to "default", which matches no name in the list. On first use no row
        // is checked, and confirming without a tap passes "default" as the code.
        languageKey = PreferencesUtils.getString(getContext(),"languageKey","default");
        languageValue = PreferencesUtils.getString(getContext(),"language","default");
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // The window attributes are changed in place. On a 1080x1920 display this gives 972x1152
        // (90% and 60%).
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int)(width*0.9F);
        params.height = (int)(height*0.6F);
        listView.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_single_choice,languageNames));
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the row whose name equals the saved key and stops at the first match. If nothing
        // matches, every row stays unchecked.
        for(int i = 0;i<languageNames.size();i++){
            if(languageNames.get(i).equals(languageKey)){
               listView.setItemChecked(i,true);
               break;
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position to a name, then the name to a code. For example, position 2
                // gives "English" and then "en".
                languageValue = languageCodes.get(languageNames.get(position));
                languageKey = languageNames.get(position);
            }
        });


    }

    /**
     * Keys are the shown names and values the codes. Putting an existing key again would replace
     * its code, not add a row.
     */
    public void initCountry(){
        languageCodes.put("简体中文","zh");
        languageCodes.put("日本語","jp");
        languageCodes.put("English","en");
    }


    public interface OnLanguageDialogeListener {
        void onConfirm(String value);
    }

}
