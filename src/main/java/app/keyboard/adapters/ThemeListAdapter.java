/*
 * Shows theme thumbnails and names, with a radio button marking the theme whose index is saved
 * under SELECTED_THEME; index 0 counts as selected when nothing is saved. A tap calls the
 * listener's onSelectionStarted and saves both the tapped index and that theme's id under
 * THEME_KEY. It then calls notifyThemeChanged on the application object. The saved index decides
 * which row is ticked, because every bind reads it again from the preferences.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.ads.TemplateView;
import com.lorrator.keyboard.MyApplication;

import listeners.FontSelectionListener;
import models.ThemeItem;
import utils.AppConfig;
import utils.PreferenceHelper;

import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeViewHolder> {

    private Context context;
    /**
     * The order matters, because the saved SELECTED_THEME index points into this list.
     */
    ArrayList<ThemeItem> themes;
    private int selectedPosition = -1;
    FontSelectionListener listener;

    public ThemeListAdapter(Context context, ArrayList<ThemeItem> themes, FontSelectionListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {
        try {
            // Glide loads the thumbnail resource asynchronously into the image view. If memory
            // runs out, the error is swallowed and the view keeps whatever it showed before.
            Glide.with(context)
                    .load(themes.get(position).getThumbnailRes())
                    .into(holder.thumbnail);
        } catch (OutOfMemoryError ignored) {

        }
        holder.nameText.setText(themes.get(position).getName());


        // Reading the value here on every bind makes each row's tick follow the saved preference.
        // For example, a saved 2 ticks only the row at position 2.
        selectedPosition = PreferenceHelper.getInstance(context).getInt(AppConfig.SELECTED_THEME, 0);

        boolean isCurrentPosition = selectedPosition == position;
        holder.radioButton.setChecked(isCurrentPosition);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelectionStarted();

                // Toggles the tapped button at once for visible feedback; its final state comes
                // from the next bind.
                if (holder.radioButton.isChecked()) {
                    holder.radioButton.setChecked(false);
                } else {
                    holder.radioButton.setChecked(true);
                }
                // selectedPosition holds the saved index read during binding, so this schedules
                // the previously chosen row to rebind. That rebind runs after the new index below
                // is saved, so the old row unticks.
                if (selectedPosition >= 0) {
                    notifyItemChanged(selectedPosition);
                }

                selectedPosition = position;
                Toast.makeText(context, holder.nameText.getText() + " Theme Selected!", Toast.LENGTH_LONG).show();
                // Both values are stored. The index drives the radio buttons here, and the id
                // under THEME_KEY is what SuggestionAdapter reads to pick its text color.
                PreferenceHelper.getInstance(context).putInt(AppConfig.SELECTED_THEME, position);
                PreferenceHelper.getInstance(context).putString(AppConfig.THEME_KEY, themes.get(position).getId());

                ((MyApplication) context.getApplicationContext()).notifyThemeChanged();


            }
        });


    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(v);
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView thumbnail;
        public TextView nameText;
        public RadioButton radioButton;
        public FrameLayout adFrame;
        public TemplateView adTemplate;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.themeCardView);
            thumbnail = itemView.findViewById(R.id.thumbnailImageView);
            nameText = itemView.findViewById(R.id.themeName);
            radioButton = itemView.findViewById(R.id.radioBtn);
            adFrame = itemView.findViewById(R.id.framelayoutAds);
            adTemplate = itemView.findViewById(R.id.my_template);


        }


    }
}
