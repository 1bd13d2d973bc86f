// Stand-in for BlurDialogFragment (not served by any registry): a plain support DialogFragment.
// The background is not blurred; the hooks keep the library's shape for the subclasses.
package fr.tvbarthel.lib.blurdialogfragment;

import android.support.v4.app.DialogFragment;

public class SupportBlurDialogFragment extends DialogFragment {

    /**
     * Nothing here reads these hooks, which in the library tune its blur.
     */
    protected boolean isDebugEnable() {
        return false;
    }

    protected boolean isDimmingEnable() {
        return false;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }

    protected float getDownScaleFactor() {
        return 4f;
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected boolean isRenderScriptEnable() {
        return false;
    }
}
