package tv;

import androidx.fragment.app.Fragment;

/** The SDK list screen; nothing opens it yet, TvMainFragment only implements its listener. */
public class SdkListFragment extends Fragment {
    /**
     * Same shape as the other screens' listeners: one int button id.
     */
    public interface SdkListListener {
        void onButtonClicked(int buttonId);
    }
}
