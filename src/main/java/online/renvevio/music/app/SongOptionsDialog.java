/*
 * Dialog listing the actions for one song, which it forwards to the hosting activity through
 * SongOptionsListener. The song goes through newInstance into the fragment arguments, so it is
 * still there when the fragment is recreated. onAttach takes the listener from the activity before
 * the dialog is built.
 */
package online.renvevio.music.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

public class SongOptionsDialog extends DialogFragment {
    private SongOptionsListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SongOptionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "implement listener!!!");
        }

    }

    public static SongOptionsDialog newInstance(Song song){
        Bundle bundle = new Bundle();
        bundle.putSerializable("sng", song);
        SongOptionsDialog fragment = new SongOptionsDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read from the arguments under "sng", the key newInstance uses.
        final Song song = (Song)getArguments().getSerializable("sng");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        final EditText edittext = new EditText(getActivity());
        edittext.setHint("Song, artist or album...");

        String [] items;
        // set items
        if(song.getArtistPageUrl().length() > 0) {
            items = new String[]{"Play", "Download", "License", "Author info"};
        }
        else{
            items = new String[]{"Play", "Download", "License"};
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    case 0:
                        listener.onPlayRequested(song);
                        break;
                    case 1:
                        listener.onDownloadRequested(song);
                        break;
                    case 2:
                        listener.onLicenseRequested(song);
                        break;
                    case 3:
                        listener.onAuthorInfoRequested(song);
                        break;
                }
            }
        });

        builder.setTitle(song.getName());
        return builder.create();
    }

    /**
     * Receives the option picked by the user for a song
     */
    public interface SongOptionsListener {
        void onDownloadRequested(Song song);
        void onPlayRequested(Song song);
        void onAuthorInfoRequested(Song song);
        void onLicenseRequested(Song song);
    }
}
