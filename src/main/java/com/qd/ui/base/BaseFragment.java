/*
 * Gives each fragment the shared RestApi once it is attached, and a loading dialog made on first
 * use and reused after that.
 */
package com.qd.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.qd.api.RestApi;
import com.youth.xframe.widget.XLoadingDialog;

/** Base of the tab fragments: the session's API and a loading dialog. */
public class BaseFragment extends Fragment {
    public RestApi restApi;
    private XLoadingDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // restApi is null until onAttach runs, so it cannot be used from a constructor.
        restApi = RestApi.getInstance(context);
    }

    public void showMessage(String message) {
        if (loadingDialog == null) {
            // requireContext throws when the fragment is not attached, so the first showMessage
            // call must come while the fragment is attached.
            loadingDialog = new XLoadingDialog(requireContext());
            loadingDialog.setCanceled(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingView() {
        // Does nothing when no dialog was ever made or the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
