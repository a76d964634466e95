package auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.d_2;

import res.LayoutRes;

public class LicensesDialogFragment extends d_2 {

    public LicensesDialogFragment() {

    }

    public static LicensesDialogFragment newInstance() {


        return new LicensesDialogFragment();
    }

    @Override
    public Dialog S1( Bundle savedInstanceState) {

        // Inflated with no parent because the dialog hosts the view.
        WebView webView = (WebView) LayoutInflater.from( k() )
                .inflate( LayoutRes.dialog_licenses, null);
        // The page comes from the app's bundled assets, so no network is needed.
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        return new b_2.a_2( k() )
                .m("Licenses")
                .n(webView)
                .j(android.R.string.ok, null)
                .a();
    }

}
