/*
 * Shows the pages of a print edition section in a swipeable pager. It shows one photo per page, or
 * two-photo spreads when the section joins pages and the screen is landscape; spread p then holds
 * photos 2p-1 and 2p. onCreateView combines the arguments, any saved state and a photo picked in
 * the grid fragment into position fields, and onResume moves the pager to the chosen page. The
 * page change listener keeps those fields current, and they drive the share buttons, the grid
 * launch and the saved state. Page selections also send stats hits.
 */
package com.tallevel.sociales.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.infostats.GRCxense;
import com.tallevel.grdroid.utilerias.Screen;
import com.tallevel.grdroid.utilerias.Utilities;
import com.tallevel.grshare.Share;
import com.tallevel.grshare.ShareConfigs;
import com.tallevel.sociales.R;
import com.tallevel.sociales.activities.ImpresaPaginaActivity;
import com.tallevel.sociales.dialogs.ImpresaShareDialog;
import com.tallevel.sociales.interfaces.OnOverScrollChangedListener;
import com.tallevel.sociales.objects.ArticuloGaleria;
import com.tallevel.sociales.objects.Foto;
import com.tallevel.sociales.objects.SeccionImpresa;
import com.tallevel.sociales.utils.Utils;
import com.tallevel.sociales.views.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImpresaPaginaFragment extends Fragment {

	private static final String  KEY_CURRENT_POSITION    = "IMP.key_current_position";
	private static final String  KEY_URL                 = "IMP.key_url";
	private static final String  KEY_URL_IZQ             = "IMP.key_izq";
	private static final String  KEY_POSITION_LR          = "IMP.key_position_left_right";
	private static final String  KEY_FLAG                = "IMP.key_flag";
	private static final String KEY_DESIRED_POSITION = "IMP_key_desired_position";
	private static final String TAG = "ImpresaPaginaFragment";

	private Context ctx;
	private Activity mActivity;
	private ImageView detail_text, share, loadGrid;
	private GalleryViewPager mImagePager;
	private Foto[] photos;
	private String urlFoto;
	private String photoLeft;
	private String idSeccion;

	/**
	 * Spread index last selected in spread mode; it stays 0 until a page is selected, and
	 * createDialog and the share listener then fall back to y or imaginePosition.
	 */
	private int selectedPosition;
	/**
	 * Photo index of the current page in single-page mode; in spread mode it is only rebuilt from
	 * saved state.
	 */
	private int imaginePosition;
	private int lastposition;
	/**
	 * True when the last spread change moved backward (for example from spread 3 to 2); saved so
	 * the restore can pick which photo of the spread imaginePosition points at.
	 */
	private boolean flag;
	private boolean pickedPhoto;
	/**
	 * Photo index chosen in the grid, applied on the next onCreateView only while pickedPhoto is
	 * set.
	 */
	private int posLR;
	/**
	 * Set by the adapter when urlFoto is found in a spread, so the next onResume moves y to
	 * desiredPosition.
	 */
	private boolean flagY;
	private int positionPortrait;
	private int desiredPosition;
	private boolean flagShare;
	private boolean flagGrid;
	private int viewType;
	/**
	 * y is the start spread (or start position from the arguments), x the spread computed from a
	 * grid pick.
	 */
	private int y, x;
	private SeccionImpresa seccionImpresa;
	private ArticuloGaleria articuloGaleria;
	private ImpresaShareDialog impresaShareDialog;

	private View.OnClickListener onClickListener = v -> {
		if(CierreApp.getStatusNavegacion().equals("1")){
			switch(v.getId()){
				case R.id.MainMenu_img_impresaShare:
					// Marks that the next onResume follows a share, so the pager keeps its page
					// unless a grid photo was picked. For example, with 4 photos the last spread
					// (page 2) holds only photo 3, so 2*2-1 is shared.
					flagShare = true;
					// Pages that show a single photo (single-page mode, the first spread, or the
					// spread at half the photo count when that count is even) share directly; other
					// spreads ask which side to share.
					if(viewType == 4 || mImagePager.getCurrentItem() == 0 ||
							(articuloGaleria.getFotos().length % 2 == 0 &&
							mImagePager.getCurrentItem() == articuloGaleria.getFotos().length/2))
						if(viewType != 4 && mImagePager.getCurrentItem() != 0 &&
								mImagePager.getCurrentItem() == articuloGaleria.getFotos().length/2)
							shareDialog(mImagePager.getCurrentItem() * 2 -1);
						else
							shareDialog(mImagePager.getCurrentItem());
					else
						createDialog();
					break;
				case R.id.MainMenu_img_impresaThumbnail:
					loadGrid();
					break;
			}
		}
	};

	/**
	 * Passes the dialog the photo indices of the current spread, right then right plus one. For
	 * example, selectedPosition 2 gives 4 and 5; with no selection yet, y is used instead.
	 */
	public void createDialog(){
		int posI = 0, posD = 0;

		if(selectedPosition > 0){
			posI = selectedPosition * 2 ;
		}else{
			posI = y * 2 ;
		}
		if(selectedPosition <= 0){
			posD = (y * 2) +1;
		}else{
			posD = (selectedPosition * 2) +1;
		}

		impresaShareDialog = ImpresaShareDialog.getInstance(posI,posD);
		impresaShareDialog.setImpresaShareDialogListener(onImpresaShareDialogListener);
		impresaShareDialog.show(getChildFragmentManager(), ImpresaShareDialog.class.getSimpleName());
	}

	private ImpresaShareDialog.ImpresaShareDialogListener onImpresaShareDialogListener = new ImpresaShareDialog.ImpresaShareDialogListener() {

		// Maps the left side of the current spread to its photo index. Spread 2 gives photo 3;
		// before any selection, imaginePosition or y is used as is.
		@Override
		public void onLeftPageSelected() {
			int position = 0;
			if(selectedPosition == 0){
				if(imaginePosition != -1)
					position = imaginePosition;
				else
					position  = y;
			}else{
				position = selectedPosition*2 - 1;
			}
			shareDialog(position);
		}

		@Override
		public void onRightPageSelected() {
			int position = 0;
			if(selectedPosition == 0){
				if(imaginePosition != -1)
					position = imaginePosition;
				else
					position  = y;
				position ++;
			}else{
				position = selectedPosition*2;
			}
			shareDialog(position);
		}
	};

	/**
	 * position is a photo index into articuloGaleria, not a pager page; the share keys come from
	 * the "tw_id" config value.
	 */
	public void shareDialog(int position){

		Foto foto = articuloGaleria.getFotos()[position];
		Bundle shareContent = com.tallevel.sociales.utils.Utils.getShareContent(mActivity, foto);
		ShareConfigs shareConfigs = com.tallevel.sociales.utils.Utils.getShareConfigs(mActivity);
		Share.getInstance(shareConfigs,
				Utils.getShareKeys(mActivity, Utils.getDataManager(mActivity).
						getConfig("tw_id"))).share(mActivity, shareContent, 0, module -> Utils.getSharedModule(module), null);
	}

	/**
	 * The same position argument is later read as a photo index in single-page mode and as y
	 * otherwise.
	 */
	public static ImpresaPaginaFragment getInstance(SeccionImpresa seccionImpresa, int position, String idSeccion){
		ImpresaPaginaFragment impresaPaginaFragment = new ImpresaPaginaFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("IPA.key_seccion_impresa", seccionImpresa);
		bundle.putInt("IPA.key_position", position);
		bundle.putString("IPA.key_id_seccion", idSeccion);
		impresaPaginaFragment.setArguments(bundle);
		return impresaPaginaFragment;
	}

	/**
	 * seccionImpresa must be assigned before getViewType runs, because the view type reads its
	 * joined-pages setting.
	 */
	public void restoreData(){
		Bundle args = getArguments();
		if(args != null){
			seccionImpresa = (SeccionImpresa) args.getSerializable("IPA.key_seccion_impresa");
			idSeccion = args.getString("IPA.key_id_seccion");
			getViewType(idSeccion);
			if(viewType == 4)
				imaginePosition = args.getInt("IPA.key_position");
			else
				y = args.getInt("IPA.key_position");

			List<Foto> photosList = new ArrayList<>(seccionImpresa.getPaginas());
			photos = photosList.toArray(new Foto[photosList.size()]);
			articuloGaleria = new ArticuloGaleria(photos);
		}
	}

	/**
	 * flagGrid keeps onResume from resetting the pager on return unless a photo was picked. The
	 * grid gets a photo index: the current page, or the right photo of the spread (spread 2 gives
	 * photo 4).
	 */
	public void loadGrid(){
		flagGrid = true;
		if(getActivity() != null){
			FragmentManager manager = getActivity().getSupportFragmentManager();
			// Only one grid is pushed; the back stack entry lets back return to this pager.
			if(!(manager.findFragmentById(R.id.gallery_main_frame) instanceof GalleryGridFragment)){
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.impresa_container, GalleryGridFragment.getInstance(articuloGaleria,
						viewType == 4 ? mImagePager.getCurrentItem() : selectedPosition * 2), "GalleryGridFragment");
				transaction.addToBackStack("GalleryGridFragment");
				transaction.commit();
				//infoStats pdf
				Utils.sendInfostats(getContext(), "81", "Desarrollomovil_4", null, false, "grcd2=eiseccion:" + seccionImpresa.getNombre()
						+"&grcd3=eidate:"+ Utilities.dateFormatter(
						"yyyyMMdd",
						"yyyy-MM-dd hh:mm:ss",
						seccionImpresa.getFechaPub()));
			}
		}
	}

	/**
	 * Mode 5 (spreads) needs a non-empty section id, paginasunidas "1" and a landscape screen;
	 * every other case gives mode 4.
	 */
	public void getViewType(String idSeccion){
		if(!Utils.isNullOrEmpty(idSeccion)){
			if(!Utils.isNullOrEmpty(idSeccion))
				if("1".equals(seccionImpresa.getPaginasunidas()) && !Screen.isPortrait(ctx))
					viewType = 5;
				else
					viewType = 4;
		}else
			viewType = 4;
	}

	/**
	 * Called by the grid before this fragment's view is rebuilt; onCreateView and onResume consume
	 * the pick, and onResume clears it.
	 */
	public void setPositionFromGrid(int selectedPhotoPosition) {
		posLR = selectedPhotoPosition;
		pickedPhoto = true;
	}


	public ImpresaPaginaFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_impresa_pagina, container, false);
		if(getActivity() != null){
			// ctx must be set before restoreData, since getViewType passes it to
			// Screen.isPortrait.
			ctx = getActivity().getApplicationContext();
		}

		restoreData();

		ImageButton backbutton = (ImageButton)view.findViewById(R.id.back_button);
		backbutton.setOnClickListener(v -> {
			if(getActivity() != null){
				getActivity().finish();
			}
		});

		if(pickedPhoto){
			if(viewType ==4)
				imaginePosition = posLR ;
			else
				x = (posLR % 2) + (posLR / 2);
		}

		// A non-null photoLeft means a spread was selected before the state was saved. A backward
		// move restores the right photo (spread 3 gives 6), otherwise the left one (3*2-1=5). A
		// grid pick overrides both.
		if(savedInstanceState != null){
			imaginePosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
			urlFoto = savedInstanceState.getString(KEY_URL);
			photoLeft = savedInstanceState.getString(KEY_URL_IZQ);
			if(photoLeft != null){
				selectedPosition = savedInstanceState.getInt(KEY_POSITION_LR);
				if(savedInstanceState.getBoolean(KEY_FLAG)){
					imaginePosition = savedInstanceState.getInt(KEY_POSITION_LR) * 2;
				}else{
					imaginePosition = savedInstanceState.getInt(KEY_POSITION_LR) * 2 -1;
				}
				if(pickedPhoto)
					imaginePosition = posLR;
			}else if(viewType == 4){
				if(pickedPhoto)
					imaginePosition = posLR;
			}
		}
		loadGrid = (ImageView) view.findViewById(R.id.MainMenu_img_impresaThumbnail);
		share = (ImageView) view.findViewById(R.id.MainMenu_img_impresaShare);
		detail_text = (ImageView) view.findViewById(R.id.MainMenu_img_impresaText);
		detail_text.setEnabled(false);
		detail_text.setAlpha(0.5f);

		mImagePager = view.findViewById(R.id.galleryBig);
		// Keeps one page on each side of the current page alive.
		mImagePager.setOffscreenPageLimit(1);

		// urlFoto must be set before the adapter is built, because the adapter's constructor
		// searches the spreads for it.
		if(urlFoto == null)
			urlFoto = photos[y].getImageUrl();

		// A dialog restored by the child fragment manager loses its listener, so it is linked
		// again here.
		impresaShareDialog = (ImpresaShareDialog) getChildFragmentManager()
				.findFragmentByTag(ImpresaShareDialog.class.getSimpleName());
		if(impresaShareDialog != null)
			impresaShareDialog.setImpresaShareDialogListener(onImpresaShareDialogListener);

		mImagePager.setAdapter(new ZoomImagePagerAdapter(getChildFragmentManager(), photos, Screen.getHeight(ctx), viewType));
		// The page number in the hit is one-based (imaginePosition+1).
		if (seccionImpresa != null) {
			Utils.sendInfostats(getContext(), "68", "CMSEI_159_1", null, false, "grcd1=eipagina:" + (imaginePosition+1) +"&grcd2=eiseccion:" + seccionImpresa.getNombre()
					+"&grcd3=eidate:"+Utilities.dateFormatter("yyyyMMdd","yyyy-MM-dd hh:mm:ss",seccionImpresa.getFechaPub())
					+ "&grcd4=eipdf:" + seccionImpresa.getThumbnailUrl());
			GRCxense.sendCXenseHit(Utils.getDataManager(getActivity()).getConfig("CX_USER"), "api&user&oXO56Bj4qpGg+NP6k1NoJA==", Utils.getDataManager(getActivity()).getConfig("CX_SITEGROUP_ID"), seccionImpresa.getUrlCanonica(), Utils.getReffpUser(getActivity()), getString(R.string.idgrupo));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Click and page listeners are added here and removed in onPause, so they act only while
		// the fragment is resumed.
		loadGrid.setOnClickListener(onClickListener);
		share.setOnClickListener(onClickListener);

		if(flagY){
			y = desiredPosition;
			flagY = false;
		}

		if(mImagePager != null){
			mImagePager.addOnPageChangeListener(opcListener);

			// When returning from share or grid, the page only changes if a grid photo was picked;
			// otherwise it starts at imaginePosition (single) or at x or y (spreads).
			if(mActivity instanceof ImpresaPaginaActivity){
				if(viewType == 4){
					if(flagShare || flagGrid){
						if(pickedPhoto)
							mImagePager.setCurrentItem(imaginePosition);
					}else
						mImagePager.setCurrentItem(imaginePosition);
				}else{
					if(flagShare || flagGrid){
						if(pickedPhoto)
							mImagePager.setCurrentItem(x);
					}else
						mImagePager.setCurrentItem(pickedPhoto ? x: y);
				}
			}
		}
		// The flags cover one return only, so later resumes start from a clear state.
		pickedPhoto = false;
		flagShare = false;
		flagGrid = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		loadGrid.setOnClickListener(null);
		share.setOnClickListener(null);
		if(mImagePager != null)
			mImagePager.removeOnPageChangeListener(opcListener);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity; mActivity is used for sharing and for the
		// ImpresaPaginaActivity check in onResume.
		mActivity = (Activity) context;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreateView to rebuild the pager position after recreation.
		outState.putInt(KEY_CURRENT_POSITION, imaginePosition);
		outState.putString(KEY_URL, urlFoto);
		outState.putString(KEY_URL_IZQ, photoLeft);
		outState.putInt(KEY_POSITION_LR, selectedPosition);
		outState.putBoolean(KEY_FLAG, flag);
		outState.putInt(KEY_DESIRED_POSITION, desiredPosition);
	}

	public static void setPosition (int position){

	}


	/**
	 * Builds one pager page per photo in mode 4, or one per spread otherwise. It also sets the
	 * outer flagY and desiredPosition for onResume.
	 */
	private class ZoomImagePagerAdapter extends FragmentStatePagerAdapter{

		private List<OnOverScrollChangedListener> listeners;
		private List<String> fotosUrls = new ArrayList<>();
		/**
		 * fotosL holds the odd photo indices and fotosR the even ones.
		 */
		private List<String> fotosL = new ArrayList<>();
		private List<String> fotosR = new ArrayList<>();

		private int viewType;
		private int total;

		/**
		 * Constructor of the class that sets list of photoUrls as a field.
		 *
		 */
		ZoomImagePagerAdapter(FragmentManager fm, Foto[] articuloFotos, int height, int viewType) {
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			if(viewType == 4) {
				for (Foto foto : articuloFotos) {
					fotosUrls.add(foto.getImageUrl());
				}
				total = fotosUrls.size();
			}else{
				// With 5 photos, fotosL gets photos 1 and 3 and fotosR gets 0, 2 and 4, so there
				// are 3 spreads. With 4 photos, fotosR gets only 0 and 2, and the last spread has
				// just photo 3.
				int r = 0;
				int l = 1;
				while (true){
					if(r > articuloFotos.length)
						break;
					if(l < articuloFotos.length)
						fotosL.add(articuloFotos[l].getImageUrl());
					if(r < articuloFotos.length)
						fotosR.add(articuloFotos[r].getImageUrl());
					r+=2;
					l+=2;
				}
				total = fotosL.size() + 1;

				// fotosL entry i is photo 2i+1, shown on spread i+1; fotosR entry i is photo 2i,
				// shown on spread i.
				for(int i = 0; i < fotosL.size(); i++){
					if(fotosL.get(i).equals(urlFoto)){
						flagY = true;
						desiredPosition = i+1;
					}

				}
				for(int i = 0; i < fotosR.size(); i ++){
					if(fotosR.get(i).equals(urlFoto)){
						flagY = true;
						desiredPosition = i;
					}
				}
			}
			this.viewType = viewType;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			if(viewType == 4)
				return  GalleryPageFragment.getInstance(fotosUrls.get(position), position,0, viewType, null);
			else
				return GalleryPageFragment.getInstance( position < fotosR.size() ?
						fotosR.get(position): null, position > 0 ?
						fotosL.get(position -1): null, position, 0, viewType, null);

		}

		@Override
		public int getCount() {
			return total;
		}

		@Override
		public Parcelable saveState() {
			// No fragment state is saved across recreation, and POSITION_NONE makes any data
			// change rebuild every page.
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	private ViewPager.OnPageChangeListener opcListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// In spread mode position is a spread index, so the photo index is its left photo
			// (or photo 0 on the first spread).
			int fotoIndex = viewType == 4 ? position : (position > 0 ? position * 2 - 1 : 0);
			// urlFoto lets a rebuilt adapter find this page again; the spread branch also records
			// the direction of travel for the saved state.
			urlFoto = articuloGaleria.getFotos()[fotoIndex].getImageUrl();
			if(viewType == 4){
				imaginePosition = position;
			}else{
				photoLeft = articuloGaleria.getFotos()[fotoIndex].getImageUrl();
				selectedPosition = position;
				y = position;
				if(lastposition > position)
					flag = true;
				else
					flag = false;
				lastposition = position;
			}

			if(seccionImpresa != null){
				// The hit labels the page with the photo's caption (getPie) and not its number.
				Utils.sendInfostats(ctx, "68", "CMSEI_159_1", null, false, "grcd1=eipagina:" + articuloGaleria.getFotos()[fotoIndex].getPie()
						+"&grcd2=eiseccion:" + seccionImpresa.getNombre()
						+"&grcd3=eidate:"+ Utilities.dateFormatter(
						"yyyyMMdd",
						"yyyy-MM-dd hh:mm:ss",
						seccionImpresa.getFechaPub())
						+"&grcd4=eipdf:" + seccionImpresa.getThumbnailUrl() );
				GRCxense.sendCXenseHit(Utils.getDataManager(getActivity()).getConfig("CX_USER"), "api&user&oXO56Bj4qpGg+NP6k1NoJA==",
						Utils.getDataManager(getActivity()).getConfig("CX_SITEGROUP_ID"), seccionImpresa.getUrlCanonica(),
						Utils.getReffpUser(getActivity()), getString(R.string.idgrupo));
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};
}
