/*
 * Downloads a feed of articles from a URL passed in the launch intent, parses it and shows the
 * articles in a grid whose column count depends on screen and window size. onCreate reads the
 * extras, binds the RecyclerView, then starts an asynchronous download. The listener builds the
 * layout manager and the adapter once the parsed list arrives, so the grid has neither until then.
 * An item spans the whole row when the adapter reports a negative span for it.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.net.Downloader;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.LoMasVistoAdapter;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.parser.PortadaParser;
import com.tallevel.sociales.utils.InfoStats3;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoMasVistoActivity extends ParentActivity {

	private static final String KEY_FEED_URL = "feedUrl";

	private static final String KEY_IS_LIBRE = "is_libre";

	private String urlLMV;

	private String isLibre;

	private RecyclerView rv_LoMasVisto;
	private List<ArticuloBase> lstArticuloBase = new ArrayList<>();
	private LoMasVistoAdapter mLoMasVistoAdapter;

    public static void open(Context ctx, String feedUrl, String isLibre) {
		Intent intent = new Intent(ctx, LoMasVistoActivity.class);
		intent.putExtra(KEY_FEED_URL, feedUrl);
		intent.putExtra(KEY_IS_LIBRE, isLibre);
        ctx.startActivity(intent);
    }

	/**
	 * The parsed list is expected under "lstArticulos" in the result map; the column count is
	 * computed when the callback runs, so it matches the window size at that moment.
	 */
	private Downloader.DownloadListener downloadListener = (isOk, result) -> {
        lstArticuloBase =  (List<ArticuloBase>) result.get("lstArticulos");

		final int columns = getNumberOfColumns(this);
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				if (mLoMasVistoAdapter != null) {
					// A negative span from the adapter means the item fills the whole row: with 3
					// columns, getSpan returning -1 gives a span of 3.
					int span = mLoMasVistoAdapter.getSpan(position);
					if (span < 0)
						return columns;
					else
						return span;
				}
				// Before an adapter exists, each position takes one cell.
				return 1;
			}
		});
		gridLayoutManager.setSpanCount(columns);

		rv_LoMasVisto.setLayoutManager(gridLayoutManager);

		// If the list is null or empty, no adapter is created, so the field keeps its previous
		// value, which is null on the first load.
		if(!Utilities.isNullorEmptyList(lstArticuloBase)) {
			mLoMasVistoAdapter = new LoMasVistoAdapter(this, 0 , lstArticuloBase);
		}
		rv_LoMasVisto.setAdapter(mLoMasVistoAdapter);
	};

	/**
	 * Must run before the download in onCreate, because urlLMV is the address handed to the
	 * downloader.
	 */
	public void restoreData() {
		urlLMV = getIntent().getStringExtra(KEY_FEED_URL);
		isLibre = getIntent().getStringExtra(KEY_IS_LIBRE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lo_mas_visto);

		restoreData();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

		TextView title = findViewById(R.id.title);
		title.setText(R.string.lo_mas_visto);

		rv_LoMasVisto = findViewById(R.id.rv_LoMasVisto);
		// The download starts on every onCreate, including after a configuration change.
		new JsonDownloader().parser(new PortadaParser()).async(urlLMV, downloadListener);

        Utils.sendInfostats(getApplicationContext(),"80", "DesarrolloMovil_3",
                null, false, InfoStats3.getEdicion(getApplicationContext()) );
	}


	private int getNumberOfColumns(Context context) {

		if (context != null) {
			boolean isDeviceHalfWide = Screen.getRealWidth(context) != Screen.getWidth(context);
			// Integer division: with a real width of 1080 and a window width of 500, the widths
			// differ and 1080 / 2 = 540 > 500, so the method returns 1; with a 600-wide window,
			// 540 > 600 fails and it returns 2.
			boolean isWideScreen = isDeviceHalfWide && Screen.getRealWidth(context) / 2 > Screen.getWidth(context);
			boolean isTablet = Screen.isTablet(context);
			boolean isPortrait = Screen.isPortrait(context);
			boolean isLandscape = Screen.isLandscape(context);
			// Con menos de la mitad del ancho real disponible se usa una sola columna
			if (!isWideScreen) {
				if (isDeviceHalfWide) {
					return 2;
				}
				// In a full-width window, a tablet in landscape gets 3 columns, a tablet in
				// portrait or a phone in landscape gets 2, and a phone in portrait falls through
				// to 1.
				if (isTablet && isLandscape) {
					return 3;
				}
				if ((isTablet && isPortrait) || (!isTablet && isLandscape)) {
					return 2;
				}
			}
		}
		// A null context also ends here and gives a single column.
		return 1;
	}

	@Override
	public CloseBehavior getCloseBehavior()
	{
		return CloseBehavior.build(1).moduleExperience(mExpContentId, mExpOpenByDef);
	}
}
