/*
 * Shows the user's saved articles in a list, with a delete mode for removing entries. On creation
 * a background MyFolderTask first repairs the stored data. It restores earlier favorites, then
 * refetches each article listed as missing content, and removes entries the server reports as
 * errors. It then reads the folder and hands it to the listener on the main thread, which fills
 * the adapter and toggles the empty-state view. Delete mode is kept across recreation through the
 * saved instance state and is switched off when the last item is deleted or when back is pressed.
 */
package com.tallevel.sociales.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.adapters.MyFolderAdapter;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.parser.WSNoticiasParser;
import com.tallevel.sociales.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFolderActivity extends ParentActivity {

    public static final String TAG = "MyFolderActivity";
    public static final String KEY_DELETE_MODE_ENABLED = "eraseModeEnabled";
    /**
     * Image alpha for the empty-folder graphic: mostly opaque when the folder is empty, faint
     * otherwise.
     */
    public static final int ALPHA_EMPTY = 200;
    public static final int ALPHA_NOT_EMPTY = 20;
    private MyFolderAdapter mAdapter;
    private boolean mDeleteMode;
    private List<ArticuloBase> mLstMyFolder;
    private int mColorDeleteOff;
    private int mColorDeleteOn;

    public static final String KEY_IS_LIBRE = "is_libre";

    private String isLibre;

    public static void open(Context context, String esLibre) {
        context.startActivity(new Intent(context, MyFolderActivity.class)
            .putExtra(KEY_IS_LIBRE, esLibre));
    }

    /**
     * Keeps the flag, the adapter and the delete button's tint in step. It needs mAdapter and the
     * layout to exist, so it runs only after onCreate has built them.
     */
    private void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        mAdapter.setDeleteMode(mDeleteMode);
        ImageView btnEliminar = findViewById(R.id.btn_delete_mode_my_folder);
        btnEliminar.setColorFilter(mDeleteMode ? mColorDeleteOn : mColorDeleteOff);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_folder);
        mColorDeleteOff = ContextCompat.getColor(this, R.color.mf_icon_delete_off);
        mColorDeleteOn = ContextCompat.getColor(this, R.color.mf_icon_delete_on);
        if (savedInstanceState != null) {
            mDeleteMode = savedInstanceState.getBoolean(KEY_DELETE_MODE_ENABLED);
        }
        LinearLayoutManager mLayoutManager;
        // In landscape a two-column grid is used; the span lookup makes item 0 fill both columns
        // and every other item one column.
        if (Screen.isLandscape(this)) {
            mLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Si posición cero, ocupa ambas columnas, de lo contrario, 1.
                    return position == 0 ? 2 : 1;
                }
            });
        } else {
            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }

        mAdapter = new MyFolderAdapter(this, mItemClickListener, mDeleteMode);
        RecyclerView recyclerView = findViewById(R.id.rv_my_folder);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // The empty state stays hidden while the background load runs, so an empty folder is not
        // shown before the data arrives.
        showEmpty(false);

        //Listeners
        findViewById(R.id.btn_back_my_folder).setOnClickListener(view -> finish());
        findViewById(R.id.btn_delete_mode_my_folder).setOnClickListener(
                view -> setDeleteMode(!mDeleteMode));

        // The load runs on its own thread because it does database reads and synchronous network
        // calls.
        MyFolderTask myFolderTask = new MyFolderTask(this, mFolderTaskListener);
        myFolderTask.start();

        // Applies the mode restored from saved state, or false, to the adapter and button once
        // both exist.
        setDeleteMode(mDeleteMode);

        Intent intent = getIntent();
        isLibre = intent.getStringExtra(KEY_IS_LIBRE);

    }

    private void showEmpty(boolean empty) {
        findViewById(R.id.group_empty_folder).setVisibility(empty ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.img_empty_folder))
                .setImageAlpha(empty ? ALPHA_EMPTY : ALPHA_NOT_EMPTY);
    }

    private MyFolderAdapter.ItemClickListener mItemClickListener = new MyFolderAdapter.ItemClickListener() {
        @Override
        public void onItemClick(ArticuloBase articulo) {
            if (articulo != null) {
                Log.i(TAG, "onItemClick id: " + articulo.getId() + ", titulo:" + articulo.getTitulo());

                // The article opens with a one-item list holding only itself.
                List<ArticuloBase> lstMyFavorito = new ArrayList<>();
                lstMyFavorito.add(articulo);
                Utils.openArticle(MyFolderActivity.this, articulo, lstMyFavorito);
            }
        }

        @Override
        public void onItemDeleted(ArticuloBase articuloBase, boolean listIsEmpty) {
            // The row is removed from the database here. listIsEmpty comes from the adapter, and
            // when true it also ends delete mode so the user is not left in it with nothing to
            // delete.
            final int idArticulo = articuloBase.getId();
            Log.w(TAG, "Deleting aricle " + idArticulo + " - " + articuloBase.getTitulo());
            Utils.getDataManager(MyFolderActivity.this).deleteFromMyFolder(idArticulo);
            showEmpty(listIsEmpty);
            if (listIsEmpty) {
                setDeleteMode(false);
            }

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_DELETE_MODE_ENABLED, mDeleteMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves delete mode; a second press closes the screen.
        if (mDeleteMode) {
            setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private MyFolderTaskListener mFolderTaskListener = new MyFolderTaskListener() {
        @Override
        public void onFolderReady(List<ArticuloBase> folder) {
            // Runs on the main thread through the task's posted Handler, so views can be touched
            // directly here.
            findViewById(R.id.pgb_loading_folder).setVisibility(View.GONE);
            mLstMyFolder = folder;
            mAdapter.swapData(folder);
            showEmpty(folder.isEmpty());
        }
    };

    @Override
    public CloseBehavior getCloseBehavior() {
        return CloseBehavior
                .build(1)
                .moduleExperience(mExpContentId,mExpOpenByDef);
    }

    public static class MyFolderTask extends Thread {

        private String idApp;
        private DataBaseManager dbm;
        private MyFolderTaskListener mMyFolderTaskListener;

        /**
         * Runs on the creating thread, so the database manager and the "idgrupo" config are
         * fetched before the thread starts.
         */
        MyFolderTask(Context context, MyFolderTaskListener listener) {
            mMyFolderTaskListener = listener;
            dbm = Utils.getDataManager(context);
            idApp = dbm.getConfig("idgrupo");
        }

        @Override
        public void run() {
            long initTime = System.currentTimeMillis();

            //Revisar favoritos de BD anterior
            dbm.recoverFav();

            //Revisar los articulos obsoletos sin contenido y actualizarlos
            String urlTmp = dbm.getConfig("url_ws_noticias");
            // A null result skips the repair loop entirely, and the folder is still read and
            // delivered.
            String itemsDesc[] = dbm.getMissingArts();
            JsonDownloader jsonDownloader;
            Map<String, Object> objectMap;
            JSONObject jsonResp;
            ArticuloBase articulo;
            String itemDesc, url;
            if(itemsDesc != null)
                for (String s : itemsDesc) {
                    itemDesc = s;

                    Log.i(TAG, "Recovering article tipowss:" + itemDesc);
                    // Each descriptor fills the "[tipowss]" placeholder and the app id fills
                    // "[idapp]" in the configured service URL.
                    url = urlTmp.replace("[tipowss]", itemDesc).replace("[idapp]", idApp);
                    jsonDownloader = new JsonDownloader();
                    jsonDownloader.parser(new WSNoticiasParser());
                    objectMap = jsonDownloader.sync(url);

                    jsonResp = (JSONObject) objectMap.get("jsonResponse");
                    if (jsonResp != null) {
                        // Only descriptors with a "/" carry an id. The text after the first "/" is
                        // parsed with 0 as the default, so "x/123" gives 123 and "x/abc" gives 0.
                        if (itemDesc != null && itemDesc.contains("/")) {
                            String msg = jsonResp.optString("Message", null);
                            String idAux = itemDesc.substring(itemDesc.indexOf("/") + 1);
                            int id = Utilities.coarseInt(idAux, 0);
                            // Deletion needs an error message and a positive id, so unparseable
                            // descriptors are never deleted.
                            if (msg != null && msg.contains("err") && id > 0) {
                                //Si hay mensaje de error, el artículo ya no existe en el servidor.
                                //Por lo tanto: borrarlo de local.
                                Log.w(TAG, "Removing " + itemDesc + " due:" + msg);
                                dbm.deleteFromMyFolder(id);
                            }
                        }
                    }

                    // An article parsed from the response replaces the stored entry that lacked
                    // content.
                    articulo = (ArticuloBase) objectMap.get("articulo");
                    if (articulo != null) {
                        dbm.saveMissingArt(articulo);
                    }

                }
            //Obtener datos de Favoritos
            List<ArticuloBase> lstMyFolder = dbm.getMyFolder();
            Log.i(TAG, "size:" + lstMyFolder.size());
            if (mMyFolderTaskListener != null) {
                // Posted to the main looper because the listener updates views.
                new Handler(Looper.getMainLooper()).post(() -> mMyFolderTaskListener.onFolderReady(lstMyFolder));
            }

            long endTime = System.currentTimeMillis();
            Log.i(TAG, "Folder time " + (endTime - initTime));
        }

    }

    public interface MyFolderTaskListener {
        void onFolderReady(List<ArticuloBase> myFolder);
    }

}
