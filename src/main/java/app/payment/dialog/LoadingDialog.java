/*
 * Shows a loading layout as a popup that cannot be cancelled by the user, so it stays until code
 * dismisses it.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivio.math.soroban.R;

public class LoadingDialog extends PopupDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_loading, container, false);
        setCancelable(false);
        return view;
    }


}
