/*
 * Shows the default bottom sheet layout and forwards requests for native ads, and for showing or
 * hiding the sheet, to the hosting activity. The host is captured in onAttach, so the three
 * forwarding methods work only after the fragment has been attached. An activity that does not
 * implement BottomSheetHost fails attach with a ClassCastException that names it.
 */
package app.ringtones;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.allevia.best.free.ringtones.R;

import java.util.List;

public class BottomSheetFragment extends Fragment {

    private BottomSheetHost host;

    public List getSheetNativeAds() {
        return host.getNativeAds();
    }

    public void showSheet() {
        host.showSheet();
    }

    public void hideSheet() {
        host.hideSheet();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            host = (BottomSheetHost) activity;
        } catch (final ClassCastException cce) {
            throw new ClassCastException(activity + " must implement BottomSheetHost");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_default, container, false);
    }

}
