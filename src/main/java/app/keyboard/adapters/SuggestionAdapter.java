/*
 * Displays word suggestions as text rows and hands the value paired with the tapped row to a click
 * listener. It keeps two parallel lists: suggestions gives the shown text and the row count, while
 * values gives what the listener receives for the same index. updateSuggestions replaces both
 * together. The text color comes from the current theme; it is read at construction and again in
 * refreshTextColor.
 */
package app.keyboard.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import listeners.SuggestionClickListener;
import utils.AppConfig;
import utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    private ArrayList<String> suggestions;
    private final SuggestionClickListener listener;
    /**
     * Starts empty. Until updateSuggestions supplies values, a tap finds no entry at its index,
     * the exception is swallowed, and nothing happens.
     */
    private List<Object> values;
    /**
     * -1 is the ARGB int for opaque white. The constructor replaces it at once with the theme
     * color.
     */
    private int textColor = -1;
    private final Context context;

    public SuggestionAdapter(Context context, ArrayList<String> suggestions, SuggestionClickListener listener) {
        this.suggestions = suggestions;
        values = new ArrayList<>();
        this.listener = listener;
        this.context = context;

        String themeId = PreferenceHelper.getInstance(context).getString(AppConfig.THEME_KEY);
        // The result is cast to int, so the theme lookup must return an Integer for this key.
        textColor = (int) AppConfig.getThemeValue(context, themeId,
                AppConfig.ColorKey.SUGGESTION_TEXT_COLOR, null, null,
                -1, -1, null);
    }

    public void refreshTextColor() {
        String themeId = PreferenceHelper.getInstance(context).getString(AppConfig.THEME_KEY);
        textColor = (int) AppConfig.getThemeValue(context, themeId,
                AppConfig.ColorKey.SUGGESTION_TEXT_COLOR, null, null,
                -1, -1, null);
        // A full rebind applies the new color to every visible row in onBindViewHolder.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the XML root are not applied
        // and RecyclerView gives the row its default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion, null);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        try {
            String suggestion = this.suggestions.get(position);
            holder.textView.setText(suggestion);
            holder.textView.setTextColor(textColor);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // values is indexed by the bound position, so it must line up with
                        // suggestions: values.get(i) belongs to the text at suggestions.get(i).
                        listener.onSuggestionClick(values.get(position));

                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return this.suggestions == null ? 0 : this.suggestions.size();
    }

    /**
     * Rebinds every row.
     */
    @SuppressLint({"NotifyDataSetChanged"})
    public void refresh() {
        notifyDataSetChanged();
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public void updateSuggestions(ArrayList<String> suggestions, List<Object> values) {
        this.suggestions = suggestions;
        // Both lists are replaced before the single rebind, so the rows are drawn from the new
        // text and new values together.
        this.values = values;
        notifyDataSetChanged();
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SuggestionViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                this.textView = itemView.findViewById(R.id.text_suggestion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
