/*
 * Shows a fixed list of font entries, each split at its hyphen into a family shown as the name and
 * a style shown as the description, with a sample drawn in that font loaded from the app's assets.
 * The chosen font is stored only in the "font_path" preference: null means the first, default
 * entry, and otherwise it holds an asset path built as fonts/<family>/<entry>.ttf. Binding
 * compares that preference against each row to set its checkbox. A click writes the preference,
 * asks every row to rebind, and reports the change through the application object's notify
 * methods.
 */
package app.keyboard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.keyboard.MyApplication;

import listeners.FontSelectionListener;
import utils.PreferenceHelper;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
    private Context context;
    private MyApplication app;
    private int selectedIndex = -1;
    private FontSelectionListener listener;
    Typeface typeface;
    /**
     * Order matters: index 0 must stay the system default entry, because binding and clicks treat
     * position 0 specially and load no asset for it. Every other entry must match an asset at
     * fonts/<part before the first hyphen>/<entry>.ttf, e.g. "Cunia-Bold" loads
     * fonts/Cunia/Cunia-Bold.ttf.
     */
    String[] fontNames = {
            "Default-System",
            "Aldrich-Regular",
            "BadScript-Regular",
            "ConcertOne-Regular",
            "GloriaHallelujah-Regular",
            "Aubrey-Regular",
            "BebasNeue-Regular",
            "Cunia-Bold",
            "Diagoth-Regular",
            "EightOne-Regular",
            "Fontastique-Regular",
            "Mayan-Regular",
            "LouisGeorgeCafe-Bold",

            "Roboto-Regular",
            "ShadeerahDemo-Regular"
    };

    public FontListAdapter(Context context, FontSelectionListener listener) {
        this.context = context;
        this.listener = listener;
        // The cast requires the application class to be MyApplication, whose notify methods carry
        // font changes out of this adapter.
        this.app = (MyApplication) context.getApplicationContext();

    }


    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        // styleName below needs at least one hyphen in the entry.
        String familyName = fontNames[position].split("-")[0];
        // For "LouisGeorgeCafe-Bold" the split gives family "LouisGeorgeCafe" and style "Bold".
        // Only the first two parts are used, so any text after a second hyphen would not be shown.
        String styleName = fontNames[position].split("-")[1];
        holder.nameText.setText(familyName);
        holder.descText.setText(styleName);

        if (position>0){
           // createFromAsset reads the file again on every bind of this row. The result is kept in
           // the shared typeface field, which the next bind overwrites.
           typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + familyName + "/" + fontNames[position] + ".ttf");
            holder.demoText.setTypeface(typeface);

        }

        // Reset first, because a recycled holder may still show the tick of the row it was last
        // bound to.
        holder.checkBox.setChecked(false);
        if (position == 0) {

            // Clearing the typeface matters for recycled holders, which may still carry another
            // font's typeface.
            holder.demoText.setTypeface(null);

            // A null font_path means the default font is in use. The row then gets no click
            // listener, and a recycled holder's listener for another font is dropped.
            if (PreferenceHelper.getInstance(context).getString("font_path", null) == null) {
                holder.checkBox.setChecked(true);
                holder.itemView.setOnClickListener(null);
                return;
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            // When the preference is null, non-default rows keep the unticked state set above.
            if (PreferenceHelper.getInstance(context).getString("font_path", null) != null) {
                String fontPath = "fonts/" + fontNames[position].split("-")[0] + "/" + fontNames[position] + ".ttf";


                // The path is rebuilt the same way the click handler stores it, so a stored
                // fonts/Aldrich/Aldrich-Regular.ttf ticks only the Aldrich-Regular row. The
                // comparison ignores case.
                if (PreferenceHelper.getInstance(context).getString("font_path", null).equalsIgnoreCase(fontPath)) {
                    holder.checkBox.setChecked(true);

                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before anything is written or rebound.
                listener.onSelectionStarted();
                String fontPath = "fonts/" + fontNames[position].split("-")[0] + "/" + fontNames[position] + ".ttf";

                // Every row is rebound so the old tick clears and the new one appears. The rebind
                // runs on a later layout pass, after this handler has saved the preference below,
                // so the rows read the new value.
                for (int i = 0; i < fontNames.length; i++) {
                    notifyItemChanged(i);
                }

                if (position == 0) {

                    // Storing null marks the default font. Binding then ticks row 0 and gives it
                    // no click listener.
                    PreferenceHelper.getInstance(context).putString("font_path", null);
                    app.notifyFontChanged();

                    Toast.makeText(context, context.getString(R.string.defauldt_font_applied), Toast.LENGTH_SHORT).show();


                } else {

                    Toast.makeText(context, "Font Applied Successfully", Toast.LENGTH_SHORT).show();

                    // The path is saved before the keyboard reset and the delayed font notice, so
                    // both run with the new value already stored.
                    PreferenceHelper.getInstance(context).putString("font_path", fontPath);

                    app.notifyKeyboardReset();
                    // The keyboard is reset at once, and the font change follows 1000 ms later.
                    // Handler() binds to the current thread's Looper, which here is the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            app.notifyFontChanged();

                        }
                    }, 1000);


                }


            }
        });


    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fonts, parent, false);
        return new FontViewHolder(v);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView descText;
        public TextView demoText;
        public CheckBox checkBox;

        FontViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_font_name);
            descText = itemView.findViewById(R.id.text_font_desc);
            demoText = itemView.findViewById(R.id.text_font_demonst);
            checkBox = itemView.findViewById(R.id.itemCheck);
        }


    }
}
