/*
 * Renders a ranked list of ArticuloBase items as a large header card for position 0, smaller cards
 * for the rest, and blank views for items whose tipo is ArticuloBase.TIPO_AIR. getItemViewType
 * picks the layout for each position, and onCreateViewHolder and onBindViewHolder switch on that
 * same value, so all three have to agree. Header and card containers share one click listener. It
 * reads the position tag stored during binding and passes the tapped article, together with the
 * whole list, to Utils.openArticle. The constructor computes image sizes once: cards request 130
 * by 100 dp, and the header requests the full screen width with a height of 0.66 of that width.
 */
package com.tallevel.sociales.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.sociales.R;
import com.tallevel.sociales.objects.ArticuloBase;
import com.tallevel.sociales.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LoMasVistoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; TYPE_AIR rows are created blank and never bound
     * with content.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SINGLE_ITEM = 1;
    private static final int TYPE_AIR = 2;
    private View.OnClickListener onClickListener;
    private List<ArticuloBase> lstArticuloBase;
    private int tipoPortada;
    private int imgWidth;
    private int imgHeight;
    private int headerWidth;
    private int headerHeight;
    private boolean isTablet;
    /**
     * Header height to width ratio; on a 1080 pixel wide screen the header is 1080 by 712 pixels,
     * because the cast truncates 712.8.
     */
    private final double FACTOR = .66;

    public LoMasVistoAdapter (Context context, int tipoPortada, List<ArticuloBase> lstArticuloBase ){
        this.lstArticuloBase = lstArticuloBase;
        this.tipoPortada = tipoPortada;
        isTablet = Screen.isTablet(context);

        imgWidth = Utils.dpToPx(context,130);
        imgHeight = Utils.dpToPx(context,100);
        headerWidth = Screen.getWidth(context);
        headerHeight = (int) (headerWidth * FACTOR);

        initListener();
    }

    public void initListener(){
        onClickListener = ( view ) -> {
            // Only the two container views carry position tags, so clicks coming from any other
            // view are ignored.
            if ( view.getId() == R.id.cvContainer  || view.getId() == R.id.flContainer ){
                int position = (int) view.getTag();
                Utils.openArticle(view.getContext(), lstArticuloBase.get(position), lstArticuloBase);
            }
        };
    }

    /**
     * Gives 1 column for a regular card and -1 for header and TYPE_AIR rows, which is not a column
     * count, so callers must handle -1 themselves.
     */
    public int getSpan(int position) {
        switch (getItemViewType(position)) {
            case TYPE_SINGLE_ITEM:
                return 1;
            default:
                return -1;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_titulo;
        private TextView tv_seccion;
        private TextView tv_posicion;
        private ImageView iv_photo;
        private ConstraintLayout fl_container;

        public HeaderViewHolder( View v) {
            super(v);
            tv_titulo = v.findViewById(R.id.tvTitulo);
            tv_seccion = v.findViewById(R.id.tvSeccion);
            tv_posicion = v.findViewById(R.id.tvPosicion);
            iv_photo = v.findViewById(R.id.ivPhoto);
            fl_container = v.findViewById(R.id.flContainer);
        }
    }

    public static class SingleViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_titulo;
        private TextView tv_seccion;
        private TextView tv_posicion;
        private AppCompatImageView iv_photo;
        private ImageView ivIconCategory;
        private CardView cv_container;

        public SingleViewHolder(View v) {
            super(v);
            tv_titulo = v.findViewById(R.id.tvTitulo);
            tv_seccion = v.findViewById(R.id.tvSeccion);
            tv_posicion = v.findViewById(R.id.tvPosicion);
            iv_photo = v.findViewById(R.id.ivPhoto);
            ivIconCategory = v.findViewById(R.id.ivIconCategory);
            cv_container = v.findViewById(R.id.cvContainer);
        }
    }

    private void loadImage(ImageView imageView, String imgUrl, String itType, int imgW, int imgH){
        // When there is no URL, Picasso still loads the placeholder into the view, so a recycled
        // view drops its previous image request and picture.
        if ( !Utilities.isNullorEmpty(imgUrl) ){
            // The URL is rewritten for the requested pixel size and the item's it value before it
            // is loaded.
            imgUrl = Utils.getTransformedURL(imageView.getContext(), imgUrl, itType, imgW, imgH);

            Picasso.get()
                    .load(imgUrl)
                    .placeholder(R.drawable.dummy_ft)
                    .into(imageView);
        } else
            Picasso.get().load(R.drawable.dummy_ft).into(imageView);
    }

    private void setCategoryIcon(ArticuloBase lmv, ImageView ivIconCategory){
        // A media icon of 0 means there is no icon; GONE makes the view take no space in the card.
        if ( lmv.getMediaIcon() != 0 ) {
            ivIconCategory.setImageDrawable(
                    VectorDrawableCompat.create(
                            ivIconCategory.getResources(), // Use a resources instance
                            lmv.getMediaIcon(), // Source vector asset
                            null // A theme to apply
                    )
            );
            ivIconCategory.setVisibility(View.VISIBLE);
        } else
            ivIconCategory.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // TYPE_AIR gets an empty placeholder view, since RecyclerView does not accept a null
        // holder.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (type){
            case TYPE_HEADER:
                // The header image height is fixed once per holder to headerHeight, so the header
                // keeps its ratio even before the image arrives.
                holder  = new HeaderViewHolder(inflater.inflate(R.layout.item_lomasvisto_header, viewGroup, false));
                ((HeaderViewHolder)holder).fl_container.setOnClickListener(onClickListener);
                ((HeaderViewHolder)holder).iv_photo.getLayoutParams().height = headerHeight ;
                break;
            case TYPE_SINGLE_ITEM:
                holder = new SingleViewHolder(inflater.inflate(R.layout.item_lomasvisto, viewGroup, false));
                ((SingleViewHolder)holder).cv_container.setOnClickListener(onClickListener);
                break;
            case TYPE_AIR:
                holder = new RecyclerView.ViewHolder(new View(viewGroup.getContext())) {};
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The item is fetched even for TYPE_AIR rows, but no case below matches them, so they stay
        // blank.
        ArticuloBase lmv = lstArticuloBase.get(position);
        int type = getItemViewType(position);

        switch (type){
            case TYPE_HEADER:
                ((HeaderViewHolder)viewHolder).fl_container.setTag(position);
                ((HeaderViewHolder)viewHolder).tv_titulo.setText(Utils.fromHtml(lmv.getTitulo()));
                ((HeaderViewHolder)viewHolder).tv_seccion.setText(Utils.fromHtml(lmv.getCategoria()));

                // tvPosicion is null-checked because the layout may not have it; when it is
                // present it shows a 1-based rank, so position 0 shows 1.
                if ( ((HeaderViewHolder)viewHolder).tv_posicion != null )
                    ((HeaderViewHolder)viewHolder).tv_posicion.setText(String.valueOf(position + 1));

                loadImage(((HeaderViewHolder)viewHolder).iv_photo, lmv.getImagenUrl(), lmv.getIt(), headerWidth, headerHeight);
                break;
            case TYPE_SINGLE_ITEM:
                ((SingleViewHolder)viewHolder).cv_container.setTag(position);
                ((SingleViewHolder)viewHolder).tv_titulo.setText(Utils.fromHtml(lmv.getTitulo()));
                ((SingleViewHolder)viewHolder).tv_seccion.setText(Utils.fromHtml(lmv.getCategoria()));

                if ( ((SingleViewHolder)viewHolder).tv_posicion != null )
                    ((SingleViewHolder)viewHolder).tv_posicion.setText(String.valueOf(position + 1));

                loadImage(((SingleViewHolder)viewHolder).iv_photo, lmv.getImagenUrl(), lmv.getIt(), imgWidth, imgHeight);

                setCategoryIcon(lmv, ((SingleViewHolder)viewHolder).ivIconCategory);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return lstArticuloBase.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TIPO_AIR is checked first, so an air item at position 0 gets no header, and the items
        // after it stay regular cards.
        if ( lstArticuloBase.get(position).getTipo() == ArticuloBase.TIPO_AIR ){
            return TYPE_AIR;
        } else
            return position == 0 ? TYPE_HEADER : TYPE_SINGLE_ITEM;
    }

}
