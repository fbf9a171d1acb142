/*
 * Shows whether a user is signed in, swaps one button between signing in and signing out, asks the
 * server for a newer version on tap, and opens the settings or about pages. State comes from a
 * MineViewModel scoped to this fragment. Its current-user, version-check flag, progress and toast
 * streams are observed for the lifetime of the view. Sign-in and the version check share one modal
 * progress dialog, which is also dismissed when the view is destroyed.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.MineViewModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.ui.activity.SettingActivity;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.ToastUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import standin.SignInService;

/**
 * Tab 4 "mine": the signed-in user with sign in / sign out, the version check (when the server
 * config asks for it), and the ways to the settings and about pages.
 */
public class MineFragment extends Fragment {

    private MineViewModel mViewModel;
    private TextView tvUser;
    private Button btnSignIn;
    private View tvCheckVersion;
    /**
     * The progress dialog on screen, or null; showProgress and hideProgress keep at most one alive
     * at a time.
     */
    private ProgressDialog mProgress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvUser = view.findViewById(R.id.tv_user);
        btnSignIn = view.findViewById(R.id.btn_sign_in);
        tvCheckVersion = view.findViewById(R.id.tv_check_version);
        tvCheckVersion.setOnClickListener(v -> checkVersion());
        view.findViewById(R.id.tv_settings).setOnClickListener(v -> SettingActivity.open(requireContext(), false));
        view.findViewById(R.id.tv_about).setOnClickListener(v -> SettingActivity.open(requireContext(), true));

        // Scoped to this fragment rather than to the activity, so the view model lives as long as
        // the fragment does.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(MineViewModel.class);
        mViewModel.getCurrentUser().observe(getViewLifecycleOwner(), this::showUser);
        // A null flag counts as false and hides the version row.
        mViewModel.getCheckVer().observe(getViewLifecycleOwner(),
                check -> tvCheckVersion.setVisibility(Boolean.TRUE.equals(check) ? View.VISIBLE : View.GONE));
        mViewModel.getProgressEvent().observe(getViewLifecycleOwner(), event -> {
            Integer what = event.getContentIfNotHandled();
            if (what == null) return;
            // Any other progress code is ignored.
            if (what == MineViewModel.PROGRESS_EVENT_LOGIN) showProgress(R.string.mine_signing_in);
            else if (what == MineViewModel.PROGRESS_EVENT_HIDE) hideProgress();
        });
        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            Object message = event.getContentIfNotHandled();
            if (message instanceof Integer) ToastUtils.show(getContext(), getString((Integer) message));
            else if (message != null) ToastUtils.show(getContext(), message.toString());
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissing before super keeps the progress dialog from outliving the view it was shown
        // for.
        hideProgress();
        super.onDestroyView();
    }

    private void showUser(UserInfoModel user) {
        if (user == null) {
            tvUser.setText(R.string.mine_not_signed_in);
            btnSignIn.setText(R.string.mine_sign_in);
            // The click listener is replaced on every user change. The same button therefore signs
            // in while signed out and clears the stored user while signed in.
            btnSignIn.setOnClickListener(v -> askName());
        } else {
            tvUser.setText(getString(R.string.mine_signed_in_as, user.getId()));
            btnSignIn.setText(R.string.mine_sign_out);
            btnSignIn.setOnClickListener(v -> mViewModel.clearUserInfo());
        }
    }

    /** Sign-in through the stand-in service: a name gives a token, the backend gives the user. */
    private void askName() {
        EditText name = new EditText(requireContext());
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        name.setHint(R.string.mine_name_hint);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.mine_sign_in)
                .setView(name)
                .setNegativeButton(R.string.setting_cancel, null)
                .setPositiveButton(R.string.setting_ok, (dialog, which) -> {
                    // A null token ends here with no message; otherwise the view model is asked to
                    // log in with that token.
                    String token = SignInService.signIn(name.getText().toString());
                    if (token != null) mViewModel.login(null, token, SignInService.PLATFORM);
                })
                .show();
    }

    private void checkVersion() {
        showProgress(R.string.mine_checking_version);
        // Results are moved to the main thread and dropped once the view is destroyed, so the
        // callbacks never touch a dead view. The error callback and the completion callback both
        // hide the progress and show the same failure toast.
        mViewModel.checkVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(this::showVersion, throwable -> {
                    hideProgress();
                    ToastUtils.show(getContext(), getString(R.string.mine_check_failed));
                }, () -> {
                    hideProgress();
                    ToastUtils.show(getContext(), getString(R.string.mine_check_failed));
                });
    }

    private void showVersion(VersionEntity version) {
        hideProgress();
        Context context = requireContext();
        long installed;
        try {
            // The installed version code is read as a long; if the package cannot be found it is
            // taken as 0, so any positive server code offers an update.
            installed = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        // Only a strictly higher server code offers the update: server 13 against installed 12
        // opens the dialog, while 12 against 12 shows the up-to-date toast.
        if (version.getVersionCode() <= installed) {
            ToastUtils.show(context, getString(R.string.mine_latest_version));
            return;
        }
        // The update button hands the server's url to the browser, and cancel just closes the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.mine_new_version, version.getVersionName()))
                .setMessage(version.getContent())
                .setNegativeButton(R.string.setting_cancel, null)
                .setPositiveButton(R.string.mine_update, (dialog, which) ->
                        NavigationHelper.openBrowser(context, version.getUrl()))
                .show();
    }

    private void showProgress(int messageId) {
        // Dismisses any earlier dialog first. The new one is indeterminate and cannot be cancelled
        // by the user, so it stays up until hideProgress runs.
        hideProgress();
        mProgress = ProgressDialog.show(requireContext(), null, getString(messageId), true, false);
    }

    private void hideProgress() {
        // Does nothing when no dialog is up, so it can be called more than once.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
