/*
 * Shows a dialog that either lets the user pick a Google account for a chosen subscription or
 * lists subscription products and starts a Play Billing purchase for the one tapped.
 * showSubscription and showUser put a comma-separated product id string and a signed-in account
 * into the fragment arguments. onCreateDialog reads them, creates a PlayBillingService and picks
 * account mode when the id string is empty, subscription mode otherwise. In subscription mode a
 * background thread waits for billing to connect and requests the details, which come back through
 * mSubsListener as strings parsed into product rows. Tapping a row either hands the purchase to
 * SwGHelper at once or, when an account is present, narrows the list to that product and waits for
 * an account tap; texts can be overridden by the pipe-separated Cierre.getInfoSwG() string.
 */
package com.tallevel.grdroid.cierre;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.R;
import com.tallevel.grdroid.grid.GRID;
import com.tallevel.grdroid.imagenes.CropCircleTransformation;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.playbilling.PlayBillingService;
import com.tallevel.grdroid.utilerias.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in fields so the click listeners and the billing callback, which run after
 * onCreateDialog returns, can rebuild the same rootView.
 */
public class SwGDialogFragment extends DialogFragment
{
    public static final String TAG = "SwGDialogFragment";
    private static final String TAG_USER_ACCOUNT = "UserAccount";
    private static final String TAG_OTHER_ACCOUNT = "OtherAccount";
    /**
     * Bundle keys read from savedInstanceState in onCreateDialog to restore the fetched details
     * and the chosen product.
     */
    private static final String KEY_LST_DETAILS = "lstDetails";
    private static final String KEY_PRODUCT_IDS = "productIds";
    private static final String KEY_GSI_ACCOUNT = "gsiAccount";
    private static final String KEY_SELECTED_PRODUCT_ID = "selectedProductId";
    /**
     * Unit letters of period strings such as P1M or P3D; formatPeriod and buildSubDetail look for
     * them with indexOf and contains.
     */
    private static final String Y = "Y";
    private static final String M = "M";
    private static final String W = "W";
    private static final String D = "D";
    /**
     * Only this exact count makes a unit word singular.
     */
    private static final String ONE = "1";

    /**
     * Created in onCreateDialog and disconnected in onDestroy, so it lives as long as the fragment
     * instance.
     */
    private PlayBillingService mBillingService;
    /**
     * Comma-separated product ids; null or empty selects account mode.
     */
    private String mStrProductIds;
    /**
     * When null, a product tap starts the purchase directly instead of asking for an account.
     */
    private GoogleSignInAccount mGsiAccount;
    /**
     * Dialog content kept so asynchronous callbacks and click listeners can update it.
     */
    private View rootView;

    /**
     * One string per product, each parsed as a JSON object by buildSubDetail; null until the
     * billing callback or a saved state provides it.
     */
    private ArrayList<String> mLstSubsDetails;
    /**
     * Searched by substring against mSelectedproductId to find the SkuDetails handed to the
     * purchase.
     */
    private List<SkuDetails> skuDetailsListDialog;
    /**
     * Null while the full list is shown; set by a product tap, after which buildSubsDetails shows
     * only that product.
     */
    private String mSelectedproductId;

    /**
     * Opens account mode: with no product ids onCreateDialog calls buildUserDialog, which reads
     * the account's name and email.
     */
    public static void showUser(Activity activity, GoogleSignInAccount gsiAccount)
    {
        showDialog(activity, null, gsiAccount);
    }

    public static void showSubscription(Activity activity, String productIds,
                                 GoogleSignInAccount gsiAccount)
    {
        // Null or empty ids would make onCreateDialog pick account mode, so subscription mode
        // refuses them here.
        if (!Utilities.isNullorEmpty(productIds))
        {
            showDialog(activity, productIds, gsiAccount);
        } else {
            Log.e(TAG, "Cannot show dialog, product ids null or empty");
        }
    }

    /**
     * Packs ids and account into the fragment arguments, which onCreateDialog reads back.
     */
    private static void showDialog(Activity activity, String productIds, GoogleSignInAccount gsiAccount){
        try{
            SwGDialogFragment dialog = new SwGDialogFragment();
            Bundle args = new Bundle();
            args.putString(KEY_PRODUCT_IDS, productIds);
            args.putParcelable(KEY_GSI_ACCOUNT, gsiAccount);
            dialog.setArguments(args);

            // DialogFragment.show needs a support FragmentManager; any other activity only gets a
            // log entry and no dialog.
            if (activity instanceof AppCompatActivity){
                dialog.show(((AppCompatActivity) activity)
                                .getSupportFragmentManager(),
                        TAG);
            } else {
                Log.e(TAG, "Activity must inherit AppCompatActivity");
            }
        } catch(IllegalStateException ex){
            // show commits a fragment transaction, which throws IllegalStateException once the
            // activity state is saved; the dialog is then skipped.
            Log.e(TAG, "showDialog(): " +  ex.getMessage());
        }
    }

    /**
     * Turns a period string into Spanish text by replacing its letters: for P1W, W sits at index 2
     * and the character before it is 1, so P becomes title plus a space and W becomes " semana  ",
     * giving "Periodo prueba:  1 semana  ". An empty period finds no letters and comes back empty.
     */
    private static String formatPeriod(String period, String title){
        int periodY = period.indexOf(Y);
        int periodM = period.indexOf(M);
        int periodW = period.indexOf(W);
        int periodD = period.indexOf(D);

        //Se toma el caracter anterior a cada unidad para saber si el valor es 1
        String isYOne = periodY>0? period.substring(periodY-1,periodY): "";
        // A missing unit gives indexOf -1 and an empty string, which reads as plural but is never
        // used because that letter is not in the period.
        String isMOne = periodM>0? period.substring(periodM-1,periodM): "";
        String isWOne = periodW>0? period.substring(periodW-1,periodW): "";
        String isDOne = periodD>0? period.substring(periodD-1,periodD): "";

        //Se checan si es 1 o el valor es otro
        isYOne = ONE.equals(isYOne) ? " a\u00f1o  " : " a\u00f1os  ";
        isMOne = ONE.equals(isMOne) ? " mes  " : " meses  ";
        isWOne = ONE.equals(isWOne) ? " semana  " : " semanas  ";
        isDOne = ONE.equals(isDOne) ? " d\u00eda  " : " d\u00edas  ";

        // P is replaced first and the inserted words are lowercase, so the later uppercase Y, M,
        // W, D replacements touch only unit letters; title must hold no uppercase Y, M, W or D.
        period = period.replace("P", title + " ");
        period = period.replace(Y, isYOne);
        period = period.replace(M, isMOne);
        period = period.replace(W, isWOne);
        period = period.replace(D, isDOne);

        return period;
    }

    /**
     * Returns field num of the pipe-separated info string, or empty when that string is empty or
     * lacks the field: for "A|B|C", num 1 gives "B" and num 5 throws an index error that is
     * caught, logged and yields "". This file uses field 0 for the title, 1 for the description, 2
     * onward for product rows and 5 to 8 for extra texts.
     */
    private String getExtraInfo(int num){
        if (Utilities.isNullorEmpty(Cierre.getInfoSwG())){
            return "";
        }

        String info = "";

        try{
            // split takes a regex, so the pipe is escaped; trailing empty fields are dropped and
            // then count as missing.
            String[] arrayInfo = Cierre.getInfoSwG().split("\\|");
            info = arrayInfo[num];
        } catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }

        Log.i(TAG, "Cierre.getInfoSwG() info: " + info);

        return info;
    }

    /**
     * Inflates one product row from a JSON detail string and appends it to viewParent. fillEvent
     * makes the row clickable with its productId as tag, which mOclSubs reads; numInfo picks the
     * row's extra-info field.
     */
    private void buildSubDetail(LayoutInflater inflater, ViewGroup viewParent,
                                String strJsonDetail, boolean fillEvent, int numInfo){
        try {
            JSONObject jsonObj = new JSONObject(strJsonDetail);

            Log.i(TAG, "buildSubDetail() " + jsonObj);

            // Added before its fields are filled; only the JSONObject constructor can throw, since
            // optString returns defaults, so a parse failure adds no row.
            View item = inflater.inflate(R.layout.item_product, viewParent, false);
            viewParent.addView(item);

            if (fillEvent){
                item.setTag(jsonObj.optString("productId"));
                item.setOnClickListener(mOclSubs);
            }

            TextView txtDescription = item.findViewById(R.id.product_description);
            txtDescription.setText(jsonObj.optString("description"));

            String freeTrialPeriod = jsonObj.optString("freeTrialPeriod");
            TextView txtTrialPeriod = item.findViewById(R.id.product_trial_period);
            // Rows without a trial hide the text; formatPeriod still runs and returns an empty
            // string for them.
            int visibility = !Utilities.isNullorEmpty(freeTrialPeriod) ? View.VISIBLE : View.GONE;
            txtTrialPeriod.setVisibility(visibility);

            freeTrialPeriod = formatPeriod(freeTrialPeriod, "Periodo prueba: ");
            txtTrialPeriod.setText(freeTrialPeriod);

            String price = jsonObj.optString("price");
            //se revisa si tiene info price para calcular precio tachado
            String introPrice = jsonObj.optString("introductoryPrice");
            // With an introductory price the regular price is shown struck through and the
            // introductory one, marked with an asterisk, as the current price; without one only
            // the regular price shows.
            boolean hasIntroPrice = !Utilities.isNullorEmpty(introPrice);

            visibility = hasIntroPrice ? View.VISIBLE : View.GONE;

            TextView txtStrikPrice = item.findViewById(R.id.product_price);
            txtStrikPrice.setVisibility(visibility);

            //precio tachado
            SpannableString spanString = new SpannableString(jsonObj.optString("price"));
            spanString.setSpan (new StrikethroughSpan (), 0, spanString.length(), 0);
            txtStrikPrice.setText(spanString);

            //precio real
            TextView txtRealPrice = item.findViewById(R.id.product_introd_price);
            // For example price "$50" and introductory "$30" show "$50" struck and "$30*".
            price = hasIntroPrice ? introPrice + "*": price;
            txtRealPrice.setText(price);

            //periodo y ciclos introductoryPrice
            String introPricePerion = jsonObj.optString("introductoryPricePeriod");
            // Only the exact cycle count 1 selects the singular unit word.
            String introPriceCycles = jsonObj.optString("introductoryPriceCycles", "");
            boolean oneCycle = ONE.equals(introPriceCycles);

            // Units are tested in Y, M, W, D order and only the first found is used; the number
            // shown is the cycle count, so cycles 3 with period P1M reads "*Por 3 meses".
            String period = "";
            if (introPricePerion.contains(Y)){
                period = oneCycle ? " a\u00f1o" : " a\u00f1os";
            } else if (introPricePerion.contains(M)){
                period = oneCycle ? " mes" : " meses";
            } else if (introPricePerion.contains(W)){
                period = oneCycle ? " semana" : " semanas";
            } else if (introPricePerion.contains(D)){
                period = oneCycle ? " d\u00eda" : " d\u00edas";
            }

            TextView txtPerionPrice = item.findViewById(R.id.product_introd_price_period);
            // Shown under the same condition as the struck price, so the asterisk appears with its
            // note.
            visibility = hasIntroPrice ? View.VISIBLE : View.GONE;
            txtPerionPrice.setVisibility(visibility);

            String periodPrice = "*Por " +  introPriceCycles + period;
            txtPerionPrice.setText(periodPrice);

            //EXtrainfo
            String extraInfo = getExtraInfo(numInfo);
            // An empty field hides the text, a single dash keeps the layout's own text, anything
            // else replaces it.
            if (Utilities.isNullorEmpty(extraInfo)){
                TextView txtExtraInfo = item.findViewById(R.id.product_extra);
                txtExtraInfo.setVisibility(View.GONE);
            } else if (!extraInfo.equals("-")){
                TextView txtExtraInfo = item.findViewById(R.id.product_extra);
                txtExtraInfo.setText(getExtraInfo(numInfo));
            }

        } catch(JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows the signed-in account and two choices tagged TAG_USER_ACCOUNT and TAG_OTHER_ACCOUNT so
     * mOclAccount can tell them apart; mGsiAccount must be non-null here.
     */
    private void buildUserDialog(View rootView){
        LinearLayout containerAccount = rootView.findViewById(R.id.container_user_account);
        containerAccount.setVisibility(View.VISIBLE);
        containerAccount.setTag(TAG_USER_ACCOUNT);
        containerAccount.setOnClickListener(mOclAccount);

        containerAccount = rootView.findViewById(R.id.container_other_account);
        containerAccount.setVisibility(View.VISIBLE);
        containerAccount.setTag(TAG_OTHER_ACCOUNT);
        containerAccount.setOnClickListener(mOclAccount);

        TextView txtSelection = rootView.findViewById(R.id.txt_user_selection);
        txtSelection.setVisibility(View.VISIBLE);

        TextView subTitle = rootView.findViewById(R.id.txt_user_name);
        subTitle.setText(mGsiAccount.getDisplayName());

        subTitle = rootView.findViewById(R.id.txt_user_email);
        subTitle.setText(mGsiAccount.getEmail());

        // A null photo address leaves the placeholder image.
        if (mGsiAccount.getPhotoUrl() != null
                && !Utilities.isNullorEmpty(mGsiAccount.getPhotoUrl().toString())) {
            ImageView imgUser = rootView.findViewById(R.id.img_user);
            // Picasso loads the photo asynchronously, crops it to a circle and shows the vector
            // placeholder until it arrives.
            Picasso.get().load(mGsiAccount.getPhotoUrl())
                    .transform(new CropCircleTransformation())
                    .placeholder(VectorDrawableCompat.create(getResources(),
                            R.drawable.ic_account_circle, null))
                    .fit().into(imgUser);
        }
    }

    private void buildSubsDetails(View rootView){
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        LinearLayout buttonContainer = rootView.findViewById(R.id.container_suscriptions_dialog);

        // Product extra-info fields start at index 2 and advance for every detail string, matched
        // or not, so a product keeps the same field in both modes.
        int i = 2;
        // Confirmation mode: the description is hidden and the container cleared, then only rows
        // whose string contains the selected id are rebuilt, without click handlers.
        if (mSelectedproductId != null){
            View view = rootView.findViewById(R.id.description_subscription_dialog);
            view.setVisibility(View.GONE);
            buttonContainer.removeAllViews();

            for (String detail: mLstSubsDetails){
                Log.i(TAG, "buildSubsDetails() " + detail);
                if(detail.contains(mSelectedproductId)){
                    buildSubDetail(inflater, buttonContainer, detail, false, i);
                }
                i++;
            }

            // With an account the purchase waits for a tap on one of the account choices.
            if (mGsiAccount != null){
                buildUserDialog(rootView);
            }
        } else {
            // List mode: every product row is clickable.
            for (String detail: mLstSubsDetails){
                Log.i(TAG, "buildSubsDetails()2 " + detail);
                buildSubDetail(inflater, buttonContainer, detail, true, i);
                i++;
            }
        }

        // Fields 0 and 1 override title and description only when present; fields 5 to 8 follow
        // the empty, dash or text rule used for product rows.
        String extrainfo = getExtraInfo(0);
        if (!Utilities.isNullorEmpty(extrainfo)){
            TextView textView = rootView.findViewById(R.id.main_title_dialog);
            textView.setText(extrainfo);
        }

        extrainfo = getExtraInfo(1);
        if (!Utilities.isNullorEmpty(extrainfo)){
            TextView textView = rootView.findViewById(R.id.description_subscription_dialog);
            textView.setText(extrainfo);
        }

        extrainfo = getExtraInfo(5);
        if (Utilities.isNullorEmpty(extrainfo)){
            View view = rootView.findViewById(R.id.txt_extra_info0);
            view.setVisibility(View.GONE);
        } else if (!extrainfo.equals("-")){
            TextView textView = rootView.findViewById(R.id.txt_extra_info0);
            textView.setText(extrainfo);
        }

        extrainfo = getExtraInfo(6);
        if (Utilities.isNullorEmpty(extrainfo)){
            View view = rootView.findViewById(R.id.txt_extra_info1);
            view.setVisibility(View.GONE);
        } else if (!extrainfo.equals("-")){
            TextView textView = rootView.findViewById(R.id.txt_extra_info1);
            textView.setText(extrainfo);
        }

        extrainfo = getExtraInfo(7);
        if (Utilities.isNullorEmpty(extrainfo)){
            View view = rootView.findViewById(R.id.txt_extra_info2);
            view.setVisibility(View.GONE);
        } else if (!extrainfo.equals("-")){
            TextView textView = rootView.findViewById(R.id.txt_extra_info2);
            textView.setText(extrainfo);
        }

        extrainfo = getExtraInfo(8);
        if (Utilities.isNullorEmpty(extrainfo)){
            View view = rootView.findViewById(R.id.txt_extra_info3);
            view.setVisibility(View.GONE);
        } else if (!extrainfo.equals("-")){
            TextView textView = rootView.findViewById(R.id.txt_extra_info3);
            textView.setText(extrainfo);
        }

        extrainfo = getExtraInfo(7);
        if (Utilities.isNullorEmpty(extrainfo)){
            View view = rootView.findViewById(R.id.txt_extra_info4);
            view.setVisibility(View.GONE);
        } else if (!extrainfo.equals("-")){
            TextView textView = rootView.findViewById(R.id.txt_extra_info4);
            textView.setText(getExtraInfo(7));
        }
    }

    /**
     * With no details yet, shows the progress bar and starts a thread that reports through
     * mSubsListener; details restored from saved state are drawn at once.
     */
    private void buildSubsDialog(View rootView){
        if (Utilities.isNullorEmptyList(mLstSubsDetails)){
            View view = rootView.findViewById(R.id.pbr_suscriptions_dialog);
            view.setVisibility(View.VISIBLE);

            GetSubsDetailTask task =
                    new GetSubsDetailTask(mStrProductIds, mBillingService, mSubsListener);
            task.start();
        } else {
            buildSubsDetails(rootView);
        }
    }

    /**
     * Passed to PlayBillingService.getSkuDetails to receive the detail strings and the matching
     * SkuDetails.
     */
    public interface SubsListener{
        void onSubsReady(ArrayList<String> lstSubsDetails, List<SkuDetails> skuDetails);
    }

    private SubsListener mSubsListener = new SubsListener() {
        @Override
        public void onSubsReady(ArrayList<String> lstSubsDetails,
                                List<SkuDetails> skuDetails) {
            // Both lists are kept: the strings draw the rows and the SkuDetails are needed at
            // purchase time.
            mLstSubsDetails = lstSubsDetails;
            skuDetailsListDialog = skuDetails;

            // A null list leaves the progress bar showing and no rows drawn.
            if (mLstSubsDetails != null){
                buildSubsDetails(rootView);
                View view = rootView.findViewById(R.id.pbr_suscriptions_dialog);
                view.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener mOclSubs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // buildSubDetail tags each clickable row with its productId, so the tag names the
            // chosen product.
            mSelectedproductId = (String)view.getTag();

            // With an account the list is redrawn in confirmation mode; without one the purchase
            // starts now.
            if (mGsiAccount != null) {
                //User account
                buildSubsDetails(rootView);
            } else {
                //google account
                SkuDetails skuDetail = null;

                // Any SkuDetails whose sku contains the id matches and the last match wins; if
                // none matches, skuDetail is passed on as null.
                for (SkuDetails det: skuDetailsListDialog){
                    if (det.getSku().contains(mSelectedproductId))
                        skuDetail = det;
                }
                SwGHelper.purchasePlayBilling(getActivity(), skuDetail);
                dismiss();
            }
        }
    };

    /**
     * Acts only after a product tap has set mSelectedproductId; in plain account mode no product
     * is chosen and the tap is just logged.
     */
    private View.OnClickListener mOclAccount = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSelectedproductId != null) {

                // The other-account choice signs out through SwGHelper before the purchase is
                // started.
                if (TAG_OTHER_ACCOUNT.equals(view.getTag())){
                    SwGHelper.signOut(getActivity());
                    Log.w(TAG, "other account signOut");
                }

                SkuDetails skuDetail = null;
                for (SkuDetails det : skuDetailsListDialog) {
                    if (det.getSku().contains(mSelectedproductId))
                        skuDetail = det;
                }
                SwGHelper.purchasePlayBilling(getActivity(), skuDetail);
                dismiss();
            } else {
                Log.e(TAG, "accountClick, productId null");
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity parent = getActivity();

        // Each dialog creation builds a new billing service from stored preferences; onDestroy
        // disconnects it.
        mBillingService = new PlayBillingService(parent,
                Cierre.getPathRegistroCompra(),
                GRPreferences.getIdGrupo(parent),
                GRPreferences.getAppVersion(parent),
                GRPreferences.getPlazaId(parent),
                GRID.getStoredGRID(parent),
                parent.getPackageName());

        // Arguments give the mode and account; saved state, when present, restores the fetched
        // details and chosen product so buildSubsDialog can skip the fetch.
        Bundle args = getArguments();

        if (args != null){
            mStrProductIds = args.getString(KEY_PRODUCT_IDS);
            mGsiAccount = args.getParcelable(KEY_GSI_ACCOUNT);
        }

        if (savedInstanceState != null){
            mLstSubsDetails = savedInstanceState.getStringArrayList(KEY_LST_DETAILS);
            mSelectedproductId = savedInstanceState.getString(KEY_SELECTED_PRODUCT_ID);
        }

        LayoutInflater inflater = LayoutInflater.from(parent);
        // Inflated with no parent because the AlertDialog takes it through setView.
        rootView = inflater.inflate(R.layout.dialog_fragment_swg, null, false);

        // Empty ids select account mode, otherwise subscription mode.
        if (Utilities.isNullorEmpty(mStrProductIds))
        {
            buildUserDialog(rootView);
        } else {
            buildSubsDialog(rootView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.Theme_AppCompat_Light_Dialog);
        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection created in onCreateDialog.
        mBillingService.disconnect();
        super.onDestroy();
    }

    /**
     * Waits for the billing connection, then asks for the details; results go only through the
     * listener.
     */
    private static class GetSubsDetailTask extends Thread{
        private static final String DETAILS_LIST = "DETAILS_LIST";
        private static final int SLEEP_MS = 100;
        private static final int TIMEOUT_MS = 5000;
        private static final String SPLIT_CHAR = ",";

        private String strProductIds;

        private SubsListener subsListener;
        private PlayBillingService billingService;
        private ArrayList<String> lstOrderedSkus = new ArrayList<>();


        private GetSubsDetailTask(String productIds, PlayBillingService billingService,
                                  SubsListener listener) {
            strProductIds = productIds;
            this.billingService = billingService;
            subsListener = listener;

            Log.i(TAG, "strProductIds: " + productIds);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Polls every SLEEP_MS, so at most 50 waits of 100 ms before giving up at TIMEOUT_MS;
            // an interrupted sleep is logged and does not advance the timer.
            int timer = 0;

            //Espera a que el servicio de facturacion se conecte, hasta TIMEOUT_MS
            while (!billingService.isConnected() && timer < TIMEOUT_MS) {
                try {
                    Thread.sleep(SLEEP_MS);
                    timer += SLEEP_MS;
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            // If billing never connects or the ids are empty, the listener is not called and the
            // dialog keeps its progress bar.
            if (billingService.isConnected()) {
                if (!Utilities.isNullorEmpty(strProductIds)){
                    ArrayList<String> lstSubsSkus = new ArrayList<>();
                    // For example "a,b" becomes the list [a, b]; spaces around commas stay part of
                    // the ids.
                    Collections.addAll(lstSubsSkus, strProductIds.split(SPLIT_CHAR));

                    billingService.getSkuDetails(lstSubsSkus, subsListener);
                } else{
                    lstOrderedSkus = null;
                }
            } else {
                lstOrderedSkus = null;
            }
        }
    }

}
