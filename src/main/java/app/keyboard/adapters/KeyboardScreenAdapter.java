/*
 * Turns a tap on a menu row into an action chosen by the row's position. Positions 0 to 6 start
 * app screens, position 7 sends a plain-text recommendation with a store link through ACTION_SEND,
 * and any other position does nothing. Opening the theme, font or size screen sets
 * MENU_ACTION_PENDING to true, the reverse of the home menu, which clears that flag for the same
 * screens. Every intent carries FLAG_ACTIVITY_NEW_TASK so it can start from a context that is not
 * an Activity.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.content.Intent;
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

/**
 * Adapter for the menu items shown on the keyboard screen.
 */
public class KeyboardScreenAdapter extends RecyclerView.Adapter<KeyboardScreenAdapter.KeyboardScreenViewHolder> {
    /**
     * The order must match the switch in onBindViewHolder, because actions follow the index. Rows
     * past index 7 do nothing when tapped.
     */
    private ArrayList<MenuItem> items;
    private Context context;

    public KeyboardScreenAdapter(Context context, ArrayList<MenuItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(KeyboardScreenViewHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).getIconRes());
        holder.title.setText(items.get(position).getTitle());
        // Each bind replaces the previous listener, so a recycled holder always acts for the
        // position it was last bound to.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is captured at bind time. For example, a tap on index 4 opens the size
                // screen and sets the pending flag.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, ThemeSelectionActivity.class);
                        // Passes the same "val" extra the home menu sends to the theme screen.
                        intent.putExtra("val", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        // Set to true here. The home menu writes false for this same screen, so
                        // after this tap the flag reads true until a home-menu tap clears it.
                        PreferenceHelper.getInstance(context).putBoolean(AppConfig.MENU_ACTION_PENDING, true);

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
                        // Same flag as the theme entry. The sticker, translation, photo, more and
                        // share entries do not touch it.
                        PreferenceHelper.getInstance(context).putBoolean(AppConfig.MENU_ACTION_PENDING, true);

                        break;
                    case 4:
                        Intent Activity_KeyboardSize = new Intent(context, KeyboardSizeActivity.class);
                        Activity_KeyboardSize.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_KeyboardSize);

                        PreferenceHelper.getInstance(context).putBoolean(AppConfig.MENU_ACTION_PENDING, true);

                        break;
                    case 5:
                        Intent Activity_addPhoto = new Intent(context, AddPhotoActivity.class);
                        Activity_addPhoto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Activity_addPhoto);

                        break;
                    case 6:
                        // ActivityNotFoundException, thrown when the screen cannot be resolved, is
                        // swallowed so the tap just does nothing.
                        try {
                            Intent Activity_more = new Intent(context, MoreActivity.class);
                            Activity_more.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Activity_more);

                        } catch (android.content.ActivityNotFoundException anfe) {

                        }

                        break;

                    case 7:
                        try {
                            // The package id is a fixed string here, whereas the home menu's rate
                            // link reads context.getPackageName(). The shared link always points
                            // at this fixed id.
                            final String applicationPackage = "com.thai.keyboard.thai.language.keyboard.typing";


                            // ACTION_SEND with type text/plain lets any app that accepts shared
                            // text receive it. The subject is the app name, and the body is the
                            // recommendation line followed by the store link and two newlines.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("\nLet me recommend you this application\n\n");


                            stringBuilder.append("https://play.google.com/store/apps/details?id=" + applicationPackage);
                            stringBuilder.append("\n\n");
                            share.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Any failure, including no app to receive the share, is caught below
                            // and the tap does nothing.
                            context.startActivity(share);
                        } catch (Exception e) {
                            // code runs if error detected
                        }
                        break;
                }

            }
        });


    }

    @Override
    public KeyboardScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyboard_screen, parent, false);
        return new KeyboardScreenViewHolder(view);
    }

    /**
     * Holds the icon, title and tap-target views found once when the row is created.
     */
    static class KeyboardScreenViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout container;

        KeyboardScreenViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.txtName);
            container = itemView.findViewById(R.id.lnMain);
        }
    }
}
