/*
 * Shows one icon per keyboard size and, on a tap, maps the row position to a size level from 1 to
 * 5. It stores the level under KEYBOARD_SIZE, passes it to the application object's
 * notifyHeightChanged, and shows a toast naming the size. The listener's onSelectionStarted is
 * called before anything is stored. Positions 0 to 3 map to level position + 1, and any later
 * position maps to level 5.
 */
package app.keyboard.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.keyboard.MyApplication;

import listeners.FontSelectionListener;
import utils.AppConfig;
import utils.PreferenceHelper;

import java.util.ArrayList;

public class ResizeAdapter extends RecyclerView.Adapter<ResizeAdapter.ResizeViewHolder> {

    private final Activity activity;
    /**
     * Only the count and the drawable ids come from this list; the size a row applies depends on
     * its index alone.
     */
    private ArrayList<Integer> iconIds;
    private final MyApplication app;
    private FontSelectionListener listener;

    public ResizeAdapter(Activity activity, ArrayList<Integer> iconIds, FontSelectionListener listener) {
        this.iconIds = iconIds;
        this.activity = activity;
        // The cast requires the application class to be MyApplication, which receives the height
        // changes.
        this.app = (MyApplication) activity.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return iconIds.size();
    }

    @Override
    public void onBindViewHolder(ResizeViewHolder holder, int position) {
        holder.icon.setImageResource(iconIds.get(position));
        // The lambda captures position at bind time. The tapped view is also passed in, but
        // applySize does not read it.
        holder.itemView.setOnClickListener(v -> applySize(position, v));
    }

    private void applySize(int position, View v) {
        listener.onSelectionStarted();
        // For example, position 2 stores 3 and shows "Medium". Position 4, or any position past
        // it, reaches default, so a list of seven icons has its last three rows all selecting
        // level 5.
        switch (position) {
            case 0:
                // The level is saved before the notification, so anything that reads KEYBOARD_SIZE
                // in response sees the new value. The same level is also passed directly to
                // notifyHeightChanged.
                PreferenceHelper.getInstance(activity).putInt(AppConfig.KEYBOARD_SIZE, 1);
                app.notifyHeightChanged(1);
                Toast.makeText(activity, "Smallest Size Selected", Toast.LENGTH_LONG).show();
                break;
            case 1:
                PreferenceHelper.getInstance(activity).putInt(AppConfig.KEYBOARD_SIZE, 2);
                app.notifyHeightChanged(2);
                Toast.makeText(activity, "Small Size Selected", Toast.LENGTH_LONG).show();
                break;
            case 2:
                PreferenceHelper.getInstance(activity).putInt(AppConfig.KEYBOARD_SIZE, 3);
                app.notifyHeightChanged(3);
                Toast.makeText(activity, "Medium Size Selected", Toast.LENGTH_LONG).show();
                break;
            case 3:
                PreferenceHelper.getInstance(activity).putInt(AppConfig.KEYBOARD_SIZE, 4);
                app.notifyHeightChanged(4);
                Toast.makeText(activity, "Large Size Selected", Toast.LENGTH_LONG).show();
                break;
            default:
                PreferenceHelper.getInstance(activity).putInt(AppConfig.KEYBOARD_SIZE, 5);
                app.notifyHeightChanged(5);
                Toast.makeText(activity, "Largest Size Selected", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public ResizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resize, parent, false);
        return new ResizeViewHolder(v);
    }

    /**
     * Holds only the icon view; the tap listener is set on itemView.
     */
    public static class ResizeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public ResizeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_image);
        }
    }

}
