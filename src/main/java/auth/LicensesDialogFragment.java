/*
 * Shows the open source licenses page bundled with the app, in a WebView inside an alert dialog
 * with an OK button.
 */
package auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prilanix.handwriter.R;

public class LicensesDialogFragment extends DialogFragment {

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a restore.
     */
    public LicensesDialogFragment() {

    }

    public static LicensesDialogFragment newInstance() {


        return new LicensesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        // Inflated with a null parent because the dialog, not a container, will hold the view.
        WebView webView = (WebView) LayoutInflater.from( getActivity() )
                .inflate( R.layout.dialog_licenses, null);
        // Loads an HTML file from the app's assets, so no network is needed.
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        return new AlertDialog.Builder( getActivity() )
                .setTitle("Licenses")
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

}
