/*
 * Shows the purchase screen, loads the items on offer from the server and sends finished in-app
 * purchases back to it. Each resume creates PrepareBilling once and calls makeRequest. That asks
 * SubscribeProcess.paymentList for items, tariffs and a footer, chosen by the user's subscription
 * flag, and builds the list adapter. A row tap sets PrepareBilling.SKU and starts a billing flow.
 * Its result comes back through onActivityResult, and paymentPurchase sends the signed data to the
 * server and then closes the screen. The activity is also the image pager's listener, so it moves
 * the nine page dots.
 */
package com.galveto.sisfu.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.galveto.sisfu.R;
import com.galveto.sisfu.billing.PrepareBilling;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.PurchaseListAdapter;
import com.galveto.sisfu.newui.models.ItemPack;
import com.galveto.sisfu.newui.models.Price;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.PackageImageSlider;
import com.galveto.sisfu.newui.services.SubscribeProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the pager in init, so onPageSelected keeps the dot images in step with the slider
 * page.
 */
public class NPurchaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    TextView txtSubTitle;
    TextView txtTariff;
    TextView txtBottomDescription;
    NUserData nUser;
    /**
     * Read from the user's finance data in onCreate and again at the start and end of each
     * makeRequest. It picks the header text, the JSON keys read from the response and which
     * billing call a row tap makes.
     */
    boolean isSubscription;
    private Toolbar toolbar;
    /**
     * Cleared and refilled from "tariffList" on each response, then handed to NPriceListActivity
     * under "data" when the tariff text is tapped.
     */
    List< Price > priceList = new ArrayList<>();

    PurchaseListAdapter purchaseListAdapter;
    PrepareBilling prepareBilling;
    /**
     * Makes onResume build PrepareBilling only once per instance; onDestroy resets it.
     */
    boolean startedBillingService = false;
    List< ItemPack > itemPack = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutItemArea;
    private ListView listViewItem;
    /**
     * Width-to-height ratio of the item images; the loop overwrites it per item, so the last
     * item's value is used, and an empty list keeps the previous value (0.0 at first).
     */
    private double itemRatio;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_nsubscribe);


        txtBottomDescription = (TextView) findViewById (R.id.txtBottomDescription);
        // Stays hidden until a response supplies the footer text.
        txtBottomDescription.setVisibility (View.INVISIBLE);
        toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        txtTariff = (TextView) findViewById (R.id.txtTariff);
        txtSubTitle = (TextView) findViewById (R.id.txtSubTitle);


        setCurrentBackButton( findViewById (R.id.btnBack) );
        nUser = NUserData.getInstance();
        isSubscription = nUser.getFinance().isSubscription();

        // A user who already subscribes gets no subtitle or point layout and an empty footer.
        if (isSubscription) {
            txtBottomDescription.setText ("");
            txtSubTitle.setVisibility (View.GONE);
            findViewById (R.id.layoutSubsicribePoint).setVisibility (View.GONE);
        }

        init();
    }

    private void init(){

        TextView txtHeader = (TextView)findViewById (R.id.txtHeader);
        if(isSubscription)
            txtHeader.setText (getString (R.string.purchase_title_get_coint));
        else
            txtHeader.setText (getString (R.string.purchase_title_subscription));


        // Bound before the pager listener is added below, so onPageSelected never finds these
        // null.
        imgPoint1 = (ImageView)findViewById (R.id.imgPoint1);
        imgPoint2 = (ImageView)findViewById (R.id.imgPoint2);
        imgPoint3 = (ImageView)findViewById (R.id.imgPoint3);
        imgPoint4 = (ImageView)findViewById (R.id.imgPoint4);
        imgPoint5 = (ImageView)findViewById (R.id.imgPoint5);
        imgPoint6 = (ImageView)findViewById (R.id.imgPoint6);
        imgPoint7 = (ImageView)findViewById (R.id.imgPoint7);
        imgPoint8 = (ImageView)findViewById (R.id.imgPoint8);
        imgPoint9 = (ImageView)findViewById (R.id.imgPoint9);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById (R.id.swipeRefreshLayout);
        layoutItemArea = (LinearLayout) findViewById (R.id.layoutItemArea);
        listViewItem = (ListView)findViewById (R.id.listViewItem);

        ViewPager mPager = (ViewPager) findViewById (R.id.pager);
        mPager.addOnPageChangeListener (this);


        // The slider object is not kept; it works only through the pager it is given.
        updateViews();


        // Pull-to-refresh reruns the same request; the spinner is stopped in makeRequest's finally
        // block.
        swipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeRequest();
            }
        });

        txtTariff.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) priceList);
                startActivity( NPriceListActivity.class,bundle);
            }
        } );
    }


    private void updateViews( ) {
        new PackageImageSlider( (ViewPager) findViewById( R.id.pager ) );
    }

    private void makeRequest() {
        // Read again so the keys and the billing call follow the user's current state, e.g. after
        // a purchase.
        isSubscription = nUser.getFinance().isSubscription();

        SubscribeProcess.paymentList(isSubscription, new CallBackWithArgument<JSONObject>() {
            @Override public void Invoke(JSONObject arg) {
                // Done before any parsing, so user info is updated even if later keys are missing.
                nUser.loadUserInfo(arg);

                // Cleared first so a refresh replaces the rows instead of appending duplicates.
                itemPack.clear();
                try {
                    // Subscribed users read "packList" and "packInfo"; others read "subsList" and
                    // "subsInfo".
                    final String tag = isSubscription ? "packList" : "subsList";
                    String tagInfo = isSubscription ? "packInfo" : "subsInfo";

                    JSONArray arr = arg.getJSONArray(tag);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        // A missing key throws JSONException, which skips the rest: no new
                        // adapter, tariffs or footer. The finally block still stops the spinner.
                        itemPack.add(new ItemPack (obj.getString("item_id"), obj.getString("image")));
                        itemRatio = obj.getDouble("itemRatio");
                    }

                    // The callback receives the tapped row's SKU string.
                    purchaseListAdapter = new PurchaseListAdapter(NPurchaseActivity.this, R.layout.row_purchase_item, itemPack, layoutItemArea.getMeasuredHeight(), new CallBackWithArgument<String>() {
                        @Override
                        public void Invoke(String arg) {
                            // Subscribed users get purchase(); the rest get buySubscription(). In
                            // both cases the tap is ignored while the billing helper has an
                            // operation running.
                            if (isSubscription) {
                                if (!prepareBilling.mHelper.mAsyncInProgress) {
                                    // SKU is a static field read by PrepareBilling, so it must be
                                    // set before the purchase call.
                                    PrepareBilling.SKU = arg;
                                    prepareBilling.purchase();
                                }
                            } else {
                                if (!prepareBilling.mHelper.mAsyncInProgress) {
                                    PrepareBilling.SKU = arg;
                                    prepareBilling.buySubscription();
                                }
                            }
                        }
                    });

                    priceList.clear();
                    JSONArray tariffList = arg.getJSONArray("tariffList");
                    for( int i = 0; i < tariffList.length(); i++ ) {
                        Price price = new Price();
                        JSONObject obj = tariffList.getJSONObject( i );
                        price.key = obj.getString( "name" );
                        price.value = obj.getString( "value" );
                        priceList.add( price );
                    }
                    int listWidth = listViewItem.getWidth();
                    // Example: a list 1080 px wide with itemRatio 2.0 gives rows 540 px high.
                    int imageHeight = (int) (listWidth / itemRatio);
                    purchaseListAdapter.setImageHeight(imageHeight);



                    listViewItem.setAdapter(purchaseListAdapter);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                    // Sized to show four rows plus 4 dp. With 540 px rows that is 2160 px plus
                    // dp2px(4).
                    lp.height = imageHeight * 4 + AppUtil.dp2px(4.0F);
                    swipeRefreshLayout.setLayoutParams(lp);

                    JSONObject packInfo = arg.getJSONObject(tagInfo);
                    txtBottomDescription.setText(packInfo.getString("footer"));
                    txtBottomDescription.setVisibility(View.VISIBLE);

                } catch (JSONException nfe) {
                    AppUtil.printError (nfe);
                }
                finally {
                    // Re-read after loading user info, so the flag matches the data just received.
                    isSubscription = nUser.getFinance().isSubscription();
                    swipeRefreshLayout.setRefreshing (false);
                }

            }
        });
    }

    @Override protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // The helper is null once onDestroy has disposed of it. handleActivityResult returns false
        // for requests it does not own, and those go to the superclass.
        if( prepareBilling.mHelper != null ) {
            if( !prepareBilling.mHelper.handleActivityResult( requestCode, resultCode, data ) ) {
                super.onActivityResult( requestCode, resultCode, data );
            }

            // Apart from the helper's own handling, any result with both extras non-empty (isEmpty
            // catches null and "") is sent to the server.
            if( data != null ) {
                final String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
                final String dataSignature = data.getStringExtra( "INAPP_DATA_SIGNATURE" );
                if( !StringUtils.isEmpty( purchaseData ) && !StringUtils.isEmpty( dataSignature ) ) {
                    paymentPurchase( purchaseData, dataSignature );
                }
            }
        }
    }

    /**
     * The server checks the signed data; its JSON reply decides success.
     */
    private void paymentPurchase( String purchaseData, String dataSignature ) {
        Map< String, String > params = new HashMap<>();
        params.put( "signedData", purchaseData );
        params.put( "signature", dataSignature );

        SubscribeProcess.paymentPurchase( params, new CallBackWithArgument<JSONObject>() {
            @Override public void Invoke( JSONObject arg ) {
                nUser.loadUserInfo( arg );
            try {

                // A missing "result" key throws, ends up in the catch block, and the screen still
                // closes.
                if( arg.getBoolean( "result" ) ) {
                    // The flag is set locally, so the next makeRequest reads the subscribed set of
                    // keys.
                    NUserData.getInstance().getFinance().setSubscription(true);
                    AppUtil.toast(NPurchaseActivity.this, getString(R.string.purchase_success_message));
                    JSONObject analytics = arg.getJSONObject( "analytics" );
                    int revenue = analytics.getInt( "revenue" );
                    String content_type = analytics.getString( "content_type" );
                    String content_id = analytics.getString( "content_id" );
                    String currency = analytics.getString( "currency" );

                    Map< String, Object > eventValue = new HashMap<>();
                    // Revenue, content type, content id and currency come from the server's
                    // "analytics" object and are logged as an AppsFlyer purchase event.
                    eventValue.put( "af_revenue", revenue );
                    eventValue.put( "af_content_type", content_type );
                    eventValue.put( "af_content_id", content_id );
                    eventValue.put( "af_currency", currency );
                    AppsFlyerLib.getInstance().trackEvent( NPurchaseActivity.this, AFInAppEventType.PURCHASE, eventValue );

                    // Only a successful reply sets RESULT_OK; otherwise the caller gets the
                    // Activity default, RESULT_CANCELED.
                    setResult( Activity.RESULT_OK );

                    }
                } catch (Exception e) {
                    AppUtil.printError (e);
                }
                finally {
                    // Runs after any server reply, whether it succeeds, fails or can't be parsed.
                    finish();
                }
            }

        } );
    }

    @Override protected void onResume() {
        // Billing is set up once per instance, but the list is reloaded on every resume, e.g. on
        // return from the price list.
        if( !startedBillingService ) {
            prepareBilling = new PrepareBilling();
            startedBillingService = true;
        }

        makeRequest();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startedBillingService = false;


        // Disposes of the helper and clears it, which is the null check onActivityResult depends
        // on.
        if (prepareBilling.mHelper != null) {
            prepareBilling.mHelper.dispose();
            prepareBilling.mHelper = null;
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    ImageView imgPoint1;
    ImageView imgPoint2;
    ImageView imgPoint3;
    ImageView imgPoint4;
    ImageView imgPoint5;
    ImageView imgPoint6;
    ImageView imgPoint7;
    ImageView imgPoint8;
    ImageView imgPoint9;
    /**
     * Pages 0 to 8 map to dots 1 to 9. Every dot is reset to nokta_1 first so only one shows
     * nokta_2; a position above 8 leaves all dots unselected.
     */
    @Override
    public void onPageSelected(int position) {
        imgPoint1.setImageResource(R.drawable.nokta_1);
        imgPoint2.setImageResource(R.drawable.nokta_1);
        imgPoint3.setImageResource(R.drawable.nokta_1);
        imgPoint4.setImageResource(R.drawable.nokta_1);
        imgPoint5.setImageResource(R.drawable.nokta_1);
        imgPoint6.setImageResource(R.drawable.nokta_1);
        imgPoint7.setImageResource(R.drawable.nokta_1);
        imgPoint8.setImageResource(R.drawable.nokta_1);
        imgPoint9.setImageResource(R.drawable.nokta_1);
        if (position ==0)
            imgPoint1.setImageResource(R.drawable.nokta_2);
        else if (position ==1)
            imgPoint2.setImageResource(R.drawable.nokta_2);
        else if (position ==2)
            imgPoint3.setImageResource(R.drawable.nokta_2);
        else if (position ==3)
            imgPoint4.setImageResource(R.drawable.nokta_2);
        else if (position==4)
            imgPoint5.setImageResource(R.drawable.nokta_2);
        else if(position ==5)
            imgPoint6.setImageResource(R.drawable.nokta_2);
        else if (position ==6)
            imgPoint7.setImageResource(R.drawable.nokta_2);
        else if (position ==7)
            imgPoint8.setImageResource(R.drawable.nokta_2);
        else if (position ==8)
            imgPoint9.setImageResource(R.drawable.nokta_2);


}
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
