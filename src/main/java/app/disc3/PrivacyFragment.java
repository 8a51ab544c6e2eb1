/*
 * Shows the privacy layout as a dialog without a title bar. A tap on its link button opens the
 * full privacy policy page in an app that handles browsable links.
 */
package app.disc3;

public class PrivacyFragment  extends androidx.fragment.app.DialogFragment {



    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        android.view.View view = inflater.inflate(kr.co.obbelix.disclink.platinum.R.layout.fragment_privacy, container, false);

        ((android.widget.TextView) view.findViewById(kr.co.obbelix.disclink.platinum.R.id.btnMorePrivacyPolicy)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View clicked) {
                // ACTION_VIEW with CATEGORY_BROWSABLE matches only activities that can be opened
                // from a web link. startActivity throws ActivityNotFoundException if none exists.
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
                intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
                intent.setData(android.net.Uri.parse("http://vendor.example/v2/privacy.php"));
                PrivacyFragment.this.startActivity(intent);
            }
        });

        return view;

    }



    @Override
    public android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {

        // The superclass dialog is kept so DialogFragment still installs the view returned by
        // onCreateView.
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before the dialog's content is set.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        return dialog;

    }


}
