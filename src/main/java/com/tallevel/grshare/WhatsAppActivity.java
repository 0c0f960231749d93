/*
 * Shows an editable copy of the message from the KEY_MESSAGE extra. The send button passes the
 * edited text to Share.postWhatsApp, then closes this activity and calls Share.finish. A touch
 * outside the content view closes the screen without sending.
 */
package com.tallevel.grshare;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class WhatsAppActivity extends AppCompatActivity {

	public static final String KEY_MESSAGE = "message";
	private static final double MIN_DIALOGWIDTH = 0.70;

	private static final int MIN_DEVWIDTH = 480;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The starting intent must carry extras, since getExtras() is read directly.
		String message = getIntent().getExtras().getString(KEY_MESSAGE);

		setContentView(R.layout.activity_whatsapp);
		
		View btnSend = findViewById(R.id.Whatsapp_btn_send);
		final EditText txt = findViewById(R.id.Whatsapp_txt_share);
		int height = Util.getHeight(this);
		// On screens at most 480 pixels tall, the field is set to 70% of the height. For example,
		// a height of 480 gives 336.
		if (height <= MIN_DEVWIDTH)
			txt.setHeight((int)( height * MIN_DIALOGWIDTH));
		txt.setText(message);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Share.postWhatsApp(WhatsAppActivity.this, txt.getText().toString());
				WhatsAppActivity.this.finish();
                Share.finish();
			}
		});

		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
				int[] loc = new int[2];
				content.getLocationInWindow(loc);
				if (event.getX() < loc[0] || event.getX() >= loc[0] + content.getWidth()
						|| event.getY() < loc[1] || event.getY() >= loc[1] + content.getHeight())
					WhatsAppActivity.this.finish();
				// Returning false leaves the touch unconsumed, so normal dispatch continues.
				return false;
			}
		});

	}

}
