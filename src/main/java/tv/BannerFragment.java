package tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.R;

import data.SettingsStore;

import org.json.JSONObject;

import java.util.function.IntConsumer;

/** The banner: its texts from the configuration's "banner" and five buttons, one of them focused. */
public class BannerFragment extends Fragment {
    public interface BannerListener {
        void onButtonClicked(int buttonId);
    }

    public BannerListener listener;
    public OTConfiguration otConfiguration;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Labels and ids come in pairs. Their order fixes each button's child index, which
        // OT_TV_FOCUSED_BTN counts in: 0 is Allow All and 2 is Vendor List. The ids are button
        // ids, not event ids.
        return screen(inflater, container, "banner", listener::onButtonClicked,
                R.string.ot_allow_all, 11, R.string.ot_reject_all, 12, R.string.ot_vendor_list, 15,
                R.string.ot_continue_without_accepting, 16, R.string.ot_close, 13);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Posted, so that the focus is taken once the view is in the shown sheet.
        View button = ((ViewGroup) view.findViewById(R.id.tv_buttons)).getChildAt(getArguments().getInt("OT_TV_FOCUSED_BTN"));
        // The index must name an existing button. A missing key gives 0, while an index outside
        // 0..4 leaves button null, which throws here.
        view.post(button::requestFocus);
    }

    /**
     * Inflates a screen with the title and text of the configuration's section (none when section
     * is null) and one button for each label and id pair, which hands its id to listener.
     */
    static View screen(LayoutInflater inflater, ViewGroup container, String section, IntConsumer listener, int... labelsAndIds) {
        View view = inflater.inflate(R.layout.ot_tv_screen, container, false);
        JSONObject texts = section == null ? null : SettingsStore.getInstance().settings.optJSONObject(section);
        // With no section, or no such object in the settings, the layout's title and text stay as
        // inflated.
        if (texts != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(texts.optString("title"));
            ((TextView) view.findViewById(R.id.tv_text)).setText(texts.optString("text"));
        }
        ViewGroup buttons = view.findViewById(R.id.tv_buttons);
        // An odd number of varargs throws on the last label.
        for (int i = 0; i < labelsAndIds.length; i += 2) {
            // Read into a local for each pair so each click listener keeps its own id.
            int buttonId = labelsAndIds[i + 1];
            Button button = new Button(inflater.getContext());
            button.setText(labelsAndIds[i]);
            button.setOnClickListener(v -> listener.accept(buttonId));
            buttons.addView(button);
        }
        return view;
    }
}
