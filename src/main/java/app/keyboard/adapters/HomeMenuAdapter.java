/*
 * Binds menu items as icon-and-title rows and turns a tap into an action chosen by the row's
 * position, not by the item. Positions 0 to 6 start app screens, 7 opens the app's store listing,
 * and 8 opens a privacy policy page in a browser; any other position does nothing. Every intent
 * carries FLAG_ACTIVITY_NEW_TASK, so the launch also works when context is not an Activity. The
 * theme, font and size entries clear the MENU_ACTION_PENDING preference, which the keyboard-screen
 * menu sets to true for the same screens.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.keyboard.AddPhotoActivity;
import com.lorrator.keyboard.FontsActivity;
import com.lorrator.keyboard.KeyboardSizeActivity;
import com.lorrator.keyboard.MoreActivity;
import com.lorrator.keyboard.StickerActivity;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.lorrator.keyboard.TranslationActivity;

import models.MenuItem;
import utils.AppConfig;
import utils.PreferenceHelper;

import java.util.ArrayList;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.HomeMenuViewHolder> {
    /**
     * The order of this list must match the switch in onBindViewHolder, because actions follow the
     * index. In a list of more than nine items, the extra rows do nothing when tapped.
     */
    private ArrayList<MenuItem> items;
    private Context context;

    public HomeMenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HomeMenuViewHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).getIconRes());
        holder.title.setText(items.get(position).getTitle());
        // Each bind replaces the previous listener, so a recycled holder acts for its new
        // position. The tap target is the lnMain layout, not itemView.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the index captured when the row was bound. For example, a tap on the
                // fourth row (index 3) opens the font screen.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, ThemeSelectionActivity.class);
                        // Adds a boolean extra named "val" set to true for the theme screen to
                        // read.
                        intent.putExtra("val", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        // The flag is set to false here. The keyboard-screen adapter sets the same
                        // flag to true when it opens this screen.
                        PreferenceHelper.getInstance(context).putBoolean(AppConfig.MENU_ACTION_PENDING, false);
                        break;

                    case 1:
                        Intent Activity_addSticker = new Intent(context, StickerActivity.class);
                        Activity_addSticker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_addSticker);
                        break;


                    case 2:
                        Intent Activity_addTranslation = new Intent(context, TranslationActivity.class);
                        Activity_addTranslation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_addTranslation);
                        break;

                    case 3:
                        Intent Activity_addFont = new Intent(context, FontsActivity.class);
                        Activity_addFont.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_addFont);
                        // Same reset as the theme entry. The sticker, translation, photo and more
                        // entries leave the flag unchanged.
                        PreferenceHelper.getInstance(context).putBoolean(AppConfig.MENU_ACTION_PENDING, false);

                        break;

                    case 4:
                        Intent Activity_KeyboardSize = new Intent(context, KeyboardSizeActivity.class);
                        Activity_KeyboardSize.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_KeyboardSize);
                        PreferenceHelper.getInstance(context).putBoolean(AppConfig.MENU_ACTION_PENDING, false);
                        break;


                    case 5:
                        Intent Activity_addPhoto = new Intent(context, AddPhotoActivity.class);
                        Activity_addPhoto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_addPhoto);
                        break;

                    case 6:
                        Intent Activity_more = new Intent(context, MoreActivity.class);
                        Activity_more.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_more);
                        break;

                    case 7:
                        String appPackageName = context.getPackageName(); // Get the current app's package name automatically
                        try {
                            // The market: scheme opens the store app. If no app handles it,
                            // startActivity throws ActivityNotFoundException and the catch retries
                            // with the web address of the same listing, built from the same
                            // package name.
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(rateIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(rateIntent);
                        }
                        break;

                    case 8:
                        try {
                            // If no app can open the link, the exception is swallowed and the tap
                            // has no visible effect.
                            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/privacy-policy.html"));
                            privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(privacyIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                        }
                        break;

                }

            }
        });

    }

    @Override
    public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_layout, parent, false);
        return new HomeMenuViewHolder(view);
    }

    /**
     * Static holder that keeps the three views found once at creation, so binding does not look
     * them up again.
     */
    static class HomeMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout container;

        HomeMenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.txtName);
            container = itemView.findViewById(R.id.lnMain);
        }
    }
}
