/*
 * Plays a looping guide video inside a dialog and tears the player down when the dialog goes away.
 * onCreate builds a KeepScreenReceiver and attaches it to the extract_guide_video container. It
 * gives the player a looping data source from AppUrls.getExtractVideoUri() and a receiver group,
 * then registers releasePlayer as the dismiss listener. The close button only dismisses the
 * dialog, and the dismissal triggers that release.
 */
package com.ks.videoedit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ks.base.http.AppUrls;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.playbase.receiver.ReceiverGroup;
import com.ks.player.KeepScreenReceiver;
import com.ks.player.ReceiverGroupManager;
import com.ks.videoedit.R;
import com.syridor.common.ApplicationHolder;

import media2.DataSource;

public class ExtractGuideDialog extends BaseDialog {
    /**
     * Created in onCreate and used by releasePlayer, whose dismiss listener is registered only
     * after the player exists.
     */
    private KeepScreenReceiver player;

    public ExtractGuideDialog(@NonNull Context context) {
        super(context, R.style.Base_CustomDialog);
    }

    public static ExtractGuideDialog create(Context context) {
        return new ExtractGuideDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dakacam_custom_dialog_extract_guide, null);
        setContentView(view);
        findViewById(R.id.extract_guide_close).setOnClickListener(this::onCloseClick);
        player = new KeepScreenReceiver(getContext());
        player.attachContainer((ViewGroup) findViewById(R.id.extract_guide_video));
        DataSource dataSource = new DataSource(AppUrls.getExtractVideoUri());
        player.setLooping(true);
        player.setDataSource(dataSource);
        ReceiverGroup receiver = ReceiverGroupManager.getInstance().createReceiverGroup(ApplicationHolder.getApplication());
        player.setReceiverGroup(receiver);
        // setOnDismissListener replaces any earlier listener, so one a caller set before the first
        // show is lost when onCreate runs.
        setOnDismissListener(this::releasePlayer);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void releasePlayer(DialogInterface dialog) {
        // The container is detached first, so the player's view is removed before stop and
        // destroy.
        player.attachContainer(null);
        player.stop();
        player.destroy();
    }
}
