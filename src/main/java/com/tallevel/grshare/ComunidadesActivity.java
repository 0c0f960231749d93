/*
 * Shows a row of share buttons chosen by the share type in the launching intent, and closes itself
 * when the user touches outside its content area. onCreate asks Share.getButtons for that type's
 * configuration entries and maps each entry's name to an index in ConfigParser.TAGS_SHARE. It then
 * builds one button per index through getButton. Every button uses the same click listener, which
 * reads the index back from the view tag and passes it, with the SHARE_CONTENT bundle, to
 * Share.shareBy. When no configured button is recognised, a finish is posted to the main thread.
 */
package com.tallevel.grshare;

import android.content.ContentValues;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class ComunidadesActivity extends AppCompatActivity {

    public static final String KEY_MYFOLDER = "Com_showfolder";
    /**
     * The first six icons line up with ConfigParser.TAGS_SHARE by index. Index 6 is the extra
     * folder button that KEY_MYFOLDER asks for.
     */
    private static final int[] ICON_IDS = {R.drawable.ic_share_fb, R.drawable.ic_share_tw, R.drawable.ic_share_mail, R.drawable.ic_share_wp, R.drawable.ic_share_msj, R.drawable.ic_share_all, R.drawable.ic_share_mi_carpeta};

    /**
     * Content area that dispatchTouchEvent uses to decide whether a touch falls outside the
     * dialog.
     */
    private LinearLayout container;
    /**
     * Set in onCreate before any button is built, because getButton attaches it to each button.
     */
    private View.OnClickListener cListener;

    public ComunidadesActivity() {}

    /**
     * Returns null for any index outside ICON_IDS, so callers can skip unknown names. The tag
     * holds the index that the click listener later hands to Share.shareBy.
     */
    private ImageView getButton(LayoutInflater inflater, LinearLayout container, int index) {
        ImageView button = null;
        if (index >= 0 && index < ICON_IDS.length) {
            button = (ImageView) inflater.inflate(R.layout.item_share_button, container, false);
            button.setImageResource(ICON_IDS[index]);
            button.setOnClickListener(cListener);
            button.setTag(index);
        }
        return button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_share);

        container = (LinearLayout) findViewById(R.id.content);

        LayoutInflater inflater = getLayoutInflater();
        final Bundle extras = getIntent().getExtras();

        cListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extras != null) {
                    Bundle bundle = extras.getBundle("SHARE_CONTENT");
                    // The view tag is the share index set in getButton; for the folder button it
                    // is 6.
                    Share.shareBy(ComunidadesActivity.this, bundle, (Integer) v.getTag());
                }
            }
        };

        List<ContentValues> configs = Share.getButtons(extras.getInt("SHARE_TYPE"));
        int tag;
        ImageView button;
        String name;
        ContentValues config;
        final LinearLayout buttons = (LinearLayout) findViewById(R.id.Share_lyt_controls);

        for (int i = 0; i < configs.size(); i++) {
            config = configs.get(i);
            name = config.getAsString(ConfigParser.KEY_NAME);
            // getButton turns any index outside ICON_IDS into null, so a name that matches no
            // share tag adds no button.
            tag = Util.findTag(ConfigParser.TAGS_SHARE, name);
            button = getButton(inflater, buttons, tag);
            if (button != null) {
                buttons.addView(button);
            }
        }

        // The finish is posted instead of called directly, so it runs after onCreate has returned.
        if (buttons.getChildCount() == 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ComunidadesActivity.this.finish();
                }
            });
        }

        if (extras.getBoolean(KEY_MYFOLDER)) {
            // Inserted at position 0, so the folder button comes before the configured ones.
            buttons.addView(getButton(inflater, buttons, 6), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event still goes on to super. For example, with the
        // container at screen point (100, 200) and 300 by 400 pixels, the rect is (100, 200, 400,
        // 600), so a press at (50, 300) closes the activity.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            container.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + container.getWidth(), location[1] + container.getHeight());
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                finish();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
