/*
 * Fragment that sends a friend request to a given user as soon as its view is created.
 * onCreateView reads "userId" from the arguments, registers success and failure handlers on the
 * host activity for the add-friend actions, then starts QBAddFriendCommand. The success handler
 * hides the host's progress indicator; both handlers are removed in onDestroyView.
 */
package com.galmemex.net;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.qb.commands.friend.QBAddFriendCommand;
import com.galmemex.net.Qchat.ui.fragments.base.BaseFragment;

public class service_inner extends BaseFragment {

    SharedPreferences prefs;
    int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_splash, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activateButterKnife(v);
        // getArguments() must not be null here; Bundle.getInt returns 0 when the "userId" key is
        // absent.
        userId = getArguments().getInt("userId");
        // Handlers are registered before the command starts, so a quick result is not missed.
        addActions();
        addToFriendList(userId);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so baseActivity is still usable; updateBroadcastActionList is called
        // after both removals.
        removeActions();
        super.onDestroyView();
    }

    private void addActions() {

        baseActivity.addAction(QBAddFriendCommand.ADD_FRIEND_SUCCESS_ACTION, new AddFriendSuccessAction());
        baseActivity.addAction(QBAddFriendCommand.ADD_FRIEND_FAIL_ACTION, failAction);

    }

    private void removeActions() {

        baseActivity.removeAction(QBAddFriendCommand.ADD_FRIEND_SUCCESS_ACTION);
        baseActivity.removeAction(QBAddFriendCommand.ADD_FRIEND_FAIL_ACTION);
        baseActivity.updateBroadcastActionList();
    }

    public void addToFriendList(int userId) {
        // When this check returns false the method returns at once and no add-friend command is
        // started.
        if (!baseActivity.checkNetworkAvailableWithError()) {
            return;
        }
        QBAddFriendCommand.start(baseActivity, userId);

    }


    /**
     * Run by the host activity for ADD_FRIEND_SUCCESS_ACTION; it reads the friend id from the
     * result bundle and hides the progress indicator.
     */
    private class AddFriendSuccessAction implements Command {

        @Override
        public void execute(Bundle bundle) {


            bundle.getInt(QBAddFriendCommand.EXTRA_FRIEND_ID);
            baseActivity.hideProgress();
        }
    }
}
