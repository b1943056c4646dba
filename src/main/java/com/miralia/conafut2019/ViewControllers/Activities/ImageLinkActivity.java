/*
 * Displays one image, taken from the passed map, inside a zoomable WebView. The map arrives under
 * "mapObj", either in the intent extras or, after recreation, in the saved state that
 * onSaveInstanceState writes. Its "config" entry holds the image URL under "imageLink", and that
 * URL is wrapped in a small HTML page that centers the image at full width.
 */
package com.miralia.conafut2019.ViewControllers.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.Utils.Utils;

import java.util.HashMap;

public class ImageLinkActivity extends BaseActivity {
    /**
     * PREFIX is the inner key of the URL; CFG is the outer key of the map that holds it.
     */
    private static final String PREFIX = "imageLink";
    private static final String CFG = "config";

    private HashMap<String, Object> config;
    private HashMap<String, Object> imageLink;

    private TextView title;
    private Toolbar toolbar;

    private WebView webView;

    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_link);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Mapa do Evento");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.changeDrawableColor(this, R.drawable.ic_arrow_back, ColorDataHolder.getInstance(activity).navbarFontColor));

        toolbar.setBackgroundColor(ColorDataHolder.getInstance(this).primaryColor);
        Utils.setColorStatusBarPrimaryColor(this);

        webView = (WebView) findViewById(R.id.activity_image_link_webview);
        loadParameters(savedInstanceState);
    }

    private void loadParameters(Bundle savedInstanceState) {

        Bundle bundle;

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        } else {
            bundle = savedInstanceState;
        }

        config = (HashMap<String, Object>) bundle.getSerializable("mapObj");

        // Without a "config" entry nothing is loaded and the WebView stays empty.
        imageLink = (HashMap<String, Object>) config.get(CFG);

        if(imageLink != null) {
            // Passes the stored URL through Utils.parseUriProtocol and uses its string form both
            // as the image source and as the page's base URL.
            String mapUrl = Utils.parseUriProtocol(imageLink.get(PREFIX).toString()).toString();
            webView.setBackgroundColor(ColorDataHolder.getInstance(this).backgroundColor);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            String mimeType = "text/html";
            String encoding = "UTF-8";
            // The image is absolutely positioned with zero offsets and auto margins, which centers
            // it in the page at full width on a white body.
            String htmlContent = "<html><head><style type='text/css'> body{background-color: #ffffff; margin:auto auto; text-align:center; height: 100%; line} img{position: absolute; margin: auto; top: 0; left: 0; right: 0; bottom: 0; width:100%; } </style></head><body><img src='"+mapUrl+"'/></body></html>";
            // The image URL serves as the page's base URL; the history URL is left null.
            webView.loadDataWithBaseURL(mapUrl, htmlContent, mimeType, encoding, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mapObj", config);
    }

    //clique na toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
