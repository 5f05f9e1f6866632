package com.galmemex.net.Qchat.ui.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galmemex.net.Qchat.ui.activities.base.BaseActivity;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_db.utils.ErrorUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the chat fragments; the host must be a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity baseActivity;
    /** Shows the error a failed command broadcast carries (extra Command.EXTRA_ERROR). */
    protected Command failAction = new FailAction();
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** Binds this fragment's annotated views in view. */
    protected void activateButterKnife(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    private class FailAction implements Command {

        @Override
        public void execute(Bundle bundle) {
            baseActivity.hideProgress();
            ErrorUtils.showError(baseActivity, bundle.getString(EXTRA_ERROR));
        }
    }
}
