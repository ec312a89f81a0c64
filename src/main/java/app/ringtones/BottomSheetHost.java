/*
 * The contract an activity must meet to host BottomSheetFragment.
 */
package app.ringtones;

import java.util.List;

public interface BottomSheetHost {

    List getNativeAds();

    void showSheet();

    void hideSheet();
}
