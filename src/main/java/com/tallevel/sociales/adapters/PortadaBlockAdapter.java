/*
 * Lays out a front page of articles, ads, rails and headers as a RecyclerView grid whose cells are
 * a fixed fraction of the screen width. swapData rebuilds the inherited article list, then
 * orderList packs each article's row and column span into the flat int grid lGrid and cuts that
 * grid into Block rows, one RecyclerView item per Block. A Block holding one article inflates the
 * layout for that article's style, while a Block holding several gets a view type that packs its
 * code, row span and column span, from which onCreateViewHolder builds nested LinearLayout frames.
 * onBindViewHolder binds each frame, inflating per-frame layouts on demand, and the ViewHolder
 * keeps the looked-up child views in sparse arrays keyed by slot. Click, touch and long-click
 * listeners are built once and find their article through view tags set while binding.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevel.grdroid.ads.ADListener;
import com.tallevel.grdroid.ads.AdConfig;
import com.tallevel.grdroid.ads.Advertisement;
import com.tallevel.grdroid.ads.AdvertisementNexus;
import com.tallevel.grdroid.ads.BaseAdvertisement;
import com.tallevel.grdroid.cierre.Cierre;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.database.DataBaseManager;
import com.tallevel.sociales.objects.Anuncio;
import com.tallevel.sociales.objects.ArticuloAir;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.objects.ArticuloHeader;
import com.tallevel.sociales.objects.ArticuloRiel;
import com.tallevel.sociales.objects.Block;
import com.tallevel.sociales.objects.BlockInfo;
import com.tallevel.sociales.objects.GrVideo;
import com.tallevel.sociales.objects.Header;
import com.tallevel.sociales.objects.HubInfo;
import com.tallevel.sociales.objects.Matrix;
import com.tallevel.sociales.objects.Style;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each Block reports its width through getSpanSizeLookup, which the owning GridLayoutManager uses
 * to give the item its column count.
 */
public class PortadaBlockAdapter extends PortadaAdapter<PortadaBlockAdapter.ViewHolder> {
    private static final String TAG = PortadaBlockAdapter.class.getSimpleName();
    /**
     * Marks a free grid cell. A taken cell holds an article index of 0 or more, and values below
     * this are markers written by requestExpand that still count as free.
     */
    private final static int INVALID_INDEX = -1;
    /**
     * Default height-to-width ratio of a cell when the config key aspecto_celda is missing or
     * unparsable; a 360 px wide cell becomes 237 px tall (237.6 truncated).
     */
    private final static float CELL_ASPECT = 0.66f;
    /**
     * Play icon size in dp, used only in the section whose id matches the config value
     * id_portada_play.
     */
    private final static int ICON_MEDIA_SIZE = 60;
    /**
     * Rail rows are cellHeight divided by this, so a 237 px cell gives a 296 px rail.
     */
    private final static float ASPECT_HUB_RIEL = 0.8f;
    private static final int FONT_FLOOR_DEFAULT = 16;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Built once in setupListeners and shared by every bound view; each listener reads its article
     * position from the tag of the clicked view.
     */
    private View.OnClickListener ocListener, oclComentarios, oclGrVideo, oclPortadaOpinion ;
    private View.OnLongClickListener olcListener;
    private View.OnTouchListener otcListener;
    private List<Block> lstBlocks;
    /**
     * Flat row-major layout grid with gCols cells per row, rebuilt by orderList on every swapData;
     * see INVALID_INDEX for what the cell values mean.
     */
    private int[] lGrid;
    /**
     * cellWidth is the screen width over gCols and cellHeight follows the configured aspect, so
     * every row height is a multiple of cellHeight. overScrollColor stays 0 unless
     * list_margin_color parses.
     */
    private int gCols, cellWidth, cellHeight, iconSize, sizeIconFree, topCincoColor, overScrollColor, idSeccion;
    private String nombreSeccion;

    /**
     * Put by createLayout on the leaf frames of a composed block and searched for by findFrames.
     */
    private static final String TAG_FRAME = "frame";
    /**
     * Marks an item subtree inside a single-article layout; findChilds gives each such subtree its
     * own slot.
     */
    private static final String TAG_ITEM  = "item";

    /**
     * Returned by getArticle for any index outside the list, so lookups on free grid cells never
     * yield null.
     */
    private final ArticuloAir airDefault;


    /**
     * Sizes cells from the screen width and cols, which must be nonzero: a 1080 px screen with 3
     * columns gives 360 px wide cells, 237 px tall at the default aspect, 72 px icons when
     * resizeIcons is on and 108 px free-access icons.
     */
    public PortadaBlockAdapter(LayoutInflater inflater, int cols, boolean nightMode, int idSeccion) {
        this.inflater = inflater;
        this.idSeccion = idSeccion;
        Context ctx = inflater.getContext();
        // toolBarH is inherited; the legacy banner path of bindAd uses it as the top overscroll
        // height.
        toolBarH = (int)ctx.getResources().getDimension(R.dimen.actionbar_size);
        init(ctx);
        DataBaseManager db = Utils.getDataManager(ctx);

        mContext = ctx;
        cellWidth = Screen.getWidth(ctx) / cols;
        float aspectCell = Utils.parseFloat(db.getConfig("aspecto_celda"), CELL_ASPECT);
        cellHeight = (int) (cellWidth * aspectCell);

        // With resizeIcons off, iconSize is 0.
        iconSize = resizeIcons ? (int) (cellWidth * .20) : 0;
        sizeIconFree = (int) (cellWidth * .30);

        gCols = cols;
        fontFloor = Utils.coarseInt(db.getConfig("font_floor"), FONT_FLOOR_DEFAULT);
        topCincoColor = ContextCompat.getColor(ctx, R.color.FotoTienda_txt_riel);
        // A malformed color string makes parseColor throw IllegalArgumentException; it is logged
        // and overScrollColor keeps its previous value.
        try{
            String color = Utils.getDataManager(ctx).getConfig("list_margin_color");

            if (!Utils.isNullOrEmpty(color)) {
                overScrollColor = Color.parseColor(color);
            }
        }catch(IllegalArgumentException e) {
            Log.w("PortadaListAdapter", "IAE parsing overscroll color " + e.getMessage());
        }
        setupListeners();
        setNightMode(nightMode);
        airDefault = new ArticuloAir(0, INVALID_INDEX);
    }

    /**
     * Rebuilds everything from scratch: the article list is replaced, filtered by the column count
     * and the user's ad profile, ordered, given the header, rails on the start page only, styles
     * and overscroll items. orderList must come last because it assigns each article its final
     * index and builds the blocks that getItemCount reads.
     */
    @Override
    public void swapData(List<ArticuloBase> lstData, Header newHeader, boolean isInicio) {
        lstArticulos = new ArrayList<>();
        filterArticles(gCols, lstData, Utils.showAdsByUserProfile(mContext, 2));
        orderArticles(gCols);
        insertHeader(newHeader);

        if (isInicio) {
            insertRieles(mContext);
        }

        setStyles(mContext, gCols);
        addOverscrolls();
        orderList();

        // A full refresh is needed since blocks, view types and the item count all change.
        notifyDataSetChanged();
    }

    private void setupListeners() {
        // Opens the article at the tag's index and ignores negative tags; the tag must be an
        // Integer or the cast throws.
        ocListener = view -> {
            int index = (int) view.getTag();

            if (index >= 0) {
                openArticle(view.getContext(), index);
            }
        };

        oclComentarios = view -> {
            int index = (int) view.getTag();
        };

        oclGrVideo = view -> {
            int index = (int) view.getTag();

            if (index >= 0) {
                ArticuloBase article = lstArticulos.get(index);
                article.getGrVideo();
            }
        };

        // Press-and-hold preview. The event first goes to the view's own handler so clicks and
        // long clicks still fire. When the view has a summary, only UP or CANCEL hides it and
        // consumes the event, and other actions return false; a view without a summary consumes
        // every event.
        otcListener = (View v, MotionEvent event) -> {
            v.onTouchEvent(event);
            TextView summary = v.findViewById(R.id.txt_item_summary);

            if (summary != null) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    summary.setVisibility(View.GONE);
                } else {
                    return false;
                }
            }

            return true;
        };

        // Reveals the summary on long press only when a subscriber id is present, and always
        // consumes the long press so no click follows it.
        olcListener = view -> {
            String idSuscriptor = Cierre.getIdSuscriptor();
            if (!Utilities.isNullorEmpty(idSuscriptor)) {
                TextView summary = view.findViewById(R.id.txt_item_summary);
                if (summary != null) {
                    summary.setVisibility(View.VISIBLE);
                }
            }

            return true;
        };

        // Opinion tags are strings of the form prefix|index. The part after the last pipe is
        // parsed, so circleImage|12 gives 12 and a non-numeric rest gives 0; the index must be
        // inside lstArticulos or get throws.
        oclPortadaOpinion = view -> {
            int index;

            String posicionFormat = (String) view.getTag();
            int posicionPipe = posicionFormat.lastIndexOf("|");
            if ( posicionPipe >= 0 ) {
                posicionFormat = posicionFormat.substring(posicionPipe + 1);
            }

            index = Utils.coarseInt(posicionFormat,0);
            ArticuloBase articuloAux = lstArticulos.get(index);

        };
    }

    /**
     * Does nothing while lstArticulos is null, leaving the previous grid and blocks in place.
     */
    private void orderList() {
        if (lstArticulos != null) {
            int numCeldas = 0, idx = 0;

            // First pass sums the cells each article covers, treating a column span of 0 as the
            // full row; with gCols 3, one 3x2 article and three 1x1 articles sum to 9 cells.
            for (ArticuloBase article : lstArticulos) {
                int cols = article.getHubInfo().getColSpanByCols(gCols);
                int rows = article.getHubInfo().getRowSpanByCols(gCols);
                cols = cols > 0 ? cols : gCols;
                numCeldas = numCeldas + (cols * rows);
            }

            // Se reserva un 10% más de celdas y tres renglones extra en el grid
            numCeldas = (int) (numCeldas * 1.1);
            // In that example 9 cells stay 9 (9.9 truncated) and 9 spare cells are added, an
            // 18-cell grid of 6 rows; the slack absorbs gaps left when articles cannot be packed
            // tightly.
            lGrid = new int[numCeldas + (gCols * 3)];

            // Every cell starts free, and placement and generateBlocks treat only values above
            // INVALID_INDEX as taken.
            for (int i = 0; i < lGrid.length; i++) {
                lGrid[i] = INVALID_INDEX;
            }

            // Second pass gives each article its list position as index, which grid cells, view
            // tags and getArticle all rely on; its spans come from the compound size helpers
            // rather than the ByCols getters of the first pass.
            for (ArticuloBase article : lstArticulos) {
                article.setIndex(idx);
                int size = HubInfo.getCompoundSize(article.getHubInfo().getSizeByCols(gCols));
                int rows = HubInfo.getRowSpan(size);
                int cols = HubInfo.getColSpan(size);
                cols = cols != 0 ? cols : gCols;
                insertAreaGrid(rows, cols, idx++);
            }

            // The blocks are what the adapter shows: one RecyclerView item per Block.
            lstBlocks = generateBlocks(lstArticulos);
        }
    }

    /**
     * First-fit placement: free cells are scanned from the start of the grid and the article is
     * written at the first one where a rows by cols rectangle fits. Multi-row articles also need
     * requestExpand to accept the cell, otherwise the scan moves on. If no free cell remains, the
     * article is left off the grid and appears in no block.
     */
    private void insertAreaGrid(int rows, int cols, int index) {
        boolean encontrado = true;
        int tempIndex = -1;

        while (encontrado) {
            // Resumes one past the last tried cell, so a refused cell is not tried again for this
            // article.
            tempIndex = nextSpace(tempIndex + 1);

            if (tempIndex != INVALID_INDEX) {
                if (verifySpace(tempIndex, rows, cols)) {
                    if (rows > 1) {
                        if (requestExpand(tempIndex, rows)) {
                            writeArea(tempIndex, rows, cols, index);
                        } else {
                            continue;
                        }
                    } else {
                        writeArea(tempIndex, rows, cols, index);
                    }

                    encontrado = false; //Vemos si hay espacio para poner el articulo; si no lo hay (requestExpand false), se mueve al siguiente espacio libre.
                }
            } else {
                encontrado = false;
            }
        }
    }

    /**
     * Splits index into row (startX) and column (startY). The rectangle fits only when each of its
     * cells is free or a marker and it does not cross the right edge; with gCols 3, index 4 is row
     * 1 column 1, where a 2-wide article fits but a 3-wide one reaches column 3 and is refused.
     */
    private boolean verifySpace(int index, int rows, int cols) {
        int startX = index / gCols;
        int startY = index % gCols;

        for (int i = startX; i < (startX + rows); i++) {
            for (int j = startY; j < (startY + cols); j++) {
                if (j >= gCols || lGrid[(i * gCols) + j] > INVALID_INDEX) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Stamps idx into every cell of the rows by cols rectangle starting at index; insertAreaGrid
     * checks the fit with verifySpace first.
     */
    private void writeArea(int index, int rows, int cols, int idx) {
        int startX = index / gCols;
        int startY = index % gCols;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                lGrid[(r + startX) * gCols + (c + startY)] = idx;
            }
        }
    }

    /**
     * Gate for multi-row articles that compares the start cell with the one below and agrees when
     * the start value is not greater. On agreement each free cell in the spanned rows becomes the
     * start value minus 1 and each free cell in the row after becomes start minus 2. Trace with
     * gCols 3 and a 2-row article at a fresh cell 0: -1 <= -1, rows 0 and 1 become -2, row 2
     * becomes -3, then writeArea overwrites the article's own cells. A later 2-row article at a -2
     * cell of row 1 sees -3 below and is refused, while one in row 0 sees -2 and is accepted.
     */
    private boolean requestExpand(int index, int rows) {
        boolean result = false;

        try {
            int value = lGrid[index];

            if (value <= lGrid[index + gCols]) {
                int startX = index / gCols;

                for (int r = startX; r < ((index / gCols) + rows); r++) {
                    for (int c = 0; c < gCols; ++c) {
                        int place = (r * gCols) + c;

                        if (lGrid[place] <= INVALID_INDEX) {
                            lGrid[place] = value - 1;

                            if (lGrid[place + gCols] <= INVALID_INDEX) {
                                lGrid[place + gCols] = value - 2;
                            }
                        }
                    }
                }

                result = true;
            }
        } catch (IndexOutOfBoundsException e) {
            // Reading past the last row throws; the error is logged and the cell is refused, so
            // the search continues at the next free cell.
            Log.e("grid", e.getMessage());
        }

        return result;
    }

    /**
     * Cuts the grid into Blocks band by band: at each row start the band height is the largest row
     * span among that row's articles, then blocks are taken left to right across the band. The
     * scan stops at the first row whose first cell is not taken, which marks the end of the packed
     * grid.
     */
    private List<Block> generateBlocks(List<ArticuloBase> lst) {
        List<Block> lstAux = new ArrayList<>();
        int index = 0;
        int lastIndex = INVALID_INDEX;
        int rowspan = 0;

        while (index < lGrid.length) {
            if ((index % gCols) == 0) {
                if(lGrid[index] > INVALID_INDEX ){
                    rowspan = 0;

                    for(int i = 0; i < gCols; i++){
                        int code = lGrid[index + i];
                        int vrs = 0;

                        // Codes outside the list, such as markers, count as row span 0.
                        if(code >= 0 && code < lst.size()){
                            vrs = lst.get(code).getHubInfo().getRowSpanByCols(gCols);
                        }

                        if (vrs > rowspan) {
                            rowspan = vrs;
                        }
                    }
                }else{
                    // Final del grid
                    break;
                }
            }

            // Creamos un bloque con celdas horizontales adyacentes
            Block bl = getBlock(index, rowspan, lst);
            lstAux.add(bl);

            // A block reaching the right edge moves the scan down by its row span, otherwise it
            // moves right by its column span. With gCols 3, a 2x2 article in columns 0-1 beside
            // two stacked 1x1 articles in column 2 gives a block at 0 spanning two columns, then a
            // block at 2 holding both stacked articles, after which the scan jumps to cell 6.
            if(((index + bl.getColSpan()) % gCols) == 0){
                index = ((index / gCols) + (bl.getRowSpan())) * gCols;
            } else {
                index += bl.getColSpan();
            }

            // If the index did not move forward, for example in a band whose row span is 0, the
            // loop stops instead of repeating the same block.
            if (lastIndex >= index) {
                break;
            } else {
                lastIndex = index;
            }
        }

        return lstAux;
    }

    /**
     * Grows the block rightward from index while any row of the band has the same article in the
     * current column and the next, stopping at the first column boundary no article crosses or at
     * the row's last column. Then each cell of the rowspan by colspan rectangle is recorded row by
     * row with its size code, free or out-of-range cells getting size 1. In the 2x2 example the
     * block at 0 grows once and collects cells 0, 1, 3 and 4.
     */
    private Block getBlock(int index, int rowspan, List<ArticuloBase> lst) {
        Block bl = new Block();
        bl.setIndex(index);
        bl.setRowSpan(rowspan);
        int maxIndex = (((index / gCols) + 1) * gCols) - 1;
        boolean incremented = true;

        for (int i = index; i < maxIndex && incremented; ++i) {
            incremented = false;
            // Column i is checked in each row of the band, stepping one full row at a time.
            int maxc = (i + (bl.getRowSpan() * gCols));

            for (int j = i; j < maxc; j += gCols) {
                if (lGrid[j] > INVALID_INDEX && lGrid[j] == lGrid[j + 1]) {
                    bl.increaseColSpan();
                    incremented = true;
                    break;
                }
            }
        }

        int maxIndy = index + (bl.getRowSpan() * gCols);

        for (int i = index; i < maxIndy; i += gCols) {
            int maxIndx = i + bl.getColSpan();

            for (int j = i; j < maxIndx; j++) {
                bl.addIndexAndCode(lGrid[j], lGrid[j] >= 0 && lGrid[j] < lst.size() ? lst.get(lGrid[j]).getHubInfo().getSizeByCols(gCols) : 1);
            }
        }

        return bl;
    }

    /**
     * Returns the first cell at or after index that holds INVALID_INDEX or a lower marker, or
     * INVALID_INDEX when none is left.
     */
    private int nextSpace(int index) {
        int res = INVALID_INDEX;

        for (int i = index; i < lGrid.length; i++) {
            if ((lGrid[i] <= INVALID_INDEX)) {
                res = i;
                break;
            }
        }

        return res;
    }

    /**
     * Builds the nested LinearLayout tree of a composed block from its BlockInfo tree. Each child
     * gets zero width or height and a weight equal to its share of the parent's columns or rows,
     * so a 2-column child of a 3-column horizontal parent has weight 0.667. The root fills its
     * parent, and childless nodes become centered frames tagged TAG_FRAME for findFrames.
     */
    private ViewGroup createLayout(BlockInfo block, BlockInfo parent, Context ctx) {
        LinearLayout res = new LinearLayout(ctx);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Orientación en BlockInfo: 2 = horizontal, 1 = vertical
        if (parent != null) {
            width = parent.getOrientation() == 2 ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
            height = parent.getOrientation() == 1 ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
            float weight = parent.getOrientation() == 2 ? (float) block.getCols() / parent.getCols() : (float) block.getRows() / parent.getRows();
            // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the weight takes effect
            // inside the parent LinearLayout.
            res.setLayoutParams(new TableRow.LayoutParams(width, height, weight));
        } else {
            res.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        res.setOrientation(block.getOrientation() == 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (block.hasChilds()) {
            for (BlockInfo bl : block.getChilds()) {
                res.addView(createLayout(bl, block, ctx));
            }
        } else {
            res.setTag(TAG_FRAME);
            res.setGravity(Gravity.CENTER);
        }

        return res;
    }

    /**
     * Never null: any index outside the list, including the INVALID_INDEX code of a free cell,
     * returns the shared airDefault.
     */
    @NonNull
    private ArticuloBase getArticle(int index) {
        if(index >= 0 && index < lstArticulos.size()) {
            return lstArticulos.get(index);
        }

        return airDefault;
    }

    /**
     * Opinion headers load the logo through setImage, other headers through Picasso only when a
     * logo URL exists and the view is present. The program name is hidden behind a logo except for
     * style 12, and the video click is wired only away from position 0 and only when the header's
     * video has a feed URL.
     */
    private void bindHeader(ViewHolder holder, ArticuloHeader header, int position) {
        holder.container.setTag(position);
        boolean hasLogo = !Utilities.isNullorEmpty(header.getLogoUrl());

        if(header.getHubInfo().getStyleId() == TYPE_HEADER_OPINION) {
            setImage(holder.imgLogo, header.getLogoUrl());
        } else if (holder.imgLogo != null && hasLogo) {
            Picasso.get().load(header.getLogoUrl()).into(holder.imgLogo);
        }

        setImage(holder.imgHeader, header.getHeaderUrl());
        setText(holder.txtProgram, header.getName());
        setText(holder.txtDescription, header.getDescription());
        setVisibility(holder.txtDescription, Utilities.isNullorEmpty(header.getDescription()) ? View.GONE : View.VISIBLE);

        setVisibility(holder.imgLogo,  hasLogo ? View.VISIBLE : View.GONE);
        setVisibility(holder.txtProgram, hasLogo && header.getHubInfo().getStyleId() != 12 ? View.GONE : View.VISIBLE);
        GrVideo gv = header.getGrVideo();

        if (position != 0 && gv != null && !Utilities.isNullorEmpty(gv.getFeedUrl())) {
            holder.container.setTag(position);
            holder.container.setOnClickListener(oclGrVideo);
        }
    }

    /**
     * The thumbnail and author carry string tags of the form prefix|index for oclPortadaOpinion,
     * while the container keeps an integer tag for ocListener; each listener casts its tag, so the
     * two kinds cannot be swapped.
     */
    private void bindArticleOpinion(ViewHolder holder, ArticuloBase article, int index) {
        setText(holder.sparrTxtAuthor.get(index), article.getAutor());
        setText(holder.sparrTxtHour.get(index), article.getFechaHora());
        setText(holder.sparrTxtSummary.get(index), article.getResumen());
        setText(holder.sparrTxtTitle.get(index), article.getTitulo());
        setImage(holder.sparrImgOpinion.get(index), article.getImagenUrl());
        setImage(holder.sparrImgThumb.get(index), article, cellWidth, cellHeight, gCols);

        setTag(holder.sparrImgThumb.get(index), "circleImage|" + article.getIndex());
        setOnClickListener(holder.sparrImgThumb.get(index), oclPortadaOpinion);

        setTag(holder.sparrTxtAuthor.get(index), "circleImage|" + article.getIndex());
        setOnClickListener(holder.sparrTxtAuthor.get(index), oclPortadaOpinion);


        holder.container.setTag(article.getIndex());
        holder.container.setOnClickListener(ocListener);
    }

    /**
     * The summary shows in reader mode, when the summary view is tagged always, or when the
     * article has no image; when it is hidden, the touch and long-click listeners let the reader
     * peek at it. Some views are set twice below and the later call decides: the category ends
     * hidden unless there is a video, and the veil ends following reader mode.
     */
    private void bindArticle(ViewHolder holder, ArticuloBase article, int index) {
        int mediaResId = getMediaIcon(article.getTipo());
        boolean hasBorderColor = !Utilities.isNullorEmpty(article.getHubInfo().getBorderColor());
        boolean hasVideo = article.getGrVideo() != null && !Utilities.isNullorEmpty(article.getGrVideo().getFeedUrl());
        boolean showSummary = readerMode || "always".equals(getTag(holder.sparrTxtSummary.get(index))) || Utilities.isNullorEmpty(article.getImagenUrl());
        boolean showFreeCover = !existeSuscripcion && article.getLibre() == 1;
        boolean showComments = !Utils.isNullOrEmpty(article.getTotalComentarios());
        boolean showPlecaVideo = hasVideo && hasBorderColor && article.getHubInfo().hasCustomBkgColor();

        // With a hub style, the title and summary take its title and resume properties; without
        // one they get plain text and the article id is logged.
        if (article.getHubInfo().getStyle() != null) {
            Map<String, Style.Property> properties = article.getHubInfo().getStyle().getProperties();
            setText(holder.sparrTxtTitle.get(index),  article.getTitulo(), properties.get("title"));
            setText(holder.sparrTxtSummary.get(index), article.getResumen(), properties.get("resume"));
        } else {
            setText(holder.sparrTxtTitle.get(index),  article.getTitulo());
            setText(holder.sparrTxtSummary.get(index),  article.getResumen());
            Log.e(TAG, "No existe estilo definido para articulo: " + article.getId());
        }

        setVisibility(holder.sparrTxtSummary.get(index), showSummary ? View.VISIBLE : View.GONE);

        holder.container.setTag(article.getIndex());
        holder.container.setOnClickListener(ocListener);
        holder.container.setOnLongClickListener(olcListener);
        // The peek listener is set only while the summary is hidden and cleared otherwise, since a
        // recycled container may still hold it.
        holder.container.setOnTouchListener(!showSummary ? otcListener : null);

        setVisibility(holder.sparrVeil.get(index), showSummary ? View.VISIBLE : View.GONE);
        setText(holder.sparrTxtCategory.get(index), article.getCategoria());
        setText(holder.sparrTxtHour.get(index), article.getFechaPub());
        setBkgRes(holder.sparrContainerText.get(index), getBkgResId());
        setImage(holder.sparrImgThumb.get(index), article, cellWidth, cellHeight, gCols);
        setVisibility(holder.sparrImgPlay.get(index), mediaResId != 0 ? View.VISIBLE : View.GONE);
        setVectorImage(holder.sparrImgPlay.get(index), mediaResId);

        // A missing or non-numeric id_portada_play means no play section. ICON_MEDIA_SIZE is in
        // dp; iconSize is already in pixels.
        int pxSize = idSeccion == Utils.coarseInt(Utils.getDataManager(holder.container.getContext()).getConfig("id_portada_play"), -1)
                ? Utils.dpToPx(holder.container.getContext(), ICON_MEDIA_SIZE) : iconSize;
        resize(holder.sparrImgPlay.get(index), pxSize, pxSize);

        // The photo icon shows for a gallery count of 1 or more or for gallery mode 1.
        setVisibility(holder.sparrImgFotos.get(index), article.getTotalFotogalerias() >= 1 || article.getModoFG() == 1 ? View.VISIBLE : View.GONE);
        setVisibility(holder.sparrImgVideos.get(index), article.getTotalVideos() >= 1 ? View.VISIBLE : View.GONE);
        setTag(holder.sparrTxtComments.get(index), article.getIndex());
        setText(holder.sparrTxtComments.get(index), showComments ? article.getTotalComentarios() : "");
        setVisibility(holder.sparrTxtComments.get(index), showComments ? View.VISIBLE : View.GONE);
        setOnClickListener(holder.sparrTxtComments.get(index), oclComentarios);
        setTag(holder.sparrImgComments.get(index), article.getIndex());
        setVisibility(holder.sparrImgComments.get(index), showComments ? View.VISIBLE : View.GONE);
        setOnClickListener(holder.sparrImgComments.get(index), oclComentarios);

        if (article.getHubInfo().getColor() != null && holder.sparrTxtCategory.get(index) != null){
            // parseColor throws on a bad string. The text color is parsed only when it is
            // set.
            holder.sparrTxtCategory.get(index).setBackgroundColor(Color.parseColor(article.getHubInfo().getColor()));
            if (!Utilities.isNullorEmpty(article.getHubInfo().getTextColor())) {
                holder.sparrTxtCategory.get(index).setTextColor(Color.parseColor(article.getHubInfo().getTextColor()));
            }
        }

        setVisibility(holder.sparrImgPlecaVideo.get(index), showPlecaVideo ? View.VISIBLE : View.GONE);
        setVisibility(holder.sparrImgMore.get(index), hasVideo ? View.VISIBLE : View.GONE);
        // Video articles swap the hour for the more button, and the category and more button then
        // open the video.
        setVisibility(holder.sparrTxtHour.get(index), hasVideo ? View.GONE : View.VISIBLE);

        if (holder.sparrTxtCategory.get(index) != null) {
            holder.sparrTxtCategory.get(index).setTag(article.getIndex());
            holder.sparrTxtCategory.get(index).setOnClickListener(hasVideo ? oclGrVideo : null);
        }

        if (holder.sparrImgMore.get(index) != null) {
            holder.sparrImgMore.get(index).setTag(article.getIndex());
            holder.sparrImgMore.get(index).setOnClickListener(hasVideo ? oclGrVideo : null);
        }

        if (!hasVideo && holder.sparrTxtCategory.get(index) != null) {
            holder.sparrTxtCategory.get(index).setVisibility(View.GONE);
        }

        setText(holder.sparrTxtAuthor.get(index), article.getAutor());
        setVisibility(holder.sparrTxtAuthor.get(index), !Utilities.isNullorEmpty(article.getAutor()) ? View.VISIBLE : View.GONE);
        setVisibility(holder.sparrImgFreeAcess.get(index), showFreeCover ? View.VISIBLE : View.GONE);

        if(holder.sparrVeil != null) {
            // This second call sets the veil's final visibility, so it follows reader mode alone,
            // and the veil color then follows night mode.
            setVisibility(holder.sparrVeil.get(index), readerMode ? View.VISIBLE : View.GONE);
            if(readerMode){
                setBkgColor(holder.sparrVeil.get(index), nightMode? colorVeilDark : colorVeilLight);
            }
        }

        int styleId = article.getHubInfo().getStyleId();
        boolean isBreaking = styleId == TYPE_BREAKING || styleId == TYPE_BREAKING_MOURNFUL;

        // TYPE_BREAKING gets the yellow background with dark text, the mournful variant a dark
        // background with light text, on both title and summary.
        if (isBreaking) {
            boolean isSalmon = styleId == TYPE_BREAKING;

            int bkResId = isSalmon ? colorBreakingYellow : colorTitleDark;
            int textResId = isSalmon ? colorTitleDark     : colorTitleLight;

            setTextColor(holder.sparrTxtTitle.get(index), textResId);
            setBkgColor(holder.sparrTxtTitle.get(index), bkResId);
            setTextColor(holder.sparrTxtSummary.get(index), textResId);
            setBkgColor(holder.sparrTxtSummary.get(index), bkResId);
        }
    }

    /**
     * Positions past the blocks, and blocks with a span of 0 or less, take the full gCols width;
     * with gCols 3, a colSpan of 2 returns 2 and a colSpan of 0 returns 3.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 0;

                if (position < lstBlocks.size()) {
                    span = lstBlocks.get(position).getColSpan();
                } else {
                    span = gCols;
                }

                return span <= 0 ? gCols : span;
            }
        };
    }

    /**
     * Regular rails show their child articles through RielAdapter; injected rails use
     * getRielAdapter built from the rail's video program, image and logo. The video button and
     * title click exist only for non-injected rails with a video feed, and injected rails hide the
     * title.
     */
    private void bindRiel(ViewHolder holder, ArticuloRiel article) {
        HubInfo hubInfo = article.getHubInfo();
        boolean hasVideo = article.getGrVideo() != null && !Utilities.isNullorEmpty(article.getGrVideo().getFeedUrl());
        boolean isFoto = article.isInyected();
        List<ArticuloBase> lst = article.getChilds();
        int height = (int) (cellHeight / ASPECT_HUB_RIEL);

        RecyclerView.Adapter adapter = !article.isInyected() ?
                new RielAdapter(inflater, lst, height, resizeIcons, String.valueOf(idSeccion)) :
                getRielAdapter(inflater, height, String.valueOf(article.getGrVideo().getIdPrograma()), article.getGrVideo(), article.getImagenUrl(), article.getLogoUrl());

        holder.txtRielTitle.setText(article.getTitulo());
        // This call applies the hub's text and background colors on top of the plain text set just
        // above.
        setText(holder.txtRielTitle, article.getTitulo(), hubInfo.getTextColor(), hubInfo.getColor());

        setBkgColor((ViewGroup) holder.txtRielTitle.getParent(), hubInfo.getColor());

        holder.txtRielTitle.setWidth(cellHeight);
        holder.rvRiel.setAdapter(adapter);
        holder.rvRiel.setLayoutManager(new LinearLayoutManager(holder.rvRiel.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.rvRiel.setHasFixedSize(true);

        holder.imgRielGrVideo.setVisibility(!isFoto && hasVideo ? View.VISIBLE : View.GONE);
        holder.imgRielGrVideo.setTag(article.getIndex());
        holder.imgRielGrVideo.setOnClickListener(!isFoto && hasVideo ? oclGrVideo : null);

        holder.txtRielTitle.setTag(article.getIndex());
        holder.txtRielTitle.setOnClickListener(!isFoto && hasVideo ? oclGrVideo : null);
        holder.txtRielTitle.setVisibility(isFoto ? View.GONE : View.VISIBLE);
    }

    /**
     * Same wiring as bindRiel, but with TopCincoAdapter, a fixed title on a black strip and a
     * white list background.
     */
    private void bindRielTopCinco(ViewHolder holder, ArticuloRiel article ) {
        HubInfo hubInfo = article.getHubInfo();
        boolean hasVideo = article.getGrVideo() != null && !Utilities.isNullorEmpty(article.getGrVideo().getFeedUrl());
        boolean isFoto = article.isInyected();

        RecyclerView.Adapter adapter =  new TopCincoAdapter(inflater, article.getTopCinco());
        SpannableString span = new SpannableString("TOP CINCO FOTOTIENDA");
        // The span from 4 to 9, end exclusive, colors the word CINCO in topCincoColor.
        span.setSpan(new ForegroundColorSpan(topCincoColor), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.txtRielTitle.setText(span);

        ((ViewGroup) holder.txtRielTitle.getParent()).setBackgroundColor(Color.BLACK);
        holder.rvRiel.setBackgroundColor(Color.WHITE);

        holder.txtRielTitle.setWidth(cellHeight);
        holder.rvRiel.setAdapter(adapter);
        holder.rvRiel.setLayoutManager(new LinearLayoutManager(holder.rvRiel.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.rvRiel.setHasFixedSize(true);

        holder.imgRielGrVideo.setVisibility(!isFoto && hasVideo ? View.VISIBLE : View.GONE);
        holder.imgRielGrVideo.setTag(article.getIndex());
        holder.imgRielGrVideo.setOnClickListener(!isFoto && hasVideo ? oclGrVideo : null);

        holder.txtRielTitle.setTag(article.getIndex());
        holder.txtRielTitle.setOnClickListener(!isFoto && hasVideo ? oclGrVideo : null);
        holder.txtRielTitle.setVisibility(isFoto ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds an ad into frame index of a composed block, or into the holder container when that
     * slot has no frame. The container is emptied, then sized in dp: width is the full screen for
     * banners (size code 5) or colSpan times cellWidth, height is rowSpan times cellHeight, each
     * divided by the density. A 1080 px screen at density 3 gives a 360 dp banner, and one 237 px
     * row gives 79 dp. Without an AdConfig the slot stays empty.
     */
    private void bindAd(ViewHolder holder, Anuncio article, int index, int position) {
        boolean useFrame = holder.sparrFrames.get(index) != null;
        Context ctx = holder.container.getContext();
        ViewGroup container = useFrame ? holder.sparrFrames.get(index) : holder.container;
        boolean isBanner = 5 == article.getHubInfo().getSizeByCols(gCols);
        container.removeAllViews();
        container.setBackgroundColor(Utilities.isNullorEmpty(article.getHubInfo().getBorderColor()) ? getColorHub() : Color.parseColor(article.getHubInfo().getBorderColor()));
        int amoHeight = article.getHubInfo().getRowSpanByCols(gCols) * cellHeight;
        double density = Screen.getDensidad(ctx);
        int adWidth = (int) ((isBanner ? Screen.getWidth(ctx) : article.getHubInfo().getColSpanByCols(gCols) * cellWidth) / density);
        int adHeight = (int) (amoHeight / density);
        String url = Utils.processAdUrl(ctx, article.getUrl(), adWidth, adHeight, nombreSeccion, null);
        DataBaseManager dbm  = Utils.getDataManager(ctx);
        AdConfig adConfig = dbm.getAdConfig(article.getArrNexusIndex(), article.getUrl(), article.getAdType(), 0);

        if(adConfig != null) {
            // The value 1 in ad_use_legacy forces the legacy Advertisement path; the nexus path
            // also needs placements.
            boolean useLegacy = "1".equals(dbm.getConfig("ad_use_legacy"));
            adConfig.setPosicion("portada");

            if(!useLegacy && adConfig.hasPlacements()) {
                adConfig.setOpenExBrowser(dbm.getConfig("ad_open_browser"));
                adConfig.setUseRandomDelay(true);

                AdvertisementNexus adNexus = AdvertisementNexus.getInstance(ctx, adConfig);
                adNexus.setAdvertisementListener(new AdvertisementNexus.AdvertisementListener() {
                    @Override
                    public void onAdLoaded(AdvertisementNexus aNexus) {
                    	// Once loaded, banners take the nexus height for the container's measured
                    	// width, while other ads keep rowSpan times cellHeight.
                    	if(isBanner) {
							container.getLayoutParams().height = adNexus.getAdHeight(container.getMeasuredWidth());
						} else {
							int newHeight = article.getHubInfo().getRowSpanByCols(gCols) * cellHeight;
							aNexus.getLayoutParams().height = newHeight;
						}
                        container.requestLayout();
                    }

                    @Override
                    public void onAdFailed() {

                    }
                });

				adNexus.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				// Banner height is first estimated for the full screen width so the slot has a
				// height before the ad loads.
				if(isBanner) {
					container.getLayoutParams().height = adNexus.getAdHeight(Screen.getWidth(ctx));
				}

				// The tag lets onViewRecycled find and destroy this nexus when the holder is
				// reused.
				adNexus.setTag("adnexus");

				// Any nexus still attached to the container is cleared before the new one is
				// added.
				AdvertisementNexus.destroyNexus(container);
                container.addView(adNexus);
            } else {
                String ignoredDomains = Utils.getDataManager(container.getContext()).getConfig("ignore_domains");
                Advertisement ad = Advertisement.getInstance(container.getContext(), url, null, new ADListener(){
                    @Override
                    public void refreshView(final BaseAdvertisement ad) {
                        int w, h;

                        // Banners are sized from the ad's HTML size scaled to pixels, and the
                        // container adds the holder's top padding; at positions below
                        // maxIndexToAddToolbarOverscroll a toolbar-high top overscroll is also
                        // set.
                        if(isBanner) {
                            w = (int)(ad.getHtmlWidth() * density);
                            h = (int)(ad.getHtmlHeight() * density);

                            if (position  < maxIndexToAddToolbarOverscroll) {
                                setTopOverscroll(toolBarH, overScrollColor);
                            }

                            container.getLayoutParams().height = holder.container.getPaddingTop() + h;
                        } else {
                            // Other ads fill their cell rectangle in pixels.
                            w = article.getHubInfo().getColSpanByCols(gCols) * cellWidth;
                            h = article.getHubInfo().getRowSpanByCols(gCols) * cellHeight;
                        }

                        ad.getView().getLayoutParams().height = h;
                        ad.setDimens(w, h);

                        container.requestLayout();
                    }

                    @Override
                    public void onADSuccess(final BaseAdvertisement ad) {}
                }, ignoredDomains, article.isPromo());

                // Zero height keeps the ad collapsed until refreshView sizes it.
                ad.getView().getLayoutParams().height = 0;
                ad.getView().setBackgroundColor(Color.WHITE);

                container.addView(ad);

                // The banner container wraps its content until refreshView sets a fixed height.
                if(isBanner) {
                    container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }


        }
    }

    /**
     * A border color gives the slot's container that color and borderSize padding on each side;
     * without one it gets the hub color and no padding. The article is then dispatched by kind:
     * ads, rails (top five by style id), opinion articles, and everything else as regular
     * articles.
     */
    private void bind(ViewHolder holder, int index, ArticuloBase article, int position) {
        String color = article.getHubInfo().getBorderColor();
        boolean hasColor = !Utilities.isNullorEmpty(color);
        int bsize = hasColor ? borderSize : 0;
        ViewGroup containerAux = holder.sparrContainers.get(index);

        if(containerAux != null) {
            containerAux.setBackgroundColor(hasColor ? Color.parseColor(color) : getColorHub());
            containerAux.setPadding(bsize, bsize, bsize, bsize);
        }

        if (article instanceof Anuncio) {
            bindAd(holder, (Anuncio) article, index, position);
        } else if(article instanceof ArticuloRiel){
            if (article.getHubInfo().getStyleId() == TYPE_RIEL_TOPCINCO)
                bindRielTopCinco(holder, (ArticuloRiel) article);
            else bindRiel(holder, (ArticuloRiel) article);

        } else if (article.getTipo() == ArticuloBase.TIPO_OPINION) {
            bindArticleOpinion(holder, article, index);
        } else {
            bindArticle(holder, article, index);
        }
    }

    /**
     * Frames of composed blocks are inflated lazily: the type recorded for the slot is compared
     * with the one this article needs, and only on a change is the frame emptied, the style layout
     * inflated, its child views looked up under this slot and the frame's listeners wired. A slot
     * never inflated reads 0 from the SparseIntArray, so its first bind inflates. A reused frame
     * only gets a new tag and keeps the listeners chosen at inflation.
     */
    private void bindWithCheck(@NonNull ViewHolder holder, int index, ArticuloBase article, int position) {
        int itemType = getItemType(article);

        if(holder.sparrViewTypes.get(index) != itemType) {
            holder.sparrFrames.get(index).removeAllViews();
            int layoutResId = getViewId(itemType);
            View lay = inflater.inflate(layoutResId, holder.sparrFrames.get(index), false);
            holder.sparrFrames.get(index).addView(lay);
            holder.sparrViewTypes.put(index, itemType);
            holder.findChildsWithIndex((ViewGroup) lay, index);

            // Here only reader mode and the always tag decide whether the peek listeners are
            // attached.
            boolean showSummary = readerMode || "always".equals(getTag(holder.sparrTxtSummary.get(index)));
            holder.sparrFrames.get(index).setTag(article.getIndex());
            holder.sparrFrames.get(index).setOnClickListener(ocListener);
            holder.sparrFrames.get(index).setOnTouchListener(!showSummary ? otcListener : null);
            holder.sparrFrames.get(index).setLongClickable(true);
            holder.sparrFrames.get(index).setOnLongClickListener(!showSummary ? olcListener : null);
        } else {
            holder.sparrFrames.get(index).setTag(article.getIndex());
        }

        bind(holder, index, article, position);
    }

    /**
     * Style id 0 falls back to the style name, with unknown names treated as secundaria, and a
     * principal whose size code is 2 becomes the large principal.
     */
    private int getItemType(ArticuloBase article) {
        int styleId = article.getHubInfo().getStyleId();

        if (styleId == 0) {
            final String style = article.getHubInfo().getStyleName();

            switch(style) {
                case "riel":
                    styleId = TYPE_RIEL;
                    break;
                case "principal":
                    styleId = TYPE_PRINCIPAL;
                    break;
                case "opinion":
                    styleId = TYPE_OPINION;
                    break;
                case "secundaria":
                    styleId = TYPE_SECUNDARIA;
                    break;
                case "fotonota":
                    styleId = TYPE_FOTONOTA;
                    break;
                case "include":
                    styleId = TYPE_INCLUDE;
                    break;
                default:
                    styleId = TYPE_SECUNDARIA;
                    break;
            } //switch

        } else if(styleId == TYPE_PRINCIPAL && article.getHubInfo().getSizeByCols(gCols) == 2) {
            styleId = TYPE_PRINCIPAL_LARGE;
        }

        return styleId;
    }

    /**
     * A nexus ad tagged adnexus is detached and destroyed before the holder is reused, so it does
     * not stay alive inside a recycled row.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        View v = holder.container.findViewWithTag("adnexus");
        if(v instanceof AdvertisementNexus) {
            ((ViewGroup)v.getParent()).removeView(v);
            ((AdvertisementNexus)v).destroy();
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // 0 before the first swapData and after release.
        return lstBlocks != null ? lstBlocks.size() : 0;
    }

    /**
     * Single-article blocks use the article's style type. Blocks of several articles pack the code
     * into bits 8 and up, the row span into bits 4-7 and the column span into bits 0-3, so both
     * spans must stay within 0-15; code 3 with 2 rows and 1 column gives 0x321 (801). Blocks with
     * no codes become secundaria.
     */
    @Override
    public int getItemViewType(int position) {
        int res = 0;
        Block bl = lstBlocks.get(position);

        if (bl.getLstIndex() != null && bl.getLstIndex().size() > 0) {
            if (bl.getLstIndex().size() == 1) {
                res = getItemType(getArticle(bl.getLstIndex().get(0)));
            } else {
                res = bl.getIntCode() << 8;
                res = res | (bl.getRowSpan() << 4);
                res = res | bl.getColSpan();
            }
        } else {
            res = TYPE_SECUNDARIA;
        }
        
        return res;
    }

    /**
     * Values above 255 are composed blocks: the code, rows and columns are unpacked, so 0x321
     * gives code 3, 2 rows and 1 column, Matrix turns them into a BlockInfo tree, and createLayout
     * builds the frames. Other values inflate the style layout directly. Composed rows get a fixed
     * height of rows times cellHeight.
     */
    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean composed = viewType > 255;
        View layout = null;
        int rows = 1;

        if (composed) {
            rows = (viewType & 0x0F0) >> 4;

            Matrix m = new Matrix(viewType >> 8, rows, viewType & 0x00F);
            BlockInfo binfo = m.generateInfo();
            layout = createLayout(binfo, null, parent.getContext());
        } else { //article or riel
            layout = inflater.inflate(getViewId(viewType), parent, false);
        }

        ViewHolder holder = new PortadaBlockAdapter.ViewHolder(layout, composed);

        if (composed) {
            int amoHeight = cellHeight * rows;
            holder.container.getLayoutParams().height = amoHeight;
        }

        return holder;
    }

    /**
     * Sizes the row as rowSpan times cellHeight and binds its content, except that view type 1
     * only applies an ArticuloAir's own height and color. Headers go through bindHeader,
     * single-article blocks through bind at slot 0, and composed blocks through bindWithCheck for
     * each frame in order. An IndexOutOfBoundsException, for example from a block with no codes,
     * is logged and leaves the row unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull PortadaBlockAdapter.ViewHolder holder, int position) {
        try {
            int viewType = getItemViewType(position);
            Block bl = lstBlocks.get(position);
            List<Integer> lstCodes = bl.getLstIndex();
            ArticuloBase article = getArticle(lstCodes.get(0));

            if (viewType == 1) {
                if (article instanceof ArticuloAir) {
                    ArticuloAir air = (ArticuloAir) article;
                    holder.container.getLayoutParams().height = air.getHeight();
                    holder.container.setBackgroundColor( air.getColor());
                }
                return;
            }

            int amoHeight = bl.getRowSpan() * cellHeight;
            holder.container.getLayoutParams().height = amoHeight;

            if (viewType == TYPE_HEADER || viewType ==  TYPE_HEADER_OPINION) {
                bindHeader(holder, (ArticuloHeader) article, position);
            } else {
                if (bl.getLstIndex() != null && bl.getLstIndex().size() > 0) {
                    List<Integer> lstIndex = bl.getLstIndex();

                    if (lstIndex.size() == 1) {
                        bind(holder, 0, article, position);
                    } else {
                        for (int i = 0; i < lstIndex.size(); i++) {
                            bindWithCheck(holder, i, getArticle(lstIndex.get(i)), position);
                        }
                    }
                }
            }

        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onBindViewHolder() " + e.getMessage());
        }
    }

    /**
     * Drops the context and empties the blocks, so getItemCount reports 0 afterwards.
     */
    @Override
    public void release() {
        super.release();
        mContext = null;

        if (lstBlocks != null) {
            lstBlocks.clear();
        }
    }

    /**
     * Unlisted types, composed codes included, fall back to the secundaria layout; the top-five
     * rail reuses the rail layout.
     */
    private int getViewId(int viewType) {
        int layoutResId = R.layout.hub_style_secundaria;

        switch (viewType) {
            case TYPE_PRINCIPAL:
                layoutResId = R.layout.hub_style_principal;
                break;
            case TYPE_PRINCIPAL_LARGE:
                layoutResId = R.layout.hub_style_principal_large;
                break;
            case TYPE_SECUNDARIA_CARTON:
                layoutResId = R.layout.hub_style_secundaria_carton;
                break;
            case TYPE_OPINION:
                layoutResId = R.layout.hub_style_opinion;
                break;
            case TYPE_OPINION_PORTADA:
                layoutResId = R.layout.item_opinion_hub;
                break;
            case TYPE_VIDEO_TV_PRINCIPAL:
                layoutResId = R.layout.hub_style_video_ppal;
                break;
            case TYPE_VIDEO_TV:
                layoutResId = R.layout.item_video;
                break;
            case TYPE_RIEL:
                layoutResId = R.layout.hub_style_riel;
                break;
            case TYPE_HEADER:
                layoutResId = R.layout.item_header_programa;
                break;
            case TYPE_HEADER_OPINION:
                layoutResId = R.layout.item_opinion_header;
                break;
            case TYPE_AIR:
                layoutResId = R.layout.hub_style_air;
                break;
            case 150:
                layoutResId = R.layout.hub_style_promo;
                break;
            case TYPE_FOTONOTA:
                layoutResId = R.layout.hub_style_fotonota;
                break;
            case TYPE_BREAKING:
            case TYPE_BREAKING_MOURNFUL:
                layoutResId = R.layout.hub_style_breaking_news_grid;
                break;
            case TYPE_RIEL_TOPCINCO:
                layoutResId = R.layout.hub_style_riel;
                break;
        }

        return layoutResId;
    }

    /**
     * Per-slot views live in sparse arrays keyed by slot number: the frames of a composed block,
     * or the item subtrees of a single layout, numbered in depth-first order by counter. Rail and
     * header views are single fields, so with several slots they hold whichever slot was looked up
     * last.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        /**
         * View type inflated in each frame slot, compared by bindWithCheck before rebinding.
         */
        private SparseIntArray sparrViewTypes = new SparseIntArray();
        private SparseArray<LinearLayout> sparrFrames = new SparseArray<>();
        private SparseArray<ViewGroup> sparrContainers = new SparseArray<>();
        private SparseArray<ViewGroup> sparrContainerText = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgOpinion = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgThumb = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgPlay = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgVideos = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgFotos = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgMore = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgPlecaVideo = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgFreeAcess = new SparseArray<>();
        private SparseArray<AppCompatImageView> sparrImgComments = new SparseArray<>();
        private SparseArray<TextView> sparrTxtAuthor = new SparseArray<>();
        private SparseArray<TextView> sparrTxtTitle = new SparseArray<>();
        private SparseArray<TextView> sparrTxtSummary = new SparseArray<>();
        private SparseArray<TextView> sparrTxtHour = new SparseArray<>();
        private SparseArray<TextView> sparrTxtComments = new SparseArray<>();
        private SparseArray<TextView> sparrTxtCategory = new SparseArray<>();
        private SparseArray<View> sparrVeil = new SparseArray<>();

        // Riel layout
        private RecyclerView rvRiel;
        private TextView txtRielTitle;
        private AppCompatImageView imgRielGrVideo;

        // Promo header

        private AppCompatImageView imgHeader;
        private AppCompatImageView imgLogo;
        private TextView txtProgram;
        private TextView txtDescription;


        /**
         * Next slot number handed out by findFrames and findChilds; starts at 0 for each holder.
         */
        private int counter;

        /**
         * Composed holders only collect their frames, which bindWithCheck fills later; other
         * holders look up the header views and index their item subtrees right away.
         */
        public ViewHolder(View view, boolean isBlockFrame) {
            super(view);

            if(view instanceof ViewGroup) {
                container = (ViewGroup) view;
                counter = 0;

                if(isBlockFrame) {
                    findFrames(container);
                } else {
                    imgHeader = view.findViewById(R.id.ivPhoto);
                    imgLogo = view.findViewById(R.id.ivLogoPrograma);
                    txtDescription = view.findViewById(R.id.tvProgramDescription);
                    txtProgram = view.findViewById(R.id.tvNombrePrograma);

                    findChilds(container);
                }
            }
        }

        /**
         * Depth-first search that numbers each TAG_FRAME layout in order and does not descend into
         * a frame it found.
         */
        private void findFrames(ViewGroup group) {
            if (TAG_FRAME.equals(group.getTag())) {
                sparrFrames.put(counter, (LinearLayout)group);
                counter++;
            } else {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if(group.getChildAt(i) instanceof ViewGroup) {
                        findFrames((ViewGroup) group.getChildAt(i));
                    }
                }
            }
        }

        /**
         * Looks up the child views of one slot; append with a slot already present replaces that
         * entry, and views missing from the layout are stored as null.
         */
        private void findChildsWithIndex(ViewGroup group, int index) {
            sparrContainers.append(index, (ViewGroup) group.findViewById(R.id.container_item));
            rvRiel = group.findViewById(R.id.rv_item);
            txtRielTitle = group.findViewById(R.id.txt_riel_title);
            txtProgram = group.findViewById(R.id.tvNombrePrograma);
            imgRielGrVideo = group.findViewById(R.id.img_gr_video);

            sparrTxtAuthor.append(index, (TextView) group.findViewById(R.id.txt_item_author));
            sparrTxtTitle.append(index, (TextView) group.findViewById(R.id.txt_item_title));
            sparrContainerText.append(index, (ViewGroup) group.findViewById(R.id.container));
            sparrImgOpinion.append(index, (AppCompatImageView) group.findViewById(R.id.img_background_opinion));
            sparrImgThumb.append(index, (AppCompatImageView) group.findViewById(R.id.img_item_thumb));
            sparrImgPlay.append(index, (AppCompatImageView) group.findViewById(R.id.img_hub_play));
            sparrImgFotos.append(index, (AppCompatImageView) group.findViewById(R.id.img_fotos));
            sparrImgVideos.append(index, (AppCompatImageView) group.findViewById(R.id.img_videos));
            sparrImgMore.append(index, (AppCompatImageView) group.findViewById(R.id.img_item_more));
            sparrImgPlecaVideo.append(index, (AppCompatImageView) group.findViewById(R.id.img_item_pleca_video));
            sparrImgFreeAcess.append(index, (AppCompatImageView) group.findViewById(R.id.img_item_free_access));
            sparrTxtSummary.append(index, (TextView) group.findViewById(R.id.txt_item_summary));
            sparrTxtHour.append(index, (TextView) group.findViewById(R.id.txt_item_hour));
            sparrImgComments.append(index , (AppCompatImageView) group.findViewById(R.id.img_comentarios));
            sparrTxtComments.append(index, (TextView) group.findViewById(R.id.txt_item_comments));
            sparrTxtCategory.append(index, (TextView) group.findViewById(R.id.txt_item_category));

            sparrVeil.append(index, group.findViewById(R.id.reader_veil));
        }

        /**
         * Null groups are ignored. Subtrees tagged TAG_ITEM get the next slot and are not searched
         * further, so a layout without such tags registers no slots.
         */
        private void findChilds(ViewGroup group) {
            if(group == null) return;

            if (TAG_ITEM.equals(group.getTag())) {
                findChildsWithIndex(group, counter);
                counter++;
            } else {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View v = group.getChildAt(i);
                    if(v instanceof  ViewGroup) {
                        findChilds((ViewGroup) v);
                    }
                }
            }
        }
    }
}
