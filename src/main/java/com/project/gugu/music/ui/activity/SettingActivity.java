/*
 * Settings screen and the about page in one activity, chosen by a boolean extra that open sets.
 * SettingFragment reads and writes the float-window switch in the default shared preferences,
 * shows the language and sleep timer state on each resume, and on a language change stores the
 * code, updates App.currentLanguage and recreates the activity. initSettings must run before these
 * values are read, so that the float-window default and the language already exist.
 */
package com.project.gugu.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.databinding.ActivitySettingBinding;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.fragment.AboutFragment;
import com.project.gugu.music.ui.dialog.LanguageChooseDialog;
import com.project.gugu.music.ui.dialog.SleepTimerDialog;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.PreferencesUtils;
import com.project.gugu.music.utils.YYConstants;

/**
 * Settings: the display language, the floating player window and the sleep timer; with
 * EXTRA_ABOUT the same screen holds the about page instead.
 */
public class SettingActivity extends BaseAdActivity {

    /**
     * Boolean extra; when it is absent the settings rows are shown.
     */
    public static final String EXTRA_ABOUT = "extra_show_about";

    public static void open(Context context, boolean about) {
        context.startActivity(new Intent(context, SettingActivity.class).putExtra(EXTRA_ABOUT, about));
    }

    /**
     * Run once at start (App.initApp): stores the defaults of the settings this screen owns and
     * gives App the language that the backend requests send.
     */
    public static void initSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Written only when missing, so a user's choice survives restarts; the default matches the
        // one the switch reads.
        if (!prefs.contains(YYConstants.ENABLED_FLOAT_WINDOW_KEY)) {
            prefs.edit().putBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, true).apply();
        }
        // The language query comes from the context with the app language applied, not from the
        // system locale.
        App.getApp().currentLanguage = LanguageUtil.getLanguageQuery(LanguageUtil.attachBaseContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean about = getIntent().getBooleanExtra(EXTRA_ABOUT, false);
        setActivityTitle(about ? R.string.about_title : R.string.setting_title);
        // A recreated activity keeps its restored fragment; replacing it again would reset the
        // page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, about ? new AboutFragment() : new SettingFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected View getContentView() {
        // The view comes from the generated view binding of the activity layout.
        return ActivitySettingBinding.inflate(getLayoutInflater()).getRoot();
    }

    /** The settings rows. */
    public static class SettingFragment extends Fragment {

        /**
         * Found in onViewCreated and read by showState, which therefore must not run before the
         * view exists.
         */
        private TextView tvLanguage, tvSleepTimer;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_setting, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            tvLanguage = view.findViewById(R.id.tv_language_value);
            tvSleepTimer = view.findViewById(R.id.tv_sleep_timer_state);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

            view.findViewById(R.id.row_language).setOnClickListener(v -> {
                LanguageChooseDialog dialog = new LanguageChooseDialog(requireContext());
                dialog.setOnLanguageDialogListener(this::changeLanguage);
                dialog.show();
            });

            SwitchCompat floatWindow = view.findViewById(R.id.sw_float_window);
            floatWindow.setChecked(prefs.getBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, true));
            // Each switch change is stored at once; there is no save step.
            floatWindow.setOnCheckedChangeListener((button, checked) ->
                    prefs.edit().putBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, checked).apply());

            view.findViewById(R.id.row_sleep_timer).setOnClickListener(v -> {
                SleepTimerDialog dialog = new SleepTimerDialog(requireContext());
                // The dialog may turn the timer on or off, so its row is refreshed when the dialog
                // closes.
                dialog.setOnDismissListener(d -> showState());
                dialog.show();
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every return to the screen, so changes made elsewhere also show.
            showState();
        }

        private void showState() {
            // The stored value "default" shows as the system-language label; any other value is
            // shown as stored.
            String name = PreferencesUtils.getString(requireContext(), "languageKey", "default");
            tvLanguage.setText("default".equals(name) ? getString(R.string.setting_language_system) : name);
            tvSleepTimer.setText(App.getApp().isSleepTimerEnabled() ? R.string.setting_on : R.string.setting_off);
        }

        /**
         * Stores the code where LanguageUtil and the dialog read it, flags the change for
         * MainActivity.onResume, and redraws this screen in the new language.
         */
        private void changeLanguage(String code) {
            Context context = requireContext();
            // Picking the current language again returns here, so the screen is not recreated for
            // nothing.
            if (code.equals(PreferencesUtils.getString(context, "language", "default"))) return;
            PreferencesUtils.putString(context, "language", code);
            // The KEY_LANGUAGE_CHANGE flag is what MainActivity.onResume looks for.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(YYConstants.KEY_APP_LANGUAGE, code)
                    .putBoolean(YYConstants.KEY_LANGUAGE_CHANGE, true)
                    .apply();
            // Updated before the recreate, so requests sent afterwards carry the new language.
            App.getApp().currentLanguage = LanguageUtil.getLanguageQuery(LanguageUtil.attachBaseContext(context));
            requireActivity().recreate();
        }
    }
}
