package app.ringtones;

import java.util.List;

/**
 * Implemented by the activity; BottomSheetFragment casts to it on attach.
 */
public interface BottomSheetHost {

    List getFiles();

    void showSheet();

    void hideSheet();
}
