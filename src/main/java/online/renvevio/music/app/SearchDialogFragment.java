/*
 * Shows a search dialog with one text field, and its OK button hands the typed text to the host
 * activity, which must implement the nested listener interface. The listener is captured on
 * attach, before the dialog is built, so the OK callback can rely on it; Cancel only dismisses.
 */
package online.renvevio.music.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

public class SearchDialogFragment extends DialogFragment {
    private SearchListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (SearchListener) activity;
        }catch (ClassCastException e){
            // Rethrowing here makes a host without the interface fail as soon as it attaches, not
            // later when OK is pressed.
            throw new ClassCastException(activity.toString() +"implement listener!!!");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final EditText editText = new EditText(getActivity());
        editText.setHint("Song, artist or album...");
        builder.setView(editText);
        builder.setTitle("Search");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text goes out as typed, possibly empty, with no trimming or checks.
                listener.onSearch(editText.getText().toString());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
    public interface SearchListener{
        void onSearch(String query);
    }
}
